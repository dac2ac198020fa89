/*
 * Abstract base for cloud task works. Each subclass supplies a tag string and can use a day-length
 * constant, a timestamp formatter and HttpRunnable. HttpRunnable is a Runnable that carries input
 * parameters in and a result out. Its run does nothing here, so a subclass overrides run, reads
 * getParams and calls setResult, and the caller reads getResult after run returns.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.cloud;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class BaseCloudTaskWork extends TaskWork {

    private static final String TAG =
        Tag.Companion.getHEADER() + BaseCloudTaskWork.class.getSimpleName();

    //////////////// BEGIN: member function ////////////////
    public abstract String getTag() ;
    //////////////// END: member function ////////////////
    //////////////// BEGIN: static member ////////////////
    public static final long DAY_TIME_IN_MILLIS = 1000 * 60 * 60 * 24;
    /**
     * Locale.US fixes the digits and formatting of these timestamps regardless of the device
     * locale.
     */
    public static final SimpleDateFormat SDF_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.US);
    //////////////// END: static member ////////////////
    //////////////// BEGIN: classes ////////////////
    public static class HttpRunnable implements Runnable {

        //////////////// setting ////////////////
        private final Context mContext;

        //////////////// BEGIN: constructor & init ////////////////
        public HttpRunnable(final Context context)
        {
            mContext = context;
        }

        protected final Context getContext() { return mContext; }
        //////////////// END: constructor & init ////////////////
        //////////////// BEGIN: private data access ////////////////

        public void setParam(final Object... values) {
            // Varargs means a call with no arguments stores an empty array. mParams stays null
            // only until setParam is first called.
            mParams = values;
        }

        protected Object[] getParams() { return mParams; }

        protected void setResult(final Object obj) {
            mResult = obj;
        }

        public Object getResult() { return mResult; }
        //////////////// END: private data access ////////////////
        //////////////// BEGIN: member function ////////////////

        @Override
        public void run()
        {

        }

        //////////////// END: member function ////////////////

        private volatile Object[] mParams = null;
        /**
         * Both fields are volatile, so values written by the thread running run() are visible to
         * the thread that later reads them.
         */
        private volatile Object mResult = null;
    }
    //////////////// END: classes ////////////////
}
