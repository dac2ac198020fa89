/*
 * Builds the byte arrays for a command protocol. Each packet starts with a one-byte opcode, then
 * carries fixed fields or tag/value triples. Every builder except fwUpdateTransmitData ends the
 * packet with a checksum byte chosen so that all bytes sum to zero modulo 256. Multi-byte numbers
 * are written little-endian, low byte first, and a value wider than its field keeps only its low
 * bits. The class holds no state beyond its log tag, so methods can be called in any order;
 * sending the notification packets one by one is left to the caller.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.CRC32;

public class Payload {

    /**
     * Log tag made of the shared header prefix followed by the simple class name.
     */
    private final String TAG = Tag.Companion.getHEADER() + Payload.class.getSimpleName();

    public Payload() {
    }

    /**
     * Returns the standard CRC-32 of bytes[offset, offset+len) as an unsigned value in the low 32
     * bits of the long; fwUpdateCRC32 computes the same value inline.
     */
    public long getCRC32(byte[] bytes, int offset, int len) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes, offset, len);
        return crc32.getValue();
    }

    /**
     * Adds every byte as a signed value and negates the sum, so the packet plus the returned byte
     * totals 0 modulo 256. The last slot must still be 0 when this is called, because it is part
     * of the sum. Example: {0x21, 3, 0, 0} sums to 36, giving (byte)-36 = 0xDC, and 36 + 220 =
     * 256. Null input logs an error and returns 0.
     */
    public byte getCheckSum(byte[] cmd) {
        if (cmd == null) {
            Log.e(TAG, "[getCheckSum] Wrong args.");
            return 0;
        }
        int sum = 0;
        int i;
        for (i = 0; i < cmd.length; i++) {
            sum += cmd[i];
        }
        return (byte) (0 - sum);
    }

    /************************************************************************************
     * 0x20 SetTime
     * *********************************************************************************/
    public byte[] setTime() {
        // Calendar.getInstance supplies the current time in the default time zone and locale.
        return setTime(Calendar.getInstance());
    }

    /**
     * Builds a 10-byte packet: opcode 0x20, year low and high byte, month, weekday, day, hour,
     * minute, second, checksum. A null calendar falls back to the current time.
     */
    public byte[] setTime(Calendar calendar) {
        if(calendar == null) {
            calendar = Calendar.getInstance();
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so +1 sends 1..12. DAY_OF_WEEK is 1 for Sunday, so -1 sends
        // Sunday as 0 through Saturday as 6. A year of 0x07D0 goes out as 0xD0 then 0x07.
        byte[] cmdSetTime = new byte[]{
                (byte) 0x20,
                (byte) (year & 0xFF),
                (byte) ((year >> 8) & 0xFF),
                (byte) (calendar.get(Calendar.MONTH)+1),
                (byte) (calendar.get(Calendar.DAY_OF_WEEK)-1),
                (byte) (calendar.get(Calendar.DAY_OF_MONTH)),
                (byte) calendar.get(Calendar.HOUR_OF_DAY),
                (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND),
                0};
        // The last slot is still 0 here, so the checksum covers only the real fields.
        cmdSetTime[cmdSetTime.length-1] = getCheckSum(cmdSetTime);
        return cmdSetTime;
    }

    /************************************************************************************
     * 0x10 Get, 0x11 Set Watch02UserInformation
     * *********************************************************************************/
    public byte[] getUserInfo() {
        // The checksum is inlined, since for a lone opcode getCheckSum returns its negation: 0x10
        // + 0xF0 = 0x100, which is 0 modulo 256.
        return new byte[]{
                (byte) 0x10,
                (byte) (0 - 0x10)};
    }

    /**
     * Builds a 23-byte packet of tag/value entries. Tags 2 to 7 each take a 16-bit little-endian
     * value. Tag 1 takes one byte, with stepGor collapsed to 0 or 1, followed by a padding zero.
     * The last byte is the checksum. Values above 65535 lose their high bits.
     */
    public byte[] setUserInfo(int weightKg, int heightCm, int strideCm, int stepGor, int age, int gender, int calorie) {
        byte[] cmdSetUserInfo = new byte[]{
                (byte) 0x11, 2, (byte) (weightKg & 0xFF), (byte) ((weightKg >> 8) & 0xFF),
                3, (byte) (heightCm & 0xFF), (byte) ((heightCm >> 8) & 0xFF),
                4, (byte) (strideCm & 0xFF), (byte) ((strideCm >> 8) & 0xFF),
                1, (byte) (stepGor == 0 ? 0 : 1/*This value will be used only 1/0*/),
                0,
                5, (byte) (age & 0xFF), (byte) ((age >> 8) & 0xFF),
                6, (byte) (gender & 0xFF), (byte) ((gender >> 8) & 0xFF),
                7, (byte) (calorie & 0xFF), (byte) ((calorie >> 8) & 0xFF),
                0};
        cmdSetUserInfo[cmdSetUserInfo.length-1] = getCheckSum(cmdSetUserInfo);
        return cmdSetUserInfo;
    }

    /************************************************************************************
     * 0x11 UserSetting
     * *********************************************************************************/
    public byte[] setUserSetting(int index, int isEnable) {
        // Uses the same 0x11 opcode as setUserInfo, but carries a single tag (the low byte of
        // index) with a 16-bit little-endian value, 5 bytes in all.
        byte[] cmd = new byte[]{
                (byte) 0x11,
                (byte) (index & 0xFF), (byte) (isEnable & 0xFF), (byte) ((isEnable >> 8) & 0xFF),
                0};
        cmd[cmd.length-1] = getCheckSum(cmd);
        return cmd;
    }

    /**
     * Writes one 3-byte triple per pair at offset 1+3i, then the checksum; entries beyond the
     * shorter array's length are ignored. Example: two pairs give 8 bytes, with triples at 1..3
     * and 4..6 and the checksum at 7.
     */
    public byte[] setUserSetting(int[] index, int[] isEnable) {
        final int len = Math.min(index.length, isEnable.length);
        byte[] cmd = new byte[len * 3 + 2];
        cmd[0] = (byte) 0x11;
        for (int i=0; i<len; i++) {
            cmd[i * 3 + 1] = (byte) (index[i] & 0xFF);
            cmd[i * 3 + 2] = (byte) (isEnable[i] & 0xFF);
            cmd[i * 3 + 3] = (byte) ((isEnable[i] >> 8) & 0xFF);
        }
        // The slot is already 0 from allocation; it has to be 0 because getCheckSum includes it in
        // the sum.
        cmd[cmd.length-1] = 0;
        cmd[cmd.length-1] = getCheckSum(cmd);
        return cmd;
    }

    /**
     * Uses the 0x11 tag format: tag 32 carries the step goal and tag 33 the kcal goal. Steps go
     * first even though kCal is the first parameter.
     */
    public byte[] setCalsStepsPerDay(int kCal, int Steps) {

        byte[] cmdSetCalsStepsPerDay = new byte[]{
                (byte) 0x11,
                (byte) 32, (byte) (Steps & 0xFF), (byte) ((Steps >> 8) & 0xFF),
                (byte) 33, (byte) (kCal & 0xFF), (byte) ((kCal >> 8) & 0xFF),
                0};
        cmdSetCalsStepsPerDay[cmdSetCalsStepsPerDay.length - 1] = getCheckSum(cmdSetCalsStepsPerDay);
        return cmdSetCalsStepsPerDay;
    }

    /**
     * Builds a 0x21 packet: Num cut to one byte, then a zero byte, then the checksum. For Num 3
     * this gives {0x21, 3, 0, 0xDC}.
     */
    public byte[] setWatchFace(int Num) {
        byte[] cmdSetWatchFace = new byte[]{
                (byte) 0x21,
                (byte) Num,
                0, 0};
        cmdSetWatchFace[cmdSetWatchFace.length - 1] = getCheckSum(cmdSetWatchFace);
        return cmdSetWatchFace;
    }

    /************************************************************************************
     * 0x12 Get Watch02DeviceParameters
     * *********************************************************************************/
    public byte[] getDeviceParameters() {
        byte[] cmdGetDeviceParams = new byte[]{
                (byte) 0x12,
                0};
        cmdGetDeviceParams[cmdGetDeviceParams.length - 1] = getCheckSum(cmdGetDeviceParams);
        return cmdGetDeviceParams;
    }

    /************************************************************************************
     * 0x13 Set Watch02DeviceParams
     *  - Language
     *  - BgMeasurePeriod
     * *********************************************************************************/
    public byte[] setLanguage(int language) {
        // Builds a 0x13 packet with tag 1, the language as a 16-bit little-endian value, and the
        // checksum.
        byte[] cmdSetLanguage = new byte[]{
                (byte) 0x13,
                (byte) 1,
                (byte) (language & 0xFF), (byte) ((language >> 8) & 0xFF),
                0};
        cmdSetLanguage[cmdSetLanguage.length - 1] = getCheckSum(cmdSetLanguage);
        return cmdSetLanguage;
    }

    /**
     * Each non-negative argument adds a 3-byte triple: tag 2 for the heart-rate period, tag 3 for
     * the distance. A negative argument leaves its triple out. The length is 2 plus 3 per included
     * field: (60, -1) gives {0x13, 2, 0x3C, 0x00, checksum}, and two negatives give only opcode
     * and checksum.
     */
    public byte[] setBgMeasurePeriod(int heartRatePeriodSeconds, int fw02BandDistanceMeters) {
        int len = 2;
        if (0 <= heartRatePeriodSeconds) {
            len = len + 3;
        }
        if (0 <= fw02BandDistanceMeters) {
            len = len + 3;
        }

        byte[] cmdSetBgMeasurePeriod = new byte[len];
        cmdSetBgMeasurePeriod[0] = (byte) 0x13;
        // idx walks the fields in the same order as the length count above, so after both blocks
        // it points at length-1, the checksum slot.
        int idx = 1;
        if (0 <= heartRatePeriodSeconds) {
            cmdSetBgMeasurePeriod[idx++] = (byte) 2;
            cmdSetBgMeasurePeriod[idx++] = (byte) (heartRatePeriodSeconds & 0xFF);
            cmdSetBgMeasurePeriod[idx++] = (byte) ((heartRatePeriodSeconds >> 8) & 0xFF);
        }
        if (0 <= fw02BandDistanceMeters) {
            cmdSetBgMeasurePeriod[idx++] = (byte) 3;
            cmdSetBgMeasurePeriod[idx++] = (byte) (fw02BandDistanceMeters & 0xFF);
            cmdSetBgMeasurePeriod[idx++] = (byte) ((fw02BandDistanceMeters >> 8) & 0xFF);
        }

        cmdSetBgMeasurePeriod[cmdSetBgMeasurePeriod.length-1] = 0;
        cmdSetBgMeasurePeriod[cmdSetBgMeasurePeriod.length - 1] = getCheckSum(cmdSetBgMeasurePeriod);
        return cmdSetBgMeasurePeriod;
    }

    /************************************************************************************
     * 0x14 Get the function to be enabled, 0x15 Set the function to be enabled
     * *********************************************************************************/
    public byte[] getFeatureEnabled() {
        byte[] cmdGetEnabledFeature = new byte[]{
                (byte) 0x14,
                0};
        cmdGetEnabledFeature[cmdGetEnabledFeature.length - 1] = getCheckSum(cmdGetEnabledFeature);
        return cmdGetEnabledFeature;
    }

    /**
     * Builds a 0x15 packet: the low byte of feature, then 1 or 0 for the flag, then the checksum.
     */
    public byte[] setFeatureEnabled(int feature, boolean isEnable) {
        byte[] cmdSetEnabledFeature = new byte[]{
                (byte) 0x15,
                (byte) (feature & 0xFF), (isEnable) ? (byte) 1 : (byte) 0,
                0};
        cmdSetEnabledFeature[cmdSetEnabledFeature.length - 1] = getCheckSum(cmdSetEnabledFeature);
        return cmdSetEnabledFeature;
    }

    /************************************************************************************
     * 0x16 Get alarm clock, 0x17 Set multiple alarm clocks
      * *********************************************************************************/
    public byte[] getAlarmClock() {
        return new byte[]{
                (byte) 0x16,
                (byte) (0 - 0x16)};
    }

    /**
     *
     * @param rawAlarmTime 0:00 ~ 23:59 for example {"8:00", "12:00"}
     * @param rawAlarmUnionFlags flags for alarm settings
     * @return command
     */
    public byte[] setCmdMultiAlarmClock(String[] rawAlarmTime, int[] rawAlarmUnionFlags) {
        // If either array is null, the method logs a warning and returns null instead of a packet,
        // so callers must check the result.
        if (rawAlarmTime==null || rawAlarmUnionFlags==null) {
            Log.w(TAG, "[setCmdMultiAlarmClock] Wrong args.");
            return null;
        }
        // The alarm count is the length of the shorter array. Layout: opcode, a fixed 0 byte, then
        // hour, minute and flags for each alarm at offset 2+3i, checksum last. Example: {"8:00"}
        // with flags {5} yields {0x17, 0, 8, 0, 5, checksum}.
        final int allAlarms = Math.min(rawAlarmTime.length, rawAlarmUnionFlags.length);
        byte[] cmdSetMultiAlarmClock = new byte[allAlarms * 3 + 3];
        // More than one alarm only triggers these log lines; the packet is still built with all
        // alarms.
        if (1<allAlarms) {
            Log.e(TAG, "[setCmdMultiAlarmClock] *****************************");
            Log.e(TAG, "[setCmdMultiAlarmClock] ***** Not supported ??? *****");
            Log.e(TAG, "[setCmdMultiAlarmClock] *****************************");
        }

        cmdSetMultiAlarmClock[0] = (byte) 0x17;
        cmdSetMultiAlarmClock[1] = 0;// CMD index is 0

        int i;
        for (i=0; i<allAlarms; i++) {
            // Each entry needs a ':' and two decimal parts within -128..127, or the array index or
            // Byte.valueOf throws. Only the low byte of each flags value is sent.
            final String[] parsedRawString = rawAlarmTime[i].split(":");
            cmdSetMultiAlarmClock[i*3 + 2] = Byte.valueOf(parsedRawString[0]);
            cmdSetMultiAlarmClock[i*3 + 3] = Byte.valueOf(parsedRawString[1]);
            cmdSetMultiAlarmClock[i*3 + 4] = (byte) rawAlarmUnionFlags[i];
        }

        cmdSetMultiAlarmClock[cmdSetMultiAlarmClock.length-1] = 0;
        cmdSetMultiAlarmClock[cmdSetMultiAlarmClock.length-1] = getCheckSum(cmdSetMultiAlarmClock);

        return cmdSetMultiAlarmClock;
    }

    /************************************************************************************
     * 0x01 Device version info
     * 0x50 Calibration
     * 0x4C Pill reminder
     * 0x58 Device speed
     * 0x30 Send notification
     * *********************************************************************************/
    public byte[] getDeviceVersion(int type) {
        // Builds a 0x01 packet: the low byte of type, then the checksum.
        byte[] cmdDeviceVersion = new byte[]{
                (byte) 0x01,
                (byte) (type & 0xFF),
                0};
        cmdDeviceVersion[cmdDeviceVersion.length - 1] = getCheckSum(cmdDeviceVersion);
        return cmdDeviceVersion;
    }

    /**
     * Builds a 0x50 packet: the low bytes of the two parameters, then the checksum.
     */
    public byte[] setCalibration(int param1, int param2) {
        byte[] cmdDeviceVersion = new byte[]{
                (byte) 0x50,
                (byte) (param1 & 0xFF),
                (byte) (param2 & 0xFF),
                0};
        cmdDeviceVersion[cmdDeviceVersion.length - 1] = getCheckSum(cmdDeviceVersion);
        return cmdDeviceVersion;
    }

    /**
     * After opcode 0x4C and a count byte, each reminder takes 10 bytes: start hour, start minute,
     * start year (little-endian), start month, start day, then end year (little-endian), end
     * month, end day. One reminder makes 13 bytes. The count keeps only its low 8 bits, and only
     * the date part of EndCalendar is sent.
     */
    public byte[] setPillReminder(BasicBluetoothLeManager.PillReminder[] reminders) {
        final int allAlarms = reminders.length;

        byte[] cmd = new byte[allAlarms * 10 + 3];
        cmd[0] = (byte) 0x4C;
        cmd[1] = (byte) allAlarms;
        int stHour, stMin, stYear, stMonth, stDay;
        int edYear, edMonth, edDay;
        for (int i = 0; i < allAlarms; i++) {
            stHour = reminders[i].BeginCalendar.get(Calendar.HOUR_OF_DAY);
            stMin = reminders[i].BeginCalendar.get(Calendar.MINUTE);
            stYear = reminders[i].BeginCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, so +1 sends months as 1..12, for both start and end
            // dates.
            stMonth = reminders[i].BeginCalendar.get(Calendar.MONTH) + 1;
            stDay = reminders[i].BeginCalendar.get(Calendar.DAY_OF_MONTH);
            edYear = reminders[i].EndCalendar.get(Calendar.YEAR);
            edMonth = reminders[i].EndCalendar.get(Calendar.MONTH) + 1;
            edDay = reminders[i].EndCalendar.get(Calendar.DAY_OF_MONTH);

            cmd[i * 10 + 2] = (byte)stHour;
            cmd[i * 10 + 3] = (byte)stMin;
            cmd[i * 10 + 4] = (byte)(stYear & 0xFF);
            cmd[i * 10 + 5] = (byte)((stYear >> 8) & 0xFF);
            cmd[i * 10 + 6] = (byte)stMonth;
            cmd[i * 10 + 7] = (byte)stDay;
            cmd[i * 10 + 8] = (byte)(edYear & 0xFF);
            cmd[i * 10 + 9] = (byte)((edYear >> 8) & 0xFF);
            cmd[i * 10 + 10] = (byte)edMonth;
            cmd[i * 10 + 11] = (byte)edDay;
        }

        cmd[cmd.length-1] = 0;
        cmd[cmd.length-1] = getCheckSum(cmd);

        return cmd;
    }

    /**
     * Builds the 0x58 flag packet; fwUpdateSpeedMode produces the same bytes.
     */
    public byte[] setDeviceSpeed(boolean isUltraSpeed) {
        byte[] cmd = new byte[]{
                (byte) 0x58,
                (byte) ((isUltraSpeed)?1:0),
                0};
        cmd[cmd.length-1] = getCheckSum(cmd);
        return cmd;
    }

    /*****
     * RULES:
     *  - This function will add SEVEN CMDs at the same time.
     *  - Please send the result to the characteristic one by one
     */
    public List<byte[]> sendNotification(byte iconIndex, String title, String topic, String details, String appName, String preParsedPhoneNumberChar) {
        // Parts go out with indexes 0, 1, 2, 5, 3, 4, 7 in that order, so appName (5) comes before
        // the phone text (3). The closing index-7 part has an empty payload: {0x30, 7, 0,
        // checksum}.
        List<byte[]> list = new ArrayList<>();
        list.add(sendNotificationPartialData((byte) 0, title));
        list.add(sendNotificationPartialData((byte) 1, topic));
        list.add(sendNotificationPartialData((byte) 2, details));
        list.add(sendNotificationPartialData((byte) 5, appName));
        list.add(sendNotificationPartialData((byte) 3, preParsedPhoneNumberChar));
        list.add(sendNotificationPartialData((byte) 4, iconIndex));
        list.add(sendNotificationPartialData((byte) 7, ""));
        return list;
    }

    /**
     * A null string is replaced by an empty one, giving a zero-length payload. String.getBytes
     * uses the platform default charset, so the length counts bytes, not characters.
     */
    private byte[] sendNotificationPartialData(byte index, String rawData) {
        if (rawData==null) {
            Log.w(TAG, "[sendNotificationPartialData] Null data.");
            rawData = "";
        }
        final byte[] rawCmd = rawData.getBytes();
        return sendNotificationPartialData(index, rawCmd);
    }

    /**
     * Wraps a single byte as a 1-byte payload; the notification builder uses this for the icon
     * index.
     */
    private byte[] sendNotificationPartialData(byte index, byte rawData) {
        final byte[] rawCmd = new byte[1];
        rawCmd[0] = rawData;
        return sendNotificationPartialData(index, rawCmd);
    }

    private byte[] sendNotificationPartialData(byte index, byte[] rawData) {
        if (rawData==null) {
            Log.w(TAG, "[sendNotificationPartialData] Null data.");
        }
        // The payload is capped at 128 bytes and longer data is cut, so the length fits in one
        // byte. The packet is 0x30, index, length, data, checksum. Example: "Hi" gives {0x30,
        // index, 2, 'H', 'i', checksum}.
        final int len = 128;//SIZE == 128
        final int actSize = (rawData.length < len) ? rawData.length : len;
        byte[] notificationCmd = new byte[actSize + 4];
        int idx = 0;
        notificationCmd[idx++] = (byte) 0x30;
        notificationCmd[idx++] = (byte) index;
        notificationCmd[idx++] = (byte) (actSize & 0xFF);
        System.arraycopy(rawData, 0, notificationCmd, 3, actSize);
        notificationCmd[notificationCmd.length-1] = 0;
        notificationCmd[notificationCmd.length-1] = getCheckSum(notificationCmd);
        return notificationCmd;
    }

    /************************************************************************************
     * Firmware update
     * *********************************************************************************/
    public byte[] fwUpdateFirmwareInfo(int num, long unknownParam, long version, long crc32) {
        // Builds a 15-byte packet: 0x49, num, then the low 32 bits of each of the three longs as
        // little-endian fields, then the checksum.
        byte[] cmd = new byte[]{
                (byte) 0x49,
                (byte) num,
                (byte) unknownParam, (byte) (unknownParam>>8), (byte) (unknownParam>>16), (byte) (unknownParam>>24),
                (byte) version, (byte) (version>>8), (byte) (version>>16), (byte) (version>>24),
                (byte) crc32, (byte) (crc32>>8), (byte) (crc32>>16), (byte) (crc32>>24),
                0
        };
        cmd[cmd.length-1] = getCheckSum(cmd);
        return cmd;
    }

    /**
     * Builds a 3-byte packet; any stage other than 1 or 2 sends 0.
     */
    public byte[] fwUpdateTransmitStatus(byte stage) {
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x53;
        cmd[1] = 0;
        // stage == 1 start transmitting
        // stage == 2 stop transmitting
        if (1 == stage) {
            cmd[1] = 1;
        } else if (2 == stage) {
            cmd[1] = 2;
        }

        cmd[cmd.length-1] = 0;
        cmd[cmd.length-1] = getCheckSum(cmd);
        return cmd;
    }



    /**
     * Builds a 14-byte packet: 0x43 (the same opcode byte getDailyHeartRateRecord uses), then
     * offset, len and the CRC-32 of rawData[offset, offset+len), each as a 32-bit little-endian
     * field, then the checksum. The range must lie inside rawData, or CRC32.update throws.
     */
    public byte[] fwUpdateCRC32(byte[] rawData, int offset, int len) {
        byte[] cmd = new byte[14];

        CRC32 crc32 = new CRC32();
        crc32.update(rawData, offset, len);
        long crc = crc32.getValue();

        int idx = 0;
        cmd[idx++] = 0x43;
        // offset 4 bytes
        cmd[idx++] = (byte)offset;
        cmd[idx++] = (byte)(offset>>8);
        cmd[idx++] = (byte)(offset>>16);
        cmd[idx++] = (byte)(offset>>24);
        cmd[idx++] = (byte)len;       // length
        cmd[idx++] = (byte)(len>>8);
        cmd[idx++] = (byte)(len>>16);
        cmd[idx++] = (byte)(len>>24);
        cmd[idx++] = (byte)crc;       // crc
        cmd[idx++] = (byte)(crc>>8);
        cmd[idx++] = (byte)(crc>>16);
        cmd[idx++] = (byte)(crc>>24);
        // The trailing slot is written as 0 before getCheckSum, which includes it in the sum.
        cmd[idx++] = 0;

        cmd[cmd.length-1] = getCheckSum(cmd);
        return cmd;
    }

    /**
     * Builds a 0x54 packet: num, a fixed 1, then the checksum.
     */
    public byte[] fwUpdateTriggerFirmwareUpdate(int num) {
        byte[] cmd = new byte[]{
                (byte) 0x54,
                (byte) num,
                (byte) 1,
                0
        };
        cmd[cmd.length-1] = getCheckSum(cmd);
        return cmd;
    }

    @Deprecated
    public byte[] fwUpdateSpeedMode(boolean isUltraSpeed) {
        byte[] cmd = new byte[]{
                (byte) 0x58,
                (isUltraSpeed)?(byte)1:(byte)0,
                0};
        cmd[cmd.length-1] = getCheckSum(cmd);
        return cmd;
    }

    /**
     * Builds a raw chunk with no opcode and no checksum: a 4-byte little-endian offset, then up to
     * 128 bytes copied from rawData starting at that same offset. Example: offset 256 and count
     * 200 give 132 bytes, 00 01 00 00 followed by rawData[256..383]; the other 72 bytes are not
     * included. offset+len must stay within rawData, or arraycopy throws.
     */
    public byte[] fwUpdateTransmitData(byte[] rawData, int offset, final int count) {
        int len = count;
        if (128 < count) {
            Log.w(TAG, "[fwUpdateData] Too long.");
            len = 128;
        }
        byte[] cmdData = new byte[len + 4];

        int idx = 0;
        // offset 4 bytes
        cmdData[idx++] = (byte)offset;
        cmdData[idx++] = (byte)(offset>>8);
        cmdData[idx++] = (byte)(offset>>16);
        cmdData[idx++] = (byte)(offset>>24);

        // The len bytes in rawData after offset
        System.arraycopy(rawData, offset, cmdData, idx, len);
        return cmdData;
    }

    /************************************************************************************
     * Exercise
     * *********************************************************************************/
    public byte[] getDailyActivitySummary() {
        // Each of the four daily requests is its opcode followed by the opcode's negation as a
        // precomputed checksum.
        return new byte[]{
                (byte) 0x40,
                (byte) (0 - 0x40)};
    }

    public byte[] getDailyActivityStateRecord() {
        return new byte[]{
                (byte) 0x41,
                (byte) (0 - 0x41)};
    }

    public byte[] getDailyStepRecord() {
        return new byte[]{
                (byte) 0x42,
                (byte) (0 - 0x42)};
    }

    public byte[] getDailyHeartRateRecord() {
        return new byte[]{
                (byte) 0x43,
                (byte) (0 - 0x43)};
    }

    /**
     * Builds a 6-byte packet: 0x60, year (little-endian), month, day, checksum. MM and DD are sent
     * unchanged, with none of the +1 month shift that setTime applies.
     */
    public byte[] getDailyExerciseSummary(int YYYY, int MM, int DD) {
        byte[] cmd = new byte[]{
                (byte) 0x60,
                (byte) (YYYY & 0xFF), (byte) ((YYYY >> 8) & 0xFF),
                (byte) MM, (byte) DD,
                0};
        cmd[cmd.length-1] = getCheckSum(cmd);
        return cmd;
    }

    /**
     * Builds an 11-byte packet: 0x61, year (little-endian), month, day, hour, minute, second,
     * diffTime as 16-bit little-endian, checksum.
     */
    public byte[] getExerciseRecords(int YYYY, int MM, int DD, int HH, int mm, int ss, int diffTime) {
        byte[] cmdExerciseRecord = new byte[]{
                (byte) 0x61,
                (byte) (YYYY & 0xFF), (byte) ((YYYY >> 8) & 0xFF),
                (byte) MM, (byte) DD,
                (byte) HH, (byte) mm, (byte) ss,
                (byte) (diffTime & 0xFF), (byte) ((diffTime >> 8) & 0xFF),
                0};
        cmdExerciseRecord[cmdExerciseRecord.length - 1] = getCheckSum(cmdExerciseRecord);
        return cmdExerciseRecord;
    }
}
