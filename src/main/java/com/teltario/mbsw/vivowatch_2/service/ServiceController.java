/*
 * Connects UI code to the bound HiVivoService. Each request method first checks that Bluetooth is
 * on. It then stores the caller's ServiceResponse in a map keyed by a BluetoothWork action
 * constant and posts the service call to a private background HandlerThread, sometimes after a
 * delay. Results come back as broadcasts to mGattUpdateReceiver, which turns each one into a key
 * and a status for updateRequestResultToUI; that method fires the stored callback once and removes
 * it. onBindService must run before the other calls, because it sets the context, binds the
 * service and registers the receiver.
 */
package com.teltario.mbsw.vivowatch_2.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.service.lib.workthread.BluetoothWork;

import java.util.HashMap;
import java.util.List;

public class ServiceController {

    /**
     * Pending callbacks are keyed by BluetoothWork action constant, not by request id. A new
     * request for the same action replaces an earlier one that is still waiting, and the earlier
     * caller is never answered.
     */
    private HashMap<Integer, ServiceResponse> mMapRequestCallbackBack = new HashMap<Integer, ServiceResponse>();
    private static ServiceController mInstance = null;
    public static final int REQUEST_ENABLE_BT = 250;
    /**
     * Null until onServiceConnected runs, which happens asynchronously after bindService returns,
     * and null again after onServiceDisconnected.
     */
    private HiVivoService mService = null;
    private Intent HivivoServiceIntent = null;
    private Context mContext = null;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Note that we've bound to a known, running service, so we can cast its IBinder and get the Service object.
            mService = ((HiVivoService.ServiceBinder) service).getService();
            // A newly connected service that reports no work in progress is reset; a service that
            // is still working keeps its current work.
            if(!mService.isStillWorking()){
                mService.resetWork();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The connection to the service was lost unexpectedly, e.g. the service process was killed
            mService = null;
        }
    };
    /**
     * Registered without a Handler, so onReceive runs on the main thread. Each broadcast becomes a
     * key and a status for updateRequestResultToUI, where status 0 reports failure and 1 reports
     * success.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if ("com.hivivo.dountapp.hivivoservice.ACTION_GATT_CONNECTED".equals(action)) {
                // A connect_result of 0 is passed on as status 0, and any other value as status 1;
                // the key comes from the write_attribute extra. The isEmpty checks only skip the
                // lookup, since updateRequestResultToUI ignores unknown keys anyway.
                int connect_result = intent.getExtras().getInt("action_result");
                int actioni_id = intent.getExtras().getInt("write_attribute");
                if(connect_result == 0){
                    if (!mMapRequestCallbackBack.isEmpty()) {
                        updateRequestResultToUI(actioni_id, 0, null);
                    }
                }else{
                    if (!mMapRequestCallbackBack.isEmpty()) {
                        updateRequestResultToUI(actioni_id, 1, null);
                    }
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {

            } else if ("com.example.bluetooth.le.ACTION_GATT_DEVICES_DISCOVERED".equals(action)) {
                // Discovery is always reported as success; the found devices are fetched from the
                // service when the callback fires.
                updateRequestResultToUI(BluetoothWork.BLE_ACTION_GET_DEVICES, 1, null);
            } else if ("com.example.bluetooth.le.ACTION_GATT_ATTRIBUTE_WRITE".equals(action)) {
                int request_id = intent.getExtras().getInt("write_attribute");
                // true maps to status 1; false or a missing extra maps to 0.
                int request_status = (intent.getExtras().getBoolean("action_result", false)) ? 1 : 0;
                updateRequestResultToUI(request_id, request_status, null);
            } else if ("com.example.bluetooth.le.ACTION_GATT_ATTRIBUTE_READ".equals(action)) {
                int request_id = intent.getExtras().getInt("read_attribute");
                // A missing action_status defaults to 0, which is reported as failure.
                int request_status = intent.getIntExtra("action_status", 0);
                Bundle response = intent.getExtras().getBundle("action_result");
                Log.e("ServiceController", "getBatteryVoltage updateRequestResultToUI, "+ "request_id=" + request_id + ", request_status= " + request_status +", response=" + response);
                updateRequestResultToUI(request_id, request_status, response);
            }
        }
    };
    /**
     * Service calls from the request methods run on this single thread, one at a time, in order of
     * their due time.
     */
    private HandlerThread mHandlerThread = new HandlerThread("ServiceController");
    private Handler mHandler;
    private int mLastRequestId;

    public ServiceController(){
        // The thread is started first because getLooper returns null for a thread that has not
        // started.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mLastRequestId = 0;
    }

    /**
     * Creates the shared instance on the first call and returns that same instance on later calls.
     */
    public static ServiceController Instance(){
        if(mInstance==null){
            mInstance = new ServiceController();
        }
        return mInstance;
    }

    public void onBindService(Context context){

        mContext = context;
        // Drops callbacks left over from an earlier binding so that new broadcasts can't answer
        // stale entries.
        mMapRequestCallbackBack.clear();
        HivivoServiceIntent = new Intent(context, HiVivoService.class);
        // BIND_AUTO_CREATE creates the service if it isn't running. A true result only means
        // binding has started; mService is set later, in onServiceConnected.
        boolean bBindResult = context.bindService(HivivoServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (bBindResult) {
            Toast.makeText(mContext, "HiVivoService is  bind success", Toast.LENGTH_SHORT).show();
            Log.i("ServiceController", "HiVivoService is  bind success");
        }else{
            Toast.makeText(mContext, "HiVivoService is  bind failed", Toast.LENGTH_SHORT).show();
            Log.i("ServiceController", "HiVivoService is  bind failed");
        }
        // From Android 13 an export flag can be passed; RECEIVER_NOT_EXPORTED accepts broadcasts
        // only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mGattUpdateReceiver, makeHivivoServiceFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mGattUpdateReceiver, makeHivivoServiceFilter());
        }
    }

    /**
     * Call only after onBindService on the same context: unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered. The service binding is
     * released as well.
     */
    public void onUnBindService(Context context){

        if(context!=null){
            context.unregisterReceiver(mGattUpdateReceiver);
            context.unbindService(mServiceConnection);
        }
    }

    public boolean isWifiConnected() {
        // mContext is set only in onBindService, so calling this before it throws
        // NullPointerException. getNetworkInfo returns null when the device has no Wi-Fi network
        // type.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mWifi != null) && mWifi.isConnected();
    }

    public boolean isMobileConnected() {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (mMobile != null) && mMobile.isConnected();
    }

    public boolean isBluetoothEnable(){

        // Returns false until the service connects, so a request made right after onBindService
        // fails at once.
        return (mService!=null)? mService.isBleEnabled() : false;
    }

    public boolean isGpsEnabledForBle(){

        return true;
    }

    public void enableSystemBluetooth(Activity activity) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's answer arrives in the activity's onActivityResult with request code 250.
        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    public void disconnectWithDevice(){

        if(mService!=null){
            mService.disconnectBleDevice();
        }
    }

    /**
     * If serviceResponse or its listener is missing, nothing happens and no callback fires. With
     * Bluetooth off, the failure is reported at once on the caller's thread. Otherwise the
     * callback is stored under BLE_ACTION_CONNECT and the connect runs on the worker thread after
     * delayTime milliseconds. If the service is gone by then, the call is skipped and the callback
     * stays pending.
     */
    public void connectWatch(ServiceResponse serviceResponse, final String address, final String userId, int delayTime) {
        if (serviceResponse != null && serviceResponse.hasOnResponseListener()) {

            if (!isBluetoothEnable()) {
                serviceResponse.callOnResponseListener(ServiceResponse.Result.FAILURE, null);
            } else {
                mMapRequestCallbackBack.put(BluetoothWork.BLE_ACTION_CONNECT, serviceResponse);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mService!=null){
                            mService.connectBleDevice(address, userId);
                        }
                    }
                }, delayTime);
            }
        }
    }

    public void setKeyToWatch(ServiceResponse serviceResponse, final String address, final String userId, int delayTime) {
        if (serviceResponse != null && serviceResponse.hasOnResponseListener()) {

            if (!isBluetoothEnable()) {
                serviceResponse.callOnResponseListener(ServiceResponse.Result.FAILURE, null);
            } else {
                // Stored under SET_AUTH_KEY, so it is answered only by a write broadcast that
                // carries that key in write_attribute.
                mMapRequestCallbackBack.put(BluetoothWork.SET_AUTH_KEY, serviceResponse);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mService!=null){
                            mService.setAuthKey(address, userId, BluetoothWork.CMD_SINGLE_TASK, BluetoothWork.BLE_ACTION_WRITE);
                        }
                    }
                }, delayTime);
            }
        }
    }

    /**
     * Returns true only when the scan was queued; false covers both a missing listener and
     * Bluetooth being off. The scan is posted with no delay, and the device list arrives with the
     * discovery broadcast.
     */
    public boolean scanNearlyWatches(ServiceResponse serviceResponse, final int scanTime) {
        boolean result = false;
        if (serviceResponse != null && serviceResponse.hasOnResponseListener()) {

            if (!isBluetoothEnable()) {
                serviceResponse.callOnResponseListener(ServiceResponse.Result.FAILURE, null);
            } else {
                mMapRequestCallbackBack.put(BluetoothWork.BLE_ACTION_GET_DEVICES, serviceResponse);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mService!=null){
                            mService.scanBleDevices(scanTime);
                        }
                    }
                });
                result = true;
            }
        }
        return result;
    }

    //PAIRUP
    public boolean pairUpAndSetCurrentTime(final String deviceID, final String userID, final ServiceResponse serviceResponse, int delayTime) {
        boolean result = false;
        if (serviceResponse != null && serviceResponse.hasOnResponseListener()) {

            if (!isBluetoothEnable()) {
                serviceResponse.callOnResponseListener(ServiceResponse.Result.FAILURE, null);
            } else {
                // Generate request id
                int requestId = getNextRequestId();
                // The id is kept on the response, but the map key is SET_CURRENT_TIME, so the id
                // does not decide which broadcast answers this request.
                serviceResponse.setRequestId(requestId);
                mMapRequestCallbackBack.put(BluetoothWork.SET_CURRENT_TIME, serviceResponse);
                final Runnable work = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mService != null) {
                               mService.setCurrentTime(deviceID, userID);
                            }
                        } catch (Exception e) {
                            // An exception from the service is reported from the worker thread,
                            // and the map entry is left in place.
                            serviceResponse.callOnResponseListener(ServiceResponse.Result.EXCEPTION, e);
                        }
                    }
                };
                mHandler.postDelayed(work, delayTime);
                result = true;
            }
        }
        return result;
    }

    //BATTERY
    public boolean getBatteryVoltage(final String deviceID, final String userID, final ServiceResponse serviceResponse, int delayTime) {
        // Follows the same flow as pairUpAndSetCurrentTime, keyed by GET_BATTERY_INFO. The answer
        // is expected as a read broadcast, whose action_status decides success.
        boolean result = false;
        if (serviceResponse != null && serviceResponse.hasOnResponseListener()) {
            if (!isBluetoothEnable()) {
                serviceResponse.callOnResponseListener(ServiceResponse.Result.FAILURE, null);
            } else {
                // Generate request id
                int requestId = getNextRequestId();
                serviceResponse.setRequestId(requestId);
                mMapRequestCallbackBack.put(BluetoothWork.GET_BATTERY_INFO, serviceResponse);
                final Runnable work = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mService != null) {
                                mService.getBattery(deviceID, userID);
                            }
                        } catch (Exception e) {
                            serviceResponse.callOnResponseListener(ServiceResponse.Result.EXCEPTION, e);
                        }
                    }
                };
                mHandler.postDelayed(work, delayTime);
                result = true;
            }
        }
        return result;
    }

    protected int getNextRequestId() {
        mLastRequestId++;
        // Counts up from 1 and wraps: from 100000000 the next increment gives 100000001, which is
        // over the limit, so 0 is returned instead.
        if (100000000 < mLastRequestId) {
            mLastRequestId = 0;
        }
        return mLastRequestId;
    }


    /**
     * Fires the stored callback at most once per registration. An unknown key is ignored, and a
     * known entry is removed after it is answered. On success the listener gets a device list for
     * BLE_ACTION_GET_DEVICES and null for other keys; on failure it gets the string "Fail...".
     */
    private void updateRequestResultToUI(int requestId, int status, Bundle result) {

        if (mMapRequestCallbackBack.containsKey(requestId)) {
            List<BluetoothDevice> devices = null;
            ServiceResponse serviceResponse = mMapRequestCallbackBack.get(requestId);
            // Status 0 means failure, any other value is treated as success
            if (status != 0) {
                Log.e("ServiceController", "updateRequestResultToUI, requestId=" + requestId);
                switch (requestId) {
                    case BluetoothWork.BLE_ACTION_GET_DEVICES:
                        Log.e("ServiceController", "updateRequestResultToUI, BLE_ACTION_GET_DEVICES=7");
                        // For example, a discovery broadcast arrives here with key
                        // BLE_ACTION_GET_DEVICES and status 1, so the listener receives OK with
                        // the service's found devices.
                        devices = mService.getFoundGattDevices();
                        break;
                    case BluetoothWork.SET_CURRENT_TIME:
                        Log.e("ServiceController", "updateRequestResultToUI, SET_CURRENT_TIME=35");
                        break;
                    default:
                        break;
                }
                serviceResponse.callOnResponseListener(ServiceResponse.Result.OK, devices);
                mMapRequestCallbackBack.remove(requestId);
            } else {
                serviceResponse.callOnResponseListener(ServiceResponse.Result.FAILURE, "Fail...");
                mMapRequestCallbackBack.remove(requestId);
            }
        }
    }

    /**
     * Only actions listed here reach mGattUpdateReceiver, so any action it handles must be added
     * here as well.
     */
    private static IntentFilter makeHivivoServiceFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hivivo.dountapp.hivivoservice.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DEVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_ATTRIBUTE_WRITE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_ATTRIBUTE_READ");
        return intentFilter;
    }
}
