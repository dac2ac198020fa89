/*
 * Reads the watch battery through GetBatteryTaskWork while showing a progress mask. The
 * constructor builds a default mask tied to SerialTaskManager and sets the BLE manager from
 * GlobalData as auth, and both must be in place before the task runs. onPreExecute shows the mask,
 * and both onPostExecute and onCancelled hide it, so the mask is cleared whether the task finishes
 * or is cancelled.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.GetBatteryTaskWork;

public class GetBatterySample extends GetBatteryTaskWork
{
    //==============================================================================================
    private static final String TAG = "GetBatterySample";

    //==============================================================================================
    private final Context mContext;

    //==============================================================================================
    public GetBatterySample(@NonNull Context context)
    {
        mContext = context;
        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);

        setAuth(GlobalData.getBleManager());
    }

    //==============================================================================================
    @Override
    @MainThread
    public void onPreExecute()
    {
        super.onPreExecute();
        showProgressMask();
    }

    @Override
    @WorkerThread
    public Object doInBackground()
    {
        // Delegates unchanged to the parent, which performs the read on the worker thread.
        return super.doInBackground();
    }

    @Override
    @MainThread
    public void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        boolean bResult = (Boolean)result;
        hideProgressMask();
    }

    //==============================================================================================
    @Override
    @MainThread
    public void onCancelled()
    {
        super.onCancelled();
        hideProgressMask();
    }
}
