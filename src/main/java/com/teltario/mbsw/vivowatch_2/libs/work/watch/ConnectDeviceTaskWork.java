/*
 * Connects the shared BLE manager to one device address and brings the link to a usable state. It
 * requests a connection, waits for the connected event and confirms the state. It then runs
 * service discovery and notification enabling as child tasks, in that order. Each step must
 * succeed before the next, and any failure returns false. mResult records full success, and
 * getResult combines it with the live connection state.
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

public class ConnectDeviceTaskWork extends TaskWork {
    private static final String TAG = "ConnectDeviceTaskWork";
    private final BasicBluetoothLeManager mBleManager;

    private volatile boolean mResult = false;
    /**
     * Must be set through setDeviceAddress before running; a null or empty address fails at once.
     */
    private volatile String mDeviceAddress = null;

    public ConnectDeviceTaskWork (@NonNull BasicBluetoothLeManager bleMgr) {
        mBleManager = bleMgr;
    }

    public void setDeviceAddress(@NonNull String strDevAddr) {
        mDeviceAddress = strDevAddr;
    }

    /**
     * True only while the link is still up and a run has succeeded; for example, a link that drops
     * after a successful run makes this false.
     */
    public boolean getResult() {
        return isConnected() && mResult;
    }

    private boolean isConnected() {
        boolean b = false;
        if (null == mBleManager) {
            LogHelper.w(TAG, "[isConnected] BleMgr is null.");
            b = false;
        }
        else {
            if (BluetoothProfile.STATE_CONNECTED == mBleManager.getConnectionState())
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
            // The task holds the manager it was built with; if the global manager has since been
            // replaced, the task refuses to act on the old one.
            if (GlobalData.getBleManager() != mBleManager) {
                LogHelper.w(TAG, "[doInBg] BleMgr has been changed.");
                return false;
            }
            if (null == mDeviceAddress || mDeviceAddress.equals("")) {
                LogHelper.w(TAG, "[doInBg] Wrong device address.");
                return false;
            }
            // An existing link to the same address returns true without rediscovery. mResult is
            // set on this path too, so getResult() reports the live link.
            if (mBleManager.getDeviceAddress() != null && mDeviceAddress.equals(mBleManager.getDeviceAddress()) &&
                    BluetoothProfile.STATE_CONNECTED == mBleManager.getConnectionState()) {
                LogHelper.d(TAG, "[doInBg] It's already connected.");
                mResult = true;
                return true;
            }
            if (isCancelled()) {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                return false;
            }

            // The event is registered before connect() so the listener exists when the request is
            // issued; if either step fails, the registration is removed before returning.
            LogHelper.v(TAG, String.format("[doInBg] Register %s.", mBleManager.getStateConnectedEventKey()));
            boolean bRegisterEvent = registerEvent(mBleManager.getStateConnectedEventKey());
            boolean bConnect = mBleManager.connect(mDeviceAddress);
            boolean bResult = bRegisterEvent && bConnect;
            if (true != bResult) {
                LogHelper.w(TAG, "[doInBg] Fail (" + bRegisterEvent +
                        ", " + bConnect + ").");
                unregisterEvent();
                return false;
            }

            // A timeout is only logged and the state check below decides, so a link that came up
            // without the event being seen still continues.
            bResult = waitEvent(11000);
            if (true != bResult) {
                LogHelper.w(TAG, "[doInBg] waitEvent() is timeout.");
            }

            bResult = isConnected();
            if (true != bResult) {
                LogHelper.w(TAG, "[doInBg] It's not connected.");
                return false;
            }

            // Services are discovered only after the state reads connected, and notifications are
            // enabled only after discovery succeeds.
            DiscoverBleServicesTaskWork discoverServicesWork = new DiscoverBleServicesTaskWork(mBleManager);
            bResult = (boolean) discoverServicesWork.doInBackground();
            if (true != bResult) {
                LogHelper.w(TAG, "[doInBg] discoverServices.doInBg() failed.");
                return false;
            }
            bResult = discoverServicesWork.getResult();
            if (true != bResult) {
                LogHelper.w(TAG, "[doInBg] discoverServices.getResult() failed.");
                return false;
            }

            EnableBleNotificationTaskWork enableBleNotifiWork = new EnableBleNotificationTaskWork(mBleManager);
            bResult = (boolean) enableBleNotifiWork.doInBackground();
            if (true != bResult) {
                LogHelper.w(TAG, "[doInBg] enableNotifi.doInBg() failed.");
                return false;
            }
            bResult = enableBleNotifiWork.getResult();
            if (true != bResult) {
                LogHelper.w(TAG, "[doInBg] enableNotifi.getResult() failed.");
                return false;
            }

            // mResult stays false on every failure path, so getResult cannot report success for an
            // incomplete connect.
            mResult = true;
            b = true;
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
