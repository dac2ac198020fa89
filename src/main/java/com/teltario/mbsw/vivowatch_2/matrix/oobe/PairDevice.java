/*
 * Runs the add-watch screen: after the location checks it scans for Bluetooth LE watches, bonds
 * with or connects to one through the bound BleService, and finishes with RESULT_OK once that
 * service reports its GATT services subscribed. Control goes from the scan button to
 * checkMLocationPermission, then showBtList and startScan; seven seconds later stopScan either
 * pairs the only hit or shows a list dialog whose click leads to tryPairOrConnect. Bond-state and
 * GATT broadcasts, received only between onResume and onPause, carry it on to connection and
 * success. A 60 s timeout on mHandle dismisses the progress dialog with an error if the sequence
 * stalls. mBluetoothDevice is the device the broadcast handlers compare against.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.dialog.BleScanListDialog;
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog;
import com.teltario.mbsw.vivowatch_2.matrix.TargetActivity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 新增裝置頁1 ：顯示可配對的裝置列表
 * 此頁目的在於之後點選任一裝置（列表一般會顯示兩個以上的裝置）後,發出後面的請求（進入bonding → paring）
 */
public class PairDevice extends AppCompatActivity {

    private final String TAG = Tag.Companion.getHEADER() + PairDevice.class.getSimpleName();
    /**
     * Request code passed with the fine-location permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_COARSE_LOCATION = 456;
    public static final int REQUEST_CODE_PAIR = 1;
    private CustomProgressDialog mProgress = null;
    private BleScanListDialog mBleListDialog = null;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Empty on first app use, otherwise the stored address of the previously paired watch.
     */
    private String mOldBtAddress = "";
    /**
     * Set by a pairing-request broadcast and cleared by an ACL disconnect or at the start of each
     * scan.
     */
    private boolean isPairing = false;
    /**
     * Created only on API 26 and above in onCreate; autoBound hands it to the companion device
     * manager.
     */
    private CompanionDeviceManager.Callback deviceManagerCallback = null;

    /**
     * 60000 ms, i.e. 60 s, allowed from the pair or connect request until the services-subscribed
     * broadcast.
     */
    private final int TIME_OUT_GATT_SERVICE = 60000;
    /**
     * Carries only the GATT timeout. Every removeCallbacksAndMessages(null) on it drops all
     * pending work, which cancels that timeout.
     */
    private Handler mHandle = new Handler();
    private Handler mScanHandler = new Handler();
    /**
     * Fires if no success or bond failure arrives in time. It dismisses the progress dialog and
     * shows a failure toast, and does nothing once the activity is destroyed.
     */
    private Runnable mCloseDialogRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Time out of get gatt service.");
            if (mProgress == null) return;
            if (isDestroyed()) return;
            if (mProgress != null) {
                mProgress.dismiss();
                Resources resources = getResources();
                String errorMessage = resources.getString(R.string.ble_failed);
                Toast.makeText(PairDevice.this, errorMessage, Toast.LENGTH_LONG).show();

            }
        }
    };
    /**
     * Request code for the companion device chooser started in onDeviceFound; its result is read
     * in onActivityResult.
     */
    private static final int SELECT_DEVICE_REQUEST_CODE = 42;
    private CompanionDeviceManager deviceManager;
    private BluetoothDeviceFilter deviceFilter;
    private AssociationRequest pairingRequest;

    private BleService mBleService = null;

    /**
     * Device currently being bonded or connected. startScan clears it, stopScan or a list click
     * sets it, and the bond receiver compares it by address.
     */
    private BluetoothDevice mBluetoothDevice = null;

    // Code to manage Service lifecycle.
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // mBleService stays null until this runs. If the service cannot initialize, the
            // activity finishes.
            mBleService = ((BleService.LocalBinder) service).getService();
            if (!mBleService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            Log.d(TAG, "Call from onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBleService = null;
        }
    };

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.  This can be a result of read or notification operations.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Custom GATT actions come from the service; the bond, pairing and ACL actions are
            // system broadcasts.
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "GattReceiver: Connected");
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "GattReceiver: Disconnected");
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "GattReceiver: Services Discovered");
                if (mBluetoothDevice != null && mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    Log.d(TAG, "GattReceiver: BondState = " + mBluetoothDevice.getBondState());
                }
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d(TAG, "GattReceiver: Data available");
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_SUBSCRIBED".equals(action)) {
                Log.d(TAG, "GattReceiver: Service subscribed");
                // Cancels the pending 60 s timeout first, so it cannot show a failure toast after
                // success.
                mHandle.removeCallbacksAndMessages(null);

                mProgress.dismiss();
                enterNext();
                // reset the check fw flags since new device paired
                UserConfigs.getInstance().clearCloudFWVersion();
                UserConfigs.getInstance().setCheckNewFWDateTime(0);
                // The result is set before finish so the caller sees RESULT_OK.
                PairDevice.this.setResult(RESULT_OK);
                PairDevice.this.finish();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                Log.d(TAG, "ACTION_BOND_STATE_CHANGED");
                // -1 is the default when an extra is missing, so such an intent never matches
                // BOND_BONDING below.
                int curBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                int preBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "bond state " + preBondState + "->" + curBondState);
                // Acts only on a transition out of BOND_BONDING for the selected device, matched
                // by MAC address. Bond changes of any other device, or with no selection, are
                // ignored.
                if (preBondState == BluetoothDevice.BOND_BONDING && mBluetoothDevice != null && bluetoothDevice != null
                        && mBluetoothDevice.getAddress().equals(bluetoothDevice.getAddress())) {
                    if (curBondState == BluetoothDevice.BOND_BONDED) {
                        // Bonding finished, so the service connects. Its later services-subscribed
                        // broadcast completes the flow.
                        mBleService.connect(mBluetoothDevice.getAddress());
                    } else if (curBondState == BluetoothDevice.BOND_NONE) {
                        // Bonding ended without a bond (refused or failed): the timeout is
                        // cancelled and the progress dialog closed, with no toast.
                        mHandle.removeCallbacksAndMessages(null);

                        mProgress.dismiss();
                    }
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                Log.d(TAG, "ACTION_PAIRING_REQUEST");
                isPairing = true;
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                if(isPairing){
                    isPairing = false;
                }
            }
        }
    };

    /**
     * Scan hits gathered during the 7 s window. Repeated advertisements merge only as far as
     * ScannedDevice's equals and hashCode allow. stopScan clears it.
     */
    private Set<ScannedDevice> m_unPairedDevices = new HashSet<ScannedDevice>();
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private ScanCallback mScanCallback;
    private ArrayList<BluetoothDevice> mDevicesList	= null;

    /**
     * The custom action strings added here must equal those tested in onReceive, or those branches
     * never run.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_SUBSCRIBED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        return intentFilter;
    }

    /**
     * Scans with no filter; the callbacks keep only matching named LE devices. Clearing
     * mBluetoothDevice keeps an earlier selection from being reused. API 23 and above also asks
     * for aggressive matching, and below API 21 the legacy callback is used.
     */
    private void startScan() {
        mBluetoothDevice = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            mBluetoothAdapter.getBluetoothLeScanner().startScan(null, builder.build(), mScanCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            mBluetoothAdapter.getBluetoothLeScanner().startScan(null, builder.build(), mScanCallback);
        } else {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    /**
     * Runs when the 7 s window ends. It stops the scanner only while Bluetooth is on, then acts on
     * the sorted hits: 0 closes the progress and list dialogs, 1 pairs at once, 2 or more open the
     * list (for example, 3 hits give 3 rows while progress stays up).
     */
    private void stopScan() {
        if (mBluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            }
        }
        Log.d(TAG, "stopScan count = " + m_unPairedDevices.size());
        mDevicesList = sortDevicesList();
        Log.d(TAG, "mDevicesList.size() = " + mDevicesList.size());
        if (mDevicesList.size() == 0 ) {
            mProgress.dismiss();
            if(mBleListDialog != null)
                mBleListDialog.Dismiss();
        } else if(mDevicesList.size() == 1 ) {
            mBluetoothDevice = mDevicesList.get(0);
            tryPairOrConnect();
        } else {
            // Show the device list dialog with at least 2 devices
            mBleListDialog.Show();
            mBleListDialog.Refresh(mDevicesList);
        }
        // Cleared after the list is built so the next scan starts from an empty set.
        m_unPairedDevices.clear();
    }

    /**
     * Reads the old watch address, hides the action bar and blackens the status bar. It wires the
     * scan button, binds BleService and prepares the scan callbacks. Nothing scans until the
     * button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserConfigs userConfigs = UserConfigs.getInstance();
        if (userConfigs.getAppFirstUse())
            mOldBtAddress = "";
        else
            mOldBtAddress = userConfigs.getPairedWatchMacAddress();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        //Change status bar color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_pair_device);
        TextView bt = findViewById(R.id.scan_button);
        setContentDescription();
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkMLocationPermission starts the scan itself when allowed; its return value
                // only decides whether this handler returns early.
                if (checkMLocationPermission() == false)
                    return;
            }
        });

        mProgress = new CustomProgressDialog(this);

        // Bind to the service
        Intent gattServiceIntent = new Intent(this, BleService.class);
        // BIND_AUTO_CREATE starts the service if needed. onDestroy unbinds it.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        initBluetoothCallback();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On a found device it logs the existing associations and launches the system chooser,
            // whose pick arrives in onActivityResult.
            deviceManagerCallback = new CompanionDeviceManager.Callback() {
                @Override
                public void onDeviceFound(IntentSender chooserLauncher) {
                    Log.d(TAG, "onDeviceFound");
                    try {
                        List<String> associations = deviceManager.getAssociations();
                        for (int i=0; i < associations.size(); i++) {
                            Log.d(TAG, "" + associations.get(i));
                        }
                        startIntentSenderForResult(chooserLauncher,
                                SELECT_DEVICE_REQUEST_CODE, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(CharSequence error) {
                    Log.d(TAG, "onFailure");
                }
            };
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Bonds with the device picked in the companion chooser. The bond receiver acts on this
        // only if the device matches mBluetoothDevice by address.
        if (requestCode == SELECT_DEVICE_REQUEST_CODE && resultCode == RESULT_OK) {
            Log.d(TAG, "SELECT_DEVICE_REQUEST_CODE");
            BluetoothDevice bluetoothDevice = data.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE);
            bluetoothDevice.createBond();
        }
    }

    /**
     * Builds each accessibility description by joining a label string with a role string.
     */
    private void setContentDescription()
    {
        ImageView imageView = (ImageView) findViewById(R.id.pair_image);
        imageView.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.toolbar_title_pair_device) + MainApplication.Companion.applicationContext().getResources().getString(R.string.image_description));

        TextView bt = (TextView) findViewById(R.id.scan_button);
        bt.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.sync_button) + MainApplication.Companion.applicationContext().getResources().getString(R.string.button_description));
        TextView note = (TextView) findViewById(R.id.error_retry_text);
        note.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.pair_note) + MainApplication.Companion.applicationContext().getResources().getString(R.string.content_description));
    }

    /**
     * Chooses the scan callback type by API level. Both keep only LE devices with a non-null name
     * containing the fixed watch name. The legacy callback stores rssi as -1. Also fetches the
     * adapter that startScan, stopScan and showBtList need.
     */
    private void initBluetoothCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice btDevice = result.getDevice();
                    if (btDevice.getName() != null && btDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                        Log.d(TAG, "onScanResult: " + btDevice.getName() + ", address: " + btDevice.getAddress() + ", rssi: " + result.getRssi() + ", BondState: " + btDevice.getBondState());
                        if (btDevice.getName().contains("VivoWatch")) {
                            ScannedDevice scanDevice= new ScannedDevice(btDevice, result.getRssi());
                            m_unPairedDevices.add(scanDevice);
                        }
                    }
                }
            };
        } else {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
                    if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE && btDevice.getName() != null) {
                        if (btDevice.getName().contains("VivoWatch")) {
                            ScannedDevice scanDevice = new ScannedDevice(btDevice, -1);
                            m_unPairedDevices.add(scanDevice);
                        }
                    }
                }
            };
        }
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();
    }
    /**
     * If Bluetooth is off it opens Bluetooth settings and stops there. Otherwise it shows
     * progress, creates a fresh list dialog, schedules stopScan 7000 ms ahead and then starts
     * scanning.
     */
    private void showBtList() {
        if (!mBluetoothAdapter.isEnabled()) {
            CommonFunction.openBluetoothSetting(PairDevice.this);
            return;
        }
        isPairing = false;
        mProgress.setMessage(getString(R.string.progress_wait));
        mProgress.show();

        mBleListDialog = new BleScanListDialog(PairDevice.this, onDialogBleListener);
        // The scan window is 7000 ms, about 7 s. It runs on mScanHandler rather than mHandle,
        // so the removeCallbacksAndMessages calls on mHandle do not cancel it.
        mScanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, 7000);

        startScan();
    }


    /**
     * OOBEMessageDialog shows itself in its constructor. Setting the callback right after still
     * works, because button clicks arrive later on the main thread.
     */
    private void showDialog(String type) {
        OOBEMessageDialog dialog = new OOBEMessageDialog(PairDevice.this, type);
        dialog.setCallback(new OOBEMessageDialog.MessageDialogListener() {
            @Override
            public void onConfirm(String value) {
                // Only the system-location type opens location settings; confirming the reminder
                // type does nothing here.
                if (value.equals("DIALOG_TYPE_SYSTEM_LOCATION_PERMISSION")) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * On API 23 and above a scan needs the GPS or network provider on and fine location granted.
     * Missing permission triggers a request and returns false; providers both off show a dialog
     * and still return true. Below API 23 it scans directly. So true does not always mean a scan
     * started.
     */
    private boolean checkMLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager lm = (LocationManager) getSystemService(PairDevice.this.LOCATION_SERVICE);
            boolean gps_enabled = lm.isProviderEnabled(lm.GPS_PROVIDER);
            boolean network_enabled = lm.isProviderEnabled(lm.NETWORK_PROVIDER);

            Log.d(TAG, "gps location = " + gps_enabled + ", network location = " + network_enabled);

            if (gps_enabled || network_enabled) {
                if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "showBtList 0");
                    showBtList();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                    return false;
                }
            } else {
                showDialog("DIALOG_TYPE_SYSTEM_LOCATION_PERMISSION");
            }
        } else {
            Log.d(TAG, "showBtList 1");
            showBtList();
        }
        return true;
    }

    /**
     * When granted, the scan starts. When denied and no rationale should be shown (the user chose
     * not to be asked again), the settings reminder appears. Otherwise the check runs again and
     * asks again. An empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "showBtList 3");
                        showBtList();
                    } else {
                        if (!shouldShowRequestPermissionRationale(permissions[0]))
                            showDialog("DIALOG_TYPE_REMINDER_LOCATION_PERMISSION");
                        else if(android.Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0]))
                            checkMLocationPermission();
                        else if(android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]))
                            checkMLocationPermission();

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NOT_EXPORTED (API 33 on) means the custom GATT actions must be sent from this app.
        // Registration must stay paired with the unregister in onPause.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(mGattUpdateReceiver, PairDevice.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(mGattUpdateReceiver, PairDevice.makeGattUpdateIntentFilter());
        // Clears the not-touchable window flag so the screen takes touches again on return.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Log.d(TAG, "Connection State = " + BleService.getConnectionState());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register in onResume. Broadcasts that arrive while paused are not seen.
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        // Drops the pending 7 s stopScan. The GATT timeout on mHandle is left, but its runnable
        // returns once isDestroyed() is true.
        mScanHandler.removeCallbacksAndMessages(null);
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            }
        }
        unbindService(mServiceConnection);
        mBleService = null;
        mBluetoothDevice = null;
    }

    @Override
    public void onBackPressed() {
        try {
            // On first use, back leads to TargetActivity; in every case, except when an exception
            // is caught and logged, this screen finishes.
            if (UserConfigs.getInstance().getAppFirstUse()) {
                Intent intent = new Intent();
                intent.setClass(PairDevice.this, TargetActivity.class);
                startActivity(intent);
            }
            finish();
        } catch(Exception e) {
            Log.e(TAG, "[onBackPressed] ex: " +  e.toString());
        }
    }

    /**
     * Closes the list dialog and, only on first app use, opens CalibrationV2. The broadcast
     * handler then finishes this activity.
     */
    private void enterNext(){
        boolean appStartIn = UserConfigs.getInstance().getAppFirstUse();
        if (mBleListDialog != null)
            mBleListDialog.Dismiss();

        if(appStartIn) {
            Intent intent = new Intent();
            intent.setClass(PairDevice.this, CalibrationV2.class);
            startActivity(intent);
        }
    }

    /**
     * A chosen row closes the list and becomes the device to pair or connect.
     */
    private BleScanListDialog.BleScanListDialogListener onDialogBleListener =
            new BleScanListDialog.BleScanListDialogListener() {
                @Override
                public void onItemClick(BluetoothDevice device) {
                    mBleListDialog.Dismiss();
                    mBluetoothDevice = device;
                    tryPairOrConnect();
                }
            };
    /**
     * Copies the hit set into a list, sorts it by ScannedDevice's natural order and returns the
     * bare devices in that order.
     */
    private ArrayList<BluetoothDevice> sortDevicesList() {
        ArrayList<ScannedDevice> scannedDeviceList = new ArrayList<ScannedDevice>(m_unPairedDevices);
        Collections.sort(scannedDeviceList);
        ArrayList<BluetoothDevice> devicesList = new ArrayList<BluetoothDevice>();
        for (int i=0; i<scannedDeviceList.size(); i++) {
            devicesList.add(scannedDeviceList.get(i).getDevice());
        }
        return devicesList;
    }
    /**
     * A bonded device is connected straight away. Otherwise bonding starts and the bond receiver
     * connects once it succeeds. The timeout is then restarted, so only one is pending: a pick at
     * 7 s fails at 67 s unless cleared.
     */
    private void tryPairOrConnect()
    {
        if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED)
            mBleService.connect(mBluetoothDevice.getAddress());
        else {
            // If createBond returns false no bond broadcast follows, and the 60 s timeout is what
            // ends the wait.
            boolean rtn = mBluetoothDevice.createBond();
        }
        mHandle.removeCallbacksAndMessages(null);
        mHandle.postDelayed(mCloseDialogRunnable, TIME_OUT_GATT_SERVICE);
    }

    /**
     * Only on API 26 and above: asks the companion device manager for one device with this MAC
     * address. A match reaches onDeviceFound, then the chooser, then onActivityResult.
     */
    private void autoBound(String macAddress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "autoBound: " + macAddress);
            deviceManager = getSystemService(CompanionDeviceManager.class);
            deviceFilter = (new BluetoothDeviceFilter.Builder())
                    .setAddress(macAddress)
                    .build();
            pairingRequest = (new AssociationRequest.Builder())
                    .addDeviceFilter(deviceFilter)
                    .setSingleDevice(true)
                    .build();
            deviceManager.associate(pairingRequest, deviceManagerCallback, null);
        }
    }
}
