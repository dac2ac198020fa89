/*
 * Runs the pairing flow as a foreground task. doInBackground starts a BLE scan and waits out the
 * scan time in one-second steps, polling for cancellation. It then fetches the bonded and scanned
 * devices filtered by the supported-name keywords and keeps the bonded list. Back on the main
 * thread, onPostExecute initializes the device directly when exactly one was found, and otherwise
 * shows a selection dialog. initializeDevice saves the chosen address and name and switches the
 * global device type. It then queues an InitializeDeviceSample on the SerialTaskManager: either
 * the one supplied through setInitializeDeviceWork or a new one built with fixed profile values.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.device.PairUpDailog;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BleDeviceScanner;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;

import java.util.Calendar;
import java.util.List;

public class PairDeviceSample  extends BasicForegroundTaskWork {

    private static final String TAG = "PairDeviceSample";
    /**
     * These fields are volatile because they are written on the worker thread in doInBackground
     * and read by main-thread callbacks.
     */
    private volatile TaskWork mCurrentWork = null;
    /**
     * The default of 10000 ms gives ten one-second polling steps in doInBackground.
     */
    private volatile long mScanTimeInMillis = 10000L; // 10sec
    private volatile List<BluetoothDevice> mBondedDeviceList = null;
    private volatile List<BluetoothDevice> mScannedDeviceList = null;
    private volatile List<BluetoothDevice> mDeviceList = null;
    /**
     * Optional work supplied by the caller; when it is null, initializeDevice builds its own with
     * fixed profile values.
     */
    private InitializeDeviceSample mInitializeDeviceWork = null;

    /**
     * The keywords are fixed at construction and filter both the bonded and the scanned device
     * lists.
     */
    private final String[] mNameKeywords = CommonFunction.getSupportedDeviceNames();

    public PairDeviceSample(@NonNull Context context) {
        super(context);
    }

    /**
     * This is read only inside initializeDevice, so it must be set before a device is chosen for
     * the supplied work to be reused.
     */
    public void setInitializeDeviceWork(InitializeDeviceSample initializeDeviceWork) {
        mInitializeDeviceWork = initializeDeviceWork;
    }

    /**
     * Clamps the wait into 5000 to 30000 ms: 3000 becomes 5000, 45000 becomes 30000, and 12000 is
     * kept. The loop in doInBackground rereads the volatile field on each step, so a change made
     * mid-scan moves its bound.
     */
    @Deprecated
    public void setScanTime(long timeInMillis) {
        if (timeInMillis < 5000L) {
            LogHelper.w(TAG, "[setScanTime] Too short.");
            mScanTimeInMillis = 5000L; // 5sec
        } else if (30000L < timeInMillis) {
            LogHelper.w(TAG, "[setScanTime] Too long.");
            mScanTimeInMillis = 30000L; // 30sec
        } else {
            mScanTimeInMillis = timeInMillis;
        }
    }

    @Override
    @MainThread
    public void onPreExecute() {
        // Only shows the mask; the scan itself starts in doInBackground.
        showProgressMask();
    }

    @Override
    @WorkerThread
    public Object doInBackground() {

        // Try background work.
        try {
            // Check cancelled.
            if (isCancelled()) {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                return false;
            }

            publishProgress(MainApplication.Companion.applicationContext().getString(R.string.hint_note_start_scan));

            // Do scan & get device list.
            long timeBeforeScan = Calendar.getInstance().getTimeInMillis();

            // The scanner is given the same duration the loop below waits, and its results are
            // read only after that wait ends.
            BleDeviceScanner.getInstance(getContext()).startScan(mScanTimeInMillis);

            // Sleeps in one-second steps so that cancellation is noticed within about a second.
            // The number of sleeps is the time divided by 1000, rounded up: 10000 ms gives 10
            // sleeps and 10500 ms gives 11.
            for (int i = 0; i < mScanTimeInMillis; i += 1000) {
                if (true == isCancelled()) {
                    LogHelper.d(TAG, "[doInBg] Cancelled.");
                    return false;
                }
                Thread.sleep(1000); // 1sec
            }

            long timeAfterScan = Calendar.getInstance().getTimeInMillis();
            // The measured time is only logged; it can exceed the set time by the cost of
            // startScan and the sleeps.
            LogHelper.d(TAG, "[doInBg] " + String.format("ScanTime = %d.", (timeAfterScan - timeBeforeScan)));

            if (true == isCancelled()) {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                return false;
            }

            // Either list may come back null; that case is logged below and, for the bonded list,
            // ends the work with false.
            List<BluetoothDevice> bondedDevices =
                    BleDeviceScanner.getInstance(getContext()).getBondedDevices(mNameKeywords);

            List<BluetoothDevice> scannedDevices =
                    BleDeviceScanner.getInstance(getContext()).getScannedDevices(mNameKeywords);

            // Debug info.
            mBondedDeviceList = bondedDevices;
            // Kept only for inspection; onPostExecute reads mDeviceList, not these.
            mScannedDeviceList = scannedDevices;

            if (null == bondedDevices) {
                LogHelper.d(TAG, "[doInBg] Null bonded.");
            } else {
                LogHelper.d(TAG, "[doInBg] bondSize=" + bondedDevices.size() + ": " + bondedDevices.toString());
            }

            if (null == scannedDevices) {
                LogHelper.d(TAG, "[doInBg] Null scanned.");
            } else {
                LogHelper.d(TAG, "[doInBg] scanSize=" + scannedDevices.size() + ": " + scannedDevices.toString());
            }

            // Check cancelled.
            if (true == isCancelled()) {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                return false;
            }

            // Set成员
            boolean bUseScanned = false; // Only bonded devices are listed.
            if (bUseScanned) {
                mDeviceList = scannedDevices;
                if (null != bondedDevices) {
                    mDeviceList.addAll(bondedDevices);
                }
            } else {
                // With bUseScanned false, this branch is the one taken, so mDeviceList is the
                // bonded list and may be null.
                mDeviceList = bondedDevices;
            }

            // Check result.
            if (null == mDeviceList || mDeviceList.size() <= 0) {
                // true is returned only for a non-empty list, which onPostExecute relies on when
                // it reads mDeviceList without a null check.
                LogHelper.w(TAG, "[doInBg] Device not scanned.");
                return false;
            }
        } catch (Exception ex) {
            // Any failure, including an InterruptedException from the sleep, ends the work with
            // false instead of propagating.
            LogHelper.e(TAG, "[doInBg] ex: " + ex.toString());
            return false;
        }

        return true;
    }

    @Override
    @MainThread
    public void onPostExecute(Object result) {
        // Every return in doInBackground is a boolean literal, so this cast always gets a Boolean.
        boolean bResult = (boolean) result;

        // Update UI.
        hideProgressMask();

        // Exactly one match skips the dialog; two or more open the picker.
        if (bResult == true) {
            // Check result.
            if (1 == mDeviceList.size()) {
                // Initialize device.
                initializeDevice(mDeviceList.get(0));
            } else {
                // Show dialog.
                showPairDialog(mDeviceList);
            }
        } else if (bResult == false && true != isCancelled()) {
        }
    }

    @Override
    @MainThread
    public void onCancelled() {
        // Cancel work.
        if (null != mCurrentWork) {
            // Both calls are made: setCancelled flags the child work, and onCancelled lets it run
            // its own cancel handling.
            mCurrentWork.setCancelled();
            mCurrentWork.onCancelled();
        }

        // Unregister event handler.
        unregisterEvent();

        // Hide progress and correct UI.
        hideProgressMask();
    }

    /**
     * The dialog's selected ID is used as an index into deviceList, so the dialog must list
     * devices in the same order. An ID of -1 means nothing is selected, and the click then does
     * nothing.
     */
    private void showPairDialog(@NonNull final List<BluetoothDevice> deviceList) {
        try {
            final PairUpDailog pairDialog = new PairUpDailog(getContext(), deviceList);
            pairDialog.setPositiveButton(getContext().getString(R.string.m_btn_confirm), new DialogInterface.OnClickListener() {
                public void onClick (DialogInterface dialog,int which) {
                    try {
                        UserConfigs uc = UserConfigs.getInstance(getContext());
                        String s = pairDialog.getSelectedItemID()+ " , "+which;

                        if( uc!=null && pairDialog.getSelectedItemID() != -1) {
                            BluetoothDevice indicatedDevice = deviceList.get(
                                                                pairDialog.getSelectedItemID());
                            initializeDevice(indicatedDevice);
                        }
                    } catch(Exception ex) {
                        LogHelper.e(TAG, "[onPositiveButtonClick] ex: " + ex.toString());
                    }
                }
            });
            // Cancel does nothing: no device is stored and no work is queued.
            pairDialog.setNegativeButton(getContext().getString(R.string.m_btn_cancel), new DialogInterface.OnClickListener() {
                public void onClick (DialogInterface dialog,int which) {

                }
            });
            pairDialog.show();
        }catch (Exception ex){
            LogHelper.e(TAG, "[showPairDialog] ex: " + ex.toString());
        }
    }

    /**
     * The order of steps matters. The address is saved before refreshParams runs, and
     * refreshParams rereads the paired address from UserConfigs, so the refreshed work targets
     * this device.
     */
    private void initializeDevice(BluetoothDevice indicatedDevice) {
        try {
            // Check device.
            if (null == indicatedDevice) {
                LogHelper.w(TAG, "[initializeDevice] Null device.");
            }

            // Set macAddress.
            UserConfigs uc = UserConfigs.getInstance(getContext());

            String strWatchAddress = indicatedDevice.getAddress();
            String strWatchName = indicatedDevice.getName();

            // A null address or name is stored as an empty string, so this path never writes null
            // to the config.
            if(null == strWatchAddress) {
                LogHelper.w(TAG, "[initializeDevice] Null address.");
                strWatchAddress = "";
            }

            if(null == strWatchName) {
                LogHelper.w(TAG, "[initializeDevice] Null name.");
                strWatchName = "";
            }

            uc.setPairedWatchMacAddress(strWatchAddress);
            uc.setPairedWatchName(strWatchName);

            // Set type (watch-02 is the only type).
            int type = GlobalData.DeviceType.Watch02;
            // The global device type is switched before the init work is queued.
            GlobalData.changeType(getContext(), type);
            LogHelper.d(TAG, "[initializeDevice] " + "(" + strWatchName + ", " + strWatchAddress + ") : " + type);

            // Check init work.
            if (null == mInitializeDeviceWork) {
                LogHelper.w(TAG, "[initializeDevice] InitWork with test params.");

                // Initialize device.
                InitializeDeviceSample initializeWork = new InitializeDeviceSample(
                                                                getContext(),
                                                                strWatchAddress,
                                                                null,
                                                                1970, 1, 1,
                                                                1, 180, 60, 0);
                // The built work gets the address directly, a null watch time, a 1970-01-01 birth
                // date, gender 1, height 180, weight 60 and wearing hand 0. Its constructor also
                // saves a fresh auth key.
                SerialTaskManager.getInstance().execute(initializeWork);
            } else {
                // InitWork already existed. Refresh params.
                mInitializeDeviceWork.refreshParams();
                // The supplied work is refreshed with a new auth key and the address just saved,
                // then queued again.
                SerialTaskManager.getInstance().execute(mInitializeDeviceWork);
            }
        } catch(Exception ex){
            LogHelper.e(TAG, "[initializeDevice] ex: " + ex.toString());
        }
    }

}
