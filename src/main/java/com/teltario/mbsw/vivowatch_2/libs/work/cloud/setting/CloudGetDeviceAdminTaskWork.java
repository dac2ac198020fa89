/*
 * Fetches the device-admin list from the cloud on a worker thread and reports success through the
 * event system. doInBackground takes the CloudWorkManager_watch02 instance and registers for its
 * device-admin event key. It then starts an HttpRunnable that calls getDeviceAdmin, stores the
 * list on the runnable and triggers that same key with a "Result" flag that is true when the list
 * is non-null. onEventTrigger copies that flag into mResult, and getResult hands out the stored
 * list only when the flag was true.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.cloud.setting;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.cloud.CloudManagerBase;
import com.teltario.mbsw.vivowatch_2.libs.cloud.CloudWorkManager_watch02;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonDeviceAdmin;
import com.teltario.mbsw.vivowatch_2.libs.event.EventManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.BaseCloudTaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.List;

public class CloudGetDeviceAdminTaskWork extends BaseCloudTaskWork
{
    private static final String TAG = Tag.Companion.getHEADER() + CloudGetDeviceAdminTaskWork.class.getSimpleName();

    private final Context mContext;

    private volatile TaskWork mCurrentWork = null;
    private volatile boolean mResult = false;
    private volatile HttpRunnable mHttpRunnable = null;

    public CloudGetDeviceAdminTaskWork(Context context)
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
     * Returns null until onEventTrigger has recorded a true "Result" and a runnable exists;
     * otherwise it returns the runnable's stored value, which run sets to the List of
     * GsonDeviceAdmin from the cloud call.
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

        // Registration happens before the thread starts, so the key is already subscribed when run
        // triggers its event.
        boolean registerOK = registerEvent(cloudMgr.getDeviceAdminEventKey());

        mHttpRunnable = new HttpRunnable(mContext)
        {
            @Override
            public void run()
            {
                try
                {
                    // If getDeviceAdmin or the trigger throws, the catch below only logs, so no
                    // event is raised for this call.
                    List<GsonDeviceAdmin> cloudResult = cloudMgr.getDeviceAdmin();
                    this.setResult(cloudResult);

                    Bundle eventResult = new Bundle();
                    eventResult.putBoolean("Result", (null != cloudResult));
                    EventManager.triggerEvent(this.getContext(), cloudMgr.getDeviceAdminEventKey(), eventResult);
                }
                catch (Exception ex)
                {
                    Log.e(TAG, "[run] ex: " + ex.toString());
                }
            }
        };

        new Thread(mHttpRunnable).start();

        // When registration succeeded, doInBackground returns whatever waitEvent returns; the list
        // itself is read afterwards through getResult.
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
            // A cancelled task ignores the delivered bundle, which leaves mResult false so
            // getResult returns null.
            if (this.isCancelled())
            {
                // We have canceled.
                return;
            }

            mResult = bundle.getBoolean("Result");
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
