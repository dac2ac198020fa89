/*
 * Asks the connected watch to enter the raw-data stage and waits for the matching event. Two
 * outcomes are kept apart: doInBackground returns whether the event wait succeeded, while
 * isSuccessful returns the Result flag carried by the event, so callers need both.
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

public class InitRawDataStageTaskWork extends TaskWork {
    private static final String TAG = "InitRawDataStageTaskWork";
    private final BasicBluetoothLeManager mBleManager;

    /**
     * Stays false until an event's Result flag sets it.
     */
    private volatile boolean mResult = false;

    public InitRawDataStageTaskWork(@NonNull BasicBluetoothLeManager bleMgr) {
        mBleManager = bleMgr;
    }

    public boolean isSuccessful() {
        return mResult;
    }

    @Override
    @WorkerThread
    public Object doInBackground() {
        Boolean b = false;
        // No request is sent if the global manager has been replaced or the device is not
        // connected.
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
                // The event is registered before the request is sent; if either call fails, the
                // registration is removed.
                boolean bRegisterEvent = registerEvent(mBleManager.getInitRawDataStageEventKey());
                boolean bInitStage = mBleManager.setInitRawDataStage();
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
            // An event arriving after cancellation is ignored and mResult keeps its previous
            // value. A bundle without a Result key yields false, and a null bundle throws and is
            // only logged.
            if (!isCancelled()) {
                mResult = params.getBoolean("Result");
            }
        }
        catch (Exception ex) {
            LogHelper.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
