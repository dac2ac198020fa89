/*
 * A deprecated bound service that drives a Bluetooth LE watch by turning caller requests into
 * BluetoothWork items and reporting finished ones to the app as broadcasts. It creates the
 * BluetoothLeManager on create and closes it on destroy or when Bluetooth is turned off. Each
 * public request passes that shared manager to HivivoActionHelper, which builds the work item, and
 * addWork from ServiceBase queues it. When the queue reports completion, onBackgroundTaskFinished
 * keeps only Bluetooth work, and onBleWorkFinished maps the action ID to an intent action plus a
 * Bundle of results. The last user ID passed in is kept in a static field.
 */
package com.teltario.mbsw.vivowatch_2.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.service.lib.bluetooth.BluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.service.lib.workthread.BluetoothWork;
import com.teltario.mbsw.vivowatch_2.service.lib.workthread.WorkBase;

import java.util.List;

@Deprecated
public class HiVivoService extends ServiceBase {

    private String TAG = HiVivoService.class.getSimpleName();
    private HiVivoService m_this = null;

    private BluetoothLeManager mBluetoothLeManager = null;
    /**
     * Set only when a BLE_ACTION_GET_DEVICES work finishes and cleared before each new scan; it
     * stays null until the first such result.
     */
    private List<BluetoothDevice> m_ble_devices = null;

    public static final String ACTION_GATT_CONNECTED = "com.hivivo.dountapp.hivivoservice.ACTION_GATT_CONNECTED";

    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";

    public static final String ACTION_GATT_DEVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_DEVICES_DISCOVERED";

    public static final String ACTION_GATT_ATTRIBUTE_WRITE = "com.example.bluetooth.le.ACTION_GATT_ATTRIBUTE_WRITE";

    public static final String ACTION_GATT_ATTRIBUTE_READ = "com.example.bluetooth.le.ACTION_GATT_ATTRIBUTE_READ";

    private ServiceBinder serviceBinder = null;

    protected static final String ACTION_SYNC_NOTIFICATION = "com.teltario.hivivo.SYNCNOTIFICATION";
    /**
     * Static, so the last user ID given to setAuthKey, setCurrentTime or getBattery is shared by
     * every instance of this service; it starts empty.
     */
    private static String m_user_id = "";

    public HiVivoService() {

    }

    @Override
    public void onServiceCreate() {

        // ServiceBase.onCreate calls this before it builds the work queue, so any addWork made
        // during Bluetooth setup is dropped by its null check.
        initBLE();

        m_this = this;

        Log.e(TAG, "onServiceCreate");
    }

    @Override
    public void onServiceDestroy() {
        // The null check and reset make a second call, or a call after onBluetoothTurnOff, do
        // nothing.
        if(mBluetoothLeManager != null){
            mBluetoothLeManager.close();
            mBluetoothLeManager = null;
        }
    }

    @Override
    public Binder onServiceBind() {
        Log.e(TAG, "onServiceBind");
        // Created lazily once and reused, so every bind returns the same binder.
        if(serviceBinder == null)
            serviceBinder = new ServiceBinder();

        return serviceBinder;
    }

    @Override
    public boolean onServiceUnbind( Intent intent ) {
        return true;
    }

    @Override
    public void onBackgroundTaskFinished( int taskType, int taskID, boolean taskResult, Object args ){

        // 16: BLE work
        if(WorkBase.WORK_ID_BLUETOOTH == taskType) {
            onBleWorkFinished(taskID, taskResult, args);
        }

    }

    private void onBleWorkFinished(int taskID, boolean result, Object args) {

        Bundle params;

        // taskID carries the BluetoothWork action constant, so each case maps one kind of BLE
        // action to its broadcast; an ID not listed here produces no broadcast.
        switch (taskID) {

            case BluetoothWork.BLE_ACTION_STOP_SCAN_DEVICES: {

                // stop the BLE scan
                mBluetoothLeManager.scanLeDevice(false);

                break;
            }

            case BluetoothWork.BLE_ACTION_GET_DEVICES:{

                // Receivers get an empty Bundle and must call getFoundGattDevices to read the
                // devices stored here.
                m_ble_devices = mBluetoothLeManager.getScannedDeviceList();

                broadcastUpdate(ACTION_GATT_DEVICES_DISCOVERED, new Bundle());
                break;
            }//end of ACTION_GATT_DEVICES_DISCOVERED

            case BluetoothWork.BLE_ACTION_CONNECT: {


                params = new Bundle();
                // Success is sent as an int, 1 or 0, whereas the write case puts a boolean under
                // the same key, so receivers must read action_result according to the intent
                // action.
                params.putInt("action_result",result == true ? 1:0);
                params.putInt("write_attribute", taskID);

                broadcastUpdate(ACTION_GATT_CONNECTED, params);
                break;
            }//end of ACTION_GATT_CONNECT

            case BluetoothWork.BLE_ACTION_READ:{

                params = new Bundle();
                // args is cast to int, so a read result must arrive with an Integer attribute ID;
                // anything else throws here.
                params.putInt("read_attribute", (int)args);
                params.putInt("action_status", result == true ? 1:0);

                broadcastUpdate(ACTION_GATT_ATTRIBUTE_READ, params);
                break;
            }//end of READ Command

            case BluetoothWork.BLE_ACTION_WRITE:{

                params = new Bundle();
                params.putInt("write_attribute", (int)args);
                params.putBoolean("action_result", result);

                broadcastUpdate(ACTION_GATT_ATTRIBUTE_WRITE, params);
                break;
            }//end of WRITE Command

        }//end of switch (taskID)

    }//onBleWorkFinished

    private void broadcastUpdate(final String action,
                                 final Bundle params) {
        // The intent names no package or component, so any receiver registered for this action can
        // get it.
        Intent intent = new Intent(action);

        intent.putExtras(params);

        sendBroadcast(intent);
    }

    public boolean isBleEnabled(){

        // Reports false while the manager is null, for example after onBluetoothTurnOff and before
        // onBluetoothTurnOn.
        boolean return_code = false;

        if(mBluetoothLeManager != null){
            return_code = mBluetoothLeManager.IsEnable();
        }

        return return_code;
    }

    public void initBLE(){

        // The manager is built only when none exists, but init runs on every call, so
        // onBluetoothTurnOn builds and initialises a fresh one after onBluetoothTurnOff cleared
        // it.
        if(mBluetoothLeManager == null){
            mBluetoothLeManager = new BluetoothLeManager(this, this);
        }

        if(mBluetoothLeManager != null)
            mBluetoothLeManager.init();
    }

    public void scanBleDevices(long scan_millis){

        // The scan is skipped if there is no manager, or if Bluetooth is off and init fails; init
        // is tried only when IsEnable reports false.
        if(mBluetoothLeManager == null ||
                (!mBluetoothLeManager.IsEnable() &&
                        !mBluetoothLeManager.init()))
            return;

        // Clearing the earlier result means getFoundGattDevices holds no devices until the next
        // BLE_ACTION_GET_DEVICES result replaces the list.
        if( m_ble_devices != null )
            m_ble_devices.clear();

        addWork(HivivoActionHelper.getInstance().scanBleDevices(mBluetoothLeManager, scan_millis));
    }

    public void connectBleDevice(String dev_address, String user_id){

        // Same enable-or-init gate as scanBleDevices: if Bluetooth is off and init fails, the
        // connect request is dropped.
        if(!mBluetoothLeManager.IsEnable()){

            if(!mBluetoothLeManager.init())
                return;
        }

        addWork(HivivoActionHelper.getInstance().connectBleDevice(mBluetoothLeManager, dev_address));
    }

    public void setAuthKey(String dev_address, String user_id, int next_step, int actionReadWrite) {

        // next_step and actionReadWrite pass straight through as the work's command step and
        // action ID, so the caller picks read or write.
        m_user_id = user_id;

        addWork(HivivoActionHelper.getInstance().setAuthKey(mBluetoothLeManager, dev_address, user_id, actionReadWrite, next_step));
    }

    public void setCurrentTime(String dev_address, String user_id) {

        m_user_id = user_id;

        addWork(HivivoActionHelper.getInstance().setCurrentTime(mBluetoothLeManager, dev_address, m_user_id));
    }

    public void getBattery(String dev_address, String user_id) {

        m_user_id = user_id;

        addWork(HivivoActionHelper.getInstance().getBatteryPacket(mBluetoothLeManager, m_user_id, dev_address));
    }

    public void disconnectBleDevice(){

        addWork(HivivoActionHelper.getInstance().disconnectBleDevice(mBluetoothLeManager));
    }

    public List<BluetoothDevice> getFoundGattDevices() {

        return m_ble_devices;
    }

    /**
     * Afterwards isBleEnabled reports false, and initBLE builds a new manager when Bluetooth comes
     * back.
     */
    protected void onBluetoothTurnOff(){

        mBluetoothLeManager.close();
        mBluetoothLeManager = null;
    }

    protected void onBluetoothTurnOn(){

        initBLE();
    }

    /**
     * Collects the actions for sync notifications, phone state, Bluetooth adapter state and
     * incoming SMS into one filter.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SYNC_NOTIFICATION);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

        return intentFilter;
    }

    /**
     * Lets a bound client in the same process call the public request methods directly on this
     * service.
     */
    public class ServiceBinder extends Binder {
        public HiVivoService getService() {
            return HiVivoService.this;
        }
    }
}
