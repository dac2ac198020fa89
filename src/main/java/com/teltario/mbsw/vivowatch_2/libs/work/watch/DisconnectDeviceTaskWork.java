/*
 * Tears down the shared BLE manager's link. It registers for the disconnected event, asks the
 * manager to disconnect and then close, waits for the event, and reports success by rereading the
 * connection state. An already disconnected link returns true at once, and a replaced global
 * manager returns false.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.bluetooth.BluetoothProfile;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;

public class DisconnectDeviceTaskWork extends TaskWork {
    private static final String TAG = "DisconnectDeviceTaskWork";
    private final BasicBluetoothLeManager mBleManager;

    public DisconnectDeviceTaskWork (@NonNull BasicBluetoothLeManager bleMgr) {
        mBleManager = bleMgr;
    }

    /**
     * Reads the live state; a null manager counts as not disconnected.
     */
    public boolean isDisconnected() {
        boolean b;
        if (null == mBleManager) {
            LogHelper.w(TAG, "[isDisconnected] BleMgr is null.");
            b = false;
        }
        else {
            if (mBleManager.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED)
                b = true;
            else
                b = false;
        }
        return b;
    }

    @Override
    @WorkerThread
    public Object doInBackground() {
        Boolean b = false;
        try {
            // Refuses to act when the global manager is no longer the one this task was built
            // with.
            if (GlobalData.getBleManager() != mBleManager) {
                LogHelper.w(TAG, "[doInBg] BleMgr has been changed.");
                b = false;
            }
            else if (mBleManager.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                LogHelper.d(TAG, "[doInBg] It's already disconnected.");
                b = true;
            }
            else {
                if (isCancelled()) {
                    LogHelper.d(TAG, "[doInBg] Cancelled.");
                    b = false;
                }
                else {
                    // Registration precedes disconnect() so the event listener is in place before
                    // the request.
                    boolean bRegisterEvent = registerEvent(mBleManager.getStateDisconnectedEventKey());
                    boolean bDisconnect = mBleManager.disconnect();
                    try {
                        // A 200 ms pause follows both disconnect and close; an interrupted sleep
                        // is ignored and the sequence carries on.
                        Thread.sleep(200);
                    }
                    catch (Exception ex) {
                    }
                    boolean bClose = mBleManager.close();
                    try {
                        Thread.sleep(200);
                    }
                    catch (Exception ex) {
                    }
                    // All three calls must report true; otherwise the registration is removed and
                    // the result is false.
                    boolean bResult = bRegisterEvent && bDisconnect && bClose;
                    if (true != bResult) {
                        LogHelper.w(TAG, "[doInBg] Fail (" + bRegisterEvent +
                                ", " + bDisconnect + ", " + bClose + ").");
                        unregisterEvent();
                        b = false;
                    }
                    else {
                        // The return of waitEvent is not used; the result is the connection state
                        // read afterwards, so only a state of exactly disconnected counts.
                        waitEvent();
                        b = isDisconnected();
                    }
                }
            }
        }
        catch (Exception ex) {
            LogHelper.e(TAG, "[doInBg] ex: " + ex.toString());
            b = false;
        }
        return b;
    }

    @Override
    @MainThread
    public void onCancelled() {
        unregisterEvent();
    }
}
