/*
 * Turns responses from a paired watch into database rows, and the single shared instance is
 * reached through instance(). putReceiveDataIntoDb dispatches on the first byte of the first
 * buffered packet. History packets are stitched into one buffer, cut into per-type slices and
 * written as DiaryData02 rows plus a Base64 RawHistoric copy. Exercise summary and record packets
 * become ExerciseData rows and build up a RawExercise kept on the Watch02BleAPI singleton.
 * putPTTDataToDb reads that singleton's packet buffer as text, stores it once per distinct content
 * and may post a notification, while the other save methods wrap single repository inserts.
 * mUserConfigs is fetched lazily by the public entry points and read by the private helpers, so
 * those helpers expect an entry point to have run first.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat.EraFormat02_Date;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat.EraFormat02_HistoryHealthData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.ExerciseType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.AlarmSettings;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.ExerciseData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.model.ModelModification;
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * byteArrayToHexString and setWithYear are called unqualified and are not defined here, so they
 * come from EraFormat02Helper.
 */
public class RawDataToDbController_watch02 extends EraFormat02Helper {
    private final String TAG = Tag.Companion.getHEADER() + RawDataToDbController_watch02.class.getSimpleName();
    /**
     * Created on the first call to instance() and then returned to every caller, so instance state
     * such as mUserConfigs is shared by all of them.
     */
    static RawDataToDbController_watch02 mInstance = null;
    /**
     * Filled lazily from UserConfigs.getInstance() by the public entry points; saveToDb and
     * saveExerciseDataToDb read it without a null check.
     */
    private UserConfigs mUserConfigs = null;
    /**
     * Reset to 0 by each exercise summary (0x60) and incremented once per stored exercise record;
     * its only use is the log line in putBleExerciseDataToDb.
     */
    private static int exerciseRecordCount=0;
    /**
     * Type keys for putBleExerciseDataToDb; being final fields with literal values they are
     * constant expressions, which lets its switch use them as case labels.
     */
    private final String EXERCISE_TYPE_SUMMARY = "exerciseType_Summary";
    private final String EXERCISE_TYPE_RECORD = "exerciseType_Record";
    /**
     * Firmware threshold compared with the parsed MCU version in putPTTDataToDb; on the model
     * tested there, a version below it suppresses the PTT notification.
     */
    private final double FW_HAVE_MANUAL_TYPE_VERSION = 2.4;

    /**
     * Every caller shares this one object, so the lazily cached mUserConfigs and the static
     * counter act as process-wide state.
     */
    public static synchronized RawDataToDbController_watch02 instance() { //synchronized行程同步:只有一個執行緒可以執行,當執行緒A執行到同步代碼時,如果另一個執行緒B到同步代碼,執行緒B只能等待,直到執行緒A執行結束
        if (mInstance == null) { //執行緒A,B,C共同進入,只能有一個人進去執行
            mInstance = new RawDataToDbController_watch02();
        }
        return mInstance;
    }

    /**
     * Handles the packets buffered for one watch response and reports whether they were handled.
     * allPacket holds the reply packets and is cleared or trimmed here. receivedData supplies the
     * date and index fields for exercise responses. It returns true for an empty list, an event, a
     * short 64-packet history, a stored history and a single-packet exercise response. It returns
     * false for unsupported first bytes, malformed or short 8-packet history and any exception.
     */
    public boolean putReceiveDataIntoDb(Context context, byte[] receivedData, List<byte[]> allPacket) {
        Log.d(TAG,"putReceiveDataIntoDb: "+allPacket.size());
        if (mUserConfigs == null) {
            mUserConfigs = UserConfigs.getInstance();
        }
        long startTimeMillisecond = System.currentTimeMillis(); // 记录开始时间(毫秒)
        try {
            // A null or empty list is not treated as an error: the else branch at the bottom
            // returns true.
            if (null != allPacket && 0 != allPacket.size()) {
                byte[] firstPacket = allPacket.get(0);
                if (null != firstPacket && 0 < firstPacket.length) {
                    // The first byte of the first packet selects the response type; Java compares
                    // signed bytes, hence the (byte) cast on 0x94, which is -108 as a byte.
                    switch (firstPacket[0]) {
                        case (byte) 0x94:
                        case 0x48:
                        case 0x4A:
                            // When the second byte of the last packet is non-zero, the whole list
                            // is cleared, so the size checks below see zero packets and nothing is
                            // stored.
                            byte[] lastPacket = allPacket.get(allPacket.size() - 1);
                            int status = lastPacket != null ? lastPacket.length : 0;
                            if (lastPacket[1] != 0) {
                                allPacket.clear();
                            }
                            try {
                                if (allPacket == null) {
                                    Log.e(TAG, "The receive data is null or the size is greater than 64 package");
                                } else {
                                    byte[] combinePackage = null;
                                    // The layout depends on the paired model: the model compared
                                    // here sends 8 packets of 128 payload bytes (1024 bytes), and
                                    // every other model sends 64 (8192 bytes).
                                    if (mUserConfigs.getPairedWatchModelId().equals("HC-A05")) {
                                        // With fewer than 8 packets this branch stores nothing,
                                        // and control falls through to the break, so the method
                                        // ends with false.
                                        if (allPacket.size() >= 8) {
                                            combinePackage = new byte[16 * 64];
                                            // Holds the last copied sequence number. A packet is
                                            // copied only when its third byte equals start_index +
                                            // 1, so packets must run in order from 0. Indices 0,
                                            // 1, 1, 2 copy 0, 1 and 2 and ignore the repeated 1,
                                            // while a gap stops every later packet from being
                                            // copied.
                                            byte start_index = -1;

                                            for (int mb_index = 0; mb_index < allPacket.size(); ++mb_index) {
                                                byte[] pack = allPacket.get(mb_index);
                                                // Each packet must start with 0x94 (-108 as a signed
                                                // byte), carry 0 in its second byte and be at least
                                                // 132 bytes long, which covers the 3-byte header
                                                // plus the 128-byte payload; one bad packet rejects
                                                // the whole response.
                                                if (pack == null || pack.length < 132 || -108 != pack[0] || pack[1] != 0) {
                                                    Log.w(TAG, "[putReceiveDataIntoDb] Wrong Historic Health Data (" + CommonFunction.toString(pack) + ").");
                                                    return false;
                                                }
                                                if (start_index + 1 == pack[2]) {
                                                    ++start_index;
                                                    // Combine 128 Bytes.
                                                    if (pack != null) {
                                                        Log.d(TAG, String.format("[0x94 Combine] %s.", CommonFunction.toString(pack)));
                                                    }
                                                    // Payload bytes 3 to 130 land at index * 128, so
                                                    // packet 2 fills bytes 256 to 383 of the combined
                                                    // buffer.
                                                    System.arraycopy(pack, 3, combinePackage, pack[2] * 128, 128);
                                                }
                                            }
                                            // Combined bytes 8 to 11 hold hour, day, month and a
                                            // year offset from 2000, each read unsigned with &
                                            // 0xFF; the month is lowered by one because Calendar
                                            // months start at 0.
                                            int year = 2000 + (combinePackage[11] & 0xFF);
                                            int month = combinePackage[10] & 0xFF;
                                            int date = combinePackage[9] & 0xFF;
                                            int hours = combinePackage[8] & 0xFF;
                                            // clear() drops the current time so minutes, seconds
                                            // and milliseconds are zero, and UTC makes the stored
                                            // millis independent of the phone's zone.
                                            Calendar dateCalendar = Calendar.getInstance();
                                            dateCalendar.clear();
                                            dateCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            dateCalendar.set(year, month - 1, date, hours, 0, 0);

                                            // Only the raw 1024 bytes are kept for this model,
                                            // Base64 encoded in a RawHistoric row with the
                                            // firmware and app versions; no per-type DiaryData02
                                            // rows are written on this path.
                                            String appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                                            DailyDataRepository dailyDataRepository = new DailyDataRepository(context);
                                            // If the lookup returns null, the next line throws and
                                            // the outer catch turns the call into false.
                                            DeviceInfo02 deviceInfo02 = dailyDataRepository.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                                            String mcuFWVersion = deviceInfo02.getMcuFwVersion();
                                            String dataStr = Base64.encodeToString(combinePackage, Base64.DEFAULT);
                                            dailyDataRepository.insertRawHistoricEntity(new RawHistoric("HC-A05", "VivoWatch SP", mUserConfigs.getPairedWatchSerialNumber(),
                                                    dateCalendar.getTimeInMillis(), FormTransformation.getTimezone(dateCalendar), dataStr, "", "0x94",
                                                    mcuFWVersion, appVersionName, false, false));
                                            return true;
                                        }
                                    } else {
                                        // Fewer than 64 packets skip this block and reach the
                                        // return true at the end of the else without storing
                                        // anything.
                                        if (allPacket.size() >= 64) {
                                            combinePackage = new byte[128 * 64];
                                            // Same in-order sequence rule as the 8-packet branch:
                                            // indices 0 to 63 fill 64 slots of 128 bytes.
                                            byte start_index = -1;
                                            for (int mb_index = 0; mb_index < allPacket.size(); ++mb_index) {
                                                byte[] pack = allPacket.get(mb_index);
                                                // Here the first byte may be 0x48 or 0x4A; the
                                                // length and second-byte rules are the same as in
                                                // the 8-packet branch.
                                                if (pack == null || pack.length < 132 ||
                                                        (0x48 != pack[0] && 0x4A != pack[0]) ||
                                                        pack[1] != 0) {
                                                    Log.w(TAG, "[putReceiveDataIntoDb] Wrong Historic Health Data (" + CommonFunction.toString(pack) + ").");
                                                    return false;
                                                }
                                                if (start_index + 1 == pack[2]) {
                                                    ++start_index;
                                                    // Combine 128 Bytes.
                                                    if (pack != null) {
                                                        Log.d(TAG, String.format("[0x48/0x4A Combine] %s.", CommonFunction.toString(pack)));
                                                    }
                                                    System.arraycopy(pack, 3, combinePackage, pack[2] * 128, 128);
                                                }
                                            }
                                            // The list is emptied once its payloads are copied, so
                                            // everything below works only on combinePackage.
                                            allPacket.clear();
                                            // The 8192-byte buffer has a fixed layout. The 64-byte
                                            // header holds 8 + 8 + 16 bytes, three 8-byte sleep
                                            // tag blocks and an 8-byte deep-sleep block. Then come
                                            // 720 packed state bytes (offset 64), 1440 steps
                                            // (784), 1440 heart rates (2224), 48 calorie bytes
                                            // (3664), 768 blood pressure bytes (3712) and 2880 HRV
                                            // bytes (4480), ending at 7360.
                                            byte[] mac_address = new byte[8];
                                            byte[] date = new byte[8];
                                            byte[] summary = new byte[16];
                                            byte[] sleepTags1 = new byte[8];
                                            byte[] sleepTags2 = new byte[8];
                                            byte[] sleepTags3 = new byte[8];
                                            byte[] sleepDetailDuration_Deep = new byte[8];
                                            // One entry per minute of a day, 24 * 60 = 1440.
                                            byte[] activityStates = new byte[1440];     // 24*60*1.
                                            byte[] steps = new byte[1440];              // 24*60*1.
                                            byte[] heartRates = new byte[1440];         // 24*60*1.
                                            // One 16-bit value per hour, decoded from 48 raw
                                            // bytes.
                                            int[] calories = new int[24];               // 24*2.
                                            BpRecord[] bpRecords = new BpRecord[128];   // 128*6.
                                            HRVRecord[] hrvRecords = new HRVRecord[360];// 360*8.
                                            // These slices and the arrays decoded below feed only
                                            // the debug logs; the rows actually stored come from
                                            // EraFormat02_HistoryHealthData.
                                            System.arraycopy(combinePackage, 0, mac_address, 0, mac_address.length);
                                            System.arraycopy(combinePackage, mac_address.length, date, 0, date.length);
                                            System.arraycopy(combinePackage, mac_address.length + date.length, summary, 0, summary.length);
                                            System.arraycopy(combinePackage, mac_address.length + date.length + summary.length, sleepTags1, 0, sleepTags1.length);
                                            System.arraycopy(combinePackage, mac_address.length + date.length + summary.length + sleepTags1.length, sleepTags2, 0, sleepTags2.length);
                                            System.arraycopy(combinePackage, mac_address.length + date.length + summary.length + sleepTags1.length + sleepTags2.length, sleepTags3, 0, sleepTags3.length);
                                            System.arraycopy(combinePackage, mac_address.length + date.length + summary.length + sleepTags1.length + sleepTags2.length + sleepTags3.length, sleepDetailDuration_Deep, 0, sleepDetailDuration_Deep.length);
                                            // Each byte holds two 4-bit activity states.
                                            for (int mb_index = 0; mb_index < 24 * 30; ++mb_index) {
                                                // The 720 packed bytes start at offset 64, and each
                                                // expands into two consecutive minutes, low nibble
                                                // first, so byte 0xA3 gives 3 then 10. The & 0x0F
                                                // after the shift drops the sign bits that >> copies
                                                // from a negative byte.
                                                int target_index = mac_address.length + date.length + summary.length + sleepTags1.length + sleepTags2.length + sleepTags3.length + sleepDetailDuration_Deep.length + mb_index;
                                                activityStates[mb_index * 2] = (byte) (combinePackage[target_index] & 0x0F);
                                                activityStates[mb_index * 2 + 1] = (byte) ((combinePackage[target_index] >> 4) & 0x0F);
                                            }

                                            // These offsets are literals and must stay in step
                                            // with the layout sizes above: 64 + 720 = 784 and 784
                                            // + 1440 = 2224.
                                            System.arraycopy(combinePackage, 784, steps, 0, steps.length);
                                            System.arraycopy(combinePackage, 2224, heartRates, 0, heartRates.length);
                                            for (int mb_index = 0; mb_index < 24; ++mb_index) {
                                                // Each hour's calories are two little-endian bytes
                                                // starting at 3664, so bytes 0x10 and 0x02 give 16 +
                                                // (2 << 8) = 528.
                                                int target_index = 3664 + (mb_index * 2);
                                                calories[mb_index] = ((combinePackage[target_index] & 0xFF) + ((combinePackage[target_index + 1] & 0xFF) << 8));
                                            }
                                            for (int mb_index = 0; mb_index < 128; ++mb_index) {
                                                int target_index = 3712 + mb_index * 6;
                                                // 128 records of 6 bytes each, from offset 3712 up
                                                // to 4480.
                                                bpRecords[mb_index] = new BpRecord(combinePackage, target_index);
                                            }
                                            for (int mb_index = 0; mb_index < 360; ++mb_index) {
                                                int target_index = 4480 + mb_index * 8;
                                                // 360 records of 8 bytes each, from offset 4480 up
                                                // to 7360.
                                                hrvRecords[mb_index] = new HRVRecord(combinePackage, target_index);
                                            }

                                            // Raw copies of the calorie, blood pressure and HRV
                                            // regions, so the logs can print them split by record
                                            // size (2, 6 and 8 bytes).
                                            byte[] caloriesRaw   = new byte[1 * 24 * 2];
                                            System.arraycopy(combinePackage, 3664, caloriesRaw, 0, caloriesRaw.length);

                                            byte[] bp_records = new byte[6 * 128];
                                            System.arraycopy(combinePackage, 3712, bp_records, 0, bp_records.length);

                                            byte[] hrv_records = new byte[8 * 360];
                                            System.arraycopy(combinePackage, 4480, hrv_records, 0, hrv_records.length);

                                            Log.d(TAG, "~~~~~~~~~~~~~~~~~~ temp end ~~~~~~~~~~~~~~~~");
                                            Log.d(TAG, "Signature: " + CommonFunction.toString(mac_address));
                                            Log.d(TAG, "DateCode: " + CommonFunction.toString(date));
                                            Log.d(TAG, "Summary: " + CommonFunction.toString(summary));
                                            Log.d(TAG, "SleepPeriod: " + String.format("%s, %s, %s, %s",
                                                    CommonFunction.toString(sleepTags1), CommonFunction.toString(sleepTags2), CommonFunction.toString(sleepTags3), CommonFunction.toString(sleepDetailDuration_Deep)));
                                            Log.d(TAG, "States: " + CommonFunction.toString(activityStates, 60));
                                            Log.d(TAG, "Steps: " + CommonFunction.toString(steps, 60));
                                            Log.d(TAG, "HeartRates: " + CommonFunction.toString(heartRates, 60));
                                            Log.d(TAG, "Calories: " + CommonFunction.toString(caloriesRaw, 2));
                                            Log.d(TAG, "BpRecords:" + CommonFunction.toString(bp_records, 6));
                                            Log.d(TAG, "HrvRecords:" + CommonFunction.toString(hrv_records, 8));

                                            try {
                                                // EraFormat02_HistoryHealthData cuts the same buffer
                                                // into the per-type byte arrays that are actually
                                                // written to the database.
                                                EraFormat02_HistoryHealthData EraFormat02_HealthData = new EraFormat02_HistoryHealthData(combinePackage);
                                                byte[] tmp_date = EraFormat02_HealthData.Date();
                                                byte[] summary_data = EraFormat02_HealthData.Summary();
                                                byte[] sleep_data = EraFormat02_HealthData.Sleep();
                                                byte[] state_data = EraFormat02_HealthData.ActivityState();
                                                byte[] step_data = EraFormat02_HealthData.Steps();
                                                byte[] hearte_rate = EraFormat02_HealthData.HeartRate();
                                                byte[] calories_data = EraFormat02_HealthData.Calories();
                                                byte[] blood_pressure_data = EraFormat02_HealthData.Blood_Pressure();
                                                byte[] stress_data = EraFormat02_HealthData.HRV();
                                                // The day comes from the decoded date block;
                                                // setWithYear turns it into a midnight Calendar,
                                                // which becomes the timestamp of every row below.
                                                EraFormat02_Date era_date = new EraFormat02_Date(tmp_date);
                                                int year = era_date.Year();
                                                int month = era_date.Month();
                                                int day = era_date.Day();
                                                Log.d(TAG, "putReceiveDataIntoDb: year = " + year + " month = " + month + " day = " + day);
                                                Calendar dateCalendar = setWithYear(year, month, day, 0, 0, 0);
                                                // Eight DiaryData02 rows, one per
                                                // HealthDataType_HistorySummary type, share this
                                                // timestamp. saveToDb either returns true or throws,
                                                // so an exception jumps to the inner catch and skips
                                                // the remaining saves and the RawHistoric insert.
                                                boolean summaryBool = saveToDb(context, dateCalendar, HealthDataType_HistorySummary.ACTIVITY_SUMMARY, summary_data);
                                                boolean sleepBool = saveToDb(context, dateCalendar, HealthDataType_HistorySummary.SLEEP, sleep_data);
                                                boolean stateBool = saveToDb(context, dateCalendar, HealthDataType_HistorySummary.ACTIVITY_STATUS, state_data);
                                                boolean stepBool = saveToDb(context, dateCalendar, HealthDataType_HistorySummary.STEP, step_data);
                                                boolean heartRateBool = saveToDb(context, dateCalendar, HealthDataType_HistorySummary.HEART_RATE, hearte_rate);
                                                boolean caloriesBool = saveToDb(context, dateCalendar, HealthDataType_HistorySummary.CALORIES, calories_data);
                                                boolean bloodPressureBool = saveToDb(context, dateCalendar, HealthDataType_HistorySummary.BLOOD_PRESSURE, blood_pressure_data);
                                                boolean stressBool = saveToDb(context, dateCalendar, HealthDataType_HistorySummary.HRV, stress_data);
                                                // A Base64 copy of the full 8192-byte buffer is
                                                // stored as well, with the firmware version from the
                                                // device row and the app's versionName.
                                                String appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                                                DailyDataRepository dailyDataRepository = new DailyDataRepository(context);
                                                DeviceInfo02 deviceInfo02 = dailyDataRepository.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                                                String mcuFWVersion = deviceInfo02.getMcuFwVersion();
                                                String dataStr = Base64.encodeToString(combinePackage, Base64.DEFAULT);
                                                dailyDataRepository.insertRawHistoricEntity(new RawHistoric("HC-A04", "VivoWatch BP", mUserConfigs.getPairedWatchSerialNumber(),
                                                        dateCalendar.getTimeInMillis(), FormTransformation.getTimezone(dateCalendar), dataStr, "", "0x48",
                                                        mcuFWVersion, appVersionName, false, false));

                                                // True only when all eight saves reported success;
                                                // otherwise control reaches return false below.
                                                if (summaryBool && sleepBool && stateBool && stepBool &&
                                                        heartRateBool && caloriesBool && bloodPressureBool && stressBool) {
                                                    return true;
                                                } else {
                                                    Log.w(TAG, "[putReceiveDataIntoDb] Some saveToDb() failed.");
                                                }
                                            } catch (Exception e) {
                                                Log.e(TAG, "[putReceiveDataIntoDb] error = " + e.toString());
                                            }
                                            return false;
                                        }
                                        return true;
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception in history handling, such as a failed package
                                // lookup or a missing device row, ends the call with false.
                                Log.e(TAG, "[putReceiveDataIntoDb] error = " + e.toString());
                                return false;
                            }
                            // Reached only when the 8-packet branch held too few packets; the
                            // method then ends with false.
                            break;
                        case 0x60: { // exercise summary
                            // The date comes from receivedData, not from the reply. Bytes 1 and 2
                            // form a little-endian year, so 0x34 and 0x12 give 0x1234, and bytes 3
                            // and 4 hold month and day.
                            int year = ((receivedData[2] & 0xFF) << 8) + (receivedData[1] & 0xFF);
                            int month = receivedData[3] & 0xFF;
                            int day = receivedData[4] & 0xFF;
                            String pairedWatchModelId = mUserConfigs.getPairedWatchModelId();
                            Calendar dateCalendar = Calendar.getInstance();
                            dateCalendar.clear();
                            // Only the model compared here keeps the default zone; the others use
                            // UTC, so the same date bytes yield different millis depending on the
                            // model.
                            if (!pairedWatchModelId.equals("HC-A04")) {
                                dateCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                            }
                            dateCalendar.set(year, month - 1, day, 0, 0, 0);
                            // A summary starts a new exercise, so the record counter restarts from
                            // zero.
                            exerciseRecordCount = 0;
                            Log.d(TAG, String.format("[putReceiveDataIntoDb] ExerSum: (%s) (%s).",
                                    CommonFunction.toString(receivedData), CommonFunction.toString(firstPacket)));
                            // The whole summary packet is saved as an EXERCISE_SUMMARY row at
                            // midnight of the given day.
                            putBleExerciseDataToDb(context, dateCalendar, 0, firstPacket, EXERCISE_TYPE_SUMMARY);
                            // The raw copy skips the first two bytes and the last byte of the
                            // packet.
                            String exerciseSummary = Base64.encodeToString(Arrays.copyOfRange(firstPacket, 2, firstPacket.length - 1), Base64.DEFAULT);
                            String appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                            String mcuFWVersion = new DailyDataRepository(context).queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber()).getMcuFwVersion();
                            String deviceName = pairedWatchModelId.equals("HC-A04") ? "VivoWatch BP" : "VivoWatch SP";
                            // Replaces the RawExercise on the Watch02BleAPI singleton with one
                            // that has no detail yet. Later 0x61 responses append to this object,
                            // so a summary has to be handled before its records.
                            Watch02BleAPI.getInstance().ResultRawExercise = new RawExercise(mUserConfigs.getPairedWatchModelId(), deviceName,
                                    mUserConfigs.getPairedWatchSerialNumber(), dateCalendar.getTimeInMillis(),
                                    FormTransformation.getTimezone(dateCalendar), exerciseSummary, null, "", "0x60,0x61",
                                    mcuFWVersion, appVersionName, false);
                            // An exercise response is expected to be exactly one packet; anything
                            // left after removing the first makes the call return false.
                            allPacket.remove(0);
                            if (allPacket.isEmpty()) {
                                return true;
                            }
                            Log.w(TAG, "[putReceiveDataIntoDb] ExerSum: Wrong status.");
                            return false;
                        }
                        case 0x61: { // exercise record
                            // Same little-endian year as the summary, plus time of day and a
                            // little-endian record index in bytes 8 and 9, so 0x2C and 0x01 give
                            // 300.
                            int year = ((receivedData[2] & 0xFF) << 8) + (receivedData[1] & 0xFF);
                            int month = receivedData[3] & 0xFF;
                            int day = receivedData[4] & 0xFF;
                            int hour = receivedData[5] & 0xFF;
                            int minute = receivedData[6] & 0xFF;
                            int second = receivedData[7] & 0xFF;
                            int recordIndex = (receivedData[8] & 0xFF) + ((receivedData[9] & 0xFF) << 8);
                            Calendar dateCalendar = Calendar.getInstance();
                            dateCalendar.clear();
                            if (!mUserConfigs.getPairedWatchModelId().equals("HC-A04")) {
                                dateCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                            }
                            dateCalendar.set(year, month - 1, day, hour, minute, second);
                            // getLastReadTime forwards the month straight to Calendar.set, hence
                            // month - 1 here.
                            Calendar lastReadCalendar = getLastReadTime(year, month - 1, day);
                            // Only the low byte of the index is compared with the reply's third
                            // byte; a mismatch is logged and processing goes on.
                            if (receivedData[8] != firstPacket[2]) {
                                Log.e(TAG, "[0x61] error = requestPacket != firstPacket");
                            }
                            Log.d(TAG, String.format("[putReceiveDataIntoDb] ExerRec: (%s) (%s).",
                                    CommonFunction.toString(receivedData), CommonFunction.toString(firstPacket)));
                            Log.d(TAG, "[0x61] time = " + dateCalendar.getTimeInMillis());
                            // The index doubles as a time offset: putBleExerciseDataToDb stores
                            // this record at the start time plus index * 2 seconds.
                            putBleExerciseDataToDb(context, dateCalendar, recordIndex, firstPacket, EXERCISE_TYPE_RECORD);
                            // The record body skips the 3-byte header and the last byte of the
                            // packet.
                            byte[] exerciseRecord = Arrays.copyOfRange(firstPacket, 3, firstPacket.length - 1);
                            ArrayList<String> exerciseDetail;
                            String exerciseDetailToString;
                            // Chunks from earlier records are carried over so each record appends
                            // to them; right after a summary the detail is null and both start
                            // empty.
                            if (Watch02BleAPI.getInstance().ResultRawExercise.getExerciseDetail() != null) {
                                exerciseDetail = new ArrayList<>(Arrays.asList(Watch02BleAPI.getInstance().ResultRawExercise.getExerciseDetail()));
                                exerciseDetailToString = Watch02BleAPI.getInstance().ResultRawExercise.getExerciseDetailToString();
                            } else {
                                exerciseDetail = new ArrayList<>();
                                exerciseDetailToString = "";
                            }
                            // Append the record in 32-byte chunks, each Base64 encoded.
                            for (int offset = 0; offset < firstPacket.length - 32; offset += 32) {
                                // The bound uses firstPacket.length while the offsets index
                                // exerciseRecord, which is 4 bytes shorter; a 132-byte packet
                                // gives a 128-byte record and four chunks at offsets 0, 32, 64 and
                                // 96.
                                String chunk = Base64.encodeToString(Arrays.copyOfRange(exerciseRecord, offset, offset + 32), Base64.DEFAULT);
                                exerciseDetail.add(chunk);
                                // The comma-joined string mirrors the array, with no comma before
                                // the first chunk.
                                exerciseDetailToString = exerciseDetailToString + (exerciseDetailToString.equals("") ? "" : ",") + chunk;
                            }
                            // Both the array and its string form are written back so the two stay
                            // in step on the shared RawExercise.
                            Watch02BleAPI.getInstance().ResultRawExercise.setExerciseDetail(exerciseDetail.toArray(new String[exerciseDetail.size()]));
                            Watch02BleAPI.getInstance().ResultRawExercise.setExerciseDetailToString(exerciseDetailToString);
                            allPacket.remove(0);
                            if (allPacket.isEmpty()) {
                                return true;
                            }
                            Log.w(TAG, "[putReceiveDataIntoDb] ExerRec: Wrong status.");
                            return false;
                        }
                        case 0x40: {
                            // The event byte is read, but this branch stores nothing; it only
                            // empties the list and reports success.
                            byte eventType = firstPacket[1];
                            allPacket.clear();
                            return true;
                        }
                        default:
                            // Unknown first bytes empty the list and make the call return false.
                            Log.w(TAG, "[putReceiveDataIntoDb] Not supported resp: " + CommonFunction.toString(firstPacket));
                            allPacket.clear();
                            return false;
                    }
                } else {
                    // A null or empty first packet is logged, and the method then ends with false.
                    Log.w(TAG, "[putReceiveDataIntoDb] Wrong args (firstPacket=\"" + CommonFunction.toString(firstPacket) + "\").");
                }
            } else {
                Log.w(TAG, "[putReceiveDataIntoDb] Wrong args (null/empty).");
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "[putReceiveDataIntoDb] error = " + e.toString());
        } finally {
            // Runs on every exit, including the early returns and the catch, so each call logs its
            // duration.
            long endTimeMillisecond = System.currentTimeMillis(); // 记录结束时间(毫秒)
            long elapsedMillisecond = endTimeMillisecond - startTimeMillisecond; // 计算执行时间(毫秒)
            Log.v(TAG, String.format("[putReceiveDataIntoDb] Cost %d.", elapsedMillisecond));
        }
        return false;
    }

    /**
     * Writes one DiaryData02 row with the Calendar's millis, the paired serial number, device type
     * 2, the type's ordinal and the bytes as a hex string, with the three cloud-upload flags
     * cleared. It returns true unless the insert throws.
     */
    private boolean saveToDb(Context context, Calendar datepicker, HealthDataType_HistorySummary type, byte[] data) {
        Log.d(TAG, "saveToDb: ");
        String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(datepicker.getTimeInMillis());

        String deviceId = mUserConfigs.getPairedWatchSerialNumber();
        DiaryData02 diaryData = new DiaryData02();
        diaryData.setTime(datepicker.getTimeInMillis());
        diaryData.setDeviceID(deviceId);
        diaryData.setDeviceType(2);
        // Rows store the enum ordinal, so reordering HealthDataType_HistorySummary would change
        // what existing rows mean.
        diaryData.setType(type.ordinal());
        diaryData.setData(byteArrayToHexString(data));
        diaryData.setIsUploadAsusCloud(false);
        diaryData.setIsUploadGoogleCloud(false);
        diaryData.setIsUploadDropBoxCloud(false);
        DailyDataRepository dailyDataRepository = new DailyDataRepository(context);
        dailyDataRepository.insertDiaryData(diaryData);
        return true;
    }


    /**
     * Stores a sync record keyed by the paired serial number. The date is packed as year * 10000 +
     * month * 100 + day, so month 3 and day 7 add 307, and month is used as given with no -1
     * shift.
     */
    public void saveSyncDateToDb(Context context, int year, int month, int day, int status, String timeZone) {
        Log.d(TAG, "saveSyncDateToDb: ");
        if (mUserConfigs == null) {
            mUserConfigs = UserConfigs.getInstance();
        }
        String deviceId = mUserConfigs.getPairedWatchSerialNumber();
        SyncDate02 syncDate02 = new SyncDate02();
        syncDate02.setDateTime(year * 10000 + month * 100 + day);
        syncDate02.setDeviceId(deviceId);
        syncDate02.setStatus(status);
        syncDate02.setTimeZone(timeZone);
        DailyDataRepository dailyDataRepository = new DailyDataRepository(context);
        dailyDataRepository.insertSyncDateEntity(syncDate02);
    }

    /**
     * Inserts the given DeviceInfo02 unchanged; fetching mUserConfigs here only prepares the cache
     * for other methods.
     */
    public void saveDeviceDataToDb(Context context, DeviceInfo02 deviceInfo02) {
        Log.d(TAG, "saveDeviceDataToDb: ");
        if (mUserConfigs == null) {
            mUserConfigs = UserConfigs.getInstance();
        }
        DailyDataRepository dailyDataRepository = new DailyDataRepository(context);
        dailyDataRepository.insertDeviceInfoEntity(deviceInfo02);
    }

    /**
     * Copies the arguments into a UserInfo02 row: leftHandUsed goes to the hand field and alarmBt
     * to the maximum heart rate.
     */
    public void saveUserDataToDb(Context context, String deviceId, int gender, int birthday, float height, float weight, int leftHandUsed, int alarmBt, int maxSteps, int maxCalories) {
        Log.d(TAG, "saveUserDataToDb: ");
        if (mUserConfigs == null) {
            mUserConfigs = UserConfigs.getInstance();
        }
        UserInfo02 userInfo02 = new UserInfo02();
        userInfo02.setDeviceId(deviceId);
        userInfo02.setGender(gender);
        userInfo02.setBirthday(birthday);
        userInfo02.setHeight(height);
        userInfo02.setWeight(weight);
        userInfo02.setHand(leftHandUsed);
        userInfo02.setMaxHeartRate(alarmBt);
        userInfo02.setTargetSteps(maxSteps);
        userInfo02.setTargetCalories(maxCalories);
        DailyDataRepository dailyDataRepository = new DailyDataRepository(context);
        dailyDataRepository.insertUserInfoEntity(userInfo02);
    }

    /**
     * Builds one AlarmSettings row from the raw id, time and weekday values and inserts it through
     * the repository.
     */
    public void saveAlarmSettingsToDb(Context context, String deviceId, int alarmId, int time, int weekday) {
        Log.d(TAG, "saveAlarmSettingsToDb: ");
        if (mUserConfigs == null) {
            mUserConfigs = UserConfigs.getInstance();
        }
        AlarmSettings alarmSettings = new AlarmSettings();
        alarmSettings.setDeviceId(deviceId);
        alarmSettings.setAlarmId(alarmId);
        alarmSettings.setTime(time);
        alarmSettings.setWeekday(weekday);

        DailyDataRepository dailyDataRepository = new DailyDataRepository(context);
        dailyDataRepository.insertAlarmEntity(alarmSettings);
    }

    /**
     * One 6-byte raw blood pressure record. When data is null, start is negative or the buffer is
     * too short, the record stays all zero instead of throwing.
     */
    class BpRecord {
        public final byte[] mRecord = new byte[6]; // Raw record.

        public BpRecord(byte[] data, int start) {
            if (null != data && 0 <= start && data.length >= start + mRecord.length) {
                System.arraycopy(data, start, mRecord, 0, mRecord.length);
            }
        }
    }

    /**
     * One 8-byte raw HRV record, with the same bounds rule as BpRecord: an out-of-range start
     * leaves it all zero.
     */
    class HRVRecord {
        public final byte[] mRecord = new byte[8]; // Raw record.

        public HRVRecord(byte[] data, int start) {
            if (null != data && 0 <= start && data.length >= start + mRecord.length) {
                System.arraycopy(data, start, mRecord, 0, mRecord.length);
            }
        }
    }

    /**
     * Reads the PTT packet buffer kept on the Watch02BleAPI singleton as text. It returns false
     * when that text has 16 characters or fewer. Otherwise it takes the record time from
     * comma-separated tokens, stores the text and returns the result of savePTTDataToDb.
     */
    public boolean putPTTDataToDb(Context context) {
        Log.d(TAG, "putPTTDataToDb: ");
        boolean bPTT = false;
        if ((Watch02BleAPI.getInstance().allPacket.toString().length() > (4 * 4))) {
            Log.d(TAG, "putPTTDataToDb: allPacket.toString().length() > 16");
            // getInstance() starts from the current time, but every field from year to millisecond
            // is overwritten below, so nothing of now remains.
            Calendar dataCalendar = Calendar.getInstance();

            String data[] = Watch02BleAPI.getInstance().allPacket.toString().split(",");
            // Only the model compared here reads the time as UTC; the zone is set before the
            // fields so they are taken in that zone.
            if(UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A05")) {
                dataCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            // Tokens 8 to 13 are parsed as hexadecimal. Tokens 8 and 9 form a little-endian year,
            // so "34" and "12" give 52 + 18 * 256 = 4660, followed by month (shifted to 0-based),
            // day, hour and minute. A token that is not hex throws NumberFormatException, which is
            // not caught here.
            dataCalendar.set(Calendar.YEAR, Integer.parseInt(data[8], 16) + Integer.parseInt(data[9], 16) * 256);
            dataCalendar.set(Calendar.MONTH, Integer.parseInt(data[10], 16) - 1);
            dataCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(data[11], 16));
            dataCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(data[12], 16));
            dataCalendar.set(Calendar.MINUTE, Integer.parseInt(data[13], 16));
            dataCalendar.set(Calendar.SECOND, 0);
            dataCalendar.set(Calendar.MILLISECOND, 0);
            // savePTTDataToDb also fills mUserConfigs when it is null, and the lookup two lines
            // below depends on that having happened.
            bPTT = savePTTDataToDb(context, dataCalendar, HealthDataType_HistorySummary.PTT, Watch02BleAPI.getInstance().allPacket.toString());

            DailyDataRepository dailyDataRepository = new DailyDataRepository(context);
            DeviceInfo02 deviceInfoEntity = dailyDataRepository.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
            // Stays empty when no device row is found, so the firmware check below does not try to
            // parse it.
            String MCUFWVersion = "";
            if (deviceInfoEntity != null) {
                MCUFWVersion = deviceInfoEntity.getMcuFwVersion();
            }
            try {
                // Notifies when a notification type is pending, unless the model compared here has
                // firmware that parses below 2.4. So "2.3" suppresses it, while "2.5", "--" or an
                // empty string allow it. The string checks short-circuit before
                // Double.parseDouble, and a non-numeric version lands in the catch with no
                // notification.
                if (Watch02BleAPI.getInstance().notificationType > 0 && !(UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") && !MCUFWVersion.equals("--") && !MCUFWVersion.equals("") && (Double.parseDouble(MCUFWVersion) < FW_HAVE_MANUAL_TYPE_VERSION))) {
                    pushNotify();
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, "putPTTDataToDb: MCUVersion NumberFormatException " + MCUFWVersion);
            }
            // The pending type is cleared whether or not a notification went out, so each pending
            // type is used at most once.
            Watch02BleAPI.getInstance().notificationType = 0;
        }
        Log.d(TAG, "putPTTDataToDb: bPTT = " + bPTT);
        return bPTT;
    }

    /**
     * Builds the PTT DiaryData02 row and inserts it only if no PTT row stored for the current day
     * already holds the same text. The window runs 24 hours from local midnight today, based on
     * the phone's clock rather than the record's own time. Returns true unless a call throws.
     */
    private boolean savePTTDataToDb(Context context, Calendar datepicker, HealthDataType_HistorySummary type, String data) {
        Log.d(TAG, "savePTTDataToDb: ");
        if (mUserConfigs == null) {
            mUserConfigs = UserConfigs.getInstance();
        }
        String deviceId = mUserConfigs.getPairedWatchSerialNumber();
        DiaryData02 diaryData = new DiaryData02();
        diaryData.setTime(datepicker.getTimeInMillis());
        diaryData.setDeviceID(deviceId);
        diaryData.setDeviceType(2);
        diaryData.setType(type.ordinal());
        diaryData.setData(data);
        diaryData.setIsUploadAsusCloud(false);
        diaryData.setIsUploadGoogleCloud(false);
        diaryData.setIsUploadDropBoxCloud(false);
        Log.d(TAG, "savePTTDataToDb: dataCalendar.getTimeInMillis() = " + datepicker.getTimeInMillis());
        // Zeroing the time fields of now gives today's local midnight, the start of the duplicate
        // search window.
        Calendar startData = Calendar.getInstance();
        startData.set(Calendar.HOUR_OF_DAY, 0);
        startData.set(Calendar.MINUTE, 0);
        startData.set(Calendar.SECOND, 0);
        startData.set(Calendar.MILLISECOND, 0);
        DailyDataRepository dailyDataRepository = new DailyDataRepository(context);
        DiaryData02[] diaryDataEntities = dailyDataRepository.queryDailyDataByType(deviceId, HealthDataType_HistorySummary.PTT.ordinal(),
                startData.getTimeInMillis(), startData.getTimeInMillis() + 24 * 60 * 60 * 1000);
        String pttData;
        Boolean checkSame = false;
        if (diaryDataEntities != null) {
            for (int mb_index = 0; mb_index < diaryDataEntities.length; mb_index++) {
                pttData = diaryDataEntities[mb_index].getData();
                Log.d(TAG, "savePTTDataToDb: pttData = " + pttData);
                Log.d(TAG, "savePTTDataToDb: data = " + data);
                // Matching is exact text equality of the whole buffer; scanning continues after a
                // hit, since only whether any row matched is used.
                if (pttData.equals(data)) checkSame = true;
                Log.d(TAG, "savePTTDataToDb: checkSame = " + checkSame);
            }
        }
        //避免多次收到相同PTT Data
        if (!checkSame) {
            dailyDataRepository.insertDiaryData(diaryData);
            // The table-change signal goes out only when a row was actually inserted.
            ModelModification.getInstance().updateTable(ModelModification.TableId.TABLE_PTT);
        }
        return true;
    }

    /**
     * Routes an exercise packet to saveExerciseDataToDb by type key: a summary is stored at
     * mDateDialog and a record at mDateDialog plus useTimeSeconds * 2 seconds. Any other key saves
     * nothing and returns false.
     */
    public boolean putBleExerciseDataToDb(Context context, Calendar mDateDialog, int useTimeSeconds, byte[] bleData, String type) {
        boolean bResExercise = false;
        Calendar dataCalendar = Calendar.getInstance();
        Calendar userCalendar = Calendar.getInstance();

        dataCalendar.clear();
        userCalendar.clear();

        switch (type) {
            case EXERCISE_TYPE_SUMMARY:
                String dateString1 = new SimpleDateFormat("yyyy/MM/dd HH;mm:ss", Locale.getDefault()).format(mDateDialog.getTimeInMillis());
                bResExercise = saveExerciseDataToDb(context, mDateDialog, ExerciseType.EXERCISE_SUMMARY, bleData);
                break;
            case EXERCISE_TYPE_RECORD:
                Calendar dataCalendar2 = Calendar.getInstance();
                dataCalendar2.clear();
                // useTimeSeconds is the record index at two seconds per step, so index 300 lands
                // 600000 ms after the start. With the 16-bit index from putReceiveDataIntoDb, the
                // int product stays at most 65535 * 2000 = 131070000.
                long exerciseRecordMs = mDateDialog.getTimeInMillis() + (useTimeSeconds * 2 * 1000);
                // Only the instant is carried over; the default zone of this Calendar affects just
                // the log text, not the stored millis.
                dataCalendar2.setTimeInMillis(exerciseRecordMs);
                String dateString2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(dataCalendar2.getTimeInMillis());
                exerciseRecordCount++;
                Log.d(TAG, "[] Date: " + dateString2 + ", count=" + exerciseRecordCount);
                bResExercise = saveExerciseDataToDb(context, dataCalendar2, ExerciseType.EXERCISE_DETAIL, bleData);
                break;

        }
        if (bResExercise) {
            return true;
        }
        return false;
    }

    /**
     * Same row shape as saveToDb but in the exercise table, typed by ExerciseType ordinal; it
     * needs mUserConfigs already set by a public entry point.
     */
    private boolean saveExerciseDataToDb(Context context, Calendar datepicker, ExerciseType type, byte[] data) {
        String deviceId = mUserConfigs.getPairedWatchSerialNumber();
        ExerciseData exerciseData = new ExerciseData();
        exerciseData.setTime(datepicker.getTimeInMillis());
        exerciseData.setDeviceID(deviceId);
        exerciseData.setDeviceType(2);
        exerciseData.setType(type.ordinal());
        exerciseData.setData(byteArrayToHexString(data));
        exerciseData.setIsUploadAsusCloud(false);
        exerciseData.setIsUploadGoogleCloud(false);
        exerciseData.setIsUploadDropBoxCloud(false);
        DailyDataRepository dailyDataRepository = new DailyDataRepository(context);
        dailyDataRepository.insertExerciseData(exerciseData);
        return true;
    }

    /**
     * Expects a 0-based month, as Calendar.set does; after clear() the seconds and milliseconds
     * are zero and the zone stays the default.
     */
    private Calendar getLastReadTime(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 0, 0);
        return calendar;
    }

    /**
     * Posts a low-importance notification that opens ContentFragmentActivity on the PTT content of
     * the daily/weekly tab. The fixed id 3 makes each new PTT notification replace the previous
     * one.
     */
    private void pushNotify() {
        Log.d(TAG, "pushNotify: ");
        Intent intent = new Intent();
        intent.setClass(MainApplication.Companion.applicationContext(), ContentFragmentActivity.class);
        intent.putExtra("current_pos", 0);
        intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
        intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_PTT);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.Companion.applicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) MainApplication.Companion.applicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        //Android 8.0 需要經過 NotificationChannel 產生 通知channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "channel_ptt_notify";
            String name = "ptt_notify";
            // Creating a channel that already exists with the same values does nothing, so the
            // channel can be created on every call.
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
            // setAutoCancel removes the notification once it is tapped.
            Notification notification = new Notification.Builder(MainApplication.Companion.applicationContext(), id).setCategory("msg").setSmallIcon(R.drawable.ic_notification)
                    .setContentText(MainApplication.Companion.applicationContext().getString(R.string.ptt_notify)).setContentIntent(pendingIntent).setAutoCancel(true).build();
            nm.notify(3, notification);
        } else {
            // Below Android 8.0 no channel exists, so the builder is made without a channel id.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MainApplication.Companion.applicationContext()).setSmallIcon(R.drawable.ic_notification)
                    .setContentText(MainApplication.Companion.applicationContext().getString(R.string.ptt_notify)).setContentIntent(pendingIntent);
            Notification notification = builder.build();
            nm.notify(3, notification);
        }
    }
}
