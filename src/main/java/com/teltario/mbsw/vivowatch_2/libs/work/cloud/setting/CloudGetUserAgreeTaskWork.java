/*
 * Fetches the user-agreement record for the model string in MODEL_VIVO_WATCH_BP from the cloud on
 * a worker thread and reports back through the event system. doInBackground registers for the
 * cloud manager's user-agree event key. It then starts an HttpRunnable that calls getUserAgree,
 * stores the GsonUserAgree on the runnable and triggers that key with two flags: "Result", true
 * when the record is non-null, and EVENT_TOKEN_STATUS, the manager's isTokenError value.
 * onEventTrigger copies both flags into fields, and getResult and getTokenResult read them after
 * the task has run.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.cloud.setting;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.cloud.CloudManagerBase;
import com.teltario.mbsw.vivowatch_2.libs.cloud.CloudWorkManager_watch02;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonUserAgree;
import com.teltario.mbsw.vivowatch_2.libs.event.EventManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.BaseCloudTaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class CloudGetUserAgreeTaskWork extends BaseCloudTaskWork
{
    private static final String MODEL_VIVO_WATCH_BP    = "VivoWatchBP";
    private static final String TAG                              = Tag.Companion.getHEADER() + CloudGetUserAgreeTaskWork.class.getSimpleName();
    /**
     * Bundle key for the token-error flag; run writes it and onEventTrigger reads it through this
     * same constant, so both sides stay in step.
     */
    private static final String EVENT_TOKEN_STATUS               = "eventTokenStatus";

    private final Context mContext;

    private volatile TaskWork mCurrentWork = null;
    private volatile boolean mResult = false;
    /**
     * Holds the cloud manager's isTokenError value as delivered in the event; it stays false if no
     * event arrives or the task is cancelled.
     */
    private volatile boolean mTokenStatus = false;
    private volatile HttpRunnable mHttpRunnable = null;

    public CloudGetUserAgreeTaskWork(Context context)
    {
        mContext = context;
    }

    @Override
    public String getTag()
    {
        return TAG;
    }

    public void setParam()
    {
    }

    /**
     * Gives back the GsonUserAgree stored by run only after a true "Result" flag was received;
     * otherwise it returns null.
     */
    public Object getResult()
    {
        if (true != mResult)
        {
            return null;
        }

        if (null == mHttpRunnable)
        {
            return null;
        }

        return mHttpRunnable.getResult();
    }

    /**
     * Returns the recorded token-error flag boxed as a Boolean; it can be read even when getResult
     * is null.
     */
    public Object getTokenResult()
    {
        return mTokenStatus;
    }

    @Override
    public Object doInBackground()
    {
        CloudManagerBase cloudMgr = CloudWorkManager_watch02.instance();
        if ((null == cloudMgr) ||
                (null == mContext))
        {
            Log.w(TAG, "[doInBg] Null params.");
            return false;
        }

        boolean registerOK = registerEvent(cloudMgr.getUserAgreeEventKey());

        mHttpRunnable = new HttpRunnable(mContext)
        {
            @Override
            public void run()
            {
                try
                {
                    GsonUserAgree cloudResult = cloudMgr.getUserAgree(MODEL_VIVO_WATCH_BP);

                    this.setResult(cloudResult);

                    Bundle eventResult = new Bundle();
                    eventResult.putBoolean("Result", (null != cloudResult));
                    eventResult.putBoolean(EVENT_TOKEN_STATUS, cloudMgr.isTokenError());
                    EventManager.triggerEvent(this.getContext(), cloudMgr.getUserAgreeEventKey(), eventResult);
                }
                catch (Exception ex)
                {
                    // Any exception from the cloud call or the trigger is only logged, and no
                    // event is raised.
                    Log.e(TAG, "[run] ex: " + ex.toString());
                }
            }
        };

        new Thread(mHttpRunnable).start();

        if (true == registerOK)
        {
            return waitEvent();
        }

        Log.w(TAG, "[doInBg] Fail (" + registerOK + ", " + true +").");
        unregisterEvent();
        return false;
    }

    @Override
    public void onCancelled()
    {
        if (null != mCurrentWork)
        {
            mCurrentWork.setCancelled();
            mCurrentWork.onCancelled();
        }

        unregisterEvent();
    }

    @Override
    public void onEventTrigger(Bundle bundle)
    {
        try
        {
            // Cancellation leaves both mResult and mTokenStatus at false.
            if (this.isCancelled())
            {
                // We have canceled.
                return;
            }

            mResult = bundle.getBoolean("Result");
            mTokenStatus = bundle.getBoolean(EVENT_TOKEN_STATUS);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
