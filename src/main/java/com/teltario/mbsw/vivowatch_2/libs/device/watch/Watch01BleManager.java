/*
 * Drives one watch over Bluetooth LE. It turns high-level requests into GATT writes and reads, and
 * turns the watch's replies into events posted through EventManager. Requests never return data
 * directly: each public operation looks up a characteristic in the stored service list, builds
 * bytes with the shared Payload, and hands them to writeBleAttribute or readBleAttribute, whose
 * true result only means BluetoothLeControl accepted the request. Replies arrive on mGattCallback,
 * where onCharacteristicRead handles battery, serial number and firmware reads, and
 * onCharacteristicChanged decodes notifications on the response characteristic by packet length
 * and command byte. The link counts as ready only after onServicesDiscovered has stored the
 * services and enabled response notifications; until then getConnectionState reports connecting
 * and reads and writes are refused.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.parcelable.ParcelableAlarmClock;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01.GattAttributes;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01.Payload;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01.SupportedGattServices;
import com.teltario.mbsw.vivowatch_2.libs.event.EventManager;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Utilize to handle BLE request.
 * ------ Notice -------------------------------------------------------
 * 1. This class is for special watch and is incompatible with other devices.
 * 2. Please create an instance of BleManager if you use BLE function.
 */
public class Watch01BleManager extends BasicBluetoothLeManager {
    private final String TAG = "Watch01BleManager";
    /* Common private variables */
    private final Context mContext;
    /**
     * Owns the actual GATT connection and receives mGattCallback, so every platform callback for
     * this device lands in the anonymous callback below.
     */
    private final BluetoothLeControl mBleControl;
    /* Private instance variables */
    private volatile List<BluetoothGattService> mSupportedGattServices = null;
    /**
     * Together with mSupportedGattServices, this forms the readiness pair that getConnectionState
     * checks. Both are written from the GATT callback and read from caller threads, and volatile
     * makes those writes visible across threads. Both are reset on disconnect or on failed
     * discovery.
     */
    private volatile boolean mIsNotificationEnabled = false;
    /**
     * A single builder instance shared by every request method; each method takes a fresh byte
     * array from it and passes it straight to writeBleAttribute.
     */
    private final Payload mPayload = new Payload();

    @NonNull
    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Instance field initializers, including mGattCallback, run before this body even though the
     * field is declared further down, so BluetoothLeControl receives a non-null callback.
     */
    public Watch01BleManager(@NonNull Context context) {
        mContext = context;

        /* Create instance. */
        mBleControl = new BluetoothLeControl(context, mGattCallback);

        /* Initialize. */
        boolean bResult = mBleControl.initialize();
        // A failed initialize() is only logged: the object is still built and later calls still go
        // to mBleControl, so callers find out through false results rather than an exception here.
        if (true != bResult) {
            LogHelper.w(TAG, "[constructor] mBleCtrl failed.");
        }
    }

    @Override
    public boolean connect(@NonNull String strDeviceAddress) {
        // Returns true only when mBleControl.connect reports success; a null address or any thrown
        // exception leaves it false.
        boolean bResult = false;

        try {
            if (strDeviceAddress == null) {
                LogHelper.e(TAG, "[connect] The device address is null.");
            } else {
                /* Check state. */
                int nState = mBleControl.getConnectionState();
                // A connection that is not fully disconnected only produces a warning. The connect
                // attempt still goes ahead with the same address.
                if (BluetoothProfile.STATE_DISCONNECTED != nState) {
                    LogHelper.w(TAG, "[connect] Current state isn't disconnected.");
                }

                /* Connect. */
                boolean bAutoConnect = isAutoConnect();
                // The auto-connect flag is read back from mBleControl through isAutoConnect, so
                // this class keeps no setting of its own.
                bResult = mBleControl.connect(strDeviceAddress, bAutoConnect);
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[connect] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean disconnect() {
        // True means only that mBleControl.disconnect() returned without throwing; the confirmed
        // state change arrives later in onConnectionStateChange.
        boolean bResult = false;
        try {
            mBleControl.disconnect();
            bResult = true;
        } catch (Exception ex) {
            LogHelper.e(TAG, "[disconnect] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean close() {
        // As with disconnect, true means only that close() did not throw.
        boolean bResult = false;
        try {
            mBleControl.close();
            bResult = true;
        } catch (Exception ex) {
            LogHelper.e(TAG, "[close] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public long getConnStateChangeTime() {
        // Falls back to 0 when the controller throws, so callers cannot tell a failure from a zero
        // timestamp.
        long lResult = 0L;
        try {
            lResult = mBleControl.getConnStateChangeTime();
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getConnStateChangeTime] ex: " + ex.toString());
        }
        return lResult;
    }

    @Override
    public int getConnectionState() {
        // Starts at disconnected so an exception from mBleControl reports the link as down.
        int nResult = BluetoothProfile.STATE_DISCONNECTED;
        try {
            /* Check state. */
            int nState = mBleControl.getConnectionState();
            switch (nState) {
                case BluetoothProfile.STATE_CONNECTED: {
                    // A platform-level connection is downgraded to CONNECTING until both service
                    // discovery and notification enabling have succeeded. For example, connected
                    // with services stored but mIsNotificationEnabled false reports CONNECTING.
                    // readBleAttribute and writeBleAttribute depend on this, because they accept
                    // only STATE_CONNECTED.
                    if ((null == mSupportedGattServices) ||
                        (true != mIsNotificationEnabled)) {
                        nState = BluetoothProfile.STATE_CONNECTING;
                        LogHelper.w(TAG, "[getConnState] Connected but not ready.");
                    }
                    break;
                }
                case BluetoothProfile.STATE_CONNECTING:
                case BluetoothProfile.STATE_DISCONNECTED:
                case BluetoothProfile.STATE_DISCONNECTING:
                default:
                    break;
            }
            // Every other state is passed through unchanged.
            nResult = nState;
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getConnectionState] ex: " + ex.toString());
        }
        return nResult;
    }

    @Override
    public String getDeviceAddress() {
        // Returns null if the controller throws.
        String strResult = null;

        try {
            strResult = mBleControl.getDeviceAddress();
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getDeviceAddress] ex: " + ex.toString());
        }
        return strResult;
    }

    @Override
    public boolean isAutoConnect() {
        boolean bResult = false;
        try {
            bResult = mBleControl.isAutoConnect();
        } catch (Exception ex) {
            LogHelper.e(TAG, "[isAutoConnect] ex: " + ex.toString());
        }
        return bResult;
    }

    /**
     * Every override here runs on the platform's GATT callback thread and reports results only
     * through EventManager events and log lines; none of them returns data to the original caller.
     */
    @NonNull
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A platform connect only logs here. The connected events are posted later from
            // onServicesDiscovered, once the link is ready for commands. Any newState other than
            // connected or disconnected is ignored, and status is not examined.
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                LogHelper.d(TAG, "[callback.onConnChange] Connected.");
            } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                LogHelper.d(TAG, "[callback.onConnChange] Disconnected.");
                // Clearing the readiness pair first means a getConnectionState call made while the
                // events below are handled already sees the link as not ready.
                mSupportedGattServices = null;
                mIsNotificationEnabled = false;
                // The common disconnected event is posted before the device-specific one, and both
                // carry a null bundle.
                EventManager.triggerEvent(mContext, getCommonStateDisconnectedEventKey(), null);
                EventManager.triggerEvent(mContext, getStateDisconnectedEventKey(), null);
            }
        }
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (BluetoothGatt.GATT_SUCCESS == status) {
                LogHelper.d(TAG, "[callback.onServicesDiscovered] Success.");
                // The service list must be stored before enableNotification runs, because that
                // method searches mSupportedGattServices and returns false while it is null.
                mSupportedGattServices = mBleControl.getSupportedGattServices();

                // Turns on notifications for the response characteristic. Every command reply
                // decoded in onCharacteristicChanged arrives through it, so commands sent without
                // this step would receive no replies.
                boolean bResult = enableNotification(
                        SupportedGattServices.DONUT_SERVICE_UUID,
                        SupportedGattServices.DONUT_RESP_CHAR_UUID);
                if (true != bResult) {
                    LogHelper.w(TAG, "[callback.onServicesDiscovered] enableNotifi() failed.");
                }

                // The stored flag mirrors the enable result, so one failed enable keeps
                // getConnectionState at CONNECTING until discovery runs again.
                mIsNotificationEnabled = bResult;
                if ((null != mSupportedGattServices) && (true == mIsNotificationEnabled)) {
                    LogHelper.d(TAG, "[callback.onServicesDiscovered] Connected & Ready for Cmd.");
                    // This is the only place the connected events are posted; as on disconnect,
                    // the common key comes before the device-specific one.
                    EventManager.triggerEvent(mContext, getCommonStateConnectedEventKey(), null);
                    EventManager.triggerEvent(mContext, getStateConnectedEventKey(), null);
                } else {
                    LogHelper.w(TAG, "[callback.onServicesDiscovered] Connected, but not ready.");
                }
            } else {
                LogHelper.w(TAG, "[callback.onServicesDiscovered] status = " + status + ".");
                // A failed discovery clears both readiness fields, so the link stays not ready
                // even if an earlier discovery had succeeded.
                mSupportedGattServices = null;
                mIsNotificationEnabled = false;
            }
        }
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Any exception inside the handler is caught and logged, so that read posts no event
            // at all.
            try {
                if (BluetoothGatt.GATT_SUCCESS == status) {
                    LogHelper.d(TAG, "[callback.onCharRead] Success.");
                    /* Prepare */
                    byte[] packet = characteristic.getValue();
                    /* Check response */
                    if (characteristic.getUuid().equals(SupportedGattServices.BATTERY_LEVEL_CHAR_UUID)) {
                    /* Read Battery value. */
                        boolean bResult = true;
                        // Only the first byte of the value is used, and the array element is
                        // widened to int.
                        int batteryValue = packet[0];
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Result", bResult);
                        //Data01: Battery value
                        bundle.putInt("Data01", batteryValue);
                        EventManager.triggerEvent(mContext, getReadBatteryEventKey(), bundle);
                    } else if (characteristic.getUuid().equals(SupportedGattServices.SERIAL_NUMBER_CHAR_UUID)) {
                    /* Read Serial number. */
                        boolean bResult = true;
                        // Reads the whole value as a string starting at offset 0.
                        String strSerialNumber = characteristic.getStringValue(0);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Result", bResult);
                        //Data01: Serial number value
                        bundle.putString("Data01", strSerialNumber);
                        EventManager.triggerEvent(mContext, getReadSerialNumberEventKey(), bundle);
                    } else if (characteristic.getUuid().equals(SupportedGattServices.FIRMWARE_VERSION_CHAR_UUID)) {
                    /* Read Firmware version. */
                        boolean bResult = true;
                        // Converts a dotted version string into a single number in which each part
                        // takes two decimal digits.
                        String strVersion = characteristic.getStringValue(0);
                        //Split Firmware Version
                        String[] versionSplit = strVersion.split("\\.");
                        int fwVersion = 0;
                        for (int i = 0; i < versionSplit.length; i++) {
                            // The weight is 100 raised to the part's distance from the end.
                            // Example: "1.2.3" splits into three parts with weights 10000, 100 and
                            // 1, giving 1*10000 + 2*100 + 3 = 10203. A part that is not an integer
                            // throws NumberFormatException, which the outer catch logs, and no
                            // event is posted.
                            int weight = (int) Math.pow(100, versionSplit.length - i - 1);
                            int value = Integer.parseInt(versionSplit[i].trim());
                            fwVersion += weight * value;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Result", bResult);
                        //Data01: Fw version value
                        bundle.putString("Data01", fwVersion + "");
                        EventManager.triggerEvent(mContext, getReadFwVersionEventKey(), bundle);
                    }
                } else {
                    // Reads with a non-success status post no event, and reads of other
                    // characteristics are silently ignored.
                    LogHelper.w(TAG, "[callback.onCharRead] status = " + status + ".");
                }
            } catch (Exception ex) {
                LogHelper.e(TAG, "[callback.onCharRead] ex: " + ex.toString());
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Writes only log. The outcome of a command is reported by the watch's reply
            // notification, which onCharacteristicChanged handles.
            if (BluetoothGatt.GATT_SUCCESS == status) {
                LogHelper.d(TAG, "[callback.onCharWrite] Success.");
            } else {
                LogHelper.w(TAG, "[callback.onCharWrite] status = " + status + ".");
            }
        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                /* Response check. */
                if (SupportedGattServices.DONUT_RESP_CHAR_UUID.equals(characteristic.getUuid())) {
                    byte[] packet = characteristic.getValue();
                    // Replies are first classified by total length: 5, 7, 8 and 20 bytes each have
                    // their own format, and every other length is treated as a raw data packet.
                    if (5 == packet.length) {
                        //response format: id, len, cmd, -
                        if ('T' == packet[2]) {
                            //SetTime
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Result", true);
                            EventManager.triggerEvent(mContext, getWriteTimeEventKey(), bundle);
                            LogHelper.d(TAG, "[callback.onCharChanged] SetTime.");
                        } else if ('K' == packet[2]) {
                            //WritePairCode
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Result", true);
                            EventManager.triggerEvent(mContext, getWriteAuthEventKey(), bundle);
                            LogHelper.d(TAG, "[callback.onCharChanged] SET_AUTH_KEY - OK");
                        } else if ('W' == packet[2]) {
                            /* No event for this response. */
                        } else if ('A' == packet[2]) {
                            //SetAlarm
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Result", true);
                            EventManager.triggerEvent(mContext, getSetAlarmClockEventKey(), bundle);
                            LogHelper.d(TAG, "[callback.onCharChanged] SetAlarm.");
                        } else if ('L' == packet[2]) {
                            //InitRawDataState
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Result", true);
                            EventManager.triggerEvent(mContext, getInitRawDataStageEventKey(), bundle);
                            LogHelper.d(TAG, "[callback.onCharChanged] InitRawDataStage.");
                        } else if ('F' == packet[2]) {
                            /* No event for this response. */
                        } else if ('N' == packet[2]) {
                            //WritePhoneCall
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Result", true);
                            EventManager.triggerEvent(mContext, getWritePhoneCallEventKey(), bundle);
                            LogHelper.d(TAG, "[callback.onCharChanged] Call.");
                        } else if ('r' == packet[2]) {
                            //WriteNotify / WriteReadData
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Result", true);
                            EventManager.triggerEvent(mContext, getWriteNotifyEventKey(), bundle);
                            LogHelper.d(TAG, "[callback.onCharChanged] WriteNext.");
                        } else if ('w' == packet[2]) {
                            //InitWriteDataState
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Result", true);
                            EventManager.triggerEvent(mContext, getInitWriteDataStageEventKey(), bundle);
                            LogHelper.d(TAG, "[callback.onCharChanged] Notify.");
                        } else if (10 == (((packet[0] & 0xf0) >> 4) & 0x0f)) {
                            if ('U' == packet[2]) {
                                //SetUserInfo
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("Result", true);
                                EventManager.triggerEvent(mContext, getSetUserInfoEventKey(), bundle);
                                LogHelper.d(TAG, "[callback.onCharChanged] SetUserInfo.");
                            } else if ('t' == packet[2]) {
                                //Set cals/steps
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("Result", true);
                                EventManager.triggerEvent(mContext, getSetCalsStepsPerDayEventKey(), bundle);
                                LogHelper.d(TAG, "[callback.onCharChanged] SetCalsStepsPerDay.");
                            } else if ('P' == packet[2]) {
                                //SetFeatureParam
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("Result", true);
                                EventManager.triggerEvent(mContext, getSetFeatureParamEventKey(), bundle);
                                LogHelper.d(TAG, "[callback.onCharChanged] SetFeatureParam.");
                            } else if ('O' == packet[2]) {
                                //SetFeatureEnabled
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("Result", true);
                                EventManager.triggerEvent(mContext, getSetFeatureEnabledEventKey(), bundle);
                                LogHelper.d(TAG, "[callback.onCharChanged] getSetFeatureEnabledEventKey.");
                            } else if (0 == packet[2]) {
                                //WriteNext / WriteSuccess
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("Result", true);
                                EventManager.triggerEvent(mContext, getWriteNotifyEventKey(), bundle);
                                LogHelper.d(TAG, "[callback.onCharChanged] WriteNext.");
                            } else {
                                //Unknown
                                /* Unknown response, nothing to do. */
                                LogHelper.w(TAG, "[callback.onCharChanged] Unknown response (not WriteNext).");
                            }
                        } else {
                            //Unknown
                            /* Unknown response, nothing to do. */
                            LogHelper.w(TAG, "[callback.onCharChanged] Unknown response: packetLeng = " + packet.length + ", " + CommonFunction.toString(packet));
                        }
                    } else if (7 == packet.length) {
                        //WriteFail / WriteNotFromZero
                        long idxOffset = (((packet[4] & 0x00FF)) + ((packet[5] & 0x00FF) << 8)) * 4;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Result", false);
                        bundle.putInt("Data01", (int)idxOffset);
                        EventManager.triggerEvent(mContext, getWriteNotifyEventKey(), bundle);
                        LogHelper.d(TAG, "[callback.onCharChanged] WriteFail.");
                    } else if (8 == packet.length) {
                        //Get / SetAlarmClock --- Single
                        if (packet[2] == 'a') {
                            // Byte 4 is the high byte and byte 5 the low byte of the time value,
                            // and byte 6 is the on/off value. Example: bytes 0x07 and 0x1E give (7
                            // << 8) | 30 = 1822.
                            int timePara = (packet[4] << 8) | packet[5];
                            int onOffPara = packet[6];
                            ParcelableAlarmClock[] oAlarmClocks = new ParcelableAlarmClock[1];
                            oAlarmClocks[0] = new ParcelableAlarmClock(timePara, onOffPara);

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Result", true);
                            // Even a single alarm is delivered as a one-element array, so
                            // listeners of the get-alarm event can treat the single and multi
                            // replies the same way.
                            bundle.putParcelableArray("Data01", oAlarmClocks);
                            EventManager.triggerEvent(mContext, getGetAlarmClockEventKey(), bundle);
                            LogHelper.d(TAG, "[callback.onCharChanged] GetSingleAlarm.");
                        } else {
                            //Unknown
                            /* Unknown response, nothing to do. */
                            LogHelper.w(TAG, "[callback.onCharChanged] Unknown response (not GetSingleAlarm).");
                        }
                    } else if (20 == packet.length) {
                        //Get / SetAlarmClock --- Multi
                        if (packet[2] == 'a') {
                            // The 20-byte reply holds five 3-byte entries starting at byte 4, so
                            // the loop reads bytes 4 through 18 and never reaches byte 19.
                            int pointer = 4;
                            int timePara, onOffPara;
                            ParcelableAlarmClock[] oAlarmClocks = new ParcelableAlarmClock[5];
                            for (int i = 0; i < 5; i++){
                                // Each entry uses the same layout as the single reply: two time
                                // bytes, high byte first, then one on/off byte. After each entry
                                // the pointer moves forward by 3 (4, 7, 10, 13, 16).
                                timePara = (packet[pointer] << 8) | packet[pointer + 1];
                                onOffPara = packet[pointer + 2];
                                oAlarmClocks[i] = new ParcelableAlarmClock(timePara, onOffPara);
                                pointer += 3;
                            }

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Result", true);
                            bundle.putParcelableArray("Data01", oAlarmClocks);
                            EventManager.triggerEvent(mContext, getGetAlarmClockEventKey(), bundle);
                            LogHelper.d(TAG, "[callback.onCharChanged] GetMultiAlarm.");
                        } else {
                            //Unknown
                            /* Unknown response, nothing to do. */
                            LogHelper.w(TAG, "[callback.onCharChanged] Unknown response (not GetMultiAlarm).");
                        }
                    } else {
                        //Other
                        byte[] rawDataPacket =  characteristic.getValue();
                        // A 2-byte packet marks the end of the raw data stream. Listeners receive
                        // Result true with a null Data01 instead of the bytes.
                        if (2 == rawDataPacket.length) {
                            byte[] endPacket = null;
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Result", true);
                            bundle.putByteArray("Data01", endPacket);
                            EventManager.triggerEvent(mContext, getReadRawDataEventKey(), bundle);
                            LogHelper.d(TAG, "[callback.onCharChanged] getRawData: END");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Result", true);
                            // Any other length, for example a 6-byte or 64-byte packet, is passed
                            // through unparsed as one raw data chunk.
                            bundle.putByteArray("Data01", rawDataPacket);
                            EventManager.triggerEvent(mContext, getReadRawDataEventKey(), bundle);

                            String strPacket = CommonFunction.toString(rawDataPacket);
                            LogHelper.d(TAG, "[callback.onCharChanged] getRawData: " + strPacket);
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception while decoding, such as an index error on a packet shorter than
                // expected, is caught here and drops that notification without posting an event.
                LogHelper.e(TAG, "[callback.onCharChanged] ex: " + ex.toString());
            }
        }
    };

    //region ========== Private GATT Functions ==========
    private boolean readBleAttribute(@NonNull BluetoothGattCharacteristic characteristic) {
        // Returns true only when the read request was handed to the controller. The value itself
        // arrives later in onCharacteristicRead.
        boolean bResult = false;

        /* Lock. */
        boolean lockResult = lock();
        // When the inherited lock cannot be taken, nothing is attempted and false is returned.
        if (true != lockResult) {
            LogHelper.w(TAG, "[readBleAttribute] lock() fail.");
        } else {
            /* Lock is OK. */
            try {
                /* Check state. */
                if (BluetoothProfile.STATE_CONNECTED != getConnectionState()) {
                    // getConnectionState returns CONNECTED only when the link is ready, so reads
                    // are refused before discovery and notification setup finish. Every early
                    // return inside this try still reaches the finally block, so the lock is
                    // always released.
                    LogHelper.w(TAG, "[readBleAttribute] Not connected.");
                    return bResult;
                }

                /* Parameter check. */
                if (null == characteristic) {
                    // lookupCharacteristic returns null when the service or characteristic is
                    // missing, and this check turns that into a false result.
                    LogHelper.w(TAG, "[readBleAttribute] Null characteristic.");
                    return bResult;
                }

                /* Enable notification. */
                boolean bEnableNotify = true;
                // Notifications are enabled on the target characteristic before each read, and a
                // failure here stops the read.
                boolean bNotifyResult = mBleControl.setCharacteristicNotification(characteristic, bEnableNotify);
                if (true != bNotifyResult) {
                    LogHelper.w(TAG, "[readBleAttribute] setCharNotifi() failed.");
                    return bResult;
                }

                /* Timing. */
                try {
                    // Waits 100 ms between enabling notifications and starting the read. The lock
                    // is held for that time, so other read and write requests wait too. An
                    // interruption is only printed, and the read still proceeds.
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                /* Read. */
                bNotifyResult = mBleControl.readCharacteristic(characteristic);
                if (true != bNotifyResult) {
                    LogHelper.w(TAG, "[readBleAttribute] readChar() failed.");
                    return bResult;
                }
                bResult = true;
            } catch (Exception ex) {
                LogHelper.e(TAG, "[readBleAttribute] ex: " + ex.toString());
            } finally {
                unlock();
            }
        }
        return bResult;
    }

    private boolean writeBleAttribute(@NonNull BluetoothGattCharacteristic characteristic, @NonNull byte[] value) {
        // Returns true only when the write was handed to the controller. The watch's answer
        // arrives later as a notification on the response characteristic.
        boolean bResult = false;

        /* Lock. */
        boolean lockResult = lock();
        if (true != lockResult) {
            LogHelper.w(TAG, "[writeBleAttribute] lock() fail.");
        } else {
            /* Lock is OK. */
            try {
                /* Check state. */
                if (BluetoothProfile.STATE_CONNECTED != getConnectionState()) {
                    // Writes need a ready link, as reads do, and the finally block releases the
                    // lock on every return path.
                    LogHelper.w(TAG, "[writeBleAttribute] Not connected.");
                    return bResult;
                }

                /* Parameter check. */
                if (null == characteristic) {
                    LogHelper.w(TAG, "[writeBleAttribute] Null characteristic.");
                    return bResult;
                } else if ((null == value)) {
                    LogHelper.w(TAG, "[writeBleAttribute] Null value.");
                    return bResult;
                }

                /* Set the data to write. */
                boolean bSetValueResult = characteristic.setValue(value);
                if (true != bSetValueResult) {
                    LogHelper.w(TAG, "[writeBleAttribute] char.setValue() failed.");
                    return bResult;
                }

                /* Write. */
                bSetValueResult = mBleControl.writeCharacteristic(characteristic);
                if (true != bSetValueResult) {
                    LogHelper.w(TAG, "[writeBleAttribute] writeChar() failed.");
                    return bResult;
                }
                bResult = true;
            } catch (Exception ex) {
                LogHelper.e(TAG, "[writeBleAttribute] ex: " + ex.toString());
            } finally {
                unlock();
            }
        }
        return bResult;
    }

    private final boolean enableNotification(@NonNull UUID serviceUUID, @NonNull UUID characteristicUUID) {
        // Returns true only when notification was enabled for the first service whose UUID
        // matches. For the response characteristic, the client configuration descriptor must also
        // be written.
        boolean bResult = false;

        /* Lock. */
        boolean lockResult = lock();
        if (true != lockResult) {
            LogHelper.w(TAG, "[enableNotification] lock() fail.");
        } else {
            /* Lock is OK. */
            try {
            /* About BluetoothGattService */
                if (null == mSupportedGattServices) {
                    // Without a discovered service list there is nothing to search, so the call
                    // returns false; onServicesDiscovered assigns the list before calling this
                    // method.
                    LogHelper.w(TAG, "[enableNotification] mSupportedGattServices is null.");
                    return bResult;
                }

                for (BluetoothGattService service : mSupportedGattServices) {
                    // Null entries in the service list are skipped rather than failing the search.
                    if (null == service) {
                        continue;
                    }

                    /* Get the service. */
                    if (service.getUuid().equals(serviceUUID)) {
                        /* Get the characteristic. */
                        BluetoothGattCharacteristic characteristic
                                = service.getCharacteristic(characteristicUUID);

                        /* Enable notification. */
                        boolean bEnableNotify = true;
                        bResult = mBleControl.setCharacteristicNotification(characteristic, bEnableNotify);

                    /* Special for Donut */
                        if ((SupportedGattServices.DONUT_RESP_CHAR_UUID.equals(characteristic.getUuid()))
                            && (true == bResult)) {
                            bResult = mBleControl.setCharacteristicDescriptor(
                                    characteristic,
                                    GattAttributes.HivivoGattDescriptors.CLIENT_CHARACTERISTIC_CONFIG,
                                    bEnableNotify);
                        }
                        // Returns after the first service with a matching UUID, so a later service
                        // with the same UUID is never checked.
                        return bResult;
                    }
                }
                // Reached only when no service matched, leaving the result false.
                LogHelper.w(TAG, "[enableNotification] ["
                        + serviceUUID.toString() + ", "
                        + characteristicUUID + "] not found.");
            } catch (Exception ex) {
                LogHelper.e(TAG, "[enableNotification] ex: " + ex.toString());
                // Any exception forces the result to false, even if a step above had already set
                // it to true.
                bResult = false;
            } finally {
                unlock();
            }
        }
        return bResult;
    }

    private final BluetoothGattCharacteristic lookupCharacteristic(@NonNull UUID serviceUUID, @NonNull UUID characteristicUUID) {
        // Returns null when services are not yet known, when no service matches, or when the
        // matched service lacks the characteristic. This method takes no lock, and it returns at
        // the first service with a matching UUID.
        BluetoothGattCharacteristic characteristic = null;

        try {
        /* About BluetoothGattService */
            if (null == mSupportedGattServices) {
                LogHelper.w(TAG, "[lookupCharacteristic] mSupportedGattServices is null.");
                return characteristic;
            }

            for (BluetoothGattService service : mSupportedGattServices) {
                if (null == service) {
                    continue;
                }

                /* Get the service. */
                if (service.getUuid().equals(serviceUUID)) {
                    /* Get the characteristic. */
                    characteristic = service.getCharacteristic(characteristicUUID);
                    return characteristic;
                }
            }
            LogHelper.w(TAG, "[lookupCharacteristic] ["
                    + serviceUUID.toString() + ", "
                    + characteristicUUID + "] not found.");
        } catch (Exception ex) {
            LogHelper.e(TAG, "[lookupCharacteristic] ex: " + ex.toString());
        }
        return characteristic;
    }
    //endregion

    //region ========== Operation Request ==========
    @Override
    public boolean setAuth(@NonNull String strUserId) {
        // Every command method below follows the same pattern: look up the command characteristic,
        // build the bytes with mPayload, and write them. A true result means the write was queued;
        // the watch confirms with a reply that onCharacteristicChanged posts as an event.
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setCmdAuthKeyPayload(strUserId);
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[setAuth] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean getSerialNumber() {
        // Serial number, battery and firmware requests are GATT reads instead of command writes.
        // Their values come back through onCharacteristicRead.
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DEVICE_INFORMATION_SERVICE_UUID,
                    SupportedGattServices.SERIAL_NUMBER_CHAR_UUID);
            /* Read. */
            bResult = readBleAttribute(characteristic);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getSerialNumber] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean getBattery() {
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.BATTERY_SERVICE_UUID,
                    SupportedGattServices.BATTERY_LEVEL_CHAR_UUID);
            /* Read. */
            bResult = readBleAttribute(characteristic);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getBattery] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean getFwVersion() {
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DEVICE_INFORMATION_SERVICE_UUID,
                    SupportedGattServices.FIRMWARE_VERSION_CHAR_UUID);
            /* Read. */
            bResult = readBleAttribute(characteristic);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getFwVersion] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean getAlarmClock() {
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.getAlarmClockPacket();
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getAlarmClock] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean setSingleAlarmClock(@NonNull String strTime, boolean bEnabled) {
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setCmdAlarmClockPayload(strTime, bEnabled);
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[setSingleAlarmClock] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean setMultiAlarmClock(@NonNull String[] strTimeArray, @NonNull int[] enabledArray) {
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setCmdMultiAlarmClockPayload(strTimeArray, enabledArray);
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[setMultiAlarmClock] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean setTime(@Nullable Calendar calendar) {
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = null;
            // A null calendar selects the current-time payload, so setTime(null) syncs the watch
            // to the phone's clock; otherwise the given calendar is used.
            if (null == calendar) {
                rawData = mPayload.setCmdCurrentTimePayload();
            } else {
                rawData = mPayload.setCmdTimePayload(calendar);
            }
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[setTime] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean setUserInfo(int year, int month, int day, int gender, int height, int weight) {
        boolean bResult = false;
        // Gender is normalized to 0 or 1, so any non-zero value, for example 2, is sent as 1.
        int nGender = (gender == 0) ? 0 : 1;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setUserInfoPacket(year, month, day, nGender, height, weight);
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[setUserInfo] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean setCalsStepsPerDay(int cals, int steps) {
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setTargetPacket(steps, cals);
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[setCalsStepsPerDay] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean setFeatureParam(int id, int param) {
        boolean bResult = false;
        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setFeatureParamPacket(id, param);
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[setFeatureParam] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean setFeatureEnabled(int id, boolean isActive) {
        boolean bResult = false;
        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setFeatureActivePacket(id, isActive ? 1 : 0);
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[setFeatureEnabled] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean setPhoneCall(int functionFlag, @NonNull String mobileNumber) {
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setPhoneCallPacket(functionFlag, mobileNumber);
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[setPhoneCall] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean setInitRawDataStage() {
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setCmdLogMemoryPayload();
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[setInitStage] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean getFirstRawData() {
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setReadRawDataBeginPayload();
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getFirstRawData] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean getNextRawData() {
        boolean bResult = false;

        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setReturnAckPayload(false);
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getNextRawData] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean setInitWriteNotifyStage(int size) {
        boolean bResult = false;
        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setCmdNotifyBeginPayload(size);
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[setInitWriteDataStage] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public byte[] getNotifyPacket(byte bIconNo, @NonNull String strPackageName, @NonNull String strTitle, @NonNull String strSender, @NonNull String strTime, @NonNull String strContent) {
        // Builds the notification bytes only and sends nothing. Returns null if packing throws.
        byte[] bResult = null;
        try {
            /* Purify. */
            String strTemp = strTitle;
            // The title is cut to its first 15 characters, so a 20-character title keeps only
            // characters 0 to 14.
            if (15 < strTemp.length()) {
                strTemp = strTemp.substring(0, 15);
            }
            String strMessage = strContent;
            // The content is cut to 128 characters. The package name, sender and time are passed
            // on unchanged, and the icon number is not used.
            if (128 < strMessage.length()) {
                strMessage = strMessage.substring(0, 128);
            }
            /* Pack. */
            bResult = mPayload.notificationPackUp(strPackageName, strTemp, strSender, strTime, strMessage);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getNotifyPacket] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean setNotifyMsg(@NonNull byte[] notifyPacket, int offset, int size) {
        boolean bResult = false;
        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setCmdNotifyBufferPayload(notifyPacket, offset, size);
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[writeNotifyMsg] ex: " + ex.toString());
        }
        return bResult;
    }

    @Override
    public boolean setNotifyEnd() {
        boolean bResult = false;
        try {
            /* Get characteristic. */
            BluetoothGattCharacteristic characteristic = lookupCharacteristic(
                    SupportedGattServices.DONUT_SERVICE_UUID,
                    SupportedGattServices.DONUT_CMD_CHAR_UUID);
            /* Get payload. */
            byte[] rawData = mPayload.setCmdNotifyBufferPayload(null, 0, 0);
            /* Write. */
            bResult = writeBleAttribute(characteristic, rawData);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[writeNotifyEnd] ex: " + ex.toString());
        }
        return bResult;
    }
    //endregion
}
