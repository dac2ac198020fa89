/*
 * Re-establishes the link to the paired watch. It reads the paired address and key from user
 * settings, drops any existing link through DisconnectDeviceTaskWork, then runs the inherited
 * scan-and-connect work. A background auto-reconnect instance skips all of this when the shared
 * BLE manager already reports a connection. The result is a Boolean, and it is false on any
 * failure or exception.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.action;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.DisconnectDeviceTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.ScanConnectTaskWork;

public class ReconnectWork extends ScanConnectTaskWork {
    private final String TAG = "ReconnWork";

    private final Context mContext;
    private final BasicBluetoothLeManager mBleManager;

    /**
     * Set through setBgAutoReconnectWork before the work runs; it is volatile because
     * doInBackground reads it on a worker thread.
     */
    private volatile boolean mIsBgAutoReconnectWork = false;

    public ReconnectWork() {
        mContext = MainApplication.Companion.applicationContext();
        mBleManager = GlobalData.getBleManager();

        // The paired address and key are read once here, so this instance does not see a later
        // change in settings.
        UserConfigs uc = UserConfigs.getInstance(mContext);
        String strDevAddr = uc.getPairedWatchMacAddress();
        String strUserId = uc.getPairedWatchAuthKey();
        setParams(GlobalData.getBleManager(), strDevAddr, strUserId);
    }

    public void setBgAutoReconnectWork(boolean isBgAutoReconnectWork) {
        mIsBgAutoReconnectWork = isBgAutoReconnectWork;
    }

    @Override
    @WorkerThread
    public Object doInBackground() {
        Boolean b = false;

        try {
            if (mIsBgAutoReconnectWork && BluetoothGatt.STATE_CONNECTED == mBleManager.getConnectionState()) {
                LogHelper.d(TAG, "[doInBg] Device has been connected. Ignore BgAutoReconnectWork.");
                b = true;
            }
            else {
                LogHelper.v(TAG, "[doInBg] .");
                boolean bResult = false;

                // Every other case, including a manual reconnect while connected, tears the link
                // down first; a failed disconnect is only logged and the connect still runs.
                DisconnectDeviceTaskWork disconnectWork = new DisconnectDeviceTaskWork(mBleManager);
                bResult = (boolean) disconnectWork.doInBackground();
                if (true != bResult) {
                    LogHelper.w(TAG, "[doInBg] Disconn failed.");
                }
				// Only the background variant asks the parent work for a background connect.
				if (mIsBgAutoReconnectWork)
				    setBgConnect(true);
                bResult = (boolean) super.doInBackground();
                if (true != bResult) {
                    LogHelper.w(TAG, "[doInBg] Failed.");
                    b = false;
                }
                else {
                    b = true;
                }
            }
        }
        catch (Exception ex) {
            LogHelper.e(TAG, "[doInBg] ex: " + ex.toString());
            b = false;
        }
        return b;
    }
}
