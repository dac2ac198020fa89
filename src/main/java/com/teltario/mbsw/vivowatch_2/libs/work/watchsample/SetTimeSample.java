/*
 * Sends a time to the watch through the inherited task, with a progress mask shown while it runs.
 * The constructor attaches a mask built from the context and the SerialTaskManager singleton,
 * passes the BLE manager held in GlobalData to setAuth, and then stores the Calendar with setTime.
 * onPreExecute shows the mask, and onPostExecute and onCancelled hide it, each after calling the
 * parent.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetTimeTaskWork;

import java.util.Calendar;

public class SetTimeSample extends SetTimeTaskWork
{
    private static final String TAG = "SetTimeSample";

    private final Context mContext;

    /**
     * The time is fixed at construction; how a null Calendar is handled is left entirely to
     * setTime.
     */
    public SetTimeSample(@NonNull Context context, @Nullable Calendar calendar) {
        mContext = context;
        // Progress mask
        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);
        // Calendar may be null and is handed to setTime as
        // is.
        setAuth(GlobalData.getBleManager());
        // Set time
        setTime(calendar);
    }

    @MainThread
    @Override
    public void onPreExecute() {
        super.onPreExecute();

        showProgressMask();
    }

    @WorkerThread
    @Override
    public Object doInBackground() {
        return super.doInBackground();
    }

    @Override
    @MainThread
    public void onPostExecute(Object taskResult) {
        // The parent handles the result first; the cast below throws on a null or non-Boolean
        // result, which skips hideProgressMask.
        super.onPostExecute(taskResult);

        // The result is expected to be a Boolean
        ((Boolean) taskResult).booleanValue();
        // hide mask
        hideProgressMask();
    }

    @MainThread
    @Override
    public void onCancelled() {
        super.onCancelled();
        hideProgressMask();
    }
}
