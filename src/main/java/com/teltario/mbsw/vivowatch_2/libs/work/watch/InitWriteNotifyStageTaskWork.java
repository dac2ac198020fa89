/*
 * Asks the connected watch to enter the write-notify stage for a given data size and waits for the
 * stage event. doInBackground returns the outcome of the event wait, and isSuccessful returns the
 * Result flag from the event bundle, so both must be checked.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;

public class InitWriteNotifyStageTaskWork extends TaskWork {
    private static final String TAG = "InitWriteNotifyStageTaskWork";
    private final BasicBluetoothLeManager mBleManager;

    private volatile boolean mResult = false;
    /**
     * Passed to setInitWriteNotifyStage; if setDataSize is not called first, 0 is sent.
     */
    private volatile int mDataSize = 0;

    public InitWriteNotifyStageTaskWork(@NonNull BasicBluetoothLeManager bleMgr) {
        mBleManager = bleMgr;
    }

    public boolean isSuccessful() {
        return mResult;
    }

    public void setDataSize(int size) {
        mDataSize = size;
    }

    @Override
    @WorkerThread
    public Object doInBackground() {
        Boolean b = false;
        // The stale-manager and connection checks come first, so no stage request reaches a
        // replaced manager or a disconnected device.
        if (GlobalData.getBleManager() != mBleManager) {
            LogHelper.w(TAG, "[doInBg] BleMgr has been changed.");
            b = false;
        }
        else if (BluetoothProfile.STATE_CONNECTED != mBleManager.getConnectionState()) {
            LogHelper.w(TAG, "[doInBg] Device is not connected.");
            b = false;
        }
        else {
            if (isCancelled()) {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                b = false;
            }
            else {
                // Registration for the write-data stage event precedes the request; if either call
                // fails, the registration is removed and false is returned without waiting.
                boolean bRegisterEvent = registerEvent(mBleManager.getInitWriteDataStageEventKey());
                boolean bInitStage = mBleManager.setInitWriteNotifyStage(mDataSize);
                boolean bResult = bRegisterEvent && bInitStage;
                if (true != bResult) {
                    LogHelper.w(TAG, "[doInBg] Fail (" + bRegisterEvent +
                            ", " + bInitStage + ").");
                    unregisterEvent();
                    b = false;
                }
                else
                    b = waitEvent();
            }
        }
        return b;
    }

    @Override
    @MainThread
    public void onCancelled() {
        unregisterEvent();
    }

    @Override
    @MainThread
    public void onEventTrigger(Bundle params) {
        try {
            // Events after cancellation are ignored; a missing Result key reads as false, and a
            // null bundle is caught and logged.
            if (!isCancelled()) {
                mResult = params.getBoolean("Result");
            }
        }
        catch (Exception ex) {
            LogHelper.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
