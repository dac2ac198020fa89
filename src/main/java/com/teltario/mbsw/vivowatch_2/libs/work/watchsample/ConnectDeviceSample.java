/*
 * Sample connect task that reads the paired watch's address from user configs in its constructor
 * and hands it to the inherited connect work, which runs against the global BLE manager. A
 * progress mask is shown before the work starts and hidden when it finishes or is cancelled; no
 * other feedback is given to the user.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.ConnectDeviceTaskWork;

public class ConnectDeviceSample extends ConnectDeviceTaskWork
{
    //==============================================================
    // Members.
    //==============================================================
    private static final String TAG = "ConnectDeviceSample";
    private final Context mContext;


    public ConnectDeviceSample(@NonNull Context context)
    {
        // The manager is taken from GlobalData when the sample is built, not when it runs.
        super(GlobalData.getBleManager());
        mContext = context;

        // Setup progress-mask.
        BasicTaskManager.ProgressMask mask = new BasicTaskManager.DefaultProgressMask(mContext,
                SerialTaskManager.getInstance());
        setProgressMask(mask);

        // Setup device address.
        UserConfigs pref = UserConfigs.getInstance(mContext);
        // Read once at construction, so a pairing changed afterwards is not seen by this instance.
        String strDevAddr = pref.getPairedWatchMacAddress();
        setDeviceAddress(strDevAddr);
    }


    @Override
    @MainThread
    public void onPreExecute()
    {
        super.onPreExecute();
        // Paired with hideProgressMask in both onPostExecute and onCancelled.
        showProgressMask();
    }


    @Override
    @WorkerThread
    public Object doInBackground()
    {
        return super.doInBackground();
    }


    @Override
    @MainThread
    public void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        boolean ret = (boolean) result;
        hideProgressMask();
    }


    @Override
    @MainThread
    public void onCancelled()
    {
        super.onCancelled();
        // Hidden after the parent's cancel handling runs.
        hideProgressMask();
    }

}
