/*
 * Keeps one shared scanner that gathers bonded and advertising Bluetooth devices into a map keyed
 * by each device's hashCode, and reports a filtered, sorted list to a listener. init must run
 * before onResume, startScan, stopScan or isEnable's adapter check, because they use the adapter
 * it stores. startScan first merges bonded devices, then starts an LE scan with the newer scanner
 * API on Android O and later, or the legacy adapter call before that. Each newly stored device
 * queues a task on a one-thread executor. That task rebuilds the whole list from the map and
 * passes it to onDidScan.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleScan
{
    /**
     * Created eagerly when the class loads; getInstance always returns this object, though the
     * public constructor still allows others.
     */
    private static BleScan singleton = new BleScan();

    private Context mContext = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BleScanListener mListener = null;
    /**
     * Keyed by device.hashCode(); devices without a name are never stored. The scan callbacks,
     * getBondDevices and the executor task all lock on this object before touching it.
     */
    private SparseArray<BluetoothDevice> mDevices = new SparseArray<BluetoothDevice>();
    /**
     * A single worker thread, so queued report tasks run one at a time in the order they were
     * submitted and listener calls never overlap.
     */
    private ExecutorService mExecutor = null;

    private BluetoothManager manager = null;
    private ScanCallback mLeScanCallback = null;
    private boolean flag_restBleEnable = true;
    /**
     * Used only on versions before O, both to start and to stop the legacy scan.
     */
    private BluetoothAdapter.LeScanCallback OnLeScanEvent = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            synchronized (mDevices) {
                if(mDevices.get(device.hashCode(), null) == null) {
                    String name = device.getName();
                    // A nameless device is not remembered, so a later callback for it is checked
                    // again and is stored once a name is reported.
                    if(name != null) {
                        mDevices.put(device.hashCode(), device);
                        Procrss(device);
                    }
                }
            }
        }
    };

    public BleScan()
    {
        mExecutor = Executors.newFixedThreadPool(1);
    }
    public static BleScan getInstance()
    {
        return singleton;
    }
    /**
     * Must be called before the scan methods, which otherwise meet a null adapter.
     */
    public void init(Context context)
    {
        mContext = context;
        manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();
    }
    public void setListener(BleScanListener listener)
    {
        mListener = listener;
    }
    /**
     * Asks the user to enable Bluetooth through the system request screen; the BLE feature check
     * and its toast happen only when the adapter is already on.
     */
    public void onResume(Context context)
    {
        if(!mBluetoothAdapter.isEnabled())
        {
            Intent enbableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivity(enbableBTIntent);
        }
        else if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            Toast.makeText(context, "No Support BLE",Toast.LENGTH_SHORT).show();
        }
    }
    public void onPause()
    {
    }

    /**
     * Returns null when no stored device has this key; the key is the device's hashCode as used in
     * the map.
     */
    public BluetoothDevice getDeviceWithHashCode(int hashCode)
    {
        return mDevices.get(hashCode);
    }

    /**
     * Adds paired devices through the same name filter, so they are reported even if they are not
     * advertising.
     */
    private void getBondDevices()
    {
        final BluetoothAdapter mBluetooth = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> mPairedDevices = mBluetooth.getBondedDevices();
        synchronized (mDevices) {
            for(BluetoothDevice device: mPairedDevices)
            {
                int key = device.hashCode();

                if(mDevices.get(key, null) == null) {

                    String name = device.getName();
                    if(name != null) {
                        mDevices.put(key, device);
                        Procrss(device);
                    }
                }
            }
        }
    }
    /**
     * Linear search over the stored devices by MAC address; a null argument simply never matches.
     */
    public boolean isMatchAddress(String strAddress)
    {
        boolean isFound = false;
        for(int i = 0; i < mDevices.size(); i++)
        {
            BluetoothDevice device = mDevices.valueAt(i);
            if(device.getAddress().equals(strAddress))
            {
                isFound = true;
                break;
            }
        }
        return isFound;
    }
    public boolean isEnable()
    {
        // Guards against calls made before init.
        if(mBluetoothAdapter == null) return false;
        else return mBluetoothAdapter.isEnabled();
    }

    public void startScan()
    {
        getBondDevices();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Unregisters any earlier callback so that only one scan callback is active at a time.
            stopScan();
            mLeScanCallback = new ScanCallback() {
                @Override
                @TargetApi(21)
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice device = result.getDevice();
                    synchronized (mDevices) {
                        if (mDevices.get(device.hashCode(), null) == null) {
                            String name = device.getName();
                            // Also rejects a named device whose address is already stored under a
                            // different key. isMatchAddress runs inside this lock, which Java lets
                            // the same thread take again.
                            if (name != null && !isMatchAddress(device.getAddress())) {
                                mDevices.put(device.hashCode(), device);
                                Procrss(device);
                            }
                        }
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    // Only the registration-failed error code leads to reset; other failures are
                    // passed to the superclass and nothing more.
                    if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED)
                    {
                        reset();
                    }
                }
            };
            mBluetoothAdapter.getBluetoothLeScanner().startScan(mLeScanCallback);
        }
        else
        {
            try {
                // Any exception from the legacy start is swallowed, so startScan returns normally
                // even if no scan began.
                mBluetoothAdapter.startLeScan(OnLeScanEvent);
            } catch (Exception e) {

            }
        }
    }
    /**
     * Stops the scan started by startScan for this Android version; exceptions are ignored.
     */
    public void stopScan()
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The field is cleared before stopping, so a second stopScan on O or later finds
                // null and does nothing.
                ScanCallback callback = mLeScanCallback;
                mLeScanCallback = null;
                if (callback != null) {
                    mBluetoothAdapter.getBluetoothLeScanner().stopScan(callback);
                }
            } else {
                mBluetoothAdapter.stopLeScan(OnLeScanEvent);
            }
        } catch (Exception e) {

        }
    }
    public void clear()
    {
        // After clearing, every device counts as new again and is reported on its next discovery.
        mDevices.clear();
    }
    public void reset()
    {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
        }
    }


    /**
     * Queues a task that snapshots the whole map under the lock and reports it on the executor
     * thread, so the report can arrive after further devices are added.
     */
    private void Procrss(final BluetoothDevice device)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                ArrayList<BluetoothDevice> infos = new ArrayList<BluetoothDevice>();

                synchronized (mDevices) {
                    for(int i = 0; i < mDevices.size(); i++)
                    {
                        int key = mDevices.keyAt(i);
                        BluetoothDevice device = mDevices.get(key);
                        // A name passes only if it equals the fixed name exactly. A name that
                        // starts with it but adds a suffix fails the inner check and is left out.
                        if(device.getName() != null && device.getName().startsWith("ASUS VivoWatch BP"))
                        {
                            if(device.getName().equals("ASUS VivoWatch BP"))
                            {
                                infos.add(device);
                                mDevices.put(device.hashCode(), device);
                            }
                        }
                    }
                }

                // Sorting happens outside the lock. All kept names are equal, so compare returns 0
                // and the stable sort keeps map order, which is ascending hashCode.
                Collections.sort(infos, new Comparator<BluetoothDevice>() {
                    @Override
                    public int compare(BluetoothDevice item1,
                                       BluetoothDevice item2) {
                        return item1.getName().compareTo(item2.getName());
                    }
                });

                // Called on the executor thread, not the UI thread, with a new list built for each
                // call.
                if(mListener != null)
                {
                    mListener.onDidScan(infos);
                }
            }
        };
        mExecutor.execute(runnable);
    }



    public interface BleScanListener
    {
        public void onDidScan(ArrayList<BluetoothDevice> devices);
    }
}
