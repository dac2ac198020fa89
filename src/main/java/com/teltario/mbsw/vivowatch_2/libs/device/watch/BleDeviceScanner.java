/*
 * Keeps one shared scanner that finds nearby Bluetooth LE devices and answers queries about them.
 * startScan records the start time, replaces the set of found devices with a new empty one, and
 * starts an LE scan. Below Oreo it uses the adapter-level callback; from Oreo on it uses the
 * BluetoothLeScanner callback, and the per-device callbacks of either add the reported device to
 * that set. A delayed task tagged with a serial number calls stopScan after the requested period,
 * but only if no newer scan has started since. getScannedDevices and isDeviceScanned read that set
 * under its own lock, while getBondedDevices reads the adapter's paired list, and a registration
 * failure on the newer API starts a background thread that turns the adapter off and back on.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.libs.common.MainHandler;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BleDeviceScanner {
    private static final String TAG = "BleDeviceScanner";

    /**
     * Created lazily by getInstance(Context); volatile so the double-checked creation there hands
     * other threads a fully built instance.
     */
    private static volatile BleDeviceScanner sInstance = null;
    private final Context mContext;
    /**
     * Stays null when the device lacks the BLE feature or the manager gives no adapter;
     * getBondedDevices checks for that, while startScan and stopScan then fail inside their try
     * blocks and return false.
     */
    private volatile BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Null until the first scan, then replaced by a fresh set at each new scan, so after stopScan
     * it still holds the last scan's devices. Readers copy the reference to a local first so they
     * lock and iterate one set even if a new scan swaps it.
     */
    private volatile Set<BluetoothDevice> mScannedDevices = null;
    /**
     * Wall-clock start of the current scan; 0 means no scan is running, and both startScan and
     * stopScan rely on that marker.
     */
    private volatile long mScanningTimeInMillis = 0;
    /**
     * Incremented at each scan start; a pending auto-stop task compares its captured value with
     * this, so a stale timer does not end a later scan.
     */
    private volatile int mScanSerial = 0;

    protected BleDeviceScanner(@NonNull Context context) {

        mContext = context.getApplicationContext();

        // Only when the BLE feature is present is the system BluetoothManager asked for its
        // adapter; otherwise the adapter stays null.
        boolean bRet = mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
        if (!bRet) {
            LogHelper.w(TAG, "[DeviceScanner] BLE is not supported.");
        } else {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (null == mBluetoothAdapter) {
                LogHelper.w(TAG, "[DeviceScanner] Failed to get BluetoothAdapter.");
            }
        }
    }

    public static BleDeviceScanner getInstance() {

        BleDeviceScanner mgr;

        // If no instance exists and the application is not yet created, the overload below returns
        // null, so callers can get null.
        if (sInstance == null) {
            // Only logs; the call below still goes ahead with the null context.
            if (null == MainApplication.applicationContext()) {
                LogHelper.e(TAG, "[getInstance] Null instance/context.");
            }
            mgr = BleDeviceScanner.getInstance(MainApplication.applicationContext());
        } else {
            mgr = sInstance;
        }
        return mgr;
    }

    public static BleDeviceScanner getInstance(@NonNull Context context) {

        // The outer test skips the lock once the instance exists, and the inner test stops two
        // threads that both saw null from building two instances.
        if (sInstance == null) {
            synchronized (BasicBluetoothLeManager.class) {
                if (sInstance == null) {
                    // Null is returned only while no instance exists; once one is created, any
                    // context, even null, gets the existing instance.
                    if (context == null) {
                        LogHelper.e(TAG, "[getInstance] Context is null.");
                        return null;
                    }
                    sInstance = new BleDeviceScanner(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns paired devices whose name contains any entry of strNames, or every paired device
     * when strNames is null. For example {"Watch"} matches "My Watch 2" but not "watch", since
     * contains is case-sensitive. Returns null when there is no adapter or on any exception, and
     * an empty list when nothing matches.
     */
    public List<BluetoothDevice> getBondedDevices(@Nullable final String[] strNames) {
        List<BluetoothDevice> listBondedDevices = null;
        try {
            if (null == mBluetoothAdapter) {
                LogHelper.w(TAG, "[getBondedDevices] BtAdapter is null.");
            } else {
                listBondedDevices = new ArrayList<>();
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                if (pairedDevices != null) {

                    for (BluetoothDevice dev : pairedDevices) {
                        String strDevName = dev.getName();

                        // To check the device name is in the strNames.

                        if (null == strNames) {
                            listBondedDevices.add(dev);
                        } else if (null != strDevName) {
                            // Devices with a null name are skipped once a filter is given, and
                            // null filter entries are ignored; the break stops a device matched by
                            // several names from being added twice.
                            for (String strName : strNames) {
                                if ((null != strName) && (strDevName.contains(strName))) {
                                    listBondedDevices.add(dev);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getBondedDevices] ex: " + ex.toString());
            listBondedDevices = null;
        }

        return listBondedDevices;
    }

    /**
     * Applies the same name filter as getBondedDevices to the devices from the latest scan, but
     * returns an empty list, not null, before any scan has run.
     */
    public List<BluetoothDevice> getScannedDevices(@Nullable final String[] strNames) {
        List<BluetoothDevice> listDevices = null;
        try {
            listDevices = new ArrayList<>();
            Set<BluetoothDevice> scanned = mScannedDevices;
            if (null != scanned) {
                // Locks the same set object the scan callbacks lock when adding, so this iteration
                // does not run alongside an add to the HashSet.
                synchronized (scanned) {
                for (BluetoothDevice dev : scanned) {

                    String strDevName = dev.getName();

                    // To check the device name is in the strNames.

                    if (null == strNames) {
                        listDevices.add(dev);
                    } else if (null != strDevName) {
                        for (String strName : strNames) {
                            if ((null != strName) && (strDevName.contains(strName))) {
                                listDevices.add(dev);
                                break;
                            }
                        }
                    }
                }
                }
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getScannedDevices] ex: " + ex.toString());
            listDevices = null;
        }

        return listDevices;
    }

    /**
     * Compares the exact address string with equals, so letter case must agree; returns false
     * before any scan, on a null address or on an exception.
     */
    public boolean isDeviceScanned(@NonNull String strDevAddr) {
        boolean bRet = false;
        try {
            Set<BluetoothDevice> scanned = mScannedDevices;
            if (null == strDevAddr) {
                LogHelper.w(TAG, "[isDeviceScanned] Wrong address");
            } else if (null != scanned) {
                synchronized (scanned) {
                for (BluetoothDevice dev : scanned) {
                    if (dev.getAddress().equals(strDevAddr)) {
                        bRet = true;
                        break;
                    }
                }
                }
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[isDeviceScanned] ex: " + ex.toString());
        }
        return bRet;
    }

    /**
     * Synchronized so two callers cannot both see a start time of 0 and each start a scan.
     */
    public synchronized boolean startScan(final long scanPeriod) {

        boolean bRet = false;

        try {
            // A negative period returns false; 0 is accepted and posts the stop with no delay.
            if (scanPeriod < 0) {
                LogHelper.w(TAG, "[startScan] Wrong argument.");
            } else {

                // To check the scanning time, it to stop an unexpected long scanning.

                final long CONST_MAX_SCANNING_PERIOD = 30000; // In milliseconds

                // A scan started over 30 seconds ago is stopped first so this call begins a fresh
                // one. For example, a scan started at t=0 and a call at t=31000 gives a gap of
                // 31000, which exceeds 30000, so stopScan resets the start time to 0 and the
                // branch below starts anew.
                if ((0 != mScanningTimeInMillis) &&
                        (CONST_MAX_SCANNING_PERIOD <
                                ((System.currentTimeMillis() - mScanningTimeInMillis)))) {

                    LogHelper.w(TAG, "[startScan] ScanningTime is too long, to stop scan.");
                    stopScan();
                }

                // A scan still within the limit is reported as success without restarting, and it
                // keeps its original timer and device set.
                if (0 != mScanningTimeInMillis) {
                    LogHelper.d(TAG, "[startScan] It has been scanning.");
                    bRet = true;
                } else {
                    if (mBluetoothAdapter.isDiscovering()) {
                        LogHelper.w(TAG, "[startScan] BtAdapter.isDiscovering..............");
                    }

                    // A new set object rather than the old one cleared, so a reader still holding
                    // the previous reference keeps iterating that set.
                    mScannedDevices = new HashSet<>();
                    mScannedDevices.clear();

                    // To start LE scan.

                    LogHelper.v(TAG, String.format(
                            "[startScan] SDK_INT = %d, O = %d.",
                            Build.VERSION.SDK_INT,
                            Build.VERSION_CODES.O));

                    // stopScan makes the same version test, so each scan is stopped through the
                    // same API and callback that started it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        mBluetoothAdapter.startLeScan(mLeScanCallback);

                    } else {
                        LogHelper.v(TAG, "[startScan] Use getBleScanner().startScan().");
                        BluetoothLeScanner bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
                        bleScanner.startScan(mOnScanListener);
                    }

                    // Set only after the scan call returns; if that call throws, the time stays 0
                    // and the next call tries again.
                    mScanningTimeInMillis = System.currentTimeMillis();

                    // To set a stop scanning at the scanPeriod milliseconds later.

                    final long scanningPeriod = scanPeriod;
                    // For example, a scan gets serial 3; if it is stopped and another starts with
                    // serial 4 before the first timer fires, that timer sees 3 != 4 and leaves the
                    // new scan running, and the second timer stops it.
                    final int scanSerial = ++mScanSerial;
                    MainHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scanSerial == mScanSerial) {
                                stopScan();
                            }
                        }
                    }, scanningPeriod);
                    bRet = true;
                }
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[startScan] " + ex.toString());
        }

        return bRet;
    }

    /**
     * Stops whichever API startScan chose and clears the start time, while the collected devices
     * stay readable. With no scan running it still calls the platform stop and returns true unless
     * that call throws.
     */
    public boolean stopScan() {
        boolean bRet = false;

        try {
            LogHelper.v(TAG, String.format(
                    "[stopScan] SDK_INT = %d, O = %d.",
                    Build.VERSION.SDK_INT, Build.VERSION_CODES.O));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                LogHelper.v(TAG, "[stopScan] Use getBleScanner().stopScan().");
                BluetoothLeScanner bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
                bleScanner.stopScan(mOnScanListener);
            }

            // Reached only if the platform stop did not throw; otherwise the scan still counts as
            // running until the 30-second check in startScan.
            mScanningTimeInMillis = 0;
            bRet = true;
        } catch (Exception ex) {
            LogHelper.e(TAG, "[stopScan] ex: " + ex.toString());
        }

        return bRet;
    }

    // Device scan callback.

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            try {
                // Adds to whichever set is current when the report arrives; repeated reports of
                // one device leave a single entry, since the set keeps one copy of equal objects.
                synchronized (mScannedDevices) {
                    mScannedDevices.add(device);
                }
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Created once with the scanner, so startScan and stopScan pass the same callback instance to
     * the platform.
     */
    private final ScanCallback mOnScanListener = getScanCallback();

    /**
     * Returns the callback for the BluetoothLeScanner path: single results are collected, batch
     * results are only logged, and failures are logged and may trigger a reset.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback getScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                try {
                    BluetoothDevice btDev = result.getDevice();
                    LogHelper.d(TAG, String.format(
                            "[ScanCallback.onScanResult] Type = %d, DevAddr = %s.",
                            callbackType, btDev.getAddress()));

                    synchronized (mScannedDevices) {
                        mScannedDevices.add(btDev);
                    }
                } catch (Exception ex) {
                    LogHelper.e(TAG, "[ScanCallback.onScanResult] ex: " + ex.toString());
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                LogHelper.d(TAG, String.format("[ScanCallback.onBatchScanResults] ."));
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);

                try {
                    LogHelper.d(TAG, String.format(
                            "[ScanCallback.onScanFailed] ErrorCode = %d.", errorCode));

                    // Only the registration-failure code triggers an adapter restart; other codes
                    // are just logged.
                    if (SCAN_FAILED_APPLICATION_REGISTRATION_FAILED == errorCode) {
                        LogHelper.w(TAG, "[ScanCallback.onScanFailed] To reset.");
                        resetBtAdapter();
                    }
                } catch (Exception ex) {
                    LogHelper.e(TAG, "[ScanCallback.onScanFailed] ex: " + ex.toString());
                }
            }
        };
    }

    /**
     * Runs on its own thread because it sleeps while polling. It disables the default adapter,
     * polls every 500 ms until it reports off or 5 seconds pass, then enables it and polls every
     * second until it reports on or another 5 seconds pass; it does not start a new scan
     * afterwards.
     */
    private void resetBtAdapter() {
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    int DISABLE_TIME_OUT = 5000;
                    int ENABLE_TIME_OUT = 5000;
                    long etime;

                    LogHelper.v(TAG, "[resetBtAdapter] bluetooth adapter turned off");
                    BluetoothAdapter.getDefaultAdapter().disable();
                    etime = System.currentTimeMillis() + DISABLE_TIME_OUT;
                    while (true) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The empty branch keeps waiting while the adapter is still on and the
                        // deadline has not passed; once either fails the loop ends, so with 500 ms
                        // sleeps it checks about ten times at most.
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled() == true
                                && (etime >= System.currentTimeMillis())) {
                        } else {
                            break;
                        }
                    }

                    LogHelper.d(TAG, "[resetBtAdapter] bluetooth adapter try to enable");
                    BluetoothAdapter.getDefaultAdapter().enable();
                    etime = System.currentTimeMillis() + ENABLE_TIME_OUT;
                    while (true) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Waits while the adapter is still off and before the deadline, about five
                        // one-second checks at most, then ends whether or not it came back on.
                        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()
                                && (etime >= System.currentTimeMillis())) {
                            LogHelper.v(TAG, "[resetBtAdapter] wait");
                        } else {
                            break;
                        }
                    }
                }
            });
            t.start();
        } catch (Exception ex) {
            LogHelper.e(TAG, "[resetBtAdapter] ex: " + ex.toString());
        }
    }
}
