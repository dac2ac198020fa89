/*
 * Manages one Bluetooth LE GATT connection on Android. initialize obtains the adapter, connect
 * opens or reuses a BluetoothGatt, and the callback moves the state to connected only after
 * services are discovered and notifications are enabled on the response characteristic.
 * readCharacteristic records a listener that onCharacteristicRead later reports to, storing the
 * battery level when it is read. A disconnect event closes and clears the Gatt and asks
 * PackageManager, by reflection, to free cached storage. The connection state is a static field,
 * so it is shared by every instance.
 */
package com.teltario.mbsw.vivowatch_2.service.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01.GattAttributes;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01.SupportedGattServices;
import com.teltario.mbsw.vivowatch_2.log.DebugHelper;
import com.teltario.mbsw.vivowatch_2.log.Logger;
import com.teltario.mbsw.vivowatch_2.service.lib.UserConfigs.UserConfigs;
import com.teltario.mbsw.vivowatch_2.service.lib.workthread.BluetoothWork;
import com.teltario.mbsw.vivowatch_2.service.lib.workthread.WorkBase;
import com.teltario.mbsw.vivowatch_2.service.lib.workthread.WorkBaseQueueManager;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class BluetoothLeService {
    private final static String TAG = BluetoothLeService.class.getSimpleName();
    /**
     * The product 1024*1024*1024 is computed as an int, 1,073,741,824 bytes, which is within int
     * range, and is then widened to long. cleanBluetoothCache passes it as the amount of storage
     * to free.
     */
    private static final long MAX_FREE_SPACE = 1024 * 1024 * 1024;
    /**
     * Reset to null at the start of every writeCharacteristic call.
     */
    private byte[] mArrayRawData = null;

    private Context mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Holds the current connection, or null before connect, after close, or after a disconnect
     * event. The callback compares each incoming gatt against it, so events from a replaced
     * connection are ignored.
     */
    private BluetoothGatt mBluetoothGatt;

    public final static int STATE_DISCONNECTED = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;
    /**
     * connect sets this to CONNECTING, only onServicesDiscovered sets CONNECTED, and a disconnect
     * event or a failed connect sets DISCONNECTED. setConnectionState can overwrite it directly.
     */
    private static int mConnectionState = STATE_DISCONNECTED;

    /**
     * Only the listener from the latest readCharacteristic call is kept, and every read result is
     * reported to it.
     */
    private WorkBaseQueueManager.WorkManagerListener mBleTaskListener = null;
    /**
     * Address of the last new connection, which connect compares against to decide whether to
     * reuse the existing Gatt.
     */
    private String mBluetoothDeviceAddress;
    private ActionStage mActionStage = new ActionStage();

    public BluetoothLeService(Context _context) {
        mContext = _context;
    }

    /**
     * Each byte is masked with 0xff so negative bytes print as unsigned, lowercase and unpadded,
     * each followed by a space. For example, {0x0A, (byte)0xFF} gives "a ff ".
     */
    private String PacketToString(byte[] data) {
        final StringBuilder stringBuilder = new StringBuilder();

        for (byte byteChar : data)
            stringBuilder.append(Integer.toHexString(byteChar & 0xff) + " ");
        return stringBuilder.toString();
    }

    /**
     * Must run before connect and the other operations, because they all check mBluetoothAdapter.
     * The manager is cached after the first successful lookup, but the adapter is fetched again on
     * every call. On failure it shows a toast and returns null.
     */
    public BluetoothAdapter initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                Toast.makeText(mContext, R.string.ble_not_supported,
                        Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            Toast.makeText(mContext, R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            return null;
        }

        return mBluetoothAdapter;
    }

    /**
     * Returns true when an existing Gatt accepted connect() or a new connectGatt was issued. The
     * actual link is reported later through mGattCallback, so true does not mean connected.
     */
    public boolean connect(final String address,int rwType) {
        if (mBluetoothAdapter == null || address == null) {
            DebugHelper.getInstance().WriteLog(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);


        if (device == null) {
            DebugHelper.getInstance().WriteLog(TAG, "Device not found.  Unable to connect.");
            mConnectionState = STATE_DISCONNECTED;
            return false;
        }

        // Reuse needs the same address, a live Gatt and a state other than DISCONNECTED. If
        // connect() returns false, control falls through to building a new connection.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null && mConnectionState != STATE_DISCONNECTED) {
            DebugHelper.getInstance().WriteLog(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            try {
                if (mBluetoothGatt.connect())
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
                mConnectionState = STATE_DISCONNECTED;
                return false;
            }
        }

        // The previous handle is released before the field is replaced; any late events from it
        // are then dropped by the identity check in onConnectionStateChange.
        close();
        // With autoConnect set to false, the stack makes a direct connection attempt instead of
        // waiting in the background for the device.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        // Calls the hidden refresh method on the new Gatt so the stack drops cached services
        // before discovery runs.
        refreshDeviceCache(mBluetoothGatt);
        DebugHelper.getInstance().WriteLog(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        // Stays CONNECTING until onServicesDiscovered finishes enabling notifications.
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "disconnect BluetoothAdapter not initialized");
            return;
        }
        Log.d(TAG, "application ask disconnect with ble device");
        // The result arrives asynchronously in onConnectionStateChange, which closes and clears
        // the Gatt.
        mBluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            // Nulling the field makes later calls take their not-initialized branches.
            mBluetoothGatt = null;
        }
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic, WorkBaseQueueManager.WorkManagerListener listener) {
        boolean bResult = false;
        // The listener is stored before the guard, so it is replaced even when no read is issued.
        mBleTaskListener = listener;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "read BluetoothAdapter not initialized");
            return bResult;
        }
        // False means the stack did not accept the request. Otherwise the value arrives in
        // onCharacteristicRead.
        bResult = mBluetoothGatt.readCharacteristic(characteristic);

        return bResult;
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification. False otherwise.
     */
    public void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "set BluetoothAdapter not initialized");
            return;
        }

        // This only enables delivery on the local side. For the device to send notifications, the
        // client configuration descriptor must also be written, and that is done here only for
        // DONUT_RESP_CHAR_UUID.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        if (SupportedGattServices.DONUT_RESP_CHAR_UUID.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattAttributes.HivivoGattDescriptors.CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                // The descriptor write completes asynchronously, which is why onServicesDiscovered
                // waits after calling this.
                mBluetoothGatt.writeDescriptor(descriptor);
            } else
                Log.e("descriptor", "fail...........");
        }
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;

        // Meaningful only after discovery has completed, as the doc comment above notes.
        return mBluetoothGatt.getServices();
    }

    /**
     * Write the data to characteristic
     *
     * @param characteristic
     *            The characteristic to write to.
     */
    public boolean writeCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        boolean bResult = false;

        mArrayRawData = null;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "write BluetoothAdapter not initialized");
            return bResult;
        }

        // Sends the value already stored on the characteristic. The completion callback,
        // onCharacteristicWrite, does nothing in this class.
        bResult = mBluetoothGatt.writeCharacteristic(characteristic);

        return bResult;
    }

    public void setBleActionStage(int stage) {
        if (mActionStage != null) {
            mActionStage.setStage(stage);
        }
    }

    /**
     * Returns the current connection state.
     *
     * @return current connection state.
     */
    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * Changes only the stored state and does not touch the Gatt.
     */
    public void setConnectionState(int state) {
        mConnectionState = state;
    }

    // Implements callback methods for GATT events that the app cares about. For
    // example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Ignores events from any Gatt other than the current one, such as one already
            // replaced by connect.
            if (gatt != mBluetoothGatt) {
                return;
            }
            // A connected link alone leaves mConnectionState at CONNECTING; the state becomes
            // CONNECTED only after discovery in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Attempts to discover services after successful connection.
                mBluetoothGatt.discoverServices();
                Logger.d("VivoWatchLog", "[ConnectionStateChange : CONNECTED]");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.d("VivoWatchLog", "[ConnectionStateChange : DISCONNECTED]");
                // Resets the state, refreshes the cache, closes and clears the Gatt, then requests
                // storage cleanup. After this, connect always builds a new Gatt.
                mConnectionState = STATE_DISCONNECTED;
                if (mBluetoothGatt != null) {
                    refreshDeviceCache(mBluetoothGatt);
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                cleanBluetoothCache();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The status is not checked. The state guard means a repeated discovery does not run
            // the setup again once the state is CONNECTED.
            if (mConnectionState != STATE_CONNECTED) {
                try {
                    setResponseDescriptor(SupportedGattServices.DONUT_SERVICE_UUID, SupportedGattServices.DONUT_RESP_CHAR_UUID);
                    // Blocks the callback thread for 500 ms so the descriptor write can go out
                    // before the state reports CONNECTED. If an exception is thrown, the empty
                    // catch leaves the state at CONNECTING.
                    Thread.sleep(500);                                                             //  waite 0.5 sec for setupDescriptor
                    DebugHelper.getInstance().WriteLog("[Dural]", "onServicesDiscovered - set STATE_CONNECTED ");
                    mConnectionState = STATE_CONNECTED;
                    Logger.d("VivoWatch", "[Services are Discovered]");
                } catch (Exception e) {
                }
            }


        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int _status) {

            // action_id stays 0 for a failed read or for any characteristic other than battery
            // level, so the listener can tell those apart from GET_BATTERY_INFO.
            int action_id = 0;
            boolean iResult = false;
            if (_status == BluetoothGatt.GATT_SUCCESS) {
                iResult = true;
                byte[] packet = characteristic.getValue();

                if (characteristic.getUuid().equals(
                        SupportedGattServices.BATTERY_LEVEL_CHAR_UUID)) {
                    // GET_BATTERY_INFO
                    action_id = BluetoothWork.GET_BATTERY_INFO;
                    // The first byte is read as a signed Java byte. Values from 0 to 127 are kept
                    // as they are, and a reading of 0 is not stored.
                    int mBatteryValue = packet[0];
                    if (mBatteryValue != 0) {
                        UserConfigs userConfigs = new UserConfigs(mContext);
                        userConfigs.setPairedDeviceBattery(mBatteryValue);
                        Log.e(TAG,"onCharacteristicRead [GET_BATTERY_INFO] successful !" + String.valueOf(mBatteryValue));
                    }
                }
            }

            // Runs for every read outcome, successful or not, with no extras.
            sendReadAttributeMsgFunc(action_id, iResult, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
        }

    };

    /**
     * The extras argument is ignored. The result goes to the listener stored by the most recent
     * readCharacteristic call.
     */
    public void sendReadAttributeMsgFunc(int action_id, boolean bResult, Bundle extras) {
        // 16: BLE service work list, 4: read action
        mBleTaskListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH,
                BluetoothWork.BLE_ACTION_READ, bResult, action_id);
    }


    /**
     * Searches the discovered services for the first one whose UUID matches, then enables
     * notification on its characteristic and stops. Exceptions are logged instead of propagated.
     */
    private void setResponseDescriptor(UUID _serviceUUID, UUID _characUUID) {
        try {
            List<BluetoothGattService> gattServices = getSupportedGattServices();
            if (gattServices != null) {
                for (BluetoothGattService gattService : gattServices) {
                    if (gattService != null && gattService.getUuid().equals(_serviceUUID)) {
                        BluetoothGattCharacteristic gattCharacteristic = gattService
                                .getCharacteristic(_characUUID);
                        setCharacteristicNotification(gattCharacteristic, true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            DebugHelper.getInstance().WriteLog(TAG, "setResponseDescriptor:" + e.getMessage());
        }
    }

    /**
     * A null argument falls back to the current Gatt. getMethod throws NoSuchMethodException
     * instead of returning null, so a missing refresh method ends in the catch block and the
     * method returns false.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        final boolean result;
        try {
            if (gatt == null)
                gatt = mBluetoothGatt;
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                result = ((Boolean) localMethod.invoke(gatt)).booleanValue();
                DebugHelper.getInstance().WriteLog(TAG, "refreshDeviceCache - Ble refresh cache: " + result);
                return result;
            }
        } catch (Exception e) {
            DebugHelper.getInstance().WriteLog(TAG, "An exception occured while refreshing device");
            Log.e(TAG, "An exception occurred while refreshing device");
        }
        return false;
    }

    /**
     * Looks up PackageManager's hidden freeStorageAndNotify(long, IPackageDataObserver) by
     * reflection and calls it with MAX_FREE_SPACE and a null observer. Any failure, such as a
     * missing method or a refused call, is silently ignored.
     */
    public void cleanBluetoothCache() {
        PackageManager pm = mContext.getPackageManager();
        // Get all methods on the PackageManager
        Method[] methods = pm.getClass().getDeclaredMethods();
        try {
            String methodName = "freeStorageAndNotify";
            Class[] typeArgs = new Class[2];
            typeArgs[0] = long.class;
            typeArgs[1] = Class.forName("android.content.pm.IPackageDataObserver");
            Method PackageManager_freeStorageAndNotify = pm.getClass().getMethod(methodName, typeArgs);
            // ask PackageManager to free up to MAX_FREE_SPACE of cached storage
            PackageManager_freeStorageAndNotify.invoke(pm, MAX_FREE_SPACE, null);
        } catch (Exception e) {
        }
    }
}
