/*
 * Drives one Bluetooth LE watch link: it owns a BluetoothLeControl wired to its own GATT callback,
 * connects, bonds, discovers services, enables the DFU and VIOLET notification channels, and
 * writes packets built by Payload to their characteristics. Characteristic reads and writes go
 * through readBleAttribute and writeBleAttribute, which hold the base-class lock, while replies
 * arrive on the callback and become EventManager events whose Bundle carries "Result" and "DataNN"
 * keys. healthDataProcess, fwUpdateProcess and sendNotificationProcess are started with a null
 * bundle and then fed each reply bundle, keeping their position in volatile fields. Command
 * lookups fail until onServicesDiscovered has filled mSupportedGattServices.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.parcelable.ParcelableAlarmClock;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.parcelable.ParcelableUserInfo;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.Payload;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.SupportedGattServices;
import com.teltario.mbsw.vivowatch_2.libs.event.EventManager;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Implements the BasicBluetoothLeManager contract for this watch; getTag hands the base class the
 * same TAG used in every log line here, so base-class and subclass logs can be filtered together.
 */
public class Watch02BleManager extends BasicBluetoothLeManager {
    private final String TAG = "Watch02BleManager";
    @Override
    @NonNull
    protected String getTag() { return TAG; }

    private final Context mContext;
    /**
     * Filled only by onServicesDiscovered on success and cleared by connect, discoverBleServices
     * and failed discovery; null means no lookup can succeed, so every command method fails until
     * discovery completes. Volatile because the callback thread writes it while caller threads
     * read it.
     */
    private volatile List<BluetoothGattService> mSupportedGattServices;
    /**
     * Set true only by enableBleNotification when both notification channels were enabled; connect
     * and each onServicesDiscovered result reset it, so it never survives a new link or a new
     * discovery.
     */
    private volatile boolean mIsBleNotificationEnabled;

    /**
     * Builds the first BluetoothLeControl right away so getters such as getConnectionState have an
     * object to query before any connect call.
     */
    public Watch02BleManager(@NonNull Context context)
    {
        mSupportedGattServices = null;
        mIsBleNotificationEnabled = false;
        mContext = context;

        // mGattCallback is a field initializer, and Java runs field initializers before the
        // constructor body, so the callback handed over here is already non-null.
        mBleControl = new BluetoothLeControl(mContext, mGattCallback);
        // A failed initialize is only logged; the object is still usable and connect builds a
        // fresh control anyway.
        if (true != mBleControl.initialize())
            LogHelper.w(TAG, "[constructor] mBleCtrl failed.");
    }

    /**
     * Replaced on every connect, so any reference held elsewhere to the old control goes stale;
     * the callback reads this field directly when services are discovered.
     */
    private BluetoothLeControl mBleControl;
    /**
     * Single packet builder shared by the command methods and by the callback, which also uses it
     * to verify reply checksums.
     */
    private final Payload mPayload = new Payload();
    @Override
    public boolean connect(@NonNull String strDeviceAddress)
    {
        // Stays false unless the control's connect call runs and reports success; any exception,
        // including one from a failed rebuild, leaves it false.
        boolean bResult = false;

        // Cached services and the notification flag belong to the previous link, so they are
        // cleared before anything else can fail.
        mSupportedGattServices = null;
        mIsBleNotificationEnabled = false;

        try
        {
            // Recreate mBleControl before connecting.
            try
            {
                // Closing the old control before building a new one stops two controls from
                // holding GATT state for the same callback at once.
                if (null != mBleControl)
                {
                    LogHelper.d(TAG, "[connect] close old BleCtrl.");
                    mBleControl.close();
                }
                mSupportedGattServices = null;
                mIsBleNotificationEnabled = false;

                // The new control reuses the same mGattCallback, so events from the new link keep
                // flowing through the same handlers below.
                mBleControl = new BluetoothLeControl(mContext, mGattCallback);

                if (true != mBleControl.initialize())
                    LogHelper.w(TAG, "[constructor] mBleCtrl failed.");
            }
            catch (Exception exInit)
            {
                LogHelper.e(TAG, "[connect] Renew BleCtrl ex: " + exInit.toString());
            }

            // A null address only logs and returns false; the control has still been rebuilt
            // above, so the previous connection is gone either way.
            if (null == strDeviceAddress)
                LogHelper.e(TAG, "[connect] The device address is null.");
            else
            {
                // A control that is not disconnected only produces a warning; the connect attempt
                // is still made.
                if (BluetoothProfile.STATE_DISCONNECTED != mBleControl.getConnectionState())
                    LogHelper.w(TAG, "[connect] Current state isn't disconnected.");
                // isAutoConnect is read from the freshly built control, so the auto-connect choice
                // comes from that new object, not from the one just closed.
                bResult = mBleControl.connect(strDeviceAddress, isAutoConnect());
            }
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[connect] ex: " + ex.toString());
        }

        return bResult;
    }

    @Override
    public boolean disconnect()
    {
        // Starts true, so the result is false only when the control call throws; a disconnect that
        // the stack later ignores still returns true here.
        boolean bResult = true;

        try
        {
            mBleControl.disconnect();
        }
        catch (Exception ex)
        {
            bResult = false;
            LogHelper.e(TAG, "[disconnect] ex: " + ex.toString());
        }

        return bResult;
    }

    @Override
    public boolean close()
    {
        // Returns false only on an exception, in the same way as disconnect.
        boolean bResult = true;

        try
        {
            mBleControl.close();
        }
        catch (Exception ex)
        {
            bResult = false;
            LogHelper.e(TAG, "[close] ex: " + ex.toString());
        }

        return bResult;
    }

    @Override
    public long getConnStateChangeTime()
    {
        // Zero doubles as the failure value, so a caller cannot tell a thrown exception from a
        // control that reports zero.
        long time = 0;
        try
        {
            time = mBleControl.getConnStateChangeTime();
        }
        catch (Exception ex)
        {
            time = 0;
            LogHelper.e(TAG, "[getConnStateChangeTime] ex: " + ex.toString());
        }
        return time;
    }

    @Override
    public int getConnectionState()
    {
        // Zero is BluetoothProfile.STATE_DISCONNECTED, so any exception makes the link look
        // disconnected to callers.
        int iResult = 0;

        try
        {
            iResult = mBleControl.getConnectionState();
        }
        catch (Exception ex)
        {
            iResult = 0;
            LogHelper.e(TAG, "[getConnectionState] ex: " + ex.toString());
        }

        return iResult;
    }

    @Override
    public String getDeviceAddress()
    {
        // Null is returned both when the control has no address and when the call throws.
        String strResult = null;

        try
        {
            strResult = mBleControl.getDeviceAddress();
        }
        catch (Exception ex)
        {
            strResult = null;
            LogHelper.e(TAG, "[getDeviceAddress] ex: " + ex.toString());
        }

        return strResult;
    }

    @Override
    public boolean isAutoConnect()
    {
        // Falls back to false, so connect requests a direct connection when the control cannot be
        // queried.
        boolean bResult = false;

        try
        {
            bResult = mBleControl.isAutoConnect();
        }
        catch (Exception ex)
        {
            bResult = false;
            LogHelper.e(TAG, "[isAutoConnect] ex: " + ex.toString());
        }

        return bResult;
    }

    @Override
    public int getBondState()
    {
        // With no device yet known, or on any exception, the device is reported as unbonded.
        int iResult = BluetoothDevice.BOND_NONE;

        try
        {
            BluetoothDevice device = mBleControl.getDevice();
            iResult = (null != device)? device.getBondState() : BluetoothDevice.BOND_NONE;
        }
        catch (Exception ex)
        {
            iResult = BluetoothDevice.BOND_NONE;
            LogHelper.e(TAG, "[getBondState] ex: " + ex.toString());
        }

        return iResult;
    }

    @Override
    public boolean needToBond()
    {
        // Always true, so callers following the base-class flow run startBondingProcess for this
        // watch.
        return true;
    }

    @Override
    public boolean startBondingProcess()
    {
        // Results by state: no device gives false, already bonded gives false, bonding in progress
        // gives true without a new request, and otherwise the return of createBond is passed
        // through.
        boolean bResult = false;

        try
        {
            BluetoothDevice device = mBleControl.getDevice();
            // getBondState is read twice, so a state change between the two reads decides which
            // branch runs.
            if ((null != device) && (BluetoothDevice.BOND_BONDED != device.getBondState()))
            {
                bResult = (BluetoothDevice.BOND_BONDING == device.getBondState())
                        ? true
                        : device.createBond();
            }
        }
        catch (Exception ex)
        {
            bResult = false;
            LogHelper.e(TAG, "[startBondingProcess] ex: " + ex.toString());
        }

        return bResult;
    }

    @Override
    public boolean requestMtu()
    {
        boolean bResult = false;
        try
        {
            // 256 is the MTU asked for; the size actually granted arrives later in onMtuChanged as
            // "Data01" of the request-MTU event.
            final int REQUEST_MTU = 256;
            // True only means the request was handed to the stack; the outcome comes back through
            // the callback.
            bResult = mBleControl.requestMtu(REQUEST_MTU);
            LogHelper.d(TAG, String.format("[requestMtu] requestMtu(%d) : %s.",
                    REQUEST_MTU,
                    String.valueOf(bResult)
            ));
        }
        catch (Exception ex)
        {
            bResult = false;
            LogHelper.e(TAG, "[requestMtu] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Returns whether a read request was issued; the value itself arrives in onCharacteristicRead,
     * which raises the matching event. Notification is switched on for the characteristic before
     * the read.
     */
    private boolean readBleAttribute(@NonNull BluetoothGattCharacteristic characteristic)
    {
        boolean bResult = false;
        // lock and unlock come from the base class; when lock fails nothing is sent and false is
        // returned.
        boolean bIsLocked = lock();

        if (true != bIsLocked)
        {
            LogHelper.w(TAG, "[readBleAttribute] lock() fail.");
        }
        else
        {
            try
            {
                // Uses this class's getConnectionState, so an exception there counts as
                // disconnected and the read is refused.
                if (BluetoothGatt.STATE_CONNECTED != getConnectionState())
                {
                    bResult = false;
                    LogHelper.w(TAG, "[readBleAttribute] Not connected.");
                    return bResult;
                }
                if (null == characteristic)
                {
                    bResult = false;
                    LogHelper.w(TAG, "[readBleAttribute] Null characteristic.");
                    return bResult;
                }

                // A failed notification setup aborts the read, so a characteristic that cannot
                // notify cannot be read through this method either.
                bResult = mBleControl.setCharacteristicNotification(characteristic, true);
                if (true != bResult)
                {
                    bResult = false;
                    LogHelper.w(TAG, "[readBleAttribute] setCharNotifi() failed.");
                    return bResult;
                }
                // The 100 ms pause separates the notification setup from the read request; an
                // interrupt only prints the trace and the read goes ahead.
                try
                {
                    // Wait for BluetoothLeControl.setCharacteristicNotification().
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                // The returned value only covers queuing the read; the stack may still fail it
                // later, which onCharacteristicRead logs without firing any event.
                bResult = mBleControl.readCharacteristic(characteristic);
                if (true != bResult)
                {
                    bResult = false;
                    LogHelper.w(TAG, "[readBleAttribute] readChar() failed.");
                    return bResult;
                }
            }
            catch (Exception ex)
            {
                bResult = false;
                LogHelper.e(TAG, "[readBleAttribute] ex: " + ex.toString());
            }
            finally
            {
                // Runs for every early return inside the try as well, so the lock is released on
                // each path that acquired it.
                unlock();
            }
        }

        return bResult;
    }

    /**
     * Sets the value on the characteristic, records it as the last write for retryLastWrite, then
     * asks the control to write; returns whether the write was queued, not whether the watch
     * accepted it.
     */
    private boolean writeBleAttribute(@NonNull BluetoothGattCharacteristic characteristic, @NonNull byte[] value)
    {
        boolean bResult = false;
        boolean bIsLocked = lock();

        if (true != bIsLocked)
        {
            LogHelper.w(TAG, "[writeBleAttribute] lock() fail.");
        }
        else
        {
            try
            {
                // Writes are refused unless connected, which is also why every command method
                // returns false before discovery or after a drop.
                if (BluetoothGatt.STATE_CONNECTED != getConnectionState())
                {
                    bResult = false;
                    LogHelper.w(TAG, "[writeBleAttribute] Not connected.");
                    return bResult;
                }
                // lookupCharacteristic returns null when services are missing or do not match, so
                // this check is where those lookups turn into a false result.
                if (null == characteristic)
                {
                    bResult = false;
                    LogHelper.w(TAG, "[writeBleAttribute] Null characteristic.");
                    return bResult;
                }
                if (null == value)
                {
                    bResult = false;
                    LogHelper.w(TAG, "[writeBleAttribute] Null value.");
                    return bResult;
                }

                // The value lives on the shared characteristic object, so it must be set while the
                // lock is held and before the write is queued.
                bResult = characteristic.setValue(value);
                if (true != bResult)
                {
                    bResult = false;
                    LogHelper.w(TAG, "[writeBleAttribute] char.setValue() failed.");
                    return bResult;
                }

                // Recorded before writeCharacteristic, so even a write the control rejects is
                // remembered and can be resent by retryLastWrite.
                mLastWriteBtGattChar = characteristic;
                mLastWritePacket = value;

                bResult = mBleControl.writeCharacteristic(characteristic);
                if (true != bResult)
                {
                    bResult = false;
                    LogHelper.w(TAG, "[writeBleAttribute] writeChar() failed.");
                    return bResult;
                }

                // Set result to true, if last two steps are normal.
                bResult = true;

                // The logging sits in its own try so a formatting failure cannot turn a queued
                // write into a false result.
                try
                {
                    LogHelper.v(TAG,
                            String.format("[writeBleAttribute] %s {%s}.",
                                    String.valueOf(bResult),
                                    CommonFunction.toString(value)
                            ));
                }
                catch (Exception e) { ; }
            }
            catch (Exception ex)
            {
                bResult = false;
                LogHelper.e(TAG, "[writeBleAttribute] ex: " + ex.toString());
            }
            finally
            {
                unlock();
            }
        }

        return bResult;
    }

    /**
     * Enables the two reply channels this class listens on and reports the outcome both as the
     * return value and as the enable-notification event.
     */
    @Override
    public final boolean enableBleNotification()
    {
        boolean bResult = false;
        // When lock fails the method returns false without firing the event, unlike every other
        // path below.
        boolean bIsLocked = lock();

        if (true != bIsLocked)
        {
            LogHelper.w(TAG, "[enableBleNotification] lock() fail.");
        }
        else
        {
            try
            {
                // Services must be discovered first; this early return still goes through the
                // finally block, so an event is fired.
                if (null == mSupportedGattServices)
                {
                    bResult = false;
                    LogHelper.w(TAG, "[enableBleNotification] mSupportedGattServices is null.");
                    return bResult;
                }

                // Counts successful enables across the service list; a failed enable does not stop
                // the loop.
                int iEnableSuccessCount = 0;
                for (BluetoothGattService gattService : mSupportedGattServices)
                {
                    if (null != gattService)
                    {
                        String strServUUID = gattService.getUuid().toString();
                        LogHelper.d(TAG, String.format("[enableBleNotification] SerUUID: %s.",
                                gattService.getUuid().toString()
                        ));

                        // The DFU response characteristic is set up for indications, while the
                        // VIOLET ack characteristic below uses notifications; the descriptor value
                        // passed decides which.
                        if (gattService.getUuid().equals(SupportedGattServices.DFU_SERVICE_UUID))
                        {
                            LogHelper.d(TAG, "[enableBleNotification] DFU_SERVICE_UUID :");
                            bResult = enableNotification(
                                    gattService,
                                    SupportedGattServices.DFU_SERVICE_UUID,
                                    SupportedGattServices.DFU_RESPONSE_CHAR_UUID,
                                    BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            iEnableSuccessCount = (true == bResult)
                                    ? (iEnableSuccessCount + 1)
                                    : iEnableSuccessCount
                            ;
                        }
                        else if (gattService.getUuid().equals(SupportedGattServices.VIOLET_SERVICE_UUID))
                        {
                            LogHelper.d(TAG, "[enableBleNotification] VIOLET_SERVICE_UUID :");
                            // The VIOLET ack channel carries the replies to every command method,
                            // so without it onCharacteristicChanged never sees a command reply.
                            bResult = enableNotification(
                                    gattService,
                                    SupportedGattServices.VIOLET_SERVICE_UUID,
                                    SupportedGattServices.VIOLET_ACK_CHAR_UUID,
                                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            iEnableSuccessCount = (true == bResult)
                                    ? (iEnableSuccessCount + 1)
                                    : iEnableSuccessCount
                            ;
                        }
                    }
                }

                // Needs at least two successful enables, which with one service of each kind means
                // both channels are live.
                if (iEnableSuccessCount >= 2)
                {
                    mIsBleNotificationEnabled = true;
                    return mIsBleNotificationEnabled;
                }
                else
                {
                    bResult = false;
                    LogHelper.w(TAG, "[enableBleNotification] enableCount=" + iEnableSuccessCount + ".");
                    return bResult;
                }
            }
            catch (Exception ex)
            {
                bResult = false;
                LogHelper.e(TAG, "[enableBleNotification] ex: " + ex.toString());
            }
            finally
            {
                // Runs on every path that took the lock, including the early return and
                // exceptions; the event's "Result" reports the flag field, not bResult, and this
                // method never sets the flag back to false.
                unlock();

                LogHelper.d(TAG, "[enableBleNotification] finally: " + mIsBleNotificationEnabled + ".");
                Bundle bundle = new Bundle();
                bundle.putBoolean("Result", mIsBleNotificationEnabled);
                EventManager.triggerEvent(mContext, getEnableBleNotificationEventKey(), bundle);
            }
        }

        return bResult;
    }

    /**
     * Returns the characteristic from the first service whose UUID matches, or null when services
     * are missing, the service is absent or the service lacks that characteristic.
     */
    private final BluetoothGattCharacteristic lookupCharacteristic(
            @NonNull UUID serviceUUID,
            @NonNull UUID characUUID
    )
    {
        BluetoothGattCharacteristic charReturn = null;
        try
        {
            if (null != mSupportedGattServices)
            {
                for (BluetoothGattService service : mSupportedGattServices)
                {
                    // getCharacteristic on the platform service returns null for an unknown UUID,
                    // and that null is returned as is.
                    if ((null != service) && (service.getUuid().equals(serviceUUID)))
                        return service.getCharacteristic(characUUID);
                }

                // Reached only when no service in the list matched, in which case charReturn is
                // still null.
                LogHelper.w(TAG, "[lookupCharacteristic] ["
                        + serviceUUID.toString() + ", "
                        + characUUID + "] not found."
                );
            }
            else
            {
                LogHelper.w(TAG, "[lookupCharacteristic] mSupportedGattServices is null.");
            }
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[lookupCharacteristic] ex: " + ex.toString());
        }

        return charReturn;
    }

    /**
     * Enables one characteristic in three paced steps: notification off, notification on, then the
     * client configuration descriptor written with enableNotificationOrNot. True only when the
     * descriptor write was queued.
     */
    private boolean enableNotification(
            BluetoothGattService service,
            UUID serUUID,
            UUID charUUID,
            byte[] enableNotificationOrNot)
    {
        boolean bResult = false;
        try
        {
            // A null argument or a service whose UUID differs from serUUID fails without touching
            // the link.
            if ((null == service)
                    || (null == serUUID)
                    || (null == charUUID)
                    || (null == enableNotificationOrNot))
            {
                bResult = false;
                LogHelper.w(TAG, "[enableNotification] Wrong args.");
            }
            else if (!service.getUuid().equals(serUUID))
            {
                bResult = false;
                LogHelper.w(TAG, "[enableNotification] ServiceUUID is not matched.");
            }
            else
            {
                LogHelper.d(TAG, "[enableNotification] To enable ("
                        + serUUID.toString() + ", "
                        + charUUID + ")."
                );

                //setNotifi first, then setDesciptor
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUUID);
                // Missing characteristics end the call before any waiting, so absent channels cost
                // no time.
                if (null == characteristic)
                {
                    bResult = false;
                    LogHelper.w(TAG, "[enableNotification] char is not found.");
                    return bResult;
                }

                // Three waits of this length are made when every step is reached, so
                // enableBleNotification spends at least six of these intervals when both channels
                // are found.
                final long Long_WaitInternval_millis = 400;
                simpleSleep(Long_WaitInternval_millis);

                if (null == mBleControl)
                {
                    LogHelper.w(TAG, "[enableNotification] Null BleCtrl.");
                }

                // Disable notification first.
                LogHelper.d(TAG, "[enableNotification] To disable notifi first.");
                // Turning notification off first makes the following enable a fresh change; a
                // failure here is only logged.
                boolean bDisableNotifiResult = mBleControl.setCharacteristicNotification(characteristic, false);
                if (true != bDisableNotifiResult)
                    LogHelper.w(TAG, "[enableNotification] Disable Notifi failed.");
                simpleSleep(Long_WaitInternval_millis);

                LogHelper.d(TAG, "[enableNotification] To enable notifi.");
                bResult = mBleControl.setCharacteristicNotification(characteristic, true);
                if (true == bResult)
                {
                    // Reset so that only a successful descriptor write can make the result true
                    // again.
                    bResult = false;
                    // The client characteristic configuration descriptor is what makes the watch
                    // send notifications or indications; setting the local flag alone only affects
                    // this side.
                    BluetoothGattDescriptor BleDescriptor = characteristic.getDescriptor(SupportedGattServices.CLIENT_CHAR_CONFIG_UUID);
                    BluetoothGatt bluetoothGatt = mBleControl.getBluetoothGatt();
                    if ((null == BleDescriptor) || (null == bluetoothGatt))
                    {
                        LogHelper.w(TAG, "[enableNotification] Null desc or gatt.");
                    }
                    else
                    {
                        simpleSleep(Long_WaitInternval_millis);

                        LogHelper.d(TAG, "[enableNotification] To write desciptor.");
                        // The value chosen by the caller decides notification or indication; the
                        // write goes straight to the BluetoothGatt, not through writeBleAttribute,
                        // so it does not take the lock a second time.
                        BleDescriptor.setValue(enableNotificationOrNot);
                        bResult = bluetoothGatt.writeDescriptor(BleDescriptor);
                    }

                    if (bResult)
                        LogHelper.d(TAG, "[enableNotification] (" + charUUID.toString() + ") is enabled.");
                    else
                        LogHelper.w(TAG, "[enableNotification] (" + charUUID.toString() + ") is not enabled.");
                }
                else
                {
                    LogHelper.w(TAG, "[enableNotification] setCharNotifi() failed.");
                    bResult = false;
                }
            }
        }
        catch (Exception ex)
        {
            bResult = false;
            LogHelper.e(TAG, "[enableNotification] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Starts an asynchronous service discovery; the list becomes available only when
     * onServicesDiscovered reports success.
     */
    @Override
    public boolean discoverBleServices()
    {
        boolean bResult = false;

        try
        {
            if (null == mBleControl)
                LogHelper.w(TAG, "[discoverBleServices] Null BleCtrl.");
            else if (null == mBleControl.getBluetoothGatt())
                LogHelper.w(TAG, "[discoverBleServices] Null BleGatt.");
            else
            {
                // Cleared before discovery so lookups fail instead of using services from before
                // the new discovery.
                mSupportedGattServices = null; // To reset services.
                LogHelper.d(TAG, "[discoverBleServices] BtGatt.discoverServices()");
                // True means discovery was started; completion raises the discover-services event
                // from the callback.
                bResult = mBleControl.getBluetoothGatt().discoverServices();
            }
        }
        catch (Exception ex)
        {
            bResult = false;
            LogHelper.e(TAG, "[discoverBleService] ex: " + ex.toString());
        }

        return bResult;
    }

    @Override
    public boolean isBleServiceDiscovered()
    {
        // An empty list counts as not discovered, as does null.
        boolean bResult = false;
        if (null == mSupportedGattServices)
            LogHelper.w(TAG, "[isBleServiceDiscovered] Null.");
        else if (0 >= mSupportedGattServices.size())
            LogHelper.w(TAG, "[isBleServiceDiscovered] Size <= 0.");
        else
            bResult = true;
        return bResult;
    }

    @Override
    public boolean isBleNotificationEnabled()
    {
        // Reflects only the last enableBleNotification success since the last connect or
        // discovery.
        return mIsBleNotificationEnabled;
    }

    @Override
    public boolean setAuth(@NonNull String strUserId)
    {
        // Always returns false; no packet is sent.
        return false;
    }

    /**
     * Builds the speed command and writes it to the VIOLET command characteristic; the watch's
     * reply reaches the set-device-speed event through case 0x58 of onCharacteristicChanged.
     */
    @Override
    public boolean setDeviceSpeed(boolean bSpeedUp)
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.setDeviceSpeed(bSpeedUp);
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[setDeviceSpeed] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Last packet and characteristic handed to writeBleAttribute, kept so healthDataProcess can
     * resend a request after an unexpected reply.
     */
    private volatile byte[] mLastWritePacket = null;
    private volatile BluetoothGattCharacteristic mLastWriteBtGattChar = null;
    @Override
    public byte[] getLastWritePacket() { return mLastWritePacket; }
    private BluetoothGattCharacteristic getLastWriteBtGattChar() { return mLastWriteBtGattChar; }
    /**
     * Resends the remembered packet through writeBleAttribute, so the same lock and connection
     * checks apply; returns false when nothing has been written yet.
     */
    private boolean retryLastWrite()
    {
        boolean bResult = false;
        try
        {
            BluetoothGattCharacteristic writeBtChar = getLastWriteBtGattChar();
            byte[] writePacket = getLastWritePacket();
            if ((null != writeBtChar) && (null != writePacket))
            {
                LogHelper.d(TAG, String.format("[retryLastWrite] %s.",
                        CommonFunction.toString(writePacket)
                ));
                bResult = writeBleAttribute(writeBtChar, writePacket);
            }
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[retryLastWrite] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Requests the serial-number characteristic; the string comes back as "Data01" of the
     * read-serial-number event from onCharacteristicRead.
     */
    @Override
    public boolean getSerialNumber()
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.DEVICE_INFORMATION_SERVICE_UUID,
                            SupportedGattServices.SERIAL_NUMBER_CHAR_UUID);

            bResult = readBleAttribute(characteristic);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getSerialNumber] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Requests the battery level; onCharacteristicRead reports its first byte as "Data01" of the
     * read-battery event.
     */
    @Override
    public boolean getBattery()
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.BATTERY_SERVICE_UUID,
                            SupportedGattServices.BATTERY_LEVEL_CHAR_UUID);

            bResult = readBleAttribute(characteristic);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getBattery] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Requests the firmware revision; onCharacteristicRead reports it as a string in "Data01" of
     * the read-firmware-version event.
     */
    @Override
    public boolean getFwVersion()
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.DEVICE_INFORMATION_SERVICE_UUID,
                            SupportedGattServices.FIRMWARE_REVISION_CHAR_UUID);

            bResult = readBleAttribute(characteristic);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getFwVersion] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Asks the watch for the version of the given type; case 0x01 of onCharacteristicChanged
     * parses the reply into the get-device-version event.
     */
    @Override
    public boolean getDeviceVersion(int iType)
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.getDeviceVersion(iType);
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getDeviceVersion] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Requests the alarm clock; case 0x16 of onCharacteristicChanged packs the reply into the
     * get-alarm-clock event.
     */
    @Override
    public boolean getAlarmClock()
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.getAlarmClock();
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getAlarmClock] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Sends all alarm entries in one packet; the two arrays are read in parallel by index.
     */
    @Override
    public boolean setMultiAlarmClock(@NonNull String[] strTimeArray, @NonNull int[] enabledArray)
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.setCmdMultiAlarmClock(strTimeArray, enabledArray);
            // Indexes enabledArray by strTimeArray's length, so a shorter enabledArray throws here
            // and the catch returns false before anything is written.
            for (int i = 0; i < strTimeArray.length; i++)
                LogHelper.d(TAG, String.format("[setMultiAlarmClock] (%s, %s).",
                        strTimeArray[i], "" + enabledArray[i]));
            LogHelper.d(TAG, String.format("[setMultiAlarmClock] %s.",
                    CommonFunction.toString(packet)
            ));

            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[setMultiAlarmClock] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * The Calendar, which may be null, is handed straight to mPayload.setTime; the reply is routed
     * to the write-time event by case 0x20.
     */
    @Override
    public boolean setTime(@Nullable Calendar cal)
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.setTime(cal);
            LogHelper.v(TAG, String.format("[setTime] %s.",
                    CommonFunction.toString(packet)
            ));
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[setTime] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Requests the user profile; case 0x10 of onCharacteristicChanged decodes the reply into a
     * ParcelableUserInfo.
     */
    @Override
    public boolean getUserInfo()
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.getUserInfo();
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getUserInfo] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Values are passed to mPayload unchanged and not range-checked here; the reply raises three
     * events through case 0x11.
     */
    @Override
    public boolean setUserInfo(int birthYear, int birthMonth, int birthDay, int gender, int height, int weight, int wearingHand)
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.setUserInfo(birthYear, birthMonth, birthDay, gender, height, weight, wearingHand);
            LogHelper.d(TAG, String.format(
                    "[setUserInfo] %s,",
                    CommonFunction.toString(packet)
            ));
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[setUserInfo] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Shares the reply path of setUserInfo: case 0x11 fires the set-calories-steps event among
     * others.
     */
    @Override
    public boolean setCalsStepsPerDay(int calsPerDay, int stepsPerDay)
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.setCalsStepsPerDay(calsPerDay, stepsPerDay);
            LogHelper.d(TAG, String.format(
                    "[setCalsStepsPerDay] %s,",
                    CommonFunction.toString(packet)
            ));
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[setCalsStepsPerDay] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Uses mPayload.setUserSetting to build the packet; replies under 0x11, 0x13 or 0x21 all fire
     * the set-feature-param event.
     */
    @Override
    public boolean setFeatureParam(int iCmdType, int iValue)
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.setUserSetting(iCmdType, iValue);
            LogHelper.d(TAG, String.format(
                    "[setFeatureParam] %s,",
                    CommonFunction.toString(packet)
            ));
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[setFeatureParam] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Writes the watch-face id packet to the command characteristic; no reply case raises a
     * watch-face event.
     */
    @Override
    public boolean setWatchFace(int iWatchFaceId)
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.setWatchFace(iWatchFaceId);
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[setWatchFace] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Writes the language packet; the device reports its language back as "Data01" in the 0x12
     * parameters reply.
     */
    @Override
    public boolean setLanguage(int iLanaguageId)
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.setLanguage(iLanaguageId);
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[setLanguage] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Writes the background heart-rate and blood-pressure periods; they can be read back as
     * "Data02" and "Data03" of the 0x12 reply.
     */
    @Override
    public boolean setBgMeasurePeriod(int iBgHrPeriod, int iBgBpPeriod)
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.setBgMeasurePeriod(iBgHrPeriod, iBgBpPeriod);
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[setBgMeasurePeriod] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Requests the device parameters that case 0x12 decodes into language and the two measuring
     * periods.
     */
    @Override
    public boolean getDeviceParameters()
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.getDeviceParameters();
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getDeviceParameters] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * Writes an enable or disable for one function id; the reply fires the set-feature-enabled
     * event through case 0x15.
     */
    @Override
    public boolean setFeatureEnabled(int iFunctionId, boolean bEnable)
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.setFeatureEnabled(iFunctionId, bEnable);
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[setFeatureEnabled] ex: " + ex.toString());
        }

        return bResult;
    }

    @Override
    public boolean setPhoneCall(int iSetType, @NonNull String strNumber)
    {
        // Always returns false; no packet is sent.
        return false;
    }

    /**
     * Expects args[0] and args[1] to be Integers; missing or wrongly typed arguments throw inside
     * the try and give false.
     */
    @Override
    public boolean setCalibration(Object... args)
    {
        boolean bResult = false;

        try
        {
            int iSetBP = (Integer) args[0];
            int iDeltaBP = (Integer) args[1];
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.setCalibration(iSetBP, iDeltaBP);
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[setCalibration] ex: " + ex.toString());
        }

        return bResult;
    }

    /**
     * The whole reminder array goes into one packet; the reply raises the set-pill-reminder event
     * through case 0x4C.
     */
    @Override
    public boolean setPillReminder(@NonNull BasicBluetoothLeManager.PillReminder[] pillArray)
    {
        boolean bResult = false;

        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.setPillReminder(pillArray);
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[setPillReminder] ex: " + ex.toString());
        }

        return bResult;
    }


    /**
     * Runs on the Bluetooth stack's callback thread and turns every GATT result into EventManager
     * events; the command methods only queue requests, so this is where their outcomes are
     * delivered.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            // Only the connected and disconnected states raise events; transitional states are
            // ignored.
            if (BluetoothProfile.STATE_CONNECTED == newState)
            {
                LogHelper.d(TAG, "[callback.onConnChange] Connected.");

                // Two events are fired per change: a common one any device manager may raise and a
                // watch-specific one, fired in that order.
                EventManager.triggerEvent(mContext, getCommonStateConnectedEventKey(), null);
                // To identify that the event is triggered by watch.
                EventManager.triggerEvent(mContext, getStateConnectedEventKey(), null);
            }
            else if (BluetoothProfile.STATE_DISCONNECTED == newState)
            {
                LogHelper.d(TAG, "[callback.onConnChange] Disconnected (status="+ status +").");

                EventManager.triggerEvent(mContext, getCommonStateDisconnectedEventKey(), null);
                // To identify that the event is triggered by watch.
                EventManager.triggerEvent(mContext, getStateDisconnectedEventKey(), null);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
        {
            // The MTU value is forwarded even on failure, with "Result" false.
            boolean result = (BluetoothGatt.GATT_SUCCESS == status);

            try
            {
                LogHelper.d(TAG, String.format("[callback.onMtuChanged] MTU = %d, Status = %s.",
                        mtu,
                        String.valueOf(result)
                ));

                Bundle bundle = new Bundle();
                bundle.putBoolean("Result", result);
                bundle.putInt("Data01", mtu);

                EventManager.triggerEvent(mContext, getRequestMtuEventKey(), bundle);
            }
            catch (Exception ex)
            {
                LogHelper.e(TAG, "[onMtuChanged] ex: " + ex.toString());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            // On success the fresh list replaces the cache and the notification flag is cleared,
            // because new services need enableBleNotification again before replies can arrive.
            if (BluetoothGatt.GATT_SUCCESS == status)
            {
                LogHelper.d(TAG, "[callback.onServicesDiscovered] Success.");

                mIsBleNotificationEnabled = false;
                // Read from the current mBleControl, which is the control that connect created for
                // this link.
                mSupportedGattServices = mBleControl.getSupportedGattServices();

                EventManager.triggerEvent(mContext, getDiscoverBleServicesEventKey(), null);
            }
            else
            {
                LogHelper.w(TAG, "[callback.onServicesDiscovered] status = "+ status +".");

                // A failed discovery clears the cache but fires no event, so a caller waiting for
                // the discover-services event sees nothing.
                mSupportedGattServices = null;
                mIsBleNotificationEnabled = false;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            try
            {
                // Failed reads are only logged; no event is fired, so callers get no negative
                // answer.
                if (BluetoothGatt.GATT_SUCCESS == status)
                {
                    LogHelper.d(TAG, "[callback.onCharRead] Success.");

                    boolean bResult = true;
                    byte[] packet = characteristic.getValue();

                    if (characteristic.getUuid().equals(SupportedGattServices.BATTERY_LEVEL_CHAR_UUID))
                    {
                        // The first byte is read as a signed Java byte, so values above 127 would
                        // come out negative; a level of 85 arrives as 85.
                        int iBatteryValue = packet[0];

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Result", bResult);
                        bundle.putInt("Data01", iBatteryValue);
                        EventManager.triggerEvent(mContext, getReadBatteryEventKey(), bundle);
                    }
                    else if (characteristic.getUuid().equals(SupportedGattServices.SERIAL_NUMBER_CHAR_UUID))
                    {
                        // Reads the whole value from offset 0 as a string.
                        String strSerialNumber = characteristic.getStringValue(0);

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Result", bResult);
                        bundle.putString("Data01", strSerialNumber);
                        EventManager.triggerEvent(mContext, getReadSerialNumberEventKey(), bundle);
                    }
                    else if (characteristic.getUuid().equals(SupportedGattServices.FIRMWARE_REVISION_CHAR_UUID))
                    {
                        String strFwVersion = characteristic.getStringValue(0);

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Result", bResult);
                        bundle.putString("Data01", strFwVersion);
                        EventManager.triggerEvent(mContext, getReadFwVersionEventKey(), bundle);
                    }
                }
                else
                {
                    LogHelper.w(TAG, "[callback.onCharRead] status = "+ status +".");
                }
            }
            catch (Exception ex)
            {
                LogHelper.e(TAG, "[callback.onCharRead] ex: " + ex.toString());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            // Successful writes need no handling because command replies come back on the ack
            // channels instead.
            if (BluetoothGatt.GATT_SUCCESS == status)
            {
                ;
            }
            else
            {
                LogHelper.w(TAG, "[callback.onCharWrite] status = "+ status +".");
            }
        }

        // Handles both reply channels: DFU responses feed the firmware-update event, VIOLET acks
        // are dispatched by their first byte to command-specific events. Any exception is logged
        // with the packet seen so far.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            byte[] packet = null;
            try
            {
                if (SupportedGattServices.DFU_RESPONSE_CHAR_UUID.equals(characteristic.getUuid()))
                {
                    packet = characteristic.getValue();
                    // DFU replies are accepted only with at least 11 bytes and a zero result from
                    // mPayload.getCheckSum; anything else is logged and dropped without an event.
                    boolean bResultCheckSum =
                            ((null != packet) && (11 <= packet.length))
                                    ? ((0 == mPayload.getCheckSum(packet)))
                                    : false
                    ;
                    if (true != bResultCheckSum)
                    {
                        LogHelper.w(TAG, "[onCharChanged] DFU_RESP_CHAR wrong data ("
                                + CommonFunction.toString(packet) + ")."
                        );
                        return;
                    }

                    // Byte 0 is the ack type matched by fwUpdateProcess, byte 1 the error code,
                    // and a zero error code means success.
                    byte ackType = packet[0];
                    boolean bResult = (0 == packet[1])? true : false;
                    byte ackErrorCode = packet[1];

                    //                   'I' == 73, 0x49
                    //                   'S' == 83, 0x53
                    //                   'F' == 70, 0x46
                    //                   'C' == 67, 0x43
                    //                   'T' == 84, 0x54
                    //                   'X' == 88, 0x58
                    if ((73 != ackType)
                        && (83 != ackType)
                        && (70 != ackType)
                        && (67 != ackType)
                        && (84  != ackType)
                        && (88 != ackType))
                    {
                        LogHelper.w(TAG, "[onCharChanged] DFU_RESP_CHAR unknown data ("
                                + CommonFunction.toString(packet) + ")."
                        );
                    }
                    else
                    {
                        // The bundle layout "Result", "Data01" ack type and "Data02" error code is
                        // what fwUpdateProcess reads back.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Result", bResult);
                        bundle.putByte("Data01", ackType);
                        bundle.putByte("Data02", ackErrorCode);
                        EventManager.triggerEvent(mContext, getFwUpdateProcessEventKey(), bundle);

                        LogHelper.d(TAG, "[onCharChanged] DFU_RESP_CHAR ACK.");
                        if (true != bResult)
                        {
                            LogHelper.w(TAG, "[onCharChanged] DFU_RESP_CHAR ACK failed ("
                                    + CommonFunction.toString(packet) + ")."
                            );
                        }
                    }
                }
                else if (SupportedGattServices.VIOLET_ACK_CHAR_UUID.equals(characteristic.getUuid()))
                {
                    packet = characteristic.getValue();
                    // VIOLET acks are checked the same way but need only one byte before the
                    // checksum test.
                    boolean bResultCheckSum =
                            ((null != packet) && (1 <= packet.length))
                                    ? ((0 == mPayload.getCheckSum(packet)))
                                    : false
                    ;
                    if (true != bResultCheckSum)
                    {
                        LogHelper.w(TAG, "[onCharChanged] VIOLET_ACK_CHAR wrong checksum.");
                        return;
                    }

                    Bundle bundle = new Bundle();
                    // Byte 1 is the status and zero means success; the whole packet is kept in
                    // "Data01" so health-data and notification processing can inspect it.
                    boolean bResult = (0 == packet[1])? true : false;
                    bundle.putBoolean("Result", bResult);
                    bundle.putByteArray("Data01", packet);
                    try
                    {
                        LogHelper.d(TAG, String.format("[onCharChanged %s.",
                                CommonFunction.toString(packet)
                        ));
                    }
                    catch (Exception ex)
                    {
                        LogHelper.e(TAG, "[onCharChanged] To log packets ex: " + ex.toString());
                    }

                    // Byte 0 is the command the watch is answering; each case raises the event of
                    // the request that produced it.
                    switch ((int) packet[0])
                    {
                        // ==========================================================================
                        // GET DEVICE VERSION (0x01)
                        // ==============================================================================
                        case 0x01:

                            try
                            {
                                // Defaults are stored first, so the event still fires with -1 and
                                // an empty string when the packet is too short or parsing throws;
                                // this replaces the raw packet stored under "Data01" with an int.
                                bundle.putInt("Data01", -1);
                                bundle.putString("Data02", "");

                                if (bResult && 5 <= packet.length)
                                {
                                    int iDeviceType = packet[2] & 0xff;
                                    // The version text runs from byte 3 up to, but not including,
                                    // the last byte; an 8-byte packet gives 8 - 1 - 3 = 4 bytes,
                                    // indices 3 to 6.
                                    int iBytesOfVesion = packet.length - 1 - 3;
                                    byte[] bVersion = new byte[iBytesOfVesion];
                                    System.arraycopy(packet, 3, bVersion, 0, bVersion.length);
                                    // Decoded with the platform default charset.
                                    String strResultVersion = new String(bVersion);
                                    LogHelper.d(TAG, String.format("[onCharChanged.0x01] (%s) %d: %s.",
                                            CommonFunction.toString(packet),
                                            iDeviceType,
                                            strResultVersion
                                    ));

                                    bundle.putInt("Data01", iDeviceType);
                                    bundle.putString("Data02", strResultVersion);
                                }
                                else
                                {
                                    LogHelper.w(TAG, String.format("[onCharChanged.0x01] Wrong packet (%s).",
                                            CommonFunction.toString(packet)));
                                }
                            }
                            catch (Exception ex)
                            {
                                LogHelper.e(TAG, "[onCharChanged.0x01] ex: " + ex.toString());
                            }

                            EventManager.triggerEvent(mContext, getGetDeviceVersionEventKey(), bundle);

                            break;

                        // ==========================================================================
                        // GET USER BASIC INFO (0x10)
                        // ==============================================================================
                        case 0x10:
                            LogHelper.d(TAG, String.format("[onCharChanged] %s.",
                                    CommonFunction.toString(packet)));

                            // On a failed status the event still fires, carrying only "Result"
                            // false and the raw packet.
                            if (bResult)
                            {
                                int iBirthDay = -1;
                                int iBirthYear = -1;
                                int iBirthMonth = -1;
                                int iGender = -1;
                                float fHeight = -1.0f;
                                float fWeight = -1.0f;
                                int iWearingHand = -1;

                                int iActivityMaxHR = -1;
                                int iSteps = -1;
                                int iCalories = -1;
                                try
                                {
                                    // Fields are triples of id, low byte and high byte starting at
                                    // byte 2; the condition leaves the last byte out, so a 9-byte
                                    // packet yields triples at 2 and 5 and stops at 8.
                                    for (int i = 2; ((i + 3) < packet.length); i = i + 3)
                                    {
                                        // Little-endian 16-bit value: bytes 0x2C and 0x01 give
                                        // 0x012C = 300.
                                        int iData = ((packet[i + 2] & 0xff) << 8) + (packet[i + 1] & 0xff);
                                        switch ((int) packet[i])
                                        {
                                            case 0x01:
                                                iGender = iData;
                                                break;

                                            case 0x02:
                                                iBirthYear = iData;
                                                break;

                                            case 0x03:
                                                iBirthMonth = iData;
                                                break;

                                            case 0x04:
                                                iBirthDay = iData;
                                                break;

                                            case 0x05:
                                                // Height and weight arrive as whole numbers and are
                                                // only widened to float.
                                                fHeight = iData;
                                                break;

                                            case 0x06:
                                                fWeight = iData;
                                                break;

                                            case 0x07:
                                                iWearingHand = iData;
                                                break;

                                            case 0x10:
                                                iActivityMaxHR = iData;
                                                break;

                                            case 0x20:
                                                iSteps = iData;
                                                break;

                                            case 0x21:
                                                iCalories = iData;
                                                break;

                                            // Unknown ids are skipped without stopping the loop,
                                            // so later fields are still read.
                                            default:
                                                LogHelper.w(TAG, String.format("[onCharChanged.0x10] Unhandled ID (%d -> 0x%02X).", i, packet[i]));
                                                break;
                                        }
                                    }
                                }
                                catch (Exception ex)
                                {
                                    LogHelper.e(TAG, "[onCharChanged.0x10] ex: " + ex.toString());
                                }

                                // Fields absent from the packet stay -1 in the parcel, which
                                // replaces the raw packet under "Data01".
                                ParcelableUserInfo pui = new ParcelableUserInfo(
                                        iBirthYear,
                                        iBirthMonth,
                                        iBirthDay,
                                        iGender,
                                        fHeight,
                                        fWeight,
                                        iWearingHand,
                                        iActivityMaxHR,
                                        iSteps,
                                        iCalories);
                                bundle.putParcelable("Data01", pui);
                            }
                            EventManager.triggerEvent(mContext, getGetUserInfoEventKey(), bundle);
                            break;

                        // ==========================================================================
                        // SET CMD USER BASIC INFO (0x11)
                        // ==========================================================================
                        case 0x11:
                            // One reply code feeds three setters, so listeners of all three events
                            // react to any 0x11 ack.
                            EventManager.triggerEvent(mContext, getSetUserInfoEventKey(), bundle);
                            EventManager.triggerEvent(mContext, getSetFeatureParamEventKey(), bundle);
                            EventManager.triggerEvent(mContext, getSetCalsStepsPerDayEventKey(), bundle);
                            break;

                        // ==========================================================================
                        // Get Device Firmware Parameters (0x12)
                        // ==============================================================================
                        case 0x12:
                            int iLanguage = -1;
                            int iHrMeasure = -1;
                            int iBpMeasure = -1;
                            try
                            {
                                // Same triple layout as the 0x10 case: id, then a little-endian
                                // 16-bit value.
                                for (int i = 2; ((i + 3) < packet.length); i = i + 3)
                                {
                                    int iData = ((packet[i + 2] & 0xff) << 8) + (packet[i + 1] & 0xff);
                                    switch (packet[i])
                                    {
                                        case 0x01:
                                            iLanguage = iData;
                                            break;

                                        case 0x02:
                                            iHrMeasure = iData;
                                            break;

                                        case 0x03:
                                            iBpMeasure = iData;
                                            break;

                                        default:
                                            LogHelper.w(TAG, String.format(
                                                    "[onCharChanged.0x12] Unsupported type %d.",
                                                    packet[i]));
                                            break;
                                    }
                                }

                                // Fields not present stay -1.
                                bundle.putInt("Data01", iLanguage);
                                bundle.putInt("Data02", iHrMeasure);
                                bundle.putInt("Data03", iBpMeasure);
                                // Sits inside the try, so a parsing exception skips this event
                                // entirely.
                                EventManager.triggerEvent(mContext, getGetDeviceParametersEventKey(), bundle);
                            }
                            catch (Exception ex)
                            {
                                LogHelper.e(TAG, "[onCharChanged.0x12] ex: " + ex.toString());
                            }

                            break;

                        // ==========================================================================
                        // Set Device Feature Param (0x13)
                        // ==============================================================================
                        case 0x13:
                            EventManager.triggerEvent(mContext, getSetFeatureParamEventKey(), bundle);
                            break;

                        // ==========================================================================
                        // Set Device Feature Enabled (0x15)
                        // ==============================================================================
                        case 0x15:
                            EventManager.triggerEvent(mContext, getSetFeatureEnabledEventKey(), bundle);
                            break;

                        // ==========================================================================
                        // Get Device Alarm Clock (0x16)
                        // ==============================================================================
                        case 0x16:
                            LogHelper.d(TAG, String.format("[onCharChanged.0x16] %s.",
                                    CommonFunction.toString(packet)));

                            try
                            {
                                // Needs a zero status and at least 7 bytes; hour, minute and
                                // repeat bitmap come from bytes 3, 4 and 5.
                                if ((0 == packet[1]) && (7 <= packet.length))
                                {
                                    int iHourOfClock = packet[3];
                                    int iMinOfClock = packet[4];
                                    int iRepeatBitmap = packet[5];

                                    // An out-of-range hour or minute flags "Result" false, yet the
                                    // clock is still packed and stored below.
                                    if ((0 > iHourOfClock) || (23 < iHourOfClock) ||
                                            (0 > iMinOfClock) || (59 < iMinOfClock))
                                    {
                                        bundle.putBoolean("Result", false);
                                    }

                                    iHourOfClock = iHourOfClock & 0xFF;
                                    iMinOfClock = iMinOfClock & 0xFF;
                                    // Hour in the high byte and minute in the low byte: 07:30
                                    // becomes (7 << 8) + 30 = 1822.
                                    int iClockTime = (iHourOfClock << 8) + iMinOfClock;
                                    ParcelableAlarmClock pac = new ParcelableAlarmClock(iClockTime, iRepeatBitmap);

                                    ParcelableAlarmClock[] pacList = new ParcelableAlarmClock[1];
                                    pacList[0] = pac;
                                    bundle.putParcelableArray("Data01", pacList);
                                }
                                else
                                {
                                    LogHelper.w(TAG, String.format("[onCharChanged.0x16] Wrong resp."));
                                }
                            }
                            catch (Exception ex)
                            {
                                LogHelper.e(TAG, "[onCharChanged.0x16] ex: " + ex.toString());
                                bundle.putBoolean("Result", false);
                            }

                            // Fires whether or not the packet was usable; "Data01" holds a
                            // one-element alarm array only in the good case.
                            EventManager.triggerEvent(mContext, getGetAlarmClockEventKey(), bundle);
                            break;

                        // ==========================================================================
                        // SET CMD ALARM CLOCK (0x17)
                        // ==============================================================================
                        case 0x17:
                            EventManager.triggerEvent(mContext, getSetAlarmClockEventKey(), bundle);
                            break;

                        // ==========================================================================
                        // SYNC DEVICE TIME (0x20)
                        // ==============================================================================
                        case 0x20:
                            EventManager.triggerEvent(mContext, getWriteTimeEventKey(), bundle);
                            break;

                        // ==========================================================================
                        // Set Device Feature Param (0x21)
                        // ==============================================================================
                        case 0x21:
                            EventManager.triggerEvent(mContext, getSetFeatureParamEventKey(), bundle);
                            break;

                        // ==========================================================================
                        // SEND NOTIFICATION (0x30)
                        // ==============================================================================
                        case 0x30:
                            EventManager.triggerEvent(mContext, getSendNotificationProcessEventKey(), bundle);
                            break;

                        // ==========================================================================
                        // HEALTH DATA (0x40 -> 0x43, 0x48, 0x60, 0x61)
                        // ==============================================================================
                        case 0x40:
                        case 0x41:
                        case 0x42:
                        case 0x43:
                        case 0x48:
                        case 0x60:
                        case 0x61:
                            // These bundles are the replies healthDataProcess expects as args[0];
                            // it checks byte 0 for 0x48, 0x60 and 0x61 and rejects the other codes
                            // in this group.
                            EventManager.triggerEvent(mContext, getHealthDataProcessEventKey(), bundle);
                            break;

                        // ==========================================================================
                        // SET CMD PILL REMINDER (0x4C)
                        // ==============================================================================
                        case 0x4C:
                            EventManager.triggerEvent(mContext, getSetPillReminderEventKey(), bundle);
                            break;
                        // ==========================================================================
                        // Set BP Calibration (0x50)
                        // ==============================================================================
                        case 0x50:
                            EventManager.triggerEvent(mContext, getSetCalibrationEventKey(), bundle);
                            break;
                        // ==========================================================================
                        // Set Device Speed (0x58)
                        // ==============================================================================
                        case 0x58:
                            EventManager.triggerEvent(mContext, getSetDeviceSpeedEventKey(), bundle);
                            break;

                        default:
                            // Unknown codes are logged and raise no event.
                            LogHelper.w(TAG, String.format("[onCharChanged] VIOLET_ACK unknown data (%s).",
                                    CommonFunction.toString(packet)));
                            break;
                    }
                }
            }
            catch (Exception ex)
            {
                LogHelper.e(TAG, "[callback.onCharChanged] (packet=\""
                        + CommonFunction.toString(packet) + "\") ex: "
                        + ex.toString()
                );
            }
        }
    };

    /**
     * Set to 23:59 of the start day; any date from the watch later than this ends the health-data
     * run.
     */
    private volatile Calendar mHealthDataTodayCalendar = null; // Last Hour and Last Minute
    /**
     * The date currently being fetched; increaseHealthDataDay advances it a day at a time and
     * device replies can jump it forward.
     */
    private volatile Calendar mHealthDataIndexCalendar = null;
    /**
     * Page counter for the daily health data of the current date; after 64 pages the flow moves on
     * to the exercise summary.
     */
    private volatile int mHealthDataOffset = 0;

    /**
     * Exercise summaries of the current date, rebuilt from each 0x60 reply.
     */
    private volatile List<ExerciseSummary> mExerciseSummaryList = null;
    /**
     * Which summary's records are being fetched; may start above zero when today's exercises were
     * already synced.
     */
    private volatile int mExerciseSummaryIndex = 0;
    /**
     * Number of records already received for the current summary, also sent back as the request
     * index.
     */
    private volatile int mExerciseRecordIndex = 0;
    /**
     * Count of today's exercises the caller reports as synced; increaseHealthDataDay zeroes it, so
     * it only applies until the first day advance.
     */
    private volatile int mExerciseTodaySyncCount = 0;
    private volatile boolean mHealthDataIsFinished = false;

    /**
     * One 5-byte exercise summary: start hour, minute, second, then a little-endian 16-bit record
     * count.
     */
    private static class ExerciseSummary
    {
        private final String TAG = "ExerSum";
        public final int Hour;
        public final int Minute;
        public final int Second;
        public final int Number;

        public ExerciseSummary(@NonNull byte[] summary)
        {
            // A short array is only logged; the reads below then throw on it.
            if ((null == summary) || (5 > summary.length))
            {
                LogHelper.w(TAG, "[ExerSum] Wrong arg.");
            }

            Hour = summary[0] & 0xff;
            Minute = summary[1] & 0xff;
            Second = summary[2] & 0xff;
            // Bytes 3 and 4 hold the count low byte first: 0x05 and 0x01 give 0x0105 = 261
            // records.
            Number = ((summary[4] & 0xff) << 8) + (summary[3] & 0xff);
        }
    }

    /**
     * false prepares a new run starting today; true clears everything and marks the run finished,
     * which healthDataIsFinished reports.
     */
    private void resetHealthDataProcess(boolean bIsFinished)
    {
        if (true != bIsFinished)
        {
            // Today at 23:59 keeps the whole current day inside the range checked against device
            // dates.
            mHealthDataTodayCalendar = Calendar.getInstance();
            mHealthDataTodayCalendar.set(Calendar.HOUR_OF_DAY, 23);
            mHealthDataTodayCalendar.set(Calendar.MINUTE, 59);
            mHealthDataIndexCalendar = Calendar.getInstance();
            mHealthDataOffset = 0;
            mExerciseSummaryList = new ArrayList<>();
            mExerciseSummaryIndex = 0;
            mExerciseRecordIndex = 0;
            mExerciseTodaySyncCount = 0;
            mHealthDataIsFinished = bIsFinished;
        }
        else
        {
            // After a finished run the calendars and list are null, so healthDataProcess must be
            // restarted with a null bundle before replies are fed again.
            mHealthDataTodayCalendar = null;
            mHealthDataIndexCalendar = null;
            mHealthDataOffset = 0;
            mExerciseSummaryList = null;
            mExerciseSummaryIndex = 0;
            mExerciseRecordIndex = 0;
            mExerciseTodaySyncCount = 0;
            mHealthDataIsFinished = bIsFinished;
        }
    }

    /**
     * Compares only year, month and day of the index date with today's.
     */
    private boolean isHealthDataToday()
    {
        int year = mHealthDataIndexCalendar.get(Calendar.YEAR);
        int month = mHealthDataIndexCalendar.get(Calendar.MONTH) + 1;
        int day = mHealthDataIndexCalendar.get(Calendar.DAY_OF_MONTH);
        int yearToday = mHealthDataTodayCalendar.get(Calendar.YEAR);
        int monthToday = mHealthDataTodayCalendar.get(Calendar.MONTH) + 1;
        int dayToday = mHealthDataTodayCalendar.get(Calendar.DAY_OF_MONTH);

        return ((yearToday == year) && (monthToday == month) && (dayToday == day));
    }

    /**
     * Moves to the next calendar day and clears per-day progress; Calendar.add rolls over month
     * and year ends.
     */
    private void increaseHealthDataDay()
    {
        mHealthDataOffset = 0;
        mExerciseSummaryList.clear();
        mExerciseSummaryIndex = 0;
        mExerciseRecordIndex = 0;
        mExerciseTodaySyncCount = 0;
        mHealthDataIndexCalendar.add(Calendar.DAY_OF_MONTH, +1);
    }

    /**
     * @param args
     *        [0] Bundle of the last response, null on the first entry.
     *        [1] Object[]: [0] Calendar to query from, [1] count of today's exercises already synced.
     *
     * Notes:
     *  Daily health data (0x48) is fetched per date and offset, then the daily exercise
     *  summary (0x60), then the exercise records (0x61) of each summary, and then the next date.
     */
    @Override
    public synchronized boolean healthDataProcess(Object... args)
    {
        // Returns whether the next request was queued or the run ended cleanly; false means the
        // flow has stopped on an error and the caller decides what to do.
        boolean bResult = false;

        try
        {
            if ((null != args) && (0 < args.length))
            {
                // Both slots are read whenever args is non-empty, so callers always pass two
                // elements.
                Bundle bResp = (Bundle) args[0];
                Object[] objArgs = (Object[]) args[1];
                // A null bundle starts a new run: state is reset, the start date is taken from
                // objArgs and page 0 of that date is requested.
                if (null == bResp)
                {
                    simpleSleep(200);
                    resetHealthDataProcess(false);

                    // A fixed default start date used when no Calendar is given.
                    int bFromYear = 2018;
                    int bFromMonth = 8;
                    int bFromDay = 7;
                    if ((null != objArgs) && (0 < objArgs.length))
                    {
                        Calendar bFromDate = (Calendar) objArgs[0];
                        // The optional second element seeds the already-synced count for today's
                        // exercises.
                        mExerciseTodaySyncCount =
                                (2 <= objArgs.length)
                                        ? ((Integer) objArgs[1]).intValue()
                                        : 0
                        ;
                        if (null != bFromDate)
                        {
                            bFromYear = bFromDate.get(Calendar.YEAR);
                            bFromMonth = bFromDate.get(Calendar.MONTH) + 1;
                            bFromDay = bFromDate.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                    LogHelper.d(TAG, "[healthDataProcess] "
                            + String.format("Query from %d/%d/%d.", bFromYear, bFromMonth, bFromDay));

                    // Only the date fields are replaced; time of day stays from
                    // Calendar.getInstance, which matters for the later comparison with the 23:59
                    // bound.
                    mHealthDataIndexCalendar.set(Calendar.YEAR, bFromYear);
                    mHealthDataIndexCalendar.set(Calendar.MONTH, bFromMonth - 1);
                    mHealthDataIndexCalendar.set(Calendar.DAY_OF_MONTH, bFromDay);

                    bResult =
                            getDailyHistoricHealthData(bFromYear, bFromMonth, bFromDay, mHealthDataOffset)
                    ;
                }
                else
                {
                    boolean bResp_RetCode = bResp.getBoolean("Result");
                    byte[] bResp_Inst = bResp.getByteArray("Data01");
                    // A reply without packet bytes stops the flow with false.
                    if (null == bResp_Inst)
                    {
                        LogHelper.w(TAG, "[healthDataProcess] Failed (resp=\"null\").");
                        bResult = false;
                        return bResult;
                    }
                    else if (true != bResp_RetCode)
                    {
                        // A failed status is only logged; the reply is still processed below by
                        // its command byte.
                        String strResp = ((null != bResp_Inst) && (bResp_Inst.length > 0))?
                                String.format("0x%02X", bResp_Inst[0])
                                : "Empty";
                        LogHelper.w(TAG, "[healthDataProcess] Failed (resp=\""
                                + strResp + "\")."
                        );
                    }

                    // Daily health data reply: status 0 means the page was delivered and the next
                    // page is asked for; any other status with at least 8 bytes carries the next
                    // date the watch has data for.
                    if (0x48 == bResp_Inst[0])
                    {
                        // Daily health data response.
                        int iYearNow = mHealthDataIndexCalendar.get(Calendar.YEAR);
                        int iMonthNow = mHealthDataIndexCalendar.get(Calendar.MONTH) + 1;
                        int iDayNow = mHealthDataIndexCalendar.get(Calendar.DAY_OF_MONTH);
                        if (0 == bResp_Inst[1])
                        {
                            mHealthDataOffset++;
                            // After the 64th page, offsets 0 to 63, the date's health data is
                            // considered complete and the exercise summary for the same date is
                            // requested.
                            if (64 <= mHealthDataOffset)
                            {
                                bResult = getDailyExerciseSummary(iYearNow, iMonthNow, iDayNow);
                                return bResult;
                            }
                        }
                        else if (8 > bResp_Inst.length)
                        {
                            LogHelper.w(TAG, "[healthDataProcess] Wrong resp ("
                                    + CommonFunction.toString(bResp_Inst) + ").");
                            bResult = false;
                            return bResult;
                        }
                        else
                        {
                            // The next date is little-endian: bytes 0x34 and 0x12 give year
                            // 0x1234; month and day are single bytes.
                            iYearNow = ((bResp_Inst[4] & 0xff) << 8) + (bResp_Inst[3] & 0xff);
                            iMonthNow = bResp_Inst[5];
                            iDayNow = bResp_Inst[6];

                            // A zero in any date field means the watch has nothing newer, so the
                            // run ends successfully.
                            if ((0 == iYearNow) || (0 == iMonthNow) || (0 == iDayNow))
                            {
                                // No more data.
                                LogHelper.d(TAG, "[healthDataProcess] No new data.");
                                resetHealthDataProcess(true);
                                bResult = true;
                                return bResult;
                            }
                            else
                            {
                                LogHelper.d(TAG, "[healthDataProcess] New date: "
                                        + String.format("%d/%d/%d.", iYearNow, iMonthNow, iDayNow)
                                );
                                mHealthDataIndexCalendar.set(Calendar.YEAR, iYearNow);
                                mHealthDataIndexCalendar.set(Calendar.MONTH, iMonthNow - 1);
                                mHealthDataIndexCalendar.set(Calendar.DAY_OF_MONTH, iDayNow);
                                mHealthDataOffset = 0;
                                // A date past today's 23:59 bound also ends the run successfully
                                // rather than fetching from the future.
                                if (mHealthDataTodayCalendar.getTimeInMillis() < mHealthDataIndexCalendar.getTimeInMillis())
                                {
                                    LogHelper.w(TAG, String.format("[healthDataProcess] NewIndexDate is larger than Today."
                                            + " => End."));
                                    resetHealthDataProcess(true);
                                    bResult = true;
                                    return bResult;
                                }
                            }
                        }

                        // Continues fetching from an exact date.
                        bResult = getDailyHistoricHealthData(iYearNow, iMonthNow, iDayNow, mHealthDataOffset);
                        // Logged only at offset 0 so each date is announced once, not once per
                        // page.
                        if (0 == mHealthDataOffset)
                        {
                            LogHelper.d(TAG, "[healthDataProcess] " +
                                    String.format("Get %d/%d/%d HealthData.",
                                            iYearNow, iMonthNow, iDayNow
                                    ));
                        }
                    }
                    else if (0x60 == bResp_Inst[0])
                    {
                        // FETCHING DAILY EXERCISE SUMMARY DONE.
                        // ---------------------------------------------------------------------------------------
                        mExerciseSummaryList.clear();

                        // Summaries are parsed only on a zero status; otherwise the list stays
                        // empty and the date is treated as having no exercise.
                        if (0 == bResp_Inst[1])
                        {
                            int iStartIndex = 2;
                            int iEachSummarySize = 5;
                            // Each 5-byte summary must be followed by at least one more byte: a
                            // 13-byte reply yields summaries at 2 and 7 and stops at 12.
                            while ((iStartIndex < bResp_Inst.length)
                                    && (bResp_Inst.length > (iStartIndex + iEachSummarySize)))
                            {
                                byte[] eachSummary = new byte[iEachSummarySize];
                                System.arraycopy(bResp_Inst, iStartIndex, eachSummary, 0, iEachSummarySize);

                                ExerciseSummary exerSum = new ExerciseSummary(eachSummary);
                                mExerciseSummaryList.add(exerSum);

                                iStartIndex = iStartIndex + iEachSummarySize;
                            }
                        }

                        // With no exercises the run ends if this is today, otherwise it moves to
                        // the next day and restarts at health-data page 0.
                        if (0 == mExerciseSummaryList.size())
                        {
                            if (isHealthDataToday())
                            {
                                // No exercise and the date is today: end.
                                int iYearIndex = mHealthDataIndexCalendar.get(Calendar.YEAR);
                                int iMonthIndex = mHealthDataIndexCalendar.get(Calendar.MONTH) + 1;
                                int iDayIndex = mHealthDataIndexCalendar.get(Calendar.DAY_OF_MONTH);
                                LogHelper.d(TAG, "[healthDataProcess] " +
                                        String.format("Today(%d/%d/%d)", iYearIndex, iMonthIndex, iDayIndex) + " End.");
                                resetHealthDataProcess(true);
                                bResult = true;
                            }
                            else
                            {
                                // Get Historic
                                increaseHealthDataDay();
                                int iYearIndex = mHealthDataIndexCalendar.get(Calendar.YEAR);
                                int iMonthIndex = mHealthDataIndexCalendar.get(Calendar.MONTH) + 1;
                                int iDayIndex = mHealthDataIndexCalendar.get(Calendar.DAY_OF_MONTH);
                                bResult = getDailyHistoricHealthData(iYearIndex, iMonthIndex, iDayIndex, mHealthDataOffset);
                                if (0 == mHealthDataOffset)
                                {
                                    LogHelper.d(TAG, "[healthDataProcess] " +
                                            String.format("Get %d/%d/%d HealthData.",
                                                    iYearIndex, iMonthIndex, iDayIndex
                                            ));
                                }
                            }

                            return bResult;
                        }
                        // ---------------------------------------------------------------------------------------

                        mExerciseSummaryIndex = 0;
                        // Record progress restarts for every new summary list.
                        mExerciseRecordIndex = 0;
                        if (0 < mExerciseTodaySyncCount)
                        {
                            LogHelper.d(TAG, String.format("[healthDataProcess] HasSync: (%d / %d).",
                                    mExerciseTodaySyncCount, mExerciseSummaryList.size()));
                            // Skips summaries already synced; on today's date, when that covers
                            // the whole list, there is nothing new and the run ends.
                            mExerciseSummaryIndex = mExerciseTodaySyncCount;
                            if (isHealthDataToday()
                                    && (mExerciseSummaryList.size() <= mExerciseSummaryIndex))
                            {
                                // Today's exercises are already synced.
                                int iYearIndex = mHealthDataIndexCalendar.get(Calendar.YEAR);
                                int iMonthIndex = mHealthDataIndexCalendar.get(Calendar.MONTH) + 1;
                                int iDayIndex = mHealthDataIndexCalendar.get(Calendar.DAY_OF_MONTH);
                                LogHelper.d(TAG, "[healthDataProcess] " +
                                        String.format("Today(%d/%d/%d)", iYearIndex, iMonthIndex, iDayIndex) + " End.");
                                resetHealthDataProcess(true);
                                return true;
                            }
                        }

                        {
                            int iYearIndex = mHealthDataIndexCalendar.get(Calendar.YEAR);
                            int iMonthIndex = mHealthDataIndexCalendar.get(Calendar.MONTH) + 1;
                            int iDayIndex = mHealthDataIndexCalendar.get(Calendar.DAY_OF_MONTH);

                            LogHelper.d(TAG, "[healthDataProcess] "
                                    + String.format("%d/%d/%d : %d exer.", iYearIndex, iMonthIndex, iDayIndex, mExerciseSummaryList.size()));
                            // Requests records of the first summary to fetch, starting at record
                            // 0.
                            ExerciseSummary exerciseSummary = mExerciseSummaryList.get(mExerciseSummaryIndex);
                            bResult = getExerciseRecords(iYearIndex, iMonthIndex, iDayIndex,
                                    exerciseSummary.Hour, exerciseSummary.Minute, exerciseSummary.Second,
                                    0);
                        }
                    }
                    else if (0x61 == bResp_Inst[0])
                    {
                        // FETCHING DAILY EXERCISE RECORD DONE.
                        // ---------------------------------------------------------------------------------------
                        if ((0 == bResp_Inst[1])
                                && (4 <= bResp_Inst.length))
                        {
                            // To identify if current record index matches received record index.
                            if ((mExerciseRecordIndex & 0xFF) == (bResp_Inst[2] & 0xFF))
                            {
                                // Four bytes of each records reply are not record data and every
                                // record is 32 bytes: a 132-byte reply holds (132 - 4) / 32 = 4
                                // records.
                                int iExerciseDataLength = bResp_Inst.length - 4;
                                // The reply's byte 2 was checked against the low 8 bits of this
                                // counter, so records must arrive in order.
                                mExerciseRecordIndex += iExerciseDataLength / 32;
                                ExerciseSummary exerciseSummary = mExerciseSummaryList.get(mExerciseSummaryIndex);
                                // Once the received count reaches the summary's Number, the next
                                // summary is taken; after the last one the run ends on today or
                                // moves to the next day.
                                if (exerciseSummary.Number <= mExerciseRecordIndex)
                                {
                                    mExerciseSummaryIndex++;
                                    mExerciseRecordIndex = 0;
                                    if (mExerciseSummaryList.size() <= mExerciseSummaryIndex)
                                    {
                                        // All exercises of this date are fetched.
                                        if (isHealthDataToday())
                                        {
                                            int iYearIndex = mHealthDataIndexCalendar.get(Calendar.YEAR);
                                            int iMonthIndex = mHealthDataIndexCalendar.get(Calendar.MONTH) + 1;
                                            int iDayIndex = mHealthDataIndexCalendar.get(Calendar.DAY_OF_MONTH);
                                            LogHelper.d(TAG, "[healthDataProcess] " +
                                                    String.format("Today(%d/%d/%d)", iYearIndex, iMonthIndex, iDayIndex) + " End.");
                                            resetHealthDataProcess(true);
                                            bResult = true;
                                            return bResult;
                                        }

                                        // Get Historic
                                        increaseHealthDataDay();
                                        int iYearIndex = mHealthDataIndexCalendar.get(Calendar.YEAR);
                                        int iMonthIndex = mHealthDataIndexCalendar.get(Calendar.MONTH) + 1;
                                        int iDayIndex = mHealthDataIndexCalendar.get(Calendar.DAY_OF_MONTH);
                                        bResult = getDailyHistoricHealthData(iYearIndex, iMonthIndex, iDayIndex, mHealthDataOffset);
                                        if (0 == mHealthDataOffset)
                                        {
                                            LogHelper.d(TAG, "[healthDataProcess] " +
                                                    String.format("Get %d/%d/%d HealthData.",
                                                            iYearIndex, iMonthIndex, iDayIndex
                                                    ));
                                        }
                                        return bResult;
                                    }
                                    else
                                    {
                                        LogHelper.d(TAG, "[healthDataProcess] "
                                                + String.format("ExerSumIndex = %d.", mExerciseSummaryIndex));
                                    }
                                }

                                {
                                    int iYearIndex = mHealthDataIndexCalendar.get(Calendar.YEAR);
                                    int iMonthIndex = mHealthDataIndexCalendar.get(Calendar.MONTH) + 1;
                                    int iDayIndex = mHealthDataIndexCalendar.get(Calendar.DAY_OF_MONTH);

                                    // Either continues the same summary at the new record index or
                                    // starts the next summary at 0, since mExerciseRecordIndex was
                                    // reset above.
                                    exerciseSummary = mExerciseSummaryList.get(mExerciseSummaryIndex);
                                    bResult = getExerciseRecords(iYearIndex, iMonthIndex, iDayIndex,
                                            exerciseSummary.Hour, exerciseSummary.Minute, exerciseSummary.Second,
                                            mExerciseRecordIndex);
                                }
                            }
                            else
                            {
                                LogHelper.w(TAG, String.format(
                                        "[healthDataProcess] Wrong resp: [%s].\nRetry it...",
                                        CommonFunction.toString(bResp_Inst)
                                ));
                                // A reply whose index does not match is answered by resending the
                                // last packet rather than moving on.
                                bResult = retryLastWrite();
                                if (true != bResult)
                                {
                                    LogHelper.w(TAG, "[healthDataProcess] Retry failed...");
                                }
                            }
                        }
                        else
                        {
                            LogHelper.w(TAG, String.format(
                                    "[healthDataProcess] Wrong resp: [%s].\nRetry it...",
                                    CommonFunction.toString(bResp_Inst)
                            ));
                            // A failed or too-short records reply is also retried with the last
                            // packet; no retry limit is kept here.
                            bResult = retryLastWrite();
                            if (true != bResult)
                            {
                                LogHelper.w(TAG, "[healthDataProcess] Retry failed...");
                            }
                        }
                        // ---------------------------------------------------------------------------------------
                    }
                    else
                    {
                        // Any other command byte stops the flow with false.
                        LogHelper.w(TAG, "[healthDataProcess] Unsupported response: \"" + CommonFunction.toString(bResp_Inst) + "\".");
                        LogHelper.w(TAG, "[healthDataProcess] Unknown return flow.");
                        bResult = false;
                    }
                }
            }
            else
            {
                LogHelper.w(TAG, "[healthDataProcess] Wrong args.");
                bResult = false;
            }
        }
        catch (Exception ex)
        {
            bResult = false;
            LogHelper.e(TAG, "[healthDataProcess] ex: " + ex.toString());
        }

        return bResult;
    }
    @Override
    public boolean healthDataIsFinished()
    {
        // True only after resetHealthDataProcess(true), i.e. after one of the end conditions, not
        // after errors.
        return mHealthDataIsFinished;
    }

    /**
     * Writes the daily activity summary request built by mPayload to the command characteristic;
     * returns whether the write was queued.
     */
    private boolean getDailyActivitySummary()
    {
        boolean bResult = false;
        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);
            byte[] packet = mPayload.getDailyActivitySummary();
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getDailyActivitySummary] ex: " + ex.toString());
        }
        return bResult;
    }

    /**
     * Writes the activity-state record request; returns whether it was queued.
     */
    private boolean getDailyActivityStateRecord()
    {
        boolean bResult = false;
        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.getDailyActivityStateRecord();
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getDailyActivityStateRecord] ex: " + ex.toString());
        }
        return bResult;
    }

    /**
     * Writes the daily step record request; returns whether it was queued.
     */
    private boolean getDailyStepRecord()
    {
        boolean bResult = false;
        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.getDailyStepRecord();
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getDailyStepRecord] ex: " + ex.toString());
        }
        return bResult;
    }

    /**
     * Writes the daily heart-rate record request; returns whether it was queued.
     */
    private boolean getDailyHeartRateRecord()
    {
        boolean bResult = false;
        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.getDailyHeartRateRecord();
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getDailyHeartRateRecord] ex: " + ex.toString());
        }
        return bResult;
    }

    /**
     * Requests one page of daily health data for a date; the reply comes back under code 0x48.
     */
    private boolean getDailyHistoricHealthData(int year, int month, int day, int offset)
    {
        boolean bResult = false;
        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            // This packet is built by Watch02BleAPI.getDailyHealthDataPayload rather than by
            // mPayload.
            byte[] packet = com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI.getDailyHealthDataPayload(year, month, day, offset);
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getDailyHistoricHealthData] ex: " + ex.toString());
        }
        return bResult;
    }

    /**
     * Requests the exercise summary of a date; the reply comes back under code 0x60.
     */
    private boolean getDailyExerciseSummary(int year, int month, int day)
    {
        boolean bResult = false;
        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.getDailyExerciseSummary(year, month, day);
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getDailyExerciseSummary] ex: " + ex.toString());
        }
        return bResult;
    }

    /**
     * Requests exercise records of the summary identified by its start time, from recordIndex on;
     * replies come back under code 0x61.
     */
    private boolean getExerciseRecords(int year, int month, int day, int hour, int min, int sec, int recordIndex)
    {
        boolean bResult = false;
        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);

            byte[] packet = mPayload.getExerciseRecords(year, month, day, hour, min, sec, recordIndex);
            bResult = writeBleAttribute(characteristic, packet);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[getExerciseRecords] ex: " + ex.toString());
        }
        return bResult;
    }

    /**
     * Packets of the notification being sent, built once on the first call and walked by
     * mSendNotificationPacketIndex.
     */
    private volatile List<byte[]> mSendNotificationPackets = null;
    private volatile int mSendNotificationPacketIndex = 0;
    private volatile boolean mSendNotificationIsFinished = false;
    private volatile int mSendNotificationErrorCount = 0;
    private volatile byte mSendNotificationCategoryId = 0;
    /**
     * Sends a notification as a sequence of packets, one per acknowledged reply; returns whether
     * the next packet was queued or the last ack arrived.
     */
    @Override
    public boolean sendNotificationProcess(Object... args)
    {
        boolean bResult = false;

        try
        {
            if ((null != args) && (0 < args.length))
            {
                // A null bundle starts a new notification from the six values in objArgs;
                // otherwise the bundle is the ack of the packet just sent.
                Bundle bundle = (Bundle) args[0];
                Object[] objArgs = (Object[]) args[1];
                if (null == bundle)
                {
                    // For the first time.
                    byte categoryId = (Byte) objArgs[0];
                    // objArgs must hold a Byte and five Strings in this order; a wrong type throws
                    // and the call returns false.
                    String strAppName = (String) objArgs[1];
                    String strTitle = (String) objArgs[2];
                    String strMsg = (String) objArgs[3];
                    String strTime =(String) objArgs[4];
                    String strDescription = (String) objArgs[5];

                    mSendNotificationCategoryId = categoryId;
                    LogHelper.d(TAG, "[sendNotificationProcess] CategoryId = "+ categoryId +".");

                    mSendNotificationPackets =
                            mPayload.sendNotification(categoryId, strAppName, strTitle, strMsg, strTime, strDescription);

                    // Progress is reset before sending, so a new notification discards any
                    // unfinished one.
                    mSendNotificationPacketIndex = 0;
                    mSendNotificationIsFinished = false;
                    mSendNotificationErrorCount = 0;

                    // An empty or null packet list fails without writing anything.
                    if ((null == mSendNotificationPackets) || (0 >= mSendNotificationPackets.size()))
                    {
                        bResult = false;
                        LogHelper.w(TAG, "[sendNotificationProcess] Wrong packets.");
                    }
                    else
                    {
                        // Only the first packet is sent now; each later one waits for the watch's
                        // ack.
                        bResult = sendNotificationCommand(mSendNotificationPackets.get(0));
                        LogHelper.d(TAG, String.format("[sendNotificationProcess] (CateId=%d) send (%s) %s.",
                                mSendNotificationCategoryId,
                                CommonFunction.toString(mSendNotificationPackets.get(mSendNotificationPacketIndex)),
                                String.valueOf(bResult)
                        ));
                    }
                }
                else
                {
                    // A failed ack stops the sequence with false; nothing is resent and the index
                    // stays where it was.
                    boolean bResp_RetCode = bundle.getBoolean("Result");
                    byte[] bResp_Inst = bundle.getByteArray("Data01");

                    if (true != bResp_RetCode)
                    {
                        // Wrong or failed response.
                        bResult = false;
                        LogHelper.w(TAG, "[sendNotificationProcess] Wrong resp.");
                    }
                    else if ((null == bResp_Inst)
                            || (6 > bResp_Inst.length)
                            || (0 != bResp_Inst[1]))
                    {
                        // Wrong or failed response.
                        bResult = false;
                        LogHelper.w(TAG, "[sendNotificationProcess] Wrong resp.");
                    }
                    else
                    {
                        // The index moves on only after a good ack of at least 6 bytes with a zero
                        // status byte.
                        mSendNotificationPacketIndex++;
                        if (mSendNotificationPackets.size() <= mSendNotificationPacketIndex)
                        {
                            //sent complete.
                            LogHelper.d(TAG, "[sendNotificationProcess] All is sent ("+ mSendNotificationPacketIndex +".");
                            // Packets are dropped once all are acknowledged, so a stray later ack
                            // would throw and return false.
                            mSendNotificationPackets = null;
                            mSendNotificationIsFinished = true;
                            bResult = true;
                        }
                        else
                        {
                            //send next...
                            bResult = sendNotificationCommand(mSendNotificationPackets.get(mSendNotificationPacketIndex));
                            LogHelper.d(TAG, String.format("[sendNotificationProcess] (CateId=%d) send (%s) %s.",
                                    mSendNotificationCategoryId,
                                    CommonFunction.toString(mSendNotificationPackets.get(mSendNotificationPacketIndex)),
                                    String.valueOf(bResult)
                            ));
                        }
                    }
                }
            }
            else
            {
                LogHelper.w(TAG, "[SendNotificationProcess] Wrong args.");
                bResult = false;
            }
        }
        catch (Exception ex)
        {
            bResult = false;
            LogHelper.e(TAG, "[sendNotificationProcess] ex: " + ex.toString());
        }

        return bResult;
    }

    @Override
    public boolean sendNotificationIsFinished()
    {
        // True only after every packet was acknowledged; reset to false by the next start.
        return mSendNotificationIsFinished;
    }

    /**
     * All notification packets go to the VIOLET command characteristic.
     */
    private boolean sendNotificationCommand(@NonNull byte[] value)
    {
        boolean bResult = false;
        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.VIOLET_SERVICE_UUID,
                            SupportedGattServices.VIOLET_COMMAND_CHAR_UUID);
            bResult = writeBleAttribute(characteristic, value);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[sendNotificationCommand] ex: " + ex.toString());
        }
        return bResult;
    }

    /**
     * Firmware update progress, advanced by fwUpdateProcess with each DFU reply.
     */
    private volatile boolean mFwUpdateIsFinished = false;
    /**
     * Which transmit-status phase was last sent: 1 before data, 2 after all data; the 'S' reply
     * handling depends on it.
     */
    private volatile byte mFwUpdateTransmitStatus = 0;
    private volatile int mFwUpdateTotalBytes = 0;
    /**
     * Bytes acknowledged so far; also what fwUpdateGetTransmittedBytes reports.
     */
    private volatile int mFwUpdateTransmitOffset = 0;
    /**
     * Length of the data packet in flight, added to the offset only when its 'F' ack arrives.
     */
    private volatile int mFwUpdateTransmitLength = 0;
    /**
     * Size of each firmware data packet.
     */
    private final int FW_UPDATE_ONCE_DATA_LENGTH = 128;
    private final int FW_UPDATE_BLOCK_DATA_LENGTH = 4 * 1024; // A CRC32 is sent for each block.

    /**
     * Clears progress but is not called at start; it runs when the 'I' reply succeeds.
     */
    private void fwUpdateInitVariables()
    {
        mFwUpdateIsFinished = false;
        mFwUpdateTransmitStatus = 0;
        mFwUpdateTotalBytes = 0;
        mFwUpdateTransmitOffset = 0;
        mFwUpdateTransmitLength = 0;
    }

    /**
     * @param args
     *    [0]: Bundle of the last DFU response, null to start the update.
     *         "Result": bResp_RetCode
     *         "Data01": (byte) bResp_CmdType = data[0]
     *         "Data02": (byte) bResp_ErrCode = data[1]
     *    [1]:
     *       [0]: File Type
     *       [1]: File Version
     *       [2]: File Size
     *       [3]: byte[] File Data[]
     *
     * Notes:
     *  Response flow: 'I' -> 'S'(status 1) -> 'F' ... 'C' ... -> 'S'(status 2) -> 'T'.
     */
    @Override
    public synchronized boolean fwUpdateProcess(Object... args)
    {
        // Every call reads all four file values from objArgs, so callers pass the same file
        // arguments on every step, not only the first.
        boolean bResult = false;
        try
        {
            if ((null != args) && (0 < args.length))
            {
                Bundle bResp = (Bundle) args[0];
                Object[] objArgs = (Object[]) args[1];

                // Casting Object to int unboxes an Integer; a missing or wrongly typed value
                // throws and the call returns false.
                int iFwFileType = (int) objArgs[0];
                int iFwFileVersionCode = (int) objArgs[1];
                int iFwFileSize = (int) objArgs[2];
                byte[] FwFileData = (byte[]) objArgs[3];

                if (null == bResp)
                {
                    mFwUpdateIsFinished = false; // Send the firmware info first.
                    // The first packet carries the CRC32 of the whole file together with type,
                    // version and size.
                    long lFwCrcCode = mPayload.getCRC32(FwFileData, 0, FwFileData.length);
                    byte[] packet =
                            mPayload.fwUpdateFirmwareInfo(iFwFileType, iFwFileVersionCode, iFwFileSize, lFwCrcCode)
                    ;
                    bResult = fwUpdateWriteCommand(packet);
                }
                else
                {
                    boolean bResp_RetCode = bResp.getBoolean("Result");
                    byte bResp_CmdType = bResp.getByte("Data01");
                    byte bResp_ErrCode = bResp.getByte("Data02");

                    // Each reply type is answered with the next request, so exactly one request is
                    // outstanding at a time.
                    if ('I' == bResp_CmdType)  //rFn == 'I'
                    {
                        if (true != bResp_RetCode)
                        {
                            bResult = false;
                            LogHelper.w(TAG, String.format("[fwUpdateProcess] 'I' Failed (%d).",
                                    bResp_ErrCode));
                        }
                        else
                        {
                            // Total bytes is set here, so progress reads 0 of 0 until the 'I'
                            // reply succeeds.
                            fwUpdateInitVariables();
                            mFwUpdateTotalBytes = iFwFileSize;
                            byte[] packet = mPayload.fwUpdateTransmitStatus((byte) 1);
                            bResult = fwUpdateWriteCommand(packet);
                            // The phase is stored only when the write was queued; on failure the
                            // next 'S' reply falls into the unsupported branch.
                            if (bResult)
                                mFwUpdateTransmitStatus = 1; // Updated for tracking which response to handle.
                        }
                    } //rFn == 'S'
                    else if ('S' == bResp_CmdType)
                    {
                        if (true != bResp_RetCode)
                        {
                            bResult = false;
                            LogHelper.w(TAG, String.format("[fwUpdateProcess] 'S' failed (Stat=%d, %d).",
                                    mFwUpdateTransmitStatus,
                                    bResp_ErrCode
                            ));
                        }
                        else if (1 == mFwUpdateTransmitStatus) //tfStatus == 1 (rFn == 'F')
                        {
                            // The first data packet always starts at offset 0: a 10000-byte file
                            // sends 128 bytes first, a 50-byte file sends all 50.
                            mFwUpdateTransmitLength =
                                    Math.min(FW_UPDATE_ONCE_DATA_LENGTH, FwFileData.length);
                            byte[] packet = mPayload.fwUpdateTransmitData(FwFileData, 0, mFwUpdateTransmitLength);
                            bResult = fwUpdateTransmitData(packet);
                        }
                        else if (2 == mFwUpdateTransmitStatus) //tfStatus == 2 (rFn == 'T')
                        {
                            // Phase 2 means all data and CRCs were acknowledged, so the trigger
                            // packet is sent and the update is marked finished once it is queued.
                            byte[] packet = mPayload.fwUpdateTriggerFirmwareUpdate(iFwFileType);
                            bResult = fwUpdateWriteCommand(packet);
                            if (bResult)
                                mFwUpdateIsFinished = true;
                        }
                        else
                        {
                            bResult = false;
                            LogHelper.w(TAG, "[fwUpdateProcess] Unsupported 'S'.");
                        }
                    } //rFn == 'F'
                    else if ('F' == bResp_CmdType)
                    {
                        if (true != bResp_RetCode)
                        {
                            bResult = false;
                            LogHelper.w(TAG, "[fwUpdateProcess] 'F' failed (...).");
                            // On a failed data ack the offset is not advanced and nothing is
                            // resent; the flow stops with false.
                            mFwUpdateTransmitLength = 0;
                        }
                        else
                        {
                            // Only the acknowledged length moves the offset forward.
                            mFwUpdateTransmitOffset += mFwUpdateTransmitLength;
                            mFwUpdateTransmitLength = 0;
                            // To check if CRC32 is going to send.
                            int iLastCrcOffset = (mFwUpdateTransmitOffset / FW_UPDATE_BLOCK_DATA_LENGTH) * FW_UPDATE_BLOCK_DATA_LENGTH;
                            // A CRC is sent at every 4096-byte boundary and after the last byte;
                            // with a 10000-byte file the CRCs cover 0-4096, 4096-8192 and finally
                            // 8192 with length 1808.
                            if ((iLastCrcOffset == mFwUpdateTransmitOffset)
                                    || (mFwUpdateTransmitOffset >= FwFileData.length)) //rFn == 'C'
                            {
                                // CRC32 of the finished block, or of the last partial block.
                                int iCrcOffset = (iLastCrcOffset == mFwUpdateTransmitOffset)
                                        ? iLastCrcOffset - FW_UPDATE_BLOCK_DATA_LENGTH
                                        : iLastCrcOffset
                                                ;
                                // At an exact boundary the block just finished is covered;
                                // otherwise the partial tail from the last boundary to the end of
                                // the file.
                                int iCrcLength = (iLastCrcOffset == mFwUpdateTransmitOffset)
                                        ? FW_UPDATE_BLOCK_DATA_LENGTH
                                        : FwFileData.length - iLastCrcOffset
                                                ;
                                LogHelper.d(TAG, "[fwUpdateProcess] "
                                        + String.format("To send 'C' (%d, %d).", iCrcOffset, iCrcLength));
                                // The next data packet waits for the 'C' reply, so data and CRC
                                // are never in flight together.
                                byte[] packet = mPayload.fwUpdateCRC32(FwFileData, iCrcOffset, iCrcLength);
                                bResult = fwUpdateWriteCommand(packet);
                                if (true != bResult)
                                    LogHelper.w(TAG, "[fwUpdateProcess] Sending CRC failed.");
                            }
                            else //rFn == 'F'
                            {
                                // Unfinished rem fw data.
                                mFwUpdateTransmitLength =
                                        Math.min(FW_UPDATE_ONCE_DATA_LENGTH, FwFileData.length - mFwUpdateTransmitOffset);
                                // Mid-block: the next packet continues at the new offset, limited
                                // by what is left of the file.
                                byte[] packet = mPayload.fwUpdateTransmitData(FwFileData, mFwUpdateTransmitOffset, mFwUpdateTransmitLength);
                                bResult = fwUpdateTransmitData(packet);
                            }
                        }
                    } //rFn == 'C'
                    else if ('C' == bResp_CmdType)
                    {
                        if (true != bResp_RetCode)
                        {
                            bResult = false;
                            LogHelper.w(TAG, String.format("[fwUpdateProcess] 'C' failed (Off=%d, %d).",
                                    mFwUpdateTransmitOffset,
                                    bResp_ErrCode
                            ));
                        }
                        else if (mFwUpdateTransmitOffset < FwFileData.length) //rFn == 'F'
                        {
                            // Unfinished rem fw data.
                            mFwUpdateTransmitLength =
                                    Math.min(FW_UPDATE_ONCE_DATA_LENGTH, FwFileData.length - mFwUpdateTransmitOffset);
                            // A CRC ack with data left resumes sending at the current offset.
                            byte[] packet = mPayload.fwUpdateTransmitData(FwFileData, mFwUpdateTransmitOffset, mFwUpdateTransmitLength);
                            bResult = fwUpdateTransmitData(packet);
                        }
                        else // (mFwUpdateTransmitOffset >= FwFileData.length)
                        {
                            // With the offset at or past the file end, status 2 closes the
                            // transfer; its 'S' reply leads to the trigger packet.
                            byte[] packet = mPayload.fwUpdateTransmitStatus((byte) 2);
                            bResult = fwUpdateWriteCommand(packet);
                            if (bResult)
                                mFwUpdateTransmitStatus = 2; // Updated for tracking which response to handle.
                        }
                    } //rFn == 'T'
                    else if ('T' == bResp_CmdType)
                    {
                        if (true != bResp_RetCode)
                        {
                            bResult = false;
                            LogHelper.w(TAG, String.format(
                                    "[fwUpdateProcess] 'T' failed (%d).",
                                    bResp_ErrCode
                            ));
                        }
                        else
                        {
                            // The 'T' reply confirms the trigger; the finished flag may already be
                            // true from the trigger write.
                            bResult = true;
                            mFwUpdateIsFinished = true;
                        }
                    }
                    else
                    {
                        // Unknown reply types stop the flow.
                        bResult = false;
                        LogHelper.w(TAG, "[fwUpdateProcess] " + String.format(
                                "Unknown status: ackType = %x, ackErrorCode = %x.",
                                bResp_CmdType,
                                bResp_ErrCode
                        ));
                    }
                }
            }
            else
            {
                bResult = false;
                LogHelper.w(TAG, "[fwUpdateProcess] Wrong args.");
            }
        }
        catch (Exception ex)
        {
            bResult = false;
            LogHelper.e(TAG, "[fwUpdateProcess] ex: " + ex.toString());
        }

        return bResult;
    }

    @Override
    public int fwUpdateGetTotalBytes()
    {
        // Zero until the 'I' reply succeeds.
        return mFwUpdateTotalBytes;
    }

    @Override
    public int fwUpdateGetTransmittedBytes()
    {
        // Counts only acknowledged data bytes, so it lags one packet behind what has been written.
        return mFwUpdateTransmitOffset;
    }

    @Override
    public boolean fwUpdateIsFinished()
    {
        // True once the trigger packet is queued or its 'T' reply succeeds.
        return mFwUpdateIsFinished;
    }

    /**
     * Control packets (info, status, CRC, trigger) go to the DFU command characteristic.
     */
    private boolean fwUpdateWriteCommand(@NonNull byte[] value)
    {
        boolean bResult = false;
        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.DFU_SERVICE_UUID,
                            SupportedGattServices.DFU_COMMAND_CHAR_UUID);

            bResult = writeBleAttribute(characteristic, value);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[fwUpdateWriteCommand] ex: " + ex.toString());
        }
        return bResult;
    }

    /**
     * Firmware data packets go to a separate DFU firmware characteristic.
     */
    private boolean fwUpdateTransmitData(@NonNull byte[] value)
    {
        boolean bResult = false;
        try
        {
            BluetoothGattCharacteristic characteristic =
                    lookupCharacteristic(
                            SupportedGattServices.DFU_SERVICE_UUID,
                            SupportedGattServices.DFU_FIRMWARE_CHAR_UUID);

            bResult = writeBleAttribute(characteristic, value);
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[fwUpdateTransmitData] ex: " + ex.toString());
        }
        return bResult;
    }

    /*
     * Transmits a block of data and its block CRC32.
     * @return the transmitted length (>= 0) if the block CRC32 is sent,
     *         -1 on error.
     */
    @Deprecated
    private int fwUpdateBlockTransmitData(@NonNull byte[] data, int offset)
    {
        // -1 signals failure; on success the number of bytes sent in the block is returned.
        int iReturnCodeLength = -1;
        try
        {
            // Each packet is tried up to three times, with a pause after every sent packet.
            final int MaxRetryTime = 3;
            final int MaxWaitInternalTimeUntilTryAgain_millis = 200;
            int iTransmitLength = 0;

            do
            {
                // The loop stops after one full block or at the end of the data, whichever comes
                // first.
                if (FW_UPDATE_BLOCK_DATA_LENGTH <= iTransmitLength)
                    break; // Use CRC32 to split block.
                else if (data.length <= (offset + iTransmitLength))
                    break; // Use CRC32 to split block.
                // Same sizing as fwUpdateProcess: 128 bytes or what is left of the file.
                int iTransmitPacketSize =
                        Math.min(FW_UPDATE_ONCE_DATA_LENGTH, data.length - (offset + iTransmitLength))
                ;
                byte[] packet =
                        mPayload.fwUpdateTransmitData(data, (offset + iTransmitLength), iTransmitPacketSize)
                ;

                boolean bResult = false;
                // Only queuing is retried; no reply is awaited between packets in this method.
                for (int i = 0; i < MaxRetryTime; i++)
                {
                    bResult = fwUpdateTransmitData(packet);
                    if (true == bResult)
                        break;
                }
                if (true != bResult)
                {
                    LogHelper.w(TAG, "[fwUpdateBlockTransmitData] Transmition failed ("
                            + (offset + iTransmitLength) + ", " + iTransmitPacketSize + ").");
                    return iReturnCodeLength;
                }
                else
                {
                    iTransmitLength += iTransmitPacketSize;
                }

                // The pause stands in for waiting on an ack between packets.
                Thread.sleep(MaxWaitInternalTimeUntilTryAgain_millis);
            }
            while ((true)); // To send a block.

            // A short block is accepted only when it reached the end of the data: from offset 8192
            // in a 10000-byte file, 1808 bytes pass this check.
            if ((FW_UPDATE_BLOCK_DATA_LENGTH != iTransmitLength)
                    && ((offset + iTransmitLength) < data.length))
            {
                // Check if it is the last block.
                LogHelper.w(TAG, "[fwUpdateBlockTransmitData] Unknown error.");
                return iReturnCodeLength;
            }

            // Send CRC32 of the block.
            Thread.sleep(MaxWaitInternalTimeUntilTryAgain_millis);
            // The CRC covers exactly the bytes sent in this call.
            byte[] packet = mPayload.fwUpdateCRC32(data, offset, iTransmitLength);
            boolean bResult = fwUpdateWriteCommand(packet);
            if (true != bResult)
            {
                LogHelper.w(TAG, "[fwUpdateBlockTransmitData] Block CRC failed.");
                return iReturnCodeLength;
            }

            // Returned so the caller can add it to its offset for the next block.
            iReturnCodeLength = iTransmitLength;
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[fwUpdateBlockTransmitData] ex: " + ex.toString());
        }

        return iReturnCodeLength;
    }

} // end of class Watch02BleManager
