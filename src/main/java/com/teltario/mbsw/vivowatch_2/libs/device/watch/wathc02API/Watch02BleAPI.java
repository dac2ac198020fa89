/*
 * Builds the command frames the app writes to the watch over Bluetooth LE and parses the frames
 * the watch sends back, all through one eager singleton whose public fields hold the parsed state.
 * Each request method first stores its listener and action id with setBleDataCallback, then posts
 * a read or write task to BleService's GATT handler. Replies reach bleTransferCallback, which
 * passes them to handleDataFromBleDevice; that method dispatches by characteristic UUID and, for
 * acknowledgements, by the opcode in the first byte. Some replies become a Bundle handed to the
 * pending listener, while others only update state fields that callers read once the listener
 * continues. Firmware-update frames take a separate path through BleTransfer with per-step status
 * fields, and outgoing notification frames wait in a synchronized list beside a CommandQueue
 * entry.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import android.app.ActivityManager;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.kotlin.BleTransferCallback;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;
import com.teltario.mbsw.vivowatch_2.kotlin.Content;
import com.teltario.mbsw.vivowatch_2.kotlin.FWUpdateUIEvent;
import com.teltario.mbsw.vivowatch_2.kotlin.Logger;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.SupportedGattServices;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.matrix.VersionActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.model.ConfigureState;
import com.teltario.mbsw.vivowatch_2.matrix.more.model.DeviceConfigureEvent;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.utils.CheckUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kotlin.UninitializedPropertyAccessException;

import org.greenrobot.eventbus.EventBus;

/**
 * Every field is shared process-wide through the single instance: reply handling on the Bluetooth
 * callback thread writes the same public fields that request callers read, and only a few of them
 * are volatile.
 */
public class Watch02BleAPI {

    /**
     * Created during class initialization, before the static fields declared below it are
     * assigned; the private constructor fills DeviceFw before any caller can read it.
     */
    private static Watch02BleAPI singleton = new Watch02BleAPI();
    /**
     * Holds the first byte (0x03, 0x06, 0x07, 0x08 or 0x0B) of the last log frame that started a
     * full sync in handleVioletLog.
     */
    public int notificationType = 0;

    public Boolean flagIsFamilyShare = false;

    /**
     * Last frame written by the daily-summary, health-data, sleep-data and exercise requests;
     * other commands leave it unchanged.
     */
    public byte[] LastPacket = null;

    /**
     * Filled from device-information reads in bleTransferCallback, with a null read stored as an
     * empty string; volatile so the write made on the callback thread is seen by other threads.
     */
    public volatile String SerialNumber = "";
    public volatile String ModelId = "";

    /**
     * Set from the firmware revision read in onCharacteristicRead; a null read becomes an empty
     * string.
     */
    public String FwVersion = "";
    public boolean flag_EnableNotify = true;
    public boolean flag_newAPI = true;
    /**
     * Both versions use the major.minor form that isHighAndEqualCurMcuFwVer parses, so 9.99
     * becomes 100 * 9 + 99 = 999.
     */
    public final static String AUTO_BOND_VER = "9.99";
    public final static String CALIBRATION_VER = "9.99";
    /**
     * Opcode of the daily health-data request built by getDailyHealthDataPayload; it is static and
     * mutable, so changing it changes every later request. Replies with opcode 0x48 or 0x4A both
     * reach extractHistoricData.
     */
    public static byte dailyDataCommandPayload = 0x48;

    /**
     * Up to ten comma-separated version strings from the 0x01 reply, in the order the watch sends
     * them; slot 0 is the one isHighAndEqualCurMcuFwVer compares, and slots absent from a reply
     * keep their earlier values.
     */
    public String[] DeviceFw = new String[10];

private Watch02BleAPI() {
    // The placeholder keeps every slot non-null; since "--" has no dot, isHighAndEqualCurMcuFwVer
    // returns false until a real version arrives.
    for (int i = 0; i < DeviceFw.length; i++) {
        DeviceFw[i] = "--";
    }
}

public static Watch02BleAPI getInstance() {
    return singleton;
}

/**
 * Only logs the frame: a DFU response changes no state and produces no bundle here.
 */
private void handleDfuResponse(BluetoothGattCharacteristic intent) {
    final byte[] packet = intent.getValue();
    Log.d(TAG,
            String.format("handleDfuResponse [onCharChanged] %s.",
                    CommonFunction.toString(packet)));


}

/**
 * Runs independent tests on the first byte of a log-characteristic frame with no checksum check;
 * each test reads packet[0], so the frame needs at least one byte.
 */
private void handleVioletLog(BluetoothGattCharacteristic intent) {
    final byte[] packet = intent.getValue();
    Log.d(TAG,
            String.format("handleVioletLog [onCharChanged] %s.",
                    CommonFunction.toString(packet)));

    // Event bytes start a full sync only when none is already running, so events arriving during a
    // sync do not start a second one.
    if (!BleStatus.getInstance().isBleSyncing()) {
        if (packet[0] == 0x03 || packet[0] == 0x06 || packet[0] == 0x07 ||
                packet[0] == 0x08 || packet [0] == 0x0B ) {
            notificationType = packet[0];
            Watch02SyncData.getInstance().readySyncFullData(false);
        }
    }

    // Correction data is every byte after the 0x05 0x05 header, stored as Base64 with the DEFAULT
    // flags, which add line breaks; a 6-byte frame gives a 4-byte array, and a frame of two bytes
    // or fewer is ignored.
    if ( packet [0] == 0x05) {
        if ( packet.length > 2 && packet [1] == 0x05) {
            final byte[] data = new byte[packet.length-2];
            int offset = 0;
            for ( int i = 2; i < packet.length; i++) {
                data[offset++] = packet[i];
            }

            String CorrectionData = Base64.encodeToString(data, Base64.DEFAULT);
            UserConfigs.getInstance().setCorrectionData(CorrectionData);
        }
    }

    // The level is stored as the raw signed byte; the posted NOTIFY_BY_BATTERY event carries an
    // empty message, so the value itself travels only through UserConfigs.
    if (packet [0] == 0x04 && packet.length == 2) {
        UserConfigs.getInstance().setPairedWatchBattery(packet[1]);

        // transform ble event to eventbus publish
        DeviceConfigureEvent event = new DeviceConfigureEvent(ConfigureState.NOTIFY_BY_BATTERY, "");
        EventBus.getDefault().post(event);
    }

    // A frame that starts with this four-byte prefix is treated as text: getStringValue(0) decodes
    // the whole value, prefix included, and appends it to the app log.
    if ((packet.length >= 4 && packet [0] == 0x4E && packet [1] == 0x45 && packet [2] == 0x4D && packet [3] == 0x41)) {

        String strLog = intent.getStringValue(0);
        Logger.INSTANCE.appendLog(strLog);
    }

    // Opcode 0x0A reports the end of a device update. If a default watch face is pending, the flag
    // is cleared before setWatchFace queues the command, so a repeated 0x0A does not queue it
    // twice; the finish event is posted every time.
    if( packet[0] == 0x0A ) {
        if(UserConfigs.getInstance().getIsUpdateDefaultWatchFace()){
            UserConfigs.getInstance().setIsUpdateDefaultWatchFace(false);
            setWatchFace();
        }

        EventBus.getDefault().post(new FWUpdateUIEvent().set(
                new Content(VersionActivity.StateID.DEVICE_UPDATE_FINISH, "",-1)));

    }
}

/**
 * Goes through CommandQueue instead of writing directly, carrying the slot id from UserConfigs
 * under the key face_id.
 */
public void setWatchFace(){
    Log.d(TAG, "default setWatchFace");
    Bundle setWatchFaceBundle = new Bundle();
    setWatchFaceBundle.putInt("face_id", UserConfigs.getInstance().getWatchFaceSlotId());
    CommandQueue.getInstance().add( new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_WATCH_FACE_ID, setWatchFaceBundle) );
}

/**
 * Returns a Bundle only for acknowledgement opcodes that have an extract or default helper. DFU
 * and log frames, checksum failures, unknown opcodes and the state-only opcodes 0x90, 0x16, 0x13,
 * 0x12, 0x14, 0x70 and 0x71 return null, and for those the caller reads the public fields instead.
 */
public Bundle handleDataFromBleDevice(BluetoothGattCharacteristic intent) {
    final byte[] packet;
    final Boolean boolPacket = SupportedGattServices.DFU_RESPONSE_CHAR_UUID.equals(intent.getUuid());


    if (boolPacket) {
        handleDfuResponse(intent);
    } else if ( SupportedGattServices.VIOLET_LOG_CHAR_UUID.equals(intent.getUuid()) ) {
        handleVioletLog(intent);
    } else if (SupportedGattServices.VIOLET_ACK_CHAR_UUID.equals(intent.getUuid())) {

        packet = intent.getValue();
        Log.d(TAG, String.format("[onCharChanged] %s.",
                CommonFunction.toString(packet)));

        // Byte 1 is the status, with zero meaning success; it is read before the checksum test, so
        // an acknowledgement needs at least two bytes.
        Boolean bleResult = packet[1] == 0x00;
        int i,index;

        // A frame whose bytes do not sum to zero modulo 256 is dropped with a null result, and
        // every state field stays as it was.
        if ( true != checkSumResult(packet) ) {
            Log.w(TAG, "[onCharChanged] VIOLET_ACK_CHAR wrong data.");
            return null;
        }

        // Each case casts its opcode to byte, so opcodes above 0x7F, such as 0xB0 or 0x94, match
        // the signed value in packet[0].
        switch (packet[0]) {
            case ((byte)0xB0):
                return extractBarcode(bleResult);
            case ((byte)0x90):
                // Sleep replies produce no bundle. Packet_GetSleepData keeps the full frame only
                // on status 0x00, while status 0x85 leaves the previous frame in place.
                Result_GetSleepData = bleResult;
                Status_GetSleepData = packet[1] & 0xff;
                Log.d(TAG, "0x90 onCharacteristicChanged: Status_GetSleepData = " + Status_GetSleepData);

                switch (Status_GetSleepData) {
                    case 0x00:
                        Packet_GetSleepData = packet;
                        break;
                    case 0x85:
                        Log.d(TAG, "TTTT 0x90 response 0x85");
                        break;
                }
                break;
            case ((byte)0x10):
                return extractGetUserInfo(bleResult, packet);
            case ((byte)0x20):
            case ((byte)0x23):
            case ((byte)0x21):  /** SET_WATCH_FACE_COMMAND **/
                return getDefaultBundle(bleResult);
            case ((byte)0x16):
                Log.d(TAG, String.format("[onCharChanged.0x16] %s.",
                        CommonFunction.toString(packet)));

                Result_GetAlarm = bleResult;

                // Only 7- or 35-byte frames are parsed: (7-2)/4 gives one alarm and (35-2)/4 gives
                // eight, capped at MAX_ALARM_COUNT. Alarm i spans bytes 2+4i to 5+4i, with hour,
                // minute and option in the last three, so for i=7 the option is byte 33 and byte
                // 34 is the checksum.
                if ((packet[1] == 0x00) &&
                        ((packet.length == 7) || (packet.length == 35))) {
                    int setCount = (packet.length-2) / 4;
                    if (setCount >= Watch02BleAPI.getInstance().MAX_ALARM_COUNT) {
                        setCount = Watch02BleAPI.getInstance().MAX_ALARM_COUNT;
                    }

                    for (i = 0; i < setCount; i++) {
                        index = i*4;
                        MHour[i] = packet[index+3];
                        MMinute[i] = packet[index+4];
                        MOption[i] = (packet[index+5]) & 0xff;
                        Log.d(TAG, "MOption: " + MOption[i]);

                        // An hour or minute out of range marks the whole read as failed, but the
                        // values are still stored in the arrays; slots beyond setCount keep their
                        // older values.
                        if (MHour[i] < 0 || 23 < MHour[i] || MMinute[i] < 0 || 59 < MMinute[i])
                            Result_GetAlarm = false;
                    }
                } else {
                    Log.w(TAG, String.format("[onCharChanged.0x16] Wrong resp."));
                }

                break;
            case ((byte)0x13):
                // A 0x13 acknowledgement only records success. setLanguage, setBgMeasurePeriod and
                // setTimeAhead write 0x13 frames and clear this flag first, so it reflects the
                // latest reply.
                Result_SetDeviceParams = bleResult;

                return null;
            case ((byte)0x12):
                Result_GetDeviceParams = bleResult;

                /** If don't init the factor, the default value is the last factor.  **/
                LanguageId = -1;
                BgHrMeasurePeriod = -1;
                BgBpMeasurePeriod = -1;
                BgO2MeasurePeriod = -1;
                timeOffset = -1;

                // Entries are id, low byte, high byte triples starting at byte 2, and the bound
                // i+3 < length keeps the trailing checksum out. With 9 bytes the loop reads
                // triples at 2 and 5 and stops at 8; value bytes 0x0A 0x00 give 10.
                for (i = 2; i + 3 < packet.length; i += 3) {
                    int data = ((packet[i+2] & 0xff) << 8) + (packet[i+1] & 0xff);
                    // These ids mirror the ones the set payloads write: 0x01 in
                    // setLanguagePayload, 0x02 to 0x04 in setBgMeasurePeriodPayload and 0x40 in
                    // setTimeAheadPayload.
                    switch (packet[i]) {
                        case 0x01:  /** LanguageId **/
                            LanguageId = data;
                            break;
                        case 0x02:  /** BgHrMesurePeriod **/
                            BgHrMeasurePeriod = data;
                            break;
                        case 0x03:  /** BgBpMesurePeriod **/
                            BgBpMeasurePeriod = data;
                            break;
                        case 0x04:  /** BgO2MesurePeriod **/
                            BgO2MeasurePeriod = data;
                            break;
                        case 0x40: /** DEVICE_SETTINGS_SUPPORTED_RATIO_TIME **/
                            timeOffset = data;
                            break;
                        default:
                            Log.w(TAG,
                                    String.format("[onCharChanged.0x12] Unsupported type %d.",
                                            packet[i]));
                            break;
                    }

                }

                break;

            case ((byte)0x14):
                Result_GetDeviceOptions = bleResult;

                // Every option field returns to -1 first, so one absent from this reply reads -1
                // rather than a value left from an earlier reply.
                GlobalVibration = -1;
                TimeToMoveReminder = -1;
                IncomingCallNotify = -1;
                IncomingMessageNotify = -1;
                StepReachedNotify = -1;
                CaloriesReachedNotify = -1;
                EnableBPMeasurementInCHS = -1;
                // Entries are id and value pairs from byte 2, and i+2 < length leaves the checksum
                // out, so 7 bytes give pairs at 2 and 4. The id is masked with 0xff so that 0x80
                // can match its case.
                for (i = 2; i + 2 < packet.length; i += 2) {
                    int value = packet[i+1] & 0xff;
                    switch (packet[i] & 0xff) {
                        case 0x01:  /** GlobalVibration **/
                            GlobalVibration = value;
                            break;
                        case 0x02:  /** TimeToMoveReminder **/
                            TimeToMoveReminder = value;
                            break;
                        case 0x03:  /** IncomingCallNotify **/
                            IncomingCallNotify = value;
                            break;
                        case 0x04:  /** IncomingMessageNotify **/
                            IncomingMessageNotify = value;
                            break;
                        case 0x05:  /** StepReachedNotify **/
                            StepReachedNotify = value;
                            break;
                        case 0x06:  /** CaloriesReachedNotify **/
                            CaloriesReachedNotify = value;
                            break;
                        case 0x80:  /** EnableBPMeasurementInCHS **/
                            EnableBPMeasurementInCHS = value;
                            break;
                        default:
                            Log.w(TAG,
                                    String.format("[onCharChanged.0x14] Unsupported type %d.",
                                            packet[i]));
                            break;
                    }

                }

                break;

            case ((byte)0x40):
                return extractDailyActivitySummary(bleResult, packet);
            case ((byte)0x41):
            case ((byte)0x42):
            case ((byte)0x43):
                return getDefaultBundle(bleResult);

            case ((byte)0x60):
                return extractExerciseSummary(bleResult, packet);
            case ((byte)0x61):
                return extractExerciseRecords(bleResult, packet);

            case ((byte)0x49):  /** HEALTH_DATA_COMMAND **/
                return extractNewDataAvailable(bleResult, packet);
            case ((byte)0x94):  /** HEALTH_DATA_COMMAND **/
                return extractHistoricData(bleResult, packet);
            case ((byte)0x51):
                return extractGetCalibrationReady(bleResult, packet);
            case ((byte)0x30):
            case ((byte)0x4C):
                return getDefaultBundle(bleResult);
            case ((byte)0x26):  /** GET_ALL_WATCH_FACE **/
                return extractGetAllFace(bleResult, packet);
            case ((byte)0x22):  /** GET_FACE_ID_COMMAND **/
                return extractGetFaceId(bleResult, packet);
            case ((byte)0x4A):  /** HEALTH_DATA_COMMAND **/
                return extractHistoricData(bleResult, packet);
            case ((byte)0x48):  /** HEALTH_DATA_COMMAND **/
                return extractHistoricData(bleResult, packet);
            case ((byte)0x58):
                return getDefaultBundle(bleResult);
            case ((byte)0xA0):  /** GPS_LOCATION_COMMAND **/
            case ((byte)0xA1):
                return getDefaultBundle(bleResult);
            case ((byte)0x70):
                Log.d(TAG, "0x70 onCharacteristicChanged: packet[1] = " + packet[1]);
                // Starts a new log-file transfer: status, size and offset are reset, and the
                // shared buffer is emptied or created on first use. The 0x71 case appends to this
                // buffer, so a 0x70 reply must arrive before any 0x71 reply.
                statusLogFileSummary = packet[1] & 0xff;
                sizeLogFile = -1;
                offset = 0;
                if (allPacket != null) {
                    allPacket.delete(0, allPacket.length());
                } else {
                    allPacket = new StringBuffer();
                }

                //get the File size and the offset record number will be return
                //before you send cmd 0x71
                if (packet.length >= 6) {
                    // The size is a little-endian 32-bit value in bytes 2 to 5, so bytes 00 10 00
                    // 00 give 0x1000, or 4096; a size with the top bit set comes out negative.
                    sizeLogFile = ((packet[5]&0xff)<<24) + ((packet[4]&0xff)<<16)
                            + ((packet[3]&0xff)<<8) + ((packet[2]&0xff));
                    Log.d(TAG, "0x70 onCharacteristicChanged: Size_LogFile = " + sizeLogFile);
                } else {
                    Log.e(TAG, "0x70 Get wrong packet");
                }
                break;
            case ((byte)0x71):
                Log.d(TAG, "0x71 onCharacteristicChanged: packet[1] = " + packet[1]);
                Log.d(TAG, "0x71 onCharacteristicChanged: packet.length = " + packet.length);
                Log.d(TAG, "0x71 onCharacteristicChanged: firstTime = " + firstTime);

                statusLogFileSummary = packet[1] & 0xff;

                StringBuffer packetBuffer;

                packetBuffer = new StringBuffer(packet.length*2);

                // Bytes 2 to length-2 become lowercase hex without padding, each followed by a
                // comma, so 0x0A then 0xFF append "a,ff,"; the last byte, the checksum, is
                // skipped.
                for (i = 2; i < packet.length-1; i++) {
                    int value = (packet [i] &0xff);

                    packetBuffer.append(Long.toString(value,16)+",");
                }

                allPacket.append(packetBuffer);

                break;

            case ((byte)0x01):  /** GET_VERSION_COMMAND **/
                return extractGetDeviceVersions(bleResult, packet);
            case ((byte)0x50):  /** for calibration tuner **/
                return getDefaultBundle(bleResult);
            // Acknowledgements of the 0x11 user-info and setting writes, the 0x17 alarm write and
            // the 0x15 feature write carry only a status.
            case 0x11:
            case 0x17:
            case 0x15:
                return getDefaultBundle(bleResult);
            // An unrecognised opcode is logged in full and ends with a null result.
            default:
                Log.w(TAG,
                        String.format("[onCharChanged] VIOLET_ACK unknown data (%s).",
                                CommonFunction.toString(packet)));

                break;
        }
    }

    return null;
}

/**
 * getCheckSum over a whole frame, checksum included, is zero exactly when the bytes sum to 0
 * modulo 256; for 01 00 FF the sum is 0x100, so the result is true. A null or empty frame gives
 * false.
 */
private  Boolean checkSumResult( byte[] packet ) {
    Boolean ret = false;

    if ( null != packet && 1 <= packet.length && 0 == getCheckSum(packet) ) {
        ret = true;
    }

    return ret;
}

/**
 * Every reply bundle starts here, holding the ordinal of SUCCESS or FAIL under
 * ble_response_result, so listeners compare ordinals rather than enum values.
 */
private Bundle getDefaultBundle(final Boolean bleResult) {
    Bundle rspBundle = new Bundle();

    rspBundle.putInt("ble_response_result", (bleResult ? CommonConstants.BleResponseResult.SUCCESS : CommonConstants.BleResponseResult.FAIL).ordinal());
    return rspBundle;
}

private Bundle extractGetDeviceVersions(final Boolean bleResult, final byte[] packet) {
    final Bundle rspBundle = getDefaultBundle(bleResult);
    // Success here needs at least five bytes and a zero in byte 2, not the status in byte 1. The
    // version text runs from byte 3 to the byte before the checksum, so a 10-byte frame gives 6
    // characters; new String uses the platform default charset.
    Result_GetDevice = packet.length >= 5 && (packet[2] & 0x0ff) == 0x00;

    if (packet.length >= 5 && (packet[2] & 0x0ff) == 0x00) {
        byte data[] = new byte[packet.length-1-3];
        System.arraycopy(packet, 3, data, 0, data.length);
        String string = new String(data);
        // Pieces beyond the ten DeviceFw slots are dropped, and slots past the last piece keep
        // their earlier strings.
        String splitString[] = string.split(",");
        for (int i = 0; i < splitString.length; i++) {
            if (i >= DeviceFw.length) {
                break;
            }
            DeviceFw[i] = splitString[i];
        }
    }
    return rspBundle;
}

private Bundle extractGetUserInfo(final Boolean bleResult, final byte[] packet) {
    // Every key gets a built-in default first, so a reply that lacks an id still yields a complete
    // bundle; each id found in the frame replaces its default.
    Bundle rspBundle = getDefaultBundle(bleResult);
    rspBundle.putInt("my_gender", 1);
    rspBundle.putInt("my_birth_year", 1989);
    rspBundle.putInt("my_birth_month", 1);
    rspBundle.putInt("my_birth_day", 1);
    rspBundle.putInt("my_gender", 1);
    rspBundle.putInt("my_height", 170);
    rspBundle.putInt("my_weight", 65);
    rspBundle.putInt("my_wear_hand", 0);
    rspBundle.putInt("my_max_heart_rate", 10);
    rspBundle.putInt("my_target_steps", 8000);
    rspBundle.putInt("my_target_calories", 400);
    // Entries are id, low, high triples from byte 2, and index+3 >= length ends the loop so the
    // checksum byte is never read as an id. Ids 1 to 7 match those setUserInfoPayload writes, and
    // 32 and 33 (0x20, 0x21) match setCalsStepsPerDayPayload.
    int index = 2;
    while (true) {
        if (index + 3 >= packet.length) {
            return rspBundle;
        }
        int data = ((packet[index + 2] & 0xff) << 8) + (packet[index + 1] & 0xff);
        byte b = packet[index];
        if (b != 1) {
            if (b != 2) {
                if (b != 3) {
                    if (b != 4) {
                        if (b != 5) {
                            if (b != 6) {
                                if (b != 7) {
                                    if (b != 16) {
                                        if (b != 32) {
                                            if (b != 33) {
                                                // An unknown id is logged with its position, and the
                                                // loop still advances past its three bytes.
                                                Log.w(TAG, String.format("[onCharChanged.0x10] Unhandled ID (%d -> 0x%02X).", Integer.valueOf(index), Byte.valueOf(packet[index])));
                                            } else {
                                                rspBundle.putInt("my_target_calories", data);
                                            }
                                        } else {
                                            rspBundle.putInt("my_target_steps", data);
                                        }
                                    } else {
                                        rspBundle.putInt("my_max_heart_rate", data);
                                    }
                                } else {
                                    rspBundle.putInt("my_wear_hand", data);
                                }
                            } else {
                                rspBundle.putInt("my_weight", data);
                            }
                        } else {
                            rspBundle.putInt("my_height", data);
                        }
                    } else {
                        rspBundle.putInt("my_birth_day", data);
                    }
                } else {
                    rspBundle.putInt("my_birth_month", data);
                }
            } else {
                rspBundle.putInt("my_birth_year", data);
            }
        } else {
            rspBundle.putInt("my_gender", data);
        }
        index += 3;
    }
}

private Bundle extractGetFaceId(final Boolean bleResult, final byte[] packet) {
    final Bundle rspBundle = getDefaultBundle(bleResult);
    if (bleResult) {
        // The face id is byte 2, read unsigned and only on success; a failed reply's bundle has no
        // face_id key.
        final int faceId = packet[2] & 0x0ff;
        rspBundle.putInt("face_id", faceId);
    }
    return rspBundle;
}

private Bundle extractGetAllFace(final Boolean bleResult, final byte[] packet) {
    final Bundle rspBundle = getDefaultBundle(bleResult);
    if (bleResult) {
        Log.d(TAG, "packet size:" + packet.length);
        final ArrayList<String> faceList = new ArrayList<>();
        // Ids are 8-byte blocks from byte 2, each turned into 16 uppercase hex characters, and the
        // loop runs while index < length-8. A 19-byte frame gives blocks at 2 and 10, with byte 18
        // as the checksum; on failure the list is empty rather than absent.
        for (int index = 2; index < packet.length-8; ) {
            String faceId = "";
            try {
                for (int i = 0; i < 8; i++) {
                    faceId += String.format("%02X", packet[index + i]);
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception");
                e.printStackTrace();
            }
            Log.d(TAG, "face id:" + faceId);
            faceList.add(faceId);
            index += 8;
        }
        Log.d(TAG, "faceList size:" + faceList.size());
        rspBundle.putStringArrayList("face_list", faceList);
    } else {
        final ArrayList<String> faceList = new ArrayList<>();
        rspBundle.putStringArrayList("face_list", faceList);
    }
    return rspBundle;
}

private Bundle extractHistoricData(final Boolean bleResult, final byte[] packet) {
    Bundle rspBundle = getDefaultBundle(bleResult);
    // The whole frame is passed on under historic_data whatever the status; only status 0x85 adds
    // the date fields.
    rspBundle.putByteArray("historic_data", packet);

    final int Status = packet[1] & 0xff;
    Log.d(TAG, "0x48/0x4A onCharacteristicChanged: Status_GetHistoricHealthData = " + Status);
    final int Year;
    final byte Month;
    final byte Day;
    final byte Hour;

    // For status 0x85 the year is little-endian in bytes 3 and 4, so 0x10 then 0x02 give 0x0210,
    // or 528. Month and day follow as signed bytes, and only a 0x94 reply adds the hour from byte
    // 7.
    if (Status == 0x85) {
        Year = ((packet[4] & 0xff) << 8) + (packet[3] & 0xff);
        Month = packet[5];
        Day = packet[6];
        rspBundle.putInt("sync_year", Year);
        rspBundle.putInt("sync_month", Month);
        rspBundle.putInt("sync_day", Day);

        if ((packet[0] & 0xff) == 0x94) {
            Hour = packet[7];

            rspBundle.putInt("sync_hour", Hour);
        }
    }

    return rspBundle;
}

private Bundle extractDailyActivitySummary(final Boolean bleResult, final byte[] packet) {
    Bundle rspBundle = getDefaultBundle(bleResult);
    if (bleResult) {
        // Steps and calories are little-endian 16-bit values in bytes 2-3 and 4-5, so 0x10 0x27
        // gives 0x2710, or 10000 steps. They are stored in UserConfigs as well as in the bundle,
        // and only on success.
        int steps = ((packet[3] & 0xff) << 8) + (packet[2] & 0xff);
        int calories = ((packet[5] & 0xff) << 8) + (packet[4] & 0xff);

        rspBundle.putInt("daily_steps", steps);
        rspBundle.putInt("daily_calorie", calories);

        UserConfigs.getInstance().setLastDaySteps(steps);
        UserConfigs.getInstance().setLastDayCalories(calories);

        Log.d(TAG, "Total Steps = " + steps);
        Log.d(TAG, "Total Calorie = " + calories);
    }

    return rspBundle;
}

private Bundle extractNewDataAvailable(final Boolean bleResult, final byte[] packet) {
    Bundle rspBundle = getDefaultBundle(bleResult);

    // Byte 2 is passed on unsigned and read regardless of the status.
    rspBundle.putInt("new_data_available", packet[2] & 0xff);

    return rspBundle;
}

private Bundle extractGetCalibrationReady( final Boolean bleResult, final byte[] packet ){
    Bundle rspBundle = getDefaultBundle(bleResult);

    // Byte 2 is passed on unsigned and read regardless of the status.
    rspBundle.putInt("calibration_ready", packet[2] & 0xff);

    return rspBundle;
}

private Bundle extractExerciseSummary(final Boolean bleResult, final byte[] packet) {
    Bundle rspBundle = getDefaultBundle(bleResult);
    rspBundle.putByteArray("exercise_summary", packet);
    final int Status = packet[1] & 0xff;
    int Year;
    byte Month;
    byte Day;

    // Exercise-summary dates start one byte earlier than in extractHistoricData: year in bytes
    // 2-3, month in 4 and day in 5.
    if (Status == 0x85) {
        Year = ((packet[3] & 0xff) << 8) + (packet[2] & 0xff);
        Month = packet[4];
        Day = packet[5];

        rspBundle.putInt("sync_year", Year);
        rspBundle.putInt("sync_month", Month);
        rspBundle.putInt("sync_day", Day);
    }
    return rspBundle;
}

private Bundle extractExerciseRecords(final Boolean bleResult, final byte[] packet) {
    Bundle rspBundle = getDefaultBundle(bleResult);
    // Record parsing is left to the listener, which gets the raw frame under exercise_records.
    rspBundle.putByteArray("exercise_records", packet);
    return rspBundle;
}

/**
 * Only the status is returned for the 0xB0 acknowledgement.
 */
private Bundle extractBarcode( final Boolean bleResult ) {
    return getDefaultBundle(bleResult);
}

/**
 * Reports whether any running process or task belongs to this app's package, compared without
 * regard to case. Above API 20 it scans process names; at 20 or below it scans each task's
 * base-activity package. A null context or a missing ActivityManager gives false.
 */
public boolean isRunning(Context ctx) {
    if (ctx == null) {
        return false;
    }

    ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
    String packageName = ctx.getPackageName();

    if (activityManager != null) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo info : procInfos) {
                if (packageName.equalsIgnoreCase(info.processName))
                    return true;
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);

            for (ActivityManager.RunningTaskInfo info : taskInfo) {
                if (packageName.equalsIgnoreCase(info.baseActivity.getPackageName())) {
                    return true;
                }
            }
        }
    }

    return false;
}

/**
 * Produces the "HH:MM" form that setCmdMultiAlarmClockPayload splits on ':'; hour 7 and minute 5
 * give "07:05".
 */
public final String getSetMultiAlarmClockTimeString(final int hour, final int minute) {
    return (String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
}

/**
 * Static fields are initialized in order and the singleton above is built first, so TAG is still
 * null while the constructor runs.
 */
private static final String TAG = Tag.Companion.getHEADER() + Watch02BleAPI.class.getSimpleName();

/**
 * Device parameters filled by each 0x12 reply; -1 means the last reply did not carry that id.
 */
public int LanguageId = -1;
public int BgHrMeasurePeriod = -1;
public int BgBpMeasurePeriod = -1;
public int BgO2MeasurePeriod = -1;
public int timeOffset  = -1;

/**
 * Feature options from each 0x14 reply, unsigned 0 to 255, or -1 when absent.
 */
public int GlobalVibration = -1;
public int TimeToMoveReminder = -1;
public int IncomingCallNotify = -1;
public int IncomingMessageNotify = -1;
public int StepReachedNotify = -1;
public int CaloriesReachedNotify = -1;
public int EnableBPMeasurementInCHS = -1;

public int Hour = -1;
public int Minute = -1;
public int Option = -1;

/**
 * Both the 0x16 reply parser and setCmdMultiAlarmClockPayload size themselves from this count; the
 * arrays below hold one slot per alarm.
 */
public final int MAX_ALARM_COUNT = 8;
public int[] MHour = {-1, -1, -1,
        -1, -1, -1,
        -1, -1};
public int[] MMinute = {-1, -1, -1,
        -1, -1, -1,
        -1, -1};
public int[] MOption = {-1, -1, -1,
        -1, -1, -1,
        -1, -1};

public int Time = -1;

/**
 * Result flags are plain fields: some request methods reset them, and the reply handler sets them
 * on the Bluetooth callback thread before the listener continues.
 */
public boolean Result_GetDeviceParams = false;
public boolean Result_SetDeviceParams = false;
public boolean Result_GetDeviceOptions = false;
public boolean Result_GetAlarm = false;
public boolean Result_GetSleepData = false;
/**
 * Unsigned status byte of the last 0x90 reply; getHourlySleepData sets it to -1 so a caller can
 * tell that no reply has come yet.
 */
public int     Status_GetSleepData = -1;
public byte[]  Packet_GetSleepData = null;
public RawExercise ResultRawExercise = null;
/**
 * Log-file transfer state: the 0x70 reply sets the status and size and clears allPacket and
 * offset, and each 0x71 reply updates the status and appends hex text to allPacket.
 */
public int statusLogFileSummary = -1;
public int sizeLogFile = -1;
public StringBuffer allPacket = null;
public int offset = 0;
public boolean firstTime = true;

/**
 * A single pending-listener slot: every request overwrites it, so only the most recent request's
 * listener is continued, by whichever reply or failure comes next.
 */
private BleWaitListener mDataCallback = null;

/**
 * Installed as BleService's transfer listener by setGattHandler; its callbacks continue the
 * pending listener with the stored action id whenever they continue it at all.
 */
private BleTransferCallback bleTransferCallback = new BleTransferCallback() {
    @Override
    public void onCharacteristicWrite(final BluetoothGattCharacteristic
                                              characteristic, final int status) {

        // Writes only log; the listener continues on a reply, a read or a failure, never on the
        // write itself.
        Log.d(TAG, "onCharacteristicWrite: " + String.valueOf(mBtCmdActionId) + ", it's wrong in some case.(ex. transfer data doesn't use mBtCmdActionId)");
    }

    @Override
    public void onCharacteristicRead(final BluetoothGattCharacteristic
                                             characteristic, final int status) {

        // data is used only for the battery level; the string fields are decoded with
        // getStringValue instead.
        final byte[] data = characteristic.getValue();

        if (characteristic.getService().getUuid().equals(SupportedGattServices.DEVICE_INFORMATION_SERVICE_UUID)) {
            if (characteristic.getUuid().equals(SupportedGattServices.SERIAL_NUMBER_CHAR_UUID)) {
                SerialNumber = characteristic.getStringValue(0);
                if (null == SerialNumber) {
                    SerialNumber = "";
                }
                Log.v("TTTTT", "SerialNumber:" + getInstance().SerialNumber);
            } else if (characteristic.getUuid().equals(SupportedGattServices.FIRMWARE_REVISION_CHAR_UUID)) {        /** Firmware Version **/
                FwVersion = characteristic.getStringValue(0);
                if (null == FwVersion) {
                    FwVersion = "";
                }
            } else if (characteristic.getUuid().equals(SupportedGattServices.MODEL_ID_UUID)) {
                ModelId = characteristic.getStringValue(0);
                if (null == ModelId) {
                    ModelId = "";
                }
                Log.v("TTTTT", "ModelId:" + getInstance().ModelId);
            }
        } else if (characteristic.getService().getUuid().equals(SupportedGattServices.BATTERY_SERVICE_UUID)) {
            if (characteristic.getUuid().equals(SupportedGattServices.BATTERY_LEVEL_CHAR_UUID)) {
                final byte v = data[0];
                // Only levels 1 to 100 are stored; 0, or a byte above 100 such as 0xC8 (negative
                // as a signed byte), is logged but ignored.
                if (v > 0 && v <= 100) {
                    UserConfigs.getInstance().setPairedWatchBattery(v);
                }
                Log.d(TAG, String.format("[getBattery] %d.", v));
            }
        }

        // Reads continue with a null bundle, so the value read is available only through the
        // fields above or through UserConfigs.
        if (mDataCallback != null) {
            mDataCallback.onContinue(mBtCmdActionId, null);
        }
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGattCharacteristic
                                                characteristic) {

        Log.d(TAG, "onCharacteristicChanged: characteristic = " + characteristic.getUuid());

        // Every notification, on any characteristic, refreshes the tick before it is parsed.
        NotifyLastTick = System.currentTimeMillis();
        Bundle rspBundle = handleDataFromBleDevice(characteristic);

        // Log and DFU notifications are parsed but do not continue the listener. Only
        // acknowledgement frames do, with a null bundle when parsing yields none.
        if (SupportedGattServices.VIOLET_ACK_CHAR_UUID.equals(characteristic.getUuid())) {
            if (mDataCallback != null) {
                mDataCallback.onContinue(mBtCmdActionId, rspBundle);
            }
        }
    }

    @Override
    public void onReadWriteFailed() {
        // Continuing with null on failure lets a waiting caller move on; without checking the
        // result fields, though, it cannot tell a failure from a state-only reply.
        Log.d(TAG, "onReadWriteFailed: " + String.valueOf(mBtCmdActionId));

        if (mDataCallback != null) {
            mDataCallback.onContinue(mBtCmdActionId, null);
        }
    }
};

/**
 * Stays BT_COMMAND_UNKNOWN until the first request registers a listener.
 */
private CommandMessage.ActionId mBtCmdActionId = CommandMessage.ActionId.BT_COMMAND_UNKNOWN;

/**
 * Must run before the write is posted, since the reply can arrive on another thread as soon as the
 * frame is sent; a null listener leaves replies unforwarded.
 */
public void setBleDataCallback(CommandMessage.ActionId ActionId
        , BleWaitListener mCallback) {
    mDataCallback = mCallback;
    mBtCmdActionId = ActionId;
}

/**
 * Only whether the handler is null matters: a non-null handler installs bleTransferCallback, a
 * null one removes any listener, and the handler itself is not stored.
 */
public void setGattHandler(BleService.GattCommandHandler mGattHandler) {
    if (null == mGattHandler) {
        BleService.setTransferListener(null);
    } else {
        BleService.setTransferListener(bleTransferCallback);
    }
}

/**
 * Posts a read task carrying both UUIDs as strings. If BleService's lateinit handler is unset, the
 * access throws UninitializedPropertyAccessException, which is logged and swallowed, and the
 * registered listener is then never continued.
 */
private void sendReadCommand(UUID serviceUuid, UUID charsUuid) {
    try {
        Message message = BleService.getGattCommandHandler().obtainMessage();

        message.obj = BleService.TaskId.TASK_BT_READ_COMMAND;
        Bundle data = new Bundle();
        data.putString("service_uuid", serviceUuid.toString());
        data.putString("chars_uuid", charsUuid.toString());
        message.setData(data);
        message.arg1 = 0;

        BleService.getGattCommandHandler().sendMessage(message);
    } catch (UninitializedPropertyAccessException e) {
        Log.w(TAG, "lateinit property mGattCommandHandler has not been initialized");
    }
}

private void sendWriteCommand(UUID serviceUuid, UUID charsUuid
        , byte[] payload, String extra) {
    try {
        // A null payload returns without posting anything and without continuing the listener the
        // caller already registered.
        if (null == payload) {
            return;
        }
        Message message = BleService.getGattCommandHandler().obtainMessage();
        message.obj = BleService.TaskId.TASK_BT_WRITE_COMMAND;
        Bundle data = new Bundle();
        data.putString("service_uuid", serviceUuid.toString());
        data.putString("chars_uuid", charsUuid.toString());
        data.putByteArray("payload", payload);
        data.putString("tag", extra);
        message.setData(data);
        message.arg1 = 0;

        BleService.getGattCommandHandler().sendMessage(message);
    } catch (UninitializedPropertyAccessException e) {
        Log.w(TAG, "lateinit property mGattCommandHandler has not been initialized");
    }
}

public void getSerialNumber(BleWaitListener callback) {
    Log.d(TAG, "getSerialNumber with readCommand");
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_SERIAL_NUMBER, callback);
    // The value lands in SerialNumber through onCharacteristicRead, which then continues the
    // listener with a null bundle.
    sendReadCommand(SupportedGattServices.DEVICE_INFORMATION_SERVICE_UUID, SupportedGattServices.SERIAL_NUMBER_CHAR_UUID);
}

public void getModelId(BleWaitListener callback) {
    Log.d(TAG, "getModelId with readCommand");
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_MODEL_ID, callback);
    sendReadCommand(SupportedGattServices.DEVICE_INFORMATION_SERVICE_UUID, SupportedGattServices.MODEL_ID_UUID);
}

public void getBattery(BleWaitListener callback) {
    Log.d(TAG, "getBattery with readCommand");
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_BATTERY, callback);
    // The level reaches UserConfigs only when it is 1 to 100; the listener continues either way.
    sendReadCommand(SupportedGattServices.BATTERY_SERVICE_UUID, SupportedGattServices.BATTERY_LEVEL_CHAR_UUID);
}

/**
 * Fixed two-byte requests carry a precomputed checksum: 0x40 + 0xC0 = 0x100, which is zero in a
 * byte, and the 0x41, 0x42 and 0x43 requests below work the same way.
 */
public static byte[] getDailyActivitySummaryPayload() {
    byte[] payload = {
            (byte) 0x40, (byte) 0xC0
    };
    return payload;
}

public static byte[] getDailyActivityStateRecordPayload() {
    byte[] payload = {
            (byte) 0x41, (byte) 0xBF
    };
    return payload;
}

public static byte[] getDailyStepRecordPayload() {
    byte[] payload = {
            (byte) 0x42, (byte) 0xBE
    };
    return payload;
}

public static byte[] getDailyHeartRateRecordPayload() {
    byte[] payload = {
            (byte) 0x43, (byte) 0xBD
    };
    return payload;
}

public void getDailyActivitySummary(BleWaitListener callback) {
    Log.d(TAG, "getDailyActivitySummary");
    // The frame is kept in LastPacket before the write is posted.
    LastPacket = getDailyActivitySummaryPayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_DAILY_ACTIVITY_SUMMARY, callback);

    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, LastPacket, "getDailyActivitySummary");
}

public void getDevicesVersionAll(BleWaitListener callback) {
    final byte[] payload = {
            (byte) 0x01, (byte) 0x00, (byte)0x00
    };

    // The checksum is computed while byte 2 is still zero: 0x01 sums to 1 and negates to 0xFF,
    // giving the frame 01 00 FF.
    payload[2] = getCheckSum( payload );

    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_VERSION_INFO, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, new StringBuilder().append("typeId").append(0).toString());
}

public static byte[] setUserInfoPayload(int birthYear, int birthMonth, int birthDay,
                                        int userGender, int userHeight, int userWeight, int wearinghand)
{

    // Seven id, low, high triples follow opcode 0x11, in the order year, month, day, gender,
    // height, weight and hand, with gender reduced to 0 or 1 and a zero high byte. A height of 300
    // gives 2C 01. The last byte stays zero until the checksum over all 23 bytes replaces it.
    byte[] payload = {
            0x11, 0x02, (byte)(birthYear&0x00ff), (byte) ((birthYear>>8) & 0xff),
            0x03, (byte)(birthMonth&0xff), (byte) ((birthMonth>>8) & 0xff),
            0x04, (byte)(birthDay&0xff), (byte) ((birthDay>>8) & 0xff),
            0x01, (byte)(userGender==0 ? 0 : 1), (byte) 0x00,
            0x05, (byte)(userHeight&0xff), (byte) ((userHeight>>8) &0xff),             //Height
            0x06, (byte)(userWeight&0xff), (byte) ((userWeight>>8) &0xff),             //Weight
            0x07, (byte)(wearinghand&0xff), (byte) ((wearinghand >>8) &0xff),             //WearingHand
            0x00
    };

    payload[22] = getCheckSum( payload );

    return payload;
}

public static byte[] getUserInfoPayload() {
    byte[] payload = {
            0x10, (byte) 0xF0
    };
    return payload;
}

public void setUserInfo(int birthYear, int birthMonth, int birthDay, int userGender,
                        int userHeight, int userWeight, int wearinghand, BleWaitListener callback) {
    final byte[] payload = setUserInfoPayload(birthYear, birthMonth, birthDay, userGender,
            userHeight, userWeight, wearinghand);

    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_USER_INFO, callback);

    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setUserInfo");
}

public void getUserInfo(BleWaitListener callback) {
    final byte[] payload = getUserInfoPayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_USER_INFO, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "getUserInfo");
}

/**
 * Both arrays need at least MAX_ALARM_COUNT entries, each time as decimal "H:M" whose parts fit a
 * signed byte, or the indexing or Byte.valueOf throws. Null arrays return null, which
 * sendWriteCommand then skips.
 */
public static byte[] setCmdMultiAlarmClockPayload(String[] AlarmTime, int[] Option) {
    if ( null == AlarmTime || null == Option ) {
        return null;
    }

    // One opcode byte, four bytes per alarm and a checksum give 1 + 8*4 + 1 = 34 bytes. Alarm i
    // fills bytes 4i+1 to 4i+4 with its slot number, hour, minute and option.
    byte[] payload = new byte[1 + getInstance().MAX_ALARM_COUNT * 4 + 1];

    payload[0] = 0x17;

    for (int i = 0; i < getInstance().MAX_ALARM_COUNT; i++) {
        payload[i*4 + 1] = (byte)i;
        payload[i*4 + 2] = Byte.valueOf(AlarmTime[i].split(":")[0]);
        payload[i*4 + 3] = Byte.valueOf(AlarmTime[i].split(":")[1]);
        payload[i*4 + 4] = (byte)Option[i];
    }
    // The checksum slot is still zero when the sum is taken, because a new array starts zeroed.
    payload[payload.length - 1] = getCheckSum(payload);
    return payload;
}

public void setMultiAlarmClock(
        String[] AlarmTime, int[] Option, BleWaitListener callback) {
    final byte[] payload = setCmdMultiAlarmClockPayload(AlarmTime, Option);

    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_MULTIPLE_ALARM, callback);

    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setMultiAlarmClock");
}

/**
 * 0x16 + 0xEA = 0x100, so the second byte is the checksum; the multi form inserts a zero that
 * leaves the sum unchanged.
 */
public static byte[] getAlarmClockPayload() {
    byte[] payload = {
            0x16, (byte) 0xEA
    };
    return payload;
}

public static byte[] getMultiAlarmClockPayload() {
    byte[] payload = {
            0x16, 0x00, (byte) 0xEA
    };

    return payload;
}

public void getAlarmClock( BleWaitListener callback ) {
    // Cleared first so that only a 0x16 reply to this request can set it true.
    Result_GetAlarm = false;
    final byte[] payload = getAlarmClockPayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_ALARM, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "getAlarmClock");
}

public void getMultiAlarmClock( BleWaitListener callback ) {
    Result_GetAlarm = false;
    final byte[] payload = getMultiAlarmClockPayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_MULTI_ALARM, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "getMultiAlarmClock");
}

public static byte[] setTimePayload(final Calendar calendar) {
    int yearWord;

    /** If calendar is null, use the phone calendar instead. **/
    final Calendar cal = (calendar != null ? calendar : Calendar.getInstance());

    final int year = cal.get(Calendar.YEAR);
    final byte[] payload = new byte[12];

    yearWord = (year & 0xffff);

    // The offset is the raw zone offset plus the DST offset in force at the calendar's time, in
    // milliseconds; dividing by 60000 gives minutes, so UTC+8 gives 480, sent as E0 01, and UTC-5
    // gives -300, sent as D4 FE.
    int offset = cal.getTimeZone().getRawOffset() + cal.get(Calendar.DST_OFFSET);
    int hours = offset / (1000 * 60);

    payload[0] = 0x20;
    payload[1] = (byte) (yearWord & 0xff);
    payload[2] = (byte) ((yearWord >> 8) & 0xff);
    // Calendar months count from 0 and SUNDAY is 1, so the watch receives months 1 to 12 and
    // weekdays 0 for Sunday through 6.
    payload[3] = (byte) (cal.get(Calendar.MONTH) + 1);
    payload[4] = (byte) (cal.get(Calendar.DAY_OF_WEEK) - 1);
    payload[5] = (byte) cal.get(Calendar.DAY_OF_MONTH);
    payload[6] = (byte) cal.get(Calendar.HOUR_OF_DAY);
    payload[7] = (byte) cal.get(Calendar.MINUTE);
    payload[8] = (byte) cal.get(Calendar.SECOND);

    payload[9] = (byte) (hours & 0xff);
    payload[10] = (byte) ((hours >> 8) & 0xff);

    payload[11] = getCheckSum(payload);

    return payload;
}

/**
 * Ids 0x20 and 0x21 are the ones extractGetUserInfo reads back as target steps and calories; both
 * values are little-endian and cut to 16 bits.
 */
public static byte[] setCalsStepsPerDayPayload(final int calorie, final int steps) {
    byte[] payload = {
            0x11, 0x20, (byte) (steps & 0xff), (byte) ((steps >> 8) & 0xff),    //Steps-low
            0x21, (byte) (calorie & 0xff), (byte) ((calorie >> 8) & 0xff),    //Calories-low
            0x00
    };

    payload[7] = getCheckSum(payload);

    return payload;
}

public void setTime(final Calendar calendar, BleWaitListener callback) {
    final byte[] payload = setTimePayload(calendar);

    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_DEVICE_TIME, callback);

    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setTime");
}

public void setCalsStepsPerDay(final int calorie, final int steps, BleWaitListener callback) {
    final byte[] payload = setCalsStepsPerDayPayload(calorie, steps);

    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_CALS_STEPS, callback);

    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setCalsStepsPerDay");
}

/**
 * Writes one id with a 16-bit little-endian value under opcode 0x11: id 0x20 with 5000 gives 11 20
 * 88 13, and the bytes sum to 0xCC, so the checksum is 0x34.
 */
public static byte[] setUserSettingPayload(final int id, final int val) {
    byte[] payload = {
            0x11, 0x00, 0x00, 0x00, 0x00,
    };

    payload[1] = (byte) (id & 0xff);
    payload[2] = (byte) (val & 0xff);
    payload[3] = (byte) ((val >> 8) & 0xff);
    payload[4] = getCheckSum(payload);

    return payload;
}

public void setFeatureParam(int id, int val, BleWaitListener callback) {
    final byte[] payload = setUserSettingPayload(id, val);
    // Registered under BT_COMMAND_SET_WARNING_HEART_RATE whatever id is sent.
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_WARNING_HEART_RATE, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setFeatureParam");
}

/**
 * new byte[2] leaves byte 1 zero, so the checksum is the negated opcode alone: 0x22 gives 0xDE.
 */
public static byte[] getWatchFacePayload() {
    byte[] payload = new byte[2];
    payload[0] = 0x22;
    payload[1] = getCheckSum(payload);
    return payload;
}

/**
 * Byte 2 stays zero, and the face id is cut to its low byte.
 */
public static byte[] setWatchFacePayload(int faceId) {
    byte[] payload = new byte[4];
    payload[0] = 0x21;
    payload[1] = (byte)faceId;
    payload[2] = 0;
    payload[3] = getCheckSum(payload);
    return payload;
}

public static byte[] deleteWatchFacePayload(int index) {
    byte[] payload = new byte[3];
    payload[0] = 0x23;
    payload[1] = (byte)index;
    payload[2] = getCheckSum(payload);
    return payload;
}

public static byte[] getAllWatchFacePayload() {
    byte[] payload = new byte[2];
    payload[0] = 0x26;
    payload[1] = getCheckSum(payload);
    return payload;
}

public static byte[] getWorldClockPayload() {
    byte[] payload = new byte[2];
    payload[0] = 0x24;
    payload[1] = getCheckSum(payload);
    return payload;
}

/**
 * The layout is the opcode, a 16-bit little-endian index, the name bytes in the platform default
 * charset and then the checksum, so a 5-byte name gives 9 bytes; the name has no length prefix and
 * starts at byte 3.
 */
public static byte[] setWorldClockPayload(int index, String cityName) {
    byte[] data = cityName.getBytes();
    byte[] payload = new byte[4 + data.length];

    payload[0] = 0x25;
    payload[1] = (byte) (index & 0xff);
    payload[2] = (byte) ((index >> 8) & 0xff);
    System.arraycopy(data, 0, payload, 3, data.length);
    // The last slot is zeroed before summing so only the header and the name count; a null
    // cityName throws at getBytes.
    payload[payload.length - 1] = 0;
    payload[payload.length - 1] = getCheckSum(payload);
    return payload;
}

/**
 * Uses the same opcode as setWorldClockPayload but carries no index and no name, as a two-byte
 * frame.
 */
public static byte[] deleteWorldClockPayload() {
    byte[] payload = new byte[2];
    payload[0] = 0x25;
    payload[1] = getCheckSum(payload);
    return payload;
}

public void getWatchFace(BleWaitListener callback) {
    final byte[] payload = getWatchFacePayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_WATCH_FACE_ID, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "getWatchFace");
}

public void setWatchFace(int index, BleWaitListener callback) {
    final byte[] payload = setWatchFacePayload(index);
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_WATCH_FACE_ID, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setWatchFace");
}

public void deleteWatchFace(int index, BleWaitListener callback) {
    final byte[] payload = deleteWatchFacePayload(index);
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_DELETE_WATCH_FACE_ID, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setWatchFace");
}

public void getAllWatchFace(BleWaitListener callback) {
    final byte[] payload = getAllWatchFacePayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_ALL_WATCH_FACE, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "getAllWatchFace");
}

public void getWorldClock(BleWaitListener callback) {
    final byte[] payload = getWorldClockPayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_WORLD_CLOCK, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "getWorldClock");
}

public void setWorldClock(int index, String cityName, BleWaitListener callback) {
    final byte[] payload = setWorldClockPayload(index, cityName);
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_WORLD_CLOCK, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setWorldClock");
}

public void deleteWorldClock(BleWaitListener callback) {
    final byte[] payload = deleteWorldClockPayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_DELETE_WORLD_CLOCK, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "deleteWorldClock");
}

/**
 * A 0x13 frame with id 0x01, the same id the 0x12 reply maps to LanguageId; the value is 16-bit
 * little-endian.
 */
public static byte[] setLanguagePayload(final int langId) {
    byte[] payload = {
            0x13, 0x01, (byte) (langId & 0xff), (byte) ((langId >> 8) & 0xff),
            0x00
    };

    payload[4] = getCheckSum(payload);

    return payload;
}

public void setLanguage(final int langId, BleWaitListener callback) {
    Result_SetDeviceParams = false;

    final byte[] payload = setLanguagePayload(langId);

    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_LANGUAGE, callback);

    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setLanguage");
}

public static byte[] setBgMeasurePeriodPayload(int hrPeriod, int bpPeriod){
    UserConfigs instance = UserConfigs.getInstance();
    // The oxygen period comes from the stored device info for the paired watch's serial number,
    // not from an argument.
    DailyDataRepository mRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
    int o2Period = mRepository.queryDeviceInfoEntityByDeviceId(instance.getPairedWatchSerialNumber()).getO2MeasurementPeriod();

    int bpCount = 0;
    int o2Count = 0;

    if( bpPeriod>=0 ) bpCount = 3;
    if( o2Period>=0 ) o2Count = 3;
    // Five fixed bytes (opcode, id 0x02, two period bytes and the checksum) plus three for each
    // optional entry: with both periods set the frame is 11 bytes, and with neither it is 5.
    int length = 5 + bpCount + o2Count;

    byte[] payload = new byte[length];

    payload[0] = 0x13; //19
    payload[1] = 0x02;
    {
        // The heart rate period is always sent as 10 minutes
        hrPeriod = 0x0A;
        payload[2] = (byte)(hrPeriod&0x00ff);
        payload[3] = (byte)((hrPeriod>>8) & 0xff);
    }
    // tempIndex moves past each optional id, low, high triple, so the oxygen triple lands at byte
    // 4 when no blood-pressure triple precedes it and at byte 7 otherwise.
    int tempIndex = 4;
    if( bpPeriod>=0 ){
        payload[tempIndex] = 0x3;
        tempIndex++;
        payload[tempIndex] = (byte)(bpPeriod&0xff);
        tempIndex++;
        payload[tempIndex] = (byte)((bpPeriod>>8) & 0xff);
        tempIndex++;
    }

    if( o2Period>=0 ){
        payload[tempIndex] = 0x4;
        tempIndex++;
        payload[tempIndex] = (byte)(o2Period&0xff);
        tempIndex++;
        payload[tempIndex] = (byte)((o2Period>>8) & 0xff);
        tempIndex++;
    }
    payload[length-1] = 0x00;
    payload[length-1] = getCheckSum( payload );

    return payload;
}


/**
 * Takes the first eight characters, each cast to its low byte, followed by a checksum; a barcode
 * shorter than eight characters throws StringIndexOutOfBoundsException, and characters past the
 * eighth are ignored.
 */
public static byte[] setBarcodePayload( final String barcode ) {
    byte[] payload = {
            (byte)0xB0, (byte)barcode.charAt(0), (byte)barcode.charAt(1), (byte)barcode.charAt(2),
            (byte)barcode.charAt(3), (byte)barcode.charAt(4), (byte)barcode.charAt(5), (byte)barcode.charAt(6),
            (byte)barcode.charAt(7),
            0x00
    };

    payload[9] = getCheckSum(payload);

    return payload;
}

public void setBgMeasurePeriod(final int    hrPeriod
        , final int    bpPeriod
        , BleWaitListener callback)  {
    Result_SetDeviceParams = false;
    final byte[] payload = setBgMeasurePeriodPayload(hrPeriod, bpPeriod);

    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_BACKGROUND_MEASURE, callback);

    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setBgMeasurePeriod");
}

public void setBarcode( final String Barcode, BleWaitListener callback ) {
    Result_SetDeviceParams = false;
    final byte[] payload = setBarcodePayload( Barcode );

    // Registered under the background-measure action id; the 0xB0 reply returns only a status
    // bundle.
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_BACKGROUND_MEASURE, callback);

    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setBgMeasurePeriod");
}

/**
 * Id 0x40 is the one the 0x12 reply stores in timeOffset; the value is 16-bit little-endian.
 */
public static byte[] setTimeAheadPayload(final int timeAhead) {
    byte[] payload =
            {
                    0x13, 0x40, (byte) (timeAhead & 0xff), (byte) ((timeAhead >> 8) & 0xff),
                    0x00
            };

    payload[4] = getCheckSum(payload);

    return payload;
}

public void setTimeAhead(final int timeAhead, BleWaitListener callback) {
    Result_SetDeviceParams = false;
    final byte[] payload = setTimeAheadPayload(timeAhead);

    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_DEVICE_TIME_AHEAD, callback);

    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setTimeAhead");
}

/**
 * The checksum of 0x12 with a zero second byte is 0xEE, giving the frame 12 EE.
 */
public static byte[] getDeviceParametersPayload(){
    byte[] payload = {
            0x12, 0x00,
    };
    payload[1] = getCheckSum( payload );
    return payload;
}

public void getDeviceParameters( BleWaitListener callback ) {
    Result_GetDeviceParams = false;
    final byte[] payload = getDeviceParametersPayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_PARAMETER, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "getDeviceParameters");
}

/**
 * The checksum of 0x14 with a zero second byte is 0xEC, giving the frame 14 EC.
 */
public static byte[] getFeatureEnabledPayload(){
    byte[] payload = {
            0x14, 0x00,
    };
    payload[1] = getCheckSum(payload);
    return payload;
}

public void getFeatureEnabled( BleWaitListener callback ) {
    Result_GetDeviceOptions = false;
    final byte[] payload = getFeatureEnabledPayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_FEATURES, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "getFeatureEnabled");
}

/**
 * Opcode 0x15 with the feature type cut to one byte and 1 or 0 for the switch; its reply returns a
 * status bundle.
 */
public static byte[] setFeatureEnabledPayload(final int type, boolean enabled){
    byte[] payload = {
            0x15, (byte)type, (byte)(enabled ? 0x01 : 0x00), 0x00,
    };
    payload[3] = getCheckSum(payload);
    return payload;
}

public void setFeatureEnabled(final int  type,final boolean enabled, BleWaitListener callback) {
    final byte[] payload = setFeatureEnabledPayload(type, enabled);

    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_NOTIFICATION, callback);

    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setFeatureEnabled");
}

/**
 * Both values are cast to single bytes, so anything above 255 wraps: 260 becomes 4.
 */
public static byte[] setCalibrationPayload( final int  sys, final int  dia) {
    byte[] payload = {
            (byte)0x50, (byte)sys, (byte)dia, 0x00,
    };

    payload[3] = getCheckSum(payload);
    return payload;
}

public void setCalibration( final int  sys, final int  dia, BleWaitListener callback) {
    final byte[] payload = setCalibrationPayload(sys, dia);
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_CALIBRATION, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setCalibration");
}

/**
 * 0x51 + 0xAF already sum to 0x100, so the computed checksum is 0 and the frame is 51 AF 00.
 */
public static byte[] getCalibrationReadyPayload() {
    byte[] payload = {
            0x51, (byte)0xAF, 0x00,
    };

    payload[2] = getCheckSum(payload);
    return payload;
}

public void getCalibrationReady( BleWaitListener callback ) {
    final byte[] payload = getCalibrationReadyPayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_CALIBRATION_READY, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "getCalibrationReady");
}

/**
 * The frame is the opcode, a count, ten bytes per reminder and a checksum, 3 + 10n bytes, so two
 * reminders give 23. Each reminder holds the begin hour and minute, then the begin and end dates
 * as year low, year high, month 1 to 12 and day. A null Begin or End calendar throws.
 */
public static byte[] setPillReminderPayload(final BasicBluetoothLeManager.PillReminder[] reminders) {
    int i, len;
    int length = 3 + reminders.length * 10;

    byte[] payload = new byte[length];

    payload[0] = 0x4C;
    payload[1] = (byte) reminders.length;

    for (i = 0, len = reminders.length; i < len; i++) {
        int hour = reminders[i].BeginCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = reminders[i].BeginCalendar.get(Calendar.MINUTE);
        int begin_year = reminders[i].BeginCalendar.get(Calendar.YEAR);
        int begin_month = reminders[i].BeginCalendar.get(Calendar.MONTH) + 1;
        int begin_day = reminders[i].BeginCalendar.get(Calendar.DAY_OF_MONTH);
        int end_year = reminders[i].EndCalendar.get(Calendar.YEAR);
        int end_month = reminders[i].EndCalendar.get(Calendar.MONTH) + 1;
        int end_day = reminders[i].EndCalendar.get(Calendar.DAY_OF_MONTH);

        payload[2 + i * 10 + 0] = (byte) hour;
        payload[2 + i * 10 + 1] = (byte) minute;
        payload[2 + i * 10 + 2] = (byte) begin_year;
        payload[2 + i * 10 + 3] = (byte) (begin_year >> 8);
        payload[2 + i * 10 + 4] = (byte) begin_month;
        payload[2 + i * 10 + 5] = (byte) begin_day;
        payload[2 + i * 10 + 6] = (byte) end_year;
        payload[2 + i * 10 + 7] = (byte) (end_year >> 8);
        payload[2 + i * 10 + 8] = (byte) end_month;
        payload[2 + i * 10 + 9] = (byte) end_day;
    }

    // The checksum slot is zeroed before summing, so the count and the records alone set it.
    payload[length - 1] = 0;
    payload[length - 1] = getCheckSum(payload);

    return payload;
}

public void setPillReminder(final BasicBluetoothLeManager.PillReminder[] reminders, BleWaitListener callback) {
    final byte[] payload = setPillReminderPayload(reminders);
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_PILL_REMINDER, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setPillReminder");
}

/**
 * Uses the static opcode dailyDataCommandPayload; each (byte) cast keeps only the low eight bits,
 * so year >> 8 needs no mask.
 */
public static byte[] getDailyHealthDataPayload(final int year, final int month, final int day,
                                               final int type) {
    byte[] payload = {
            (byte) dailyDataCommandPayload, (byte) (year & 0xff), (byte) (year >> 8),
            (byte) month, (byte) day, (byte) type,
            (byte) 0x00
    };

    payload[6] = getCheckSum(payload);

    return payload;
}

/**
 * 0x94 requests carry hour and minute, and the 0x94 reply is the only one for which
 * extractHistoricData also reports sync_hour.
 */
public static byte[] getHourlyHealthDataPayload(
        final int year, final int month, final int day, final int hour, final int minute) {
    byte[] payload = {
            (byte) 0x94, (byte) (year & 0xff), (byte) (year >> 8), (byte) month,
            (byte) day, (byte) hour, (byte)minute, (byte) 0x00
    };

    payload[7] = getCheckSum(payload);

    return payload;
}

/**
 * Eight bytes with the checksum in byte 6; byte 7 stays zero and adds nothing to the sum, so the
 * frame still sums to zero.
 */
public static byte[] getSleepDataPayload(final int year, final int month, final int day, final int period){
    byte[] payload = new byte[8];

    payload[0] = (byte)0x90;
    payload[1] = (byte)(year & 0xff);
    payload[2] = (byte)(year >> 8);
    payload[3] = (byte)month;
    payload[4] = (byte)day;
    payload[5] = (byte)period;
    payload[6] = (byte)0x00;

    payload[6] = getCheckSum(payload);

    return payload;
}

public static byte[] getDailyExerciseSummaryPayload(final int year, final int month, final int day) {
    byte[] payload = {
            (byte) 0x60, (byte) (year & 0xff), (byte) (year >> 8),
            (byte) month, (byte) day,
            (byte) 0x00
    };

    payload[5] = getCheckSum(payload);

    return payload;
}

/**
 * The start time to the second is followed by a 16-bit little-endian duration; 90 minutes gives 5A
 * 00.
 */
public static byte[] getExerciseRecordsPayload(final int year, final int month, final int day,
                                               final int hour, final int minute, final int second,
                                               final int durationInMinutes ) {
    byte[] payload = {
            (byte) 0x61, (byte) (year & 0xff), (byte) (year >> 8), (byte) month,
            (byte) day, (byte) hour, (byte)minute, (byte)second,
            (byte) (durationInMinutes&0xff), (byte) ((durationInMinutes>>8)&0xff),
            (byte) 0x00
    };

    payload[10] = getCheckSum(payload);

    return payload;
}

public static byte[] getNewHealthDataPayload() {
    byte[] payload = {
            (byte) 0x49, (byte) 0xB7
    };

    return payload;
}

/**
 * Byte 1 is 0x02 when CheckUtils reports the ECG build and 0x01 otherwise; getLogFileRecordPayload
 * picks the same way, so summary and record requests agree.
 */
public static byte[] getLogFileSummaryPayload() {
    final byte[] payload = new byte[3];
    payload[0] = (byte) 0x70;

    if ( CheckUtils.INSTANCE.isECGVersion()) {
        payload[1] = (byte) 0x02;
    } else {
        payload[1] = (byte) 0x01;
    }
    payload[2] = (byte) 0x00;
    payload[2] = getCheckSum(payload);

    return payload;
}

/**
 * The offset is 32-bit little-endian in bytes 2 to 5, so 4096 gives 00 10 00 00, the same layout
 * the 0x70 reply uses for the file size.
 */
public static byte[] getLogFileRecordPayload(final int offset) {
    final byte[] payload = new byte[7];

    payload[0] = (byte) 0x71;

    if ( CheckUtils.INSTANCE.isECGVersion()) {
        payload[1] = (byte) 0x02;
    } else {
        payload[1] = (byte) 0x01;
    }
    payload[2] = (byte) (offset &   0xff);
    payload[3] = (byte) (offset >>  8 & 0xff);
    payload[4] = (byte) (offset >> 16 & 0xff);
    payload[5] = (byte) (offset >> 24 & 0xff);

    payload[6] = getCheckSum(payload);

    return payload;
}

/**
 * Adds every byte with wraparound and negates the sum, so appending the result makes the frame sum
 * to zero modulo 256: 12 00 sums to 0x12 and yields 0xEE. Builders keep the checksum slot zero
 * while summing, checkSumResult reuses this to verify replies, and a null array gives 0.
 */
public static byte getCheckSum(final byte[] payload) {
    byte checksum = 0;

    if (payload == null) {
        Log.e("TTTTT", "[getCheckSum] Wrong args.");
        return checksum;
    }
    for (byte temp : payload) {
        checksum += temp;
    }

    checksum = (byte)(0x00 - checksum);

    return checksum;
}

public void getDailyHistoricHealthData(
        final int year, final int month, final int day, final int type,
        BleWaitListener callback) {
    // The frame is kept in LastPacket before the write is posted.
    LastPacket = getDailyHealthDataPayload(year, month, day, type);
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_HEALTH_DATA, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, LastPacket, "getDailyHistoricHealthData");
}

public void getHourlyHistoricHealthData(
        final int year, final int month, final int day, final int hour, final int minute,
        BleWaitListener callback) {
    LastPacket = getHourlyHealthDataPayload(year, month, day, hour, minute);
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_HEALTH_DATA, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, LastPacket, "getHourlyHistoricHealthData");
}

public void getHourlySleepData(
        final int year, final int month, final int day, final int period, BleWaitListener callback){
    // Reset so a caller can tell whether a 0x90 reply to this request has arrived.
    Status_GetSleepData = -1;
    LastPacket = getSleepDataPayload(year, month, day, period);
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_SLEEP_DATA, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, LastPacket, "getHourlySleepData");
}

public void getDailyExerciseSummary(
        final int year, final int month, final int day, BleWaitListener callback) {
    LastPacket = getDailyExerciseSummaryPayload(year, month, day);
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_EXERCISE_SUMMARY, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, LastPacket, "getDailyExerciseSummary");
}

public void getExerciseRecords(
        final int year, final int month, final int day, final int hour, final int minute,
        final int second, final int durationInMinutes, BleWaitListener callback ) {
    LastPacket = getExerciseRecordsPayload( year, month, day, hour, minute, second, durationInMinutes );
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_EXERCISE_DATA, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, LastPacket, "getExerciseRecords");
}

public void getNewHealthData(BleWaitListener callback) {
    LastPacket = getNewHealthDataPayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_HEALTH_DATA, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, LastPacket, "getNewHealthData");
}

public void getLogFileSummary(BleWaitListener callback) {
    // Reset so a caller can tell whether a 0x70 reply has arrived.
    statusLogFileSummary = -1;
    final byte[] payload = getLogFileSummaryPayload();
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_PTT_SUMMARY, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "getLogFileSummary");
}

public void getLogFileRecord(final int offset, BleWaitListener callback) {

    final byte[] payload = getLogFileRecordPayload( offset );

    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_PTT_DATA, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "getLogFileRecord");
}

/**
 * 0xA1 + 0x5F = 0x100, so the second byte is already the checksum.
 */
public static byte[] getDisableShowKeyCodePayload() {
    byte[] payload = {
            (byte)0xA1, (byte)0x5F
    };

    return payload;
}

/**
 * Two signed 32-bit values, each little-endian: the longitude in bytes 1 to 4 and the latitude in
 * bytes 5 to 8, with the checksum in byte 9.
 */
public static byte[] setGpsLocationPayload( final int longitude, final int latitude ) {
    byte[] payload = {
            (byte)0xA0, (byte)(longitude & 0xff), (byte)((longitude >> 8) & 0xff)
            , (byte)((longitude >> 16) & 0xff),(byte)((longitude >> 24) & 0xff)
            , (byte)(latitude & 0xff), (byte)((latitude >> 8) & 0xff)
            , (byte)((latitude >> 16) & 0xff),(byte)((latitude >> 24) & 0xff)
            , (byte)0x00
    };
    payload[9] = getCheckSum( payload );
    return payload;
}

public void setGpsLocation( final int longitude, final int latitude, BleWaitListener callback ) {

    final byte[] payload = setGpsLocationPayload( longitude, latitude );

    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_GPS_LOCATION, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setGpsLocation");
}

/**
 * A null text is sent as an empty field; getBytes uses the platform default charset, so the length
 * byte counts encoded bytes, not characters.
 */
private static byte[] sendNotificationPartialData(final byte kind, final String text) {
    final String content = (null != text ? text : "");
    final byte[] data = content.getBytes();
    return sendNotificationPartialData(kind, data);
}

private static byte[] sendNotificationPartialData(final byte kind, final byte val) {
    final byte[] data = new byte[1];
    data[0] = val;
    return sendNotificationPartialData(kind, data);
}

private static byte[] sendNotificationPartialData(final byte kind, final byte[] data) {
    final int len = data.length;
    // At most 128 bytes of data are kept, so the length byte stays within 0 to 128 and a frame of
    // opcode 0x30, kind, length, data and checksum is at most 132 bytes; a two-byte text gives a
    // six-byte frame.
    final int avail = (128 < len ? 128 : len);
    final byte[] payload = new byte[avail + 4];

    int index = 0;

    payload[index++] = 0x30;
    payload[index++] = kind;
    payload[index++] = (byte) (avail & 0xff);
    System.arraycopy(data, 0, payload, index, avail);

    payload[payload.length-1] = 0;
    payload[payload.length-1] = getCheckSum(payload);

    return payload;
}

/**
 * Builds the seven frames of one notification in a fixed order: kinds 0x00, 0x01, 0x02, 0x05, 0x03
 * and 0x04, then an empty 0x07 frame. Kind 0x04 carries the single byte songTotal.
 */
private static List<byte[]> getNotificationPayload(
        final byte songTotal,
        final String songTitle, final String songArtist,
        final String songAlbum, final String callTitle,
        final String callArtist) {
    final List<byte[]> payloads = new ArrayList<>();

    /** Append the payloads. **/
    payloads.add(sendNotificationPartialData((byte) 0x00, songTitle));
    payloads.add(sendNotificationPartialData((byte) 0x01, songArtist));
    payloads.add(sendNotificationPartialData((byte) 0x02, songAlbum));
    payloads.add(sendNotificationPartialData((byte) 0x05, callTitle));
    payloads.add(sendNotificationPartialData((byte) 0x03, callArtist));
    payloads.add(sendNotificationPartialData((byte) 0x04, songTotal));
    payloads.add(sendNotificationPartialData(
            (byte) 0x07, ""));

    return payloads;
}

public void clearNotificationMsgs() {
    synchronized (mNotificationMsgs) {
        mNotificationMsgs.clear();
    }
}

public int getNotificationSize() {
    synchronized (mNotificationMsgs) {
        return mNotificationMsgs.size();
    }
}

/**
 * Returns the oldest queued notification; get(0) throws IndexOutOfBoundsException on an empty
 * queue, so check getNotificationSize first.
 */
public List<byte[]> getNotification() {
    synchronized (mNotificationMsgs) {
        return mNotificationMsgs.get(0);
    }
}

/**
 * Drops the oldest entry; like getNotification, it throws on an empty queue.
 */
public void removeNotification() {
    synchronized (mNotificationMsgs) {
        mNotificationMsgs.remove(0);
    }
}

/**
 * Returns early when BleService reports no connection. Otherwise the frames and a
 * BT_COMMAND_SEND_NOTIFICATION_MSG command are added under the same lock, so their order matches
 * across concurrent callers.
 */
public void sendNotificationMsg(byte smsTotal, String smsTitle, String smsArtist,
                                String smsAlbum, String smsCallTitle, String smsCallArtist) {
    if (!BleService.isConnectBt()) {
        Log.d(TAG, "sendNotificationMsg failed, not connect to BT");
        return;
    }

    Log.d(TAG, "sendNotificationMsg");
    List<byte[]> mMsg = getNotificationPayload(smsTotal, smsTitle, smsArtist,
            smsAlbum, smsCallTitle, smsCallArtist);

    synchronized (mNotificationMsgs) {
        mNotificationMsgs.add(mMsg);

        CommandMessage cmdMsg = new CommandMessage(
                CommandMessage.ActionId.BT_COMMAND_SEND_NOTIFICATION_MSG);
        CommandQueue.getInstance().add(cmdMsg);
    }
}

/**
 * Writes a single frame; the seven frames of a queued notification are separate payloads.
 */
public void sendNotificationCommand(final byte[] payload, BleWaitListener callback) {
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SEND_NOTIFICATION_MSG, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "sendNotificationCommand");
}

public static byte[] setDeviceSpeedPayload( final boolean enable ) {
    byte[] payload = {
            (byte)0x58, (byte)(enable ? 0x01 : 0x00), 0x00
    };
    payload[2] = getCheckSum( payload );
    return payload;
}

/**
 * A false argument returns at once, with no listener set and no callback, so the caller's listener
 * is never continued.
 */
public void setDeviceSpeed( boolean enable, BleWaitListener callback ) {
    if ( !enable ) {
        return;
    }

    final byte[] payload = setDeviceSpeedPayload( enable );

    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_SET_DEVICE_SPEED, callback);
    sendWriteCommand(SupportedGattServices.VIOLET_SERVICE_UUID
            , SupportedGattServices.VIOLET_COMMAND_CHAR_UUID, payload, "setDeviceSpeed");
}

/**
 * Each element is the frame list of one notification; every access synchronizes on this list
 * object.
 */
private volatile List<List<byte[]>> mNotificationMsgs = new ArrayList<>();

public boolean isHighAndEqualCurMcuFwVer( final String targetVer ) {
    int curVer = 0;
    int tarVer = 0;
    String part[] = null;

    if( Watch02BleAPI.getInstance().DeviceFw[0].length() <= 0 ){
        return false;
    }//compare mcu version

    // Versions are compared as 100 * major + minor: target "9.99" gives 999 and "1.23" gives 123,
    // which is lower. A target without exactly one dot leaves tarVer at 0, and a non-numeric part
    // makes parseInt throw NumberFormatException.
    part = targetVer.split("\\.", -1);
    if( 2 == part.length){
        tarVer = 100*Integer.parseInt(part[0]) + Integer.parseInt(part[1]);
    }

    // DeviceFw[0] also needs exactly one dot; the initial "--" has none, so the result is false
    // until a version reply fills the slot.
    part = Watch02BleAPI.getInstance().DeviceFw[0].split("\\.", -1);
    if( 2 == part.length){
        curVer = 100*Integer.parseInt(part[0]) + Integer.parseInt(part[1]);
        Log.e("TTTTT", "DeviceFw:" + Watch02BleAPI.getInstance().DeviceFw[0] + " / curVer:" + curVer + " / tarVer:" + tarVer );
        if(curVer >= tarVer) {
            return true;
        } else {
            return false;
        }
    }

    return false;
}

/** Time of the watch's last notification; the old link watchdog reads it. */
public volatile long NotifyLastTick = System.currentTimeMillis();
/** Whether the last version reply carried the list of device versions. */
public boolean Result_GetDevice = false;

public void getFwVersion(BleWaitListener callback) {
    Log.d(TAG, "getFwVersion with readCommand");
    setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_GET_VERSION_INFO, callback);
    // The revision string goes to FwVersion, not to DeviceFw; only the 0x01 reply fills DeviceFw.
    sendReadCommand(SupportedGattServices.DEVICE_INFORMATION_SERVICE_UUID, SupportedGattServices.FIRMWARE_REVISION_CHAR_UUID);
}

/** Waits on the calling thread between commands, then continues the listener (if any). */
public void waitMillisecondCmd(String tag, int millis, BleWaitListener callback) {
    Log.d(TAG, "[waitMillisecondCmd] " + tag + ": " + millis + " ms");
    // SystemClock.sleep blocks the calling thread and ignores interrupts; afterwards the listener
    // continues with BT_COMMAND_UNKNOWN and no bundle.
    android.os.SystemClock.sleep(millis);
    if (callback != null) {
        callback.onContinue(CommandMessage.ActionId.BT_COMMAND_UNKNOWN, null);
    }
}


/** Status byte of the last DFU ack for each step of the older firmware transfer; -1 until it comes. */
public volatile int Result_Speed = -1, Result_FwInfo = -1, Status_Transmit = -1, Status_Firmware = -1,
        Status_CRC32 = -1, Status_Trigger = -1;

/**
 * Posts a disconnect task to BleService's GATT handler with no listener involved; an unset handler
 * is only logged.
 */
public void disConnect() {
    try {
        Message message = BleService.getGattCommandHandler().obtainMessage();
        message.obj = BleService.TaskId.TASK_BT_DISCONNECT;
        BleService.getGattCommandHandler().sendMessage(message);
    } catch (UninitializedPropertyAccessException e) {
        Log.w(TAG, "lateinit property mGattCommandHandler has not been initialized");
    }
}

/** getDevicesVersionAll, waiting up to five seconds for its reply (Result_GetDevice). */
public void getMcuVersionBlock() {
    // The latch opens on the listener's first continuation, which any acknowledgement or a failure
    // triggers, or after five seconds; afterwards Result_GetDevice and DeviceFw show whether a
    // version reply came.
    final java.util.concurrent.CountDownLatch reply = new java.util.concurrent.CountDownLatch(1);
    Result_GetDevice = false;
    // Result_GetDevice is cleared first so that a true left by an earlier reply is not taken for
    // this one.
    getDevicesVersionAll((id, obj) -> reply.countDown());
    try { reply.await(5, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
}

/**
 * Command frames are matched to their ack by their first byte; the Block variants below wrap the
 * same writes and wait for that ack.
 */
public void fwUpdateWriteCommand(byte[] cmd, BleWaitListener callback) {
    fwUpdateWrite(false, cmd, callback);
}

public void fwUpdateTransmitData(byte[] data, BleWaitListener callback) {
    fwUpdateWrite(true, data, callback);
}

public void fwUpdateWriteCommandBlock(byte[] cmd) {
    fwUpdateBlock(false, cmd);
}

public void fwUpdateTransmitDataBlock(byte[] data) {
    fwUpdateBlock(true, data);
}

/**
 * Waits up to five seconds for the ack or a failure; an interrupt or a timeout returns silently,
 * so callers read the step's status field, where -1 means no usable ack.
 */
private void fwUpdateBlock(boolean isData, byte[] frame) {
    final java.util.concurrent.CountDownLatch ack = new java.util.concurrent.CountDownLatch(1);
    fwUpdateWrite(isData, frame, (id, obj) -> ack.countDown());
    try { ack.await(5, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
}

/**
 * Writes one DFU frame as DataTransferCmd frames it (data frames to the firmware characteristic,
 * the rest to the command characteristic) and stores the status byte of the ack that carries the
 * frame's opcode in the field of that step; a failed write counts as answered, status -1.
 */
private void fwUpdateWrite(boolean isData, byte[] frame, final BleWaitListener callback) {
    // writeTransfer reads the id only to choose the characteristic.
    final DataTransferCmd.ID id = isData ? DataTransferCmd.ID.STEP4_1_TRANSMIT_DATA : DataTransferCmd.ID.STEP3_TRANSMIT_START;
    // Data frames are matched by the data step's own opcode, command frames by their first byte;
    // setDfuStatus resets the matching field to -1 first, so a stale status cannot pass for this
    // frame's answer.
    final byte op = isData ? id.getHex() : frame[0];
    setDfuStatus(op, -1);
    boolean written = BleTransfer.getInstance().writeTransfer(id, frame, new BleTransferCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic c) {
            byte[] ack = c.getValue();
            // Notifications that are empty or carry another opcode are ignored and leave this
            // listener installed, so unrelated frames cannot end the wait.
            if (ack == null || ack.length == 0 || ack[0] != op) return;
            BleTransfer.getInstance().removeDataTransListener();
            // The listener is removed before the status is stored; an ack shorter than three bytes
            // counts as answered with status -1, and otherwise byte 1 is stored unsigned.
            setDfuStatus(op, ack.length < 3 ? -1 : ack[1] & 0xff);
            // The callback may write the next frame, whose chunks wait for their write callbacks,
            // so it leaves the Bluetooth callback thread.
            if (callback != null) new Thread(() -> callback.onContinue(CommandMessage.ActionId.BT_COMMAND_UNKNOWN, null)).start();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGattCharacteristic c, int status) { }

        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic c, int status) { }

        @Override
        public void onReadWriteFailed() {
            // On failure the step's field keeps the -1 set before the write, and the listener
            // continues on the current thread.
            BleTransfer.getInstance().removeDataTransListener();
            if (callback != null) callback.onContinue(CommandMessage.ActionId.BT_COMMAND_UNKNOWN, null);
        }
    });
    // When writeTransfer returns false no callback will come, so the listener continues here at
    // once.
    if (!written && callback != null) callback.onContinue(CommandMessage.ActionId.BT_COMMAND_UNKNOWN, null);
}

/**
 * Maps a DFU step opcode to its status field; any other opcode changes nothing.
 */
private void setDfuStatus(byte op, int status) {
    switch (op) {
        case 0x58: Result_Speed = status; break;
        case 0x49: Result_FwInfo = status; break;
        case 0x53: Status_Transmit = status; break;
        case 0x46: Status_Firmware = status; break;
        case 0x43: Status_CRC32 = status; break;
        case 0x54: Status_Trigger = status; break;
    }
}
}
