package com.teltario.mbsw.vivowatch_2.libs.device.watch;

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
import android.os.Build;
import androidx.annotation.NonNull;

import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Manages connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class BluetoothLeControl
{
    private static final String TAG = "BluetoothLeControl";

    public static final int STATE_DISCONNECTED   = 0;
    public static final int STATE_CONNECTING     = 1;
    public static final int STATE_CONNECTED      = 2;


    /* Time (timestamp) */
    private long mConnStateChangeTime = 0;

    /* BT & GATT */
    private int               mConnectionState      = STATE_DISCONNECTED;
    private final Context     mContext;
    private BluetoothManager  mBluetoothManager     = null;
    private BluetoothAdapter  mBluetoothAdapter     = null;
    private BluetoothGatt     mBluetoothGatt        = null;
    private String            mDeviceAddress        = "";
    private boolean           mAutoConnect          = false;

    // Implements callback methods for GATT events that the app cares about.
    private final BluetoothGattCallback mCustomGattCallback;
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogHelper.d(TAG, "[callback.onConnChange] status=" + status + ", newState=" + newState + ".");
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                // The state is updated before the custom callback is called, so that callback
                // already sees the new state and timestamp through the getters.
                setConnectionState(STATE_CONNECTED);

                // Refresh device cache to get new services.
                boolean bRet = refreshDeviceCache();
                if (true != bRet) {
                    LogHelper.w(TAG, "[callback.onConnChange] refreshDevCache() failed.");
                }
            } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                setConnectionState(STATE_DISCONNECTED);
                // Runs on every disconnect event, including ones the app did not ask for.
                cleanBluetoothCache();
            }
            mCustomGattCallback.onConnectionStateChange(gatt, status, newState);
        }

        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // MTU exchange exists from API 21, matching the guard in requestMtu().
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                mCustomGattCallback.onMtuChanged(gatt, mtu, status);
            } else {
                LogHelper.w(TAG, "[onMtuChanged] SDK < 21.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mCustomGattCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            mCustomGattCallback.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            mCustomGattCallback.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            mCustomGattCallback.onCharacteristicChanged(gatt, characteristic);
        }
    };

    /**
     * Constructor, get application context and keep the custom Gatt callback.
     *
     * @param context Caller context.
     * @param callback Custom Gatt callback for caller.
     */
    public BluetoothLeControl(@NonNull Context context, @NonNull BluetoothGattCallback callback) {
        // The application context is kept, so this object does not hold a short-lived Activity
        // alive.
        mContext = context.getApplicationContext();
        mCustomGattCallback = callback;
    }

    private void setConnectionState(int state) {
        // The wall-clock time of the last state change, in ms since the epoch.
        mConnStateChangeTime = Calendar.getInstance().getTimeInMillis();
        mConnectionState = state;
    }

    public final BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public final BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public final long getConnStateChangeTime() {
        return mConnStateChangeTime;
    }

    // A kept CONNECTED state is checked against the real state.
    public final int getConnectionState() {
        int iRet = STATE_DISCONNECTED;
        try {
            // Return DISCONNECTED if BluetoothGatt is null. We'd better not to use gatt functions.
            if (null == mBluetoothGatt) {
                if (STATE_DISCONNECTED != mConnectionState) {
                    LogHelper.w(TAG, "[getConnState] Null BtGatt but not disconn.");
                }
                return iRet;
            } else if (STATE_CONNECTED != mConnectionState) {
                // Not CONNECTED, return the kept state as it is.
                return mConnectionState;
            }

            // mConn is CONNECTED, get device and its real connection state.
            BluetoothDevice dev = mBluetoothGatt.getDevice();
            if (null != dev) {
                // Only reached when the kept state is CONNECTED, so the platform is asked only
                // then. The result is a BluetoothProfile constant; its values 0 to 2 match the
                // local STATE_ constants, and it may also be 3 (disconnecting), which has no local
                // name. If initialize() was never called, mBluetoothManager is null and the
                // exception below returns the kept state instead.
                iRet = mBluetoothManager.getConnectionState(dev, BluetoothProfile.GATT);
                if (iRet != mConnectionState) {
                    LogHelper.w(TAG, String.format("[getConnState] Diff ConnState (%d -> %d).", mConnectionState, iRet));
                }
            } else {
                LogHelper.w(TAG, "[getConnState] BtGatt.getDevice() return null.");
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getConnState] ex: " + ex.toString());
            iRet = mConnectionState;
        }
        return iRet;
    }

    public final String getDeviceAddress() {
        return mDeviceAddress;
    }

    public final boolean isAutoConnect() {
        return mAutoConnect;
    }

    public final BluetoothDevice getDevice() {
        BluetoothDevice device = null;
        try {
            // The device is taken from the GATT client, so this is null before connect() and after
            // close(). Any exception is dropped and also gives null.
            if (null != mBluetoothGatt) {
                device = mBluetoothGatt.getDevice();
            }
        } catch (Exception ex) { }
        return device;
    }

//region BT & GATT function

    /**
     * Initializes a reference to the local Bluetooth adapter.
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (null == mBluetoothManager) {
            // The manager is looked up once and reused, but the adapter is fetched again on every
            // call.
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (null == mBluetoothManager) {
                LogHelper.e(TAG, "[init] Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (null == mBluetoothAdapter) {
            LogHelper.e(TAG, "[init] Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @param autoConnect Whether to directly connect to the remote device (false) or to
     *                    automatically connect as soon as the remote device becomes available
     *                    (true).
     * @return Return true if the connection is initiated successfully. The connection result
     *         is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */
    public boolean connect(@NonNull final String address, final boolean autoConnect) {
        boolean bRet = false;

        // Checked even though the parameter is @NonNull, because the annotation does not stop a
        // null at runtime. initialize() must have succeeded before this.
        if (null == mBluetoothAdapter || null == address) {
            LogHelper.w(TAG, "[conn] BluetoothAdapter not initialized or unspecified address.");
        } else {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (null == device) {
                LogHelper.w(TAG, "[conn] Device not found. Unable to connect.");
            } else {
                if (null != mBluetoothGatt) {
                    LogHelper.d(TAG, "[conn] Close old gatt.");
                    // Only one GATT client is kept: the old one is disconnected and closed first,
                    // which includes the 200 ms pause in close().
                    close();
                }

                mAutoConnect = autoConnect;
                // The internal wrapper is passed, not the custom callback, so the connection state
                // is tracked before events are forwarded.
                mBluetoothGatt = device.connectGatt(mContext, mAutoConnect, mGattCallback);

                LogHelper.d(TAG, String.format("[conn] Trying to create a new connection (Address=%s, AutoConnect=%s).", address, String.valueOf(mAutoConnect)));
                mDeviceAddress = address;
                // The state is set after connectGatt returns. The real result arrives later
                // through onConnectionStateChange, which sets CONNECTED or DISCONNECTED.
                setConnectionState(STATE_CONNECTING);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        if (null == mBluetoothAdapter) {
            LogHelper.w(TAG, "[disconn] BluetoothAdapter is not initialized.");
        } else {
            if (null == mBluetoothGatt) {
                LogHelper.d(TAG, "[disconn] BtGatt is null.");
            } else {
                // Asynchronous: the kept state changes only when onConnectionStateChange reports
                // DISCONNECTED.
                mBluetoothGatt.disconnect();
            }
        }
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        // Need to call disconnect() before close().
        try {
            LogHelper.d(TAG, "[close] Call disconnect() before.");
            disconnect();
            // The 200 ms pause blocks the calling thread and gives the disconnect request time to
            // go out before the GATT client is closed. If the sleep is interrupted, the exception
            // is only logged and close still runs.
            Thread.sleep(200);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[close] Call disconnect() ex: " + ex.toString());
        }

        if (null != mBluetoothGatt) {
            mBluetoothGatt.close();
            // Clearing the reference makes every later GATT call here return false or null until
            // connect() runs again. mConnectionState is left as it is, and getConnectionState()
            // reports DISCONNECTED while the reference is null.
            mBluetoothGatt = null;
        }
    }

    /**
     * Check if request MTU is supported (Available after Android 5.0)
     *
     * @return Support or not.
     */
    public boolean isRequestMtuSupported() {
        return Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT;
    }

    /**
     * Request a larger MTU (Maximum Transmission Unit).
     *
     * @return If the asynchronous operation was initiated successfully, return true. MTU result is
     *         reported through
     *         {@code BluetoothGattCallback#onMtuChanged(BluetoothGatt gatt, int mtu, int status)}.
     *         If return false, this is not available or BtGatt is not initialized.
     */
    public boolean requestMtu(int mtu) {
        boolean bRet = false;

        if (null == mBluetoothGatt) {
            LogHelper.w(TAG, "[requestMtu] BtGatt is null.");
        } else {
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                // Only one MTU request is started here. The negotiated value arrives in
                // onMtuChanged and may be smaller than the requested value.
                bRet = mBluetoothGatt.requestMtu(mtu);
            } else {
                LogHelper.w(TAG, "[requestMtu] SDK < 21.");
            }
        }
        return bRet;
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback (If return true).
     *
     * @param characteristic The characteristic to read from.
     * @return Return result of initiated the asynchronous operation. True: operation was
     *         initiated successfully. False: operation failed.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean bRet = false;

        // Both an initialize() call and a connect() call are required; otherwise false is returned
        // without a request.
        if (null == mBluetoothAdapter || null == mBluetoothGatt) {
            LogHelper.w(TAG, "[readChar] BluetoothAdapter not initialized");
        } else {
            bRet = mBluetoothGatt.readCharacteristic(characteristic);
        }
        return bRet;
    }

    /**
     * Write to a given {@code BluetoothGattCharacteristic}. The write operation is performed
     * asynchronously and the result is reported through the
     * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback (If return true).
     *
     * @param characteristic Characteristic to write on the remote device.
     * @return If writing the characteristic has been initiated successfully, return true. False: operation failed.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean bRet = false;

        if (null == mBluetoothAdapter || null == mBluetoothGatt) {
            LogHelper.w(TAG, "[writeChar] BluetoothAdapter not initialized");
        } else {
            bRet = mBluetoothGatt.writeCharacteristic(characteristic);
        }
        return bRet;
    }

    /**
     * Enable or disable notification on a given {@code BluetoothGattCharacteristic}.
     *
     * @param characteristic Characteristic for which to enable notification.
     * @param enabled If true, enable notification. False otherwise.
     * @return True if the notification status was successfully set.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                                 boolean enabled) {
        boolean bRet = false;

        if (null == mBluetoothAdapter || null == mBluetoothGatt) {
            LogHelper.w(TAG, "[setCharNotif] BluetoothAdapter not initialized");
        } else {
            // This only enables delivery on the local side. The remote device sends notifications
            // only after its client configuration descriptor is written, as
            // setCharacteristicDescriptor does.
            bRet = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        }
        return bRet;
    }

    @Deprecated
    public boolean setCharacteristicDescriptor(BluetoothGattCharacteristic characteristic,
                                               UUID uuid, boolean enable) {
        boolean bRet = false;

        if (null == mBluetoothAdapter || null == mBluetoothGatt) {
            LogHelper.w(TAG, "[setCharDesc] BluetoothAdapter not initialized");
        } else {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);
            if (null == descriptor) {
                LogHelper.w(TAG, "[setCharDesc] Descriptor not found.");
            } else {
                // The standard enable or disable value is written into the descriptor, so the
                // descriptor passed must be the characteristic's client configuration descriptor.
                // The write result arrives through onDescriptorWrite.
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                                             BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                bRet = mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
        return bRet;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        List<BluetoothGattService> retServiceList = null;

        if (null == mBluetoothGatt) {
            retServiceList = null;
        } else {
            // Before service discovery has finished, this may return an empty list, which callers
            // must accept. With no GATT client this returns null.
            retServiceList = mBluetoothGatt.getServices();
            if (null == retServiceList) {
                LogHelper.w(TAG, "[getSupportedGattServices] Return null.");
            } else if (0 == retServiceList.size()) {
                LogHelper.w(TAG, "[getSupportedGattServices] Size = 0.");
                // Empty list is allowed.
            }
        }
        return retServiceList;
    }
//endregion

//region BT & GATT cache and bond operations
    /**
     * Gatt operation -- Refresh device cache. clear the internal cache and force a
     * refresh of the services from the remote device.
     *
     * @return {@code true} if the operation was initiated successfully, {@code false} otherwise.
     */
    public boolean refreshDeviceCache() {
        try {
            // Reads the field once, so the null check and the invoke act on the same object even
            // if connect() or close() replaces mBluetoothGatt meanwhile.
            final BluetoothGatt gatt = mBluetoothGatt;
            if (null == gatt) {
                LogHelper.w(TAG, "[refreshDevCache] Null BtGatt.");
                return false;
            }

            // refresh() is a hidden BluetoothGatt method reached by reflection. If it is absent,
            // getMethod throws rather than returning null, so the catch below handles that and the
            // method returns false.
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                boolean result = ((Boolean) localMethod.invoke(gatt)).booleanValue();
                LogHelper.d(TAG, "[refreshDevCache] Ble refresh cache: " + result);
                return result;
            } else {
                LogHelper.w(TAG, "[refreshDevCache] Function is not found.");
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[refreshDevCache] ex: " + ex.toString());
        }
        return false;
    }

    /**
     * Clean system bluetooth cache. Use it after disconnection.
     */
    public void cleanBluetoothCache() {
        try {
            LogHelper.d(TAG, "[cleanBtCache] Clean BT cache.");

            PackageManager pm = mContext.getPackageManager();
            @SuppressWarnings("unused")
            Method[] methods = pm.getClass().getDeclaredMethods();

            Long l = 1073741824L;
            // Looks up PackageManager.freeStorageAndNotify(long, IPackageDataObserver) by
            // reflection. Any missing class or method, or a denied call, ends in the catch, so
            // this method never throws.
            Class<?>[] arrayOfClass = new Class<?>[] { Long.TYPE, Class.forName("android.content.pm.IPackageDataObserver") };
            Method method = pm.getClass().getMethod("freeStorageAndNotify", arrayOfClass);
            // A null observer is passed, so no completion is reported back.
            method.invoke(pm, new Object[] { l, null });
        } catch (Exception ex) {
            LogHelper.e(TAG, "[cleanBtCache] ex: " + ex.toString());
        }
    }

    public boolean removeBond() {
        try {
            // Uses the device of the current GATT client, so this returns false after close().
            BluetoothDevice btDevice = getDevice();
            if (null == btDevice) {
                LogHelper.w(TAG, "[removeBond] Null device.");
                return false;
            }

            // removeBond() is a hidden BluetoothDevice method reached by reflection. A failure to
            // find or call it is logged and returns false.
            Method localMethod = btDevice.getClass().getMethod("removeBond", (Class[]) null);
            if (localMethod != null) {
                boolean result = ((Boolean) localMethod.invoke(btDevice, (Object[]) null)).booleanValue();
                LogHelper.d(TAG, "[removeBond] Remove bond: " + result);
                return result;
            } else {
                LogHelper.w(TAG, "[removeBond] Func not found.");
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[removeBond] ex: " + ex.toString());
        }
        return false;
    }
//endregion

}
