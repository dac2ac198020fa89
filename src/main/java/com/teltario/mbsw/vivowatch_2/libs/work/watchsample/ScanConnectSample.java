/*
 * Runs the inherited scan-and-connect task against the watch saved by pairing. The constructor
 * reads the paired MAC address and auth key from UserConfigs and passes them, with the global BLE
 * manager, to setParams. The progress mask is shown after the superclass pre-execute step and
 * hidden after the superclass completion or cancel hook.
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
import com.teltario.mbsw.vivowatch_2.libs.work.watch.ScanConnectTaskWork;

public class ScanConnectSample extends ScanConnectTaskWork {

    private static final String TAG = "ScanConnectSample";
    private final Context mContext;

    public ScanConnectSample(@NonNull Context context) {
        // Figure out variables.
        mContext = context;

        // Set progress mask.
        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);

        // Set params.
        UserConfigs uc = UserConfigs.getInstance(mContext);
        String strDevAddr = uc.getPairedWatchMacAddress();
        String strAuthKey = uc.getPairedWatchAuthKey();
        setParams(GlobalData.getBleManager(), strDevAddr, strAuthKey);
    }

    @Override
    @MainThread
    public void onPreExecute() {
        super.onPreExecute();
        showProgressMask();
    }

    @Override
    @WorkerThread
    public Object doInBackground() {
        return super.doInBackground();
    }

    @Override
    @MainThread
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The cast needs a Boolean from the superclass; a null result would throw before the mask
        // is hidden.
        boolean bResult = (boolean) result;

        // Done.
        hideProgressMask();
    }

    @Override
    @MainThread
    public void onCancelled() {
        // Cancel
        super.onCancelled();

        // Hide progress.
        hideProgressMask();
    }

}
