/*
 * Abstract base for cloud commands: callers set the query window with get, then a client runs
 * executeGet or executeSet with an executor. Both execute methods first require an application
 * context. They then copy the user's customer ID, ticket and login flag from UserConfigs into
 * fields for the command to use. Subclasses supply the command name, the ticket, and the request
 * values and response parsing for get and set. getLongTimeFromCloudString turns server timestamps
 * into epoch milliseconds.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.service.cloud.AsyncTaskResult;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Base class of Cloud Request
 *
 */
public abstract class CloudRequestBase implements AsyncTaskResult<String>
{
    private static String TAG = Tag.Companion.getHEADER() + CloudRequestBase.class.getSimpleName();

    /**
     * Static formatter shared by every command, using the US locale.
     */
    protected static final SimpleDateFormat SDF_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    protected String mCusID = "";
    protected String mTicket = "";

    protected String mBeginTime = "";
    protected String mEndTime = "";
    protected String mDeviceUUID  = "";
    /**
     * Extra fourth query value, left empty unless the four-argument get supplies it.
     */
    protected String mParam8 = "";

    protected boolean mIsAppLogin = false;

    protected abstract String getCmdName();
    protected abstract String getTicket();

    protected abstract Object respHandlerOfGetCmd(final String responseStr);
    protected abstract Object respHandlerOfSetCmd(final String responseStr);

    protected abstract String getValueOfGetCmd();
    protected abstract String getValueOfSetCmd();

    /**
     * Only stores the values; nothing is sent here.
     */
    public void get(String beginTime, String endTime, String deviceUUID, String param8)
    {
        mBeginTime = beginTime;
        mEndTime = endTime;
        mDeviceUUID = deviceUUID;
        mParam8 = param8;
    }

    /**
     * Same as the four-argument form with an empty fourth value.
     */
    public void get(String beginTime, String endTime, String deviceUUID)
    {
        get(beginTime, endTime, deviceUUID, "");
    }

    /**
     * With no application context this returns null without reading the configuration; otherwise
     * it loads the credentials and still returns null at this level.
     */
    public Object executeGet(ExecutorService executor)
    {
        Object ret = null;
        if(MainApplication.Companion.applicationContext() == null) {
            return ret;
        }

        UserConfigs config = UserConfigs.getInstance();
        mCusID = config.getUserCudId();
        mTicket = config.getUserTicket();
        mIsAppLogin = config.getAppIsLogin();

        return ret;
    }

    /**
     * Returns null with no application context, and true after loading the credentials.
     */
    public Object executeSet(ExecutorService executor)
    {
        if(MainApplication.Companion.applicationContext() == null) {
            return null;
        }

        UserConfigs config = UserConfigs.getInstance();
        mCusID = config.getUserCudId();
        mTicket = config.getUserTicket();
        mIsAppLogin = config.getAppIsLogin();

        return true;
    }

    /**
     * Empty or unparseable input returns Long.MIN_VALUE as a "no time" marker. Parsing uses the
     * default locale and time zone, so the same string maps to different instants on devices in
     * different zones. The Calendar round trip gives the same value as date.getTime().
     */
    protected long getLongTimeFromCloudString(String cudTime)
    {
        // Convert Time from Server(String) to Time in this device(Long)
        long timeMillis = Long.MIN_VALUE;
        try
        {
            if(cudTime.equals("") || cudTime == null)
            {
                timeMillis = Long.MIN_VALUE;
            }
            else
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = sdf.parse(cudTime);

                Calendar oldCalendar = Calendar.getInstance();
                oldCalendar.clear();
                oldCalendar.setTimeInMillis(date.getTime());
                timeMillis = oldCalendar.getTimeInMillis();
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[getLongTimeFromCloudString] error= " + ex.toString());
            timeMillis = Long.MIN_VALUE;
        }

        return timeMillis;
    }

    /**
     * Completion callback from AsyncTaskResult; here it only logs the message.
     */
    @Override
    public void taskFinish(String msg)
    {
        Log.d(TAG, msg);
    }
}
