/*
 * Makes sure the BLE manager is connected and authenticated to one device address. setParams must
 * be called before doInBackground. If the manager is already connected to that address, it returns
 * true at once. Otherwise, unless background mode is set, it runs the scanner for up to 10
 * seconds. It then checks whether the address was seen or appears in the bonded or scanned device
 * lists filtered by supported names. Finally it runs ConnectDeviceTaskWork and SetAuthTaskWork in
 * turn. onCancelled passes cancellation on to the connect step, which is the only sub-work
 * recorded in mCurrentWork.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BleDeviceScanner;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;

import java.util.List;

public class ScanConnectTaskWork extends TaskWork
{
    private static final String TAG = "ScanConnectTaskWork";

    /**
     * Holds the connect step while it runs so onCancelled, on the main thread, can cancel it; the
     * SetAuth step is never stored here.
     */
    private volatile TaskWork mCurrentWork = null;
    private volatile BasicBluetoothLeManager mBleManager = null;
    private volatile String mDeviceAddress = null;
    private volatile String mAuthKey = null;

    /**
     * When true, the scan is skipped and the device must be in the bonded list to go on.
     */
    private volatile boolean mBgConnect = false;

    public void setParams(@NonNull BasicBluetoothLeManager bleMgr, @NonNull String devAddress, @NonNull String authKey)
    {
        mBleManager = bleMgr;
        mDeviceAddress = devAddress;
        mAuthKey = authKey;
    }

    public void setBgConnect(boolean bgConnect)
    { mBgConnect = bgConnect; }

    /**
     * Checks only the connection state, not whether the connected device is mDeviceAddress;
     * returns false if setParams was never called.
     */
    public boolean isConnected()
    {
        boolean bResult = false;
        if (null == mBleManager)
        {
            LogHelper.w(TAG, "[isConnected] BleMgr is null.");
            bResult = false;
        }
        else if (BluetoothProfile.STATE_CONNECTED == mBleManager.getConnectionState())
            bResult = true;

        return bResult;
    }

    @Override
    @WorkerThread
    public Object doInBackground ()
    {
        try
        {
            LogHelper.v(TAG, "[doInBg] .");

            // If setParams was never called, this manager check or the address check below returns
            // false before anything is used.
            if (GlobalData.getBleManager() != mBleManager)
            {
                LogHelper.w(TAG, "[doInBg] BleMgr has been changed.");
                return false;
            }
            else if (null == mDeviceAddress || mDeviceAddress.equals(""))
            {
                LogHelper.w(TAG, "[doInBg] Wrong device address.");
                return false;
            }
            else if ( null != mBleManager.getDeviceAddress() &&
                    mDeviceAddress.equals(mBleManager.getDeviceAddress()) &&
                    BluetoothProfile.STATE_CONNECTED == mBleManager.getConnectionState() )
            {
                LogHelper.d(TAG, "[doInBg] It's already connected.");
                return true;
            }
            else if (isCancelled())
            {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                return false;
            }
            else
            {
                if ( !mBgConnect )
                {
                    publishProgress(MainApplication.Companion.applicationContext().getString(R.string.hint_note_start_scan));

                    // Ten rounds of one second each: the scanner is started for 10 * 1000 = 10000
                    // ms, and the loop polls once per second, breaking early when the address is
                    // seen. For example, if the address is found after the third sleep, the loop
                    // ends after about 3 seconds.
                    int iScanTimes = 10;
                    LogHelper.v(TAG, String.format("[doInBg] Start scan (%d).", iScanTimes));

                    BleDeviceScanner.getInstance().startScan(iScanTimes * 1000);
                    for (int iIdx = 0; iIdx < iScanTimes; ++iIdx)
                    {
                        if ( isCancelled() )
                        {
                            LogHelper.d(TAG, "[doInBg] Cancelled.");
                            return false;
                        }

                        Thread.sleep(1000);

                        // The check comes after the sleep, so at least one second passes before
                        // the first look.
                        if (true == BleDeviceScanner.getInstance().isDeviceScanned(mDeviceAddress))
                            break;
                    } // End of for (iIdx)

                }

                if (isCancelled())
                {
                    LogHelper.d(TAG, "[doInBg] Cancelled.");
                    return false;
                }
                else
                {
                    // Keywords from getSupportedDeviceNames filter both device lists fetched
                    // below.
                    String [] aryDeviceNameKeywords = CommonFunction.getSupportedDeviceNames();
                    boolean bIsScanned = BleDeviceScanner.getInstance().isDeviceScanned(mDeviceAddress);
                    List<BluetoothDevice> lstBondedDevices = null;
                    List<BluetoothDevice> lstScannedDevices = null;

                    Context ctxApp = MainApplication.Companion.applicationContext();
                    // Without an application context both lists stay null, and only the scanner's
                    // own isDeviceScanned result can let the work go on.
                    if (null != ctxApp)
                    {
                        lstBondedDevices = BleDeviceScanner.getInstance(ctxApp).getBondedDevices(aryDeviceNameKeywords);
                        lstScannedDevices = BleDeviceScanner.getInstance(ctxApp).getScannedDevices(aryDeviceNameKeywords);
                    }

                    // Only logged; a manager that is not set to auto-connect still proceeds.
                    if (true != mBleManager.isAutoConnect())
                        LogHelper.w(TAG, "[doInBg] Device is not AutoConnect.");

                    // Gives up only when the address was not seen and both lists are null; an
                    // empty but non-null list, or a scanner hit with null lists, still goes on.
                    if ((true != bIsScanned) &&
                        (null == lstBondedDevices) &&
                        (null == lstScannedDevices))
                    {
                        LogHelper.w(TAG, "[doInBg] Device is not scanned.");
                        return false;
                    }
                    else
                    {
                        // Addresses are matched by exact string equality. bIsDeviceScanned feeds
                        // only the log line, while bIsDeviceBonded also decides the background
                        // case below.
                        boolean bIsDeviceScanned = false;
                        boolean bIsDeviceBonded = false;
                        if (null != lstScannedDevices)
                        {
                            for (BluetoothDevice bd : lstScannedDevices)
                            {
                                if (null != bd)
                                {
                                    String strAddress = bd.getAddress();
                                    if (null != strAddress && null != mDeviceAddress &&
                                            mDeviceAddress.equals(strAddress))
                                    {
                                        bIsDeviceScanned = true;
                                        break;
                                    }
                                }
                            } // End of for
                        }
                        if (null != lstBondedDevices)
                        {
                            for (BluetoothDevice bd : lstBondedDevices)
                            {
                                if (null != bd)
                                {
                                    String strAddress = bd.getAddress();
                                    if (null != strAddress && null != mDeviceAddress &&
                                            mDeviceAddress.equals(strAddress))
                                    {
                                        bIsDeviceBonded = true;
                                        break;
                                    }
                                }
                            } // End of for
                        }

                        LogHelper.d(TAG, String.format("[doInBg] (mBgConnect = %s, " +
                                "bIsDeviceScanned = %s, bIsDeviceBonded = %s).",
                                String.valueOf(mBgConnect),
                                String.valueOf(bIsDeviceScanned),
                                String.valueOf(bIsDeviceBonded)));

                        // In background mode the address must be in the bonded list. In foreground
                        // mode it goes on even when the address is in neither list, as long as the
                        // check above passed.
                        if (mBgConnect && true != bIsDeviceBonded)
                        {
                            LogHelper.w(TAG, "[doInBg] mBgConnect: Not bonded.");
                            return false;
                        }
                        else
                        {
                            boolean bResult = false;

                            publishProgress(MainApplication.Companion.applicationContext().getString(R.string.hint_note_try_connect));
                            LogHelper.v(TAG, "[doInBg] Try to connect.");

                            ConnectDeviceTaskWork connectDeviceTask = new ConnectDeviceTaskWork(mBleManager);
                            mCurrentWork = connectDeviceTask;
                            connectDeviceTask.setDeviceAddress(mDeviceAddress);

                            // The return value of doInBackground is ignored here; waitEvent is
                            // called afterwards, and getResult alone decides whether the
                            // connection succeeded.
                            connectDeviceTask.doInBackground();
                            connectDeviceTask.waitEvent();
                            bResult = connectDeviceTask.getResult();
                            if (true != bResult)
                            {
                                LogHelper.w(TAG, "[doInBg] Conn failed.");
                                return false;
                            }
                            else
                            {
                                // Authentication runs only after a successful connect, using the
                                // key from setParams; its Boolean result is unboxed by the cast.
                                SetAuthTaskWork setAuthTask = new SetAuthTaskWork(mBleManager, mAuthKey);
                                bResult = (boolean) setAuthTask.doInBackground();
                                if (true != bResult)
                                {
                                    LogHelper.w(TAG, "[doInBg] SetAuth failed.");
                                    return false;
                                }
                            }

                            // Reaching here means both connect and SetAuth returned true.
                            return bResult;
                        }
                    }

                }
            }
        }
        catch (Exception ex)
        {
            // Any exception, including an interrupted sleep during scanning, ends the work with
            // false.
            LogHelper.e(TAG, "[doInBg] ex: " + ex.toString());
            return false;
        }
    }

    @Override
    @MainThread
    public void onCancelled()
    {
        // The running connect step is both flagged and given its own onCancelled, so its
        // registrations are cleaned up before this work drops its own.
        if (null != mCurrentWork)
        {
            mCurrentWork.setCancelled();
            mCurrentWork.onCancelled();
        }

        unregisterEvent();
    }

}
