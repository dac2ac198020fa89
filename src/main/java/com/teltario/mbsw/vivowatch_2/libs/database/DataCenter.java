/*
 * Exposes one shared entry point for the app's health database: most public methods make sure a
 * `DBWorkManager_watch02` manager exists, then forward their arguments to it and return its result
 * unchanged. The two PTT methods do their own work. They read comma-separated hex records from
 * `DailyDataRepository` and decode date fields and signed 16-bit ECG and PPG samples into
 * `PTTRecord` objects. The list version then pairs each record with a blood-pressure entry
 * recorded at the same HH:mm and with an HRV score recorded at that blood-pressure time. State
 * shared across calls is the lazily filled manager and a cached `UserConfigs`; callers need no
 * set-up call first.
 */
package com.teltario.mbsw.vivowatch_2.libs.database;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.DBWorkManagerBase;
import com.teltario.mbsw.vivowatch_2.libs.database.db.DBWorkManager_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingMonthly_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_BloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingYearly_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_BloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_GPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Hi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Summary_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Today;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Hi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Today;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.AlarmSettings;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterToUI_HandwritingBloodGlucose;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterToUI_HandwritingBloodPressure;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterToUI_HandwritingWeight;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide singleton obtained through `getInstance`. The manager and user configs it holds are
 * filled on first use, not in a constructor.
 */
public class DataCenter {

    /**
     * Log tag made of the shared header from `Tag` followed by this class's simple name.
     */
    private final static String TAG = Tag.Companion.getHEADER() + DataCenter.class.getSimpleName();
    /**
     * Filled the first time a delegating method finds it null. After that, the same manager serves
     * every delegating call on this singleton.
     */
    DBWorkManagerBase mDBManagerBase;
    /**
     * Declared volatile so that double-checked locking in `getInstance` publishes a fully
     * constructed object. Without it, another thread could see a non-null reference before
     * construction finished.
     */
    static volatile DataCenter mInstance = null;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * class lock, stops two threads that both saw null from each building their own `DataCenter`.
     */
    public static DataCenter getInstance() {
        if (mInstance == null) {
            synchronized (DataCenter.class) {
                if (mInstance == null) {
                    mInstance = new DataCenter();
                }
            }
        }
        return mInstance;
    }

    /**
     * Cached `UserConfigs` singleton. Only the PTT methods set and read it, to get the paired
     * watch's serial number used as the user id.
     */
    private UserConfigs mUserConfigs = null;

    /**
     * Synchronized on this instance, so concurrent first callers assign the manager one at a time.
     * A repeated call just stores whatever `DBWorkManager_watch02.instance()` returns again.
     */
    private synchronized void setDBManager() {
        mDBManagerBase = DBWorkManager_watch02.instance();
    }

    /**
     * The raw Bluetooth byte arrays go to the manager as received. Parsing and storing them is
     * done there, and nothing is returned to the caller.
     */
    public void setBluetoothDataToDb(Context context, ArrayList<byte[]> rawDataList) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        mDBManagerBase.setBluetoothDataToDb(context, rawDataList);
    }

    /**
     * Stores one sync-date row through the manager and returns the manager's success flag.
     */
    public boolean setSyncDateDbData(Context context, SyncDate02 syncDateData) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setSyncDateDbData(context, syncDateData);
    }

    /**
     * Looks up sync-date rows for one user that carry the given status value. The array comes
     * straight from the manager.
     */
    public SyncDate02[] getSyncDateDBDataByStatus(Context context, String userId, int status) {
        Log.d(TAG, "getSyncDateDBDataByStatus");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getSyncDateDBDataByStatus(context, userId, status);
    }

    /**
     * Forwards to the manager's query that, by its name, orders the user's sync dates from last to
     * first. Ordering and empty results are decided there.
     */
    public SyncDate02[] getLastTimeToFirstTimeFromSyncDateDB(Context context, String userId) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getLastTimeToFirstTimeFromSyncDateDB(context, userId);
    }

    /**
     * Fetches sync-date rows for one user matched against a single time value.
     */
    public SyncDate02[] getSyncDateDataByTime(Context context, String userId, long time) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getSyncDateDataByTime(context, userId, time);
    }

    /**
     * Sets the upload flag on all diary rows through the manager and returns the rows it hands
     * back.
     */
    public DiaryData[] updateAllUploadFromDiaryDbData(Context context, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.updateAllUploadFromDiaryDbData(context, isUpload);
    }

    /**
     * Same as the bulk update above, but limited to one user and one time value.
     */
    public DiaryData[] updateUploadFromDiaryDbDataByTime(Context context, String userId, long time, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.updateUploadFromDiaryDbDataByTime(context, userId, time, isUpload);
    }

    /**
     * Writes a diary row through the manager. Only this wrapper logs the call; the result is the
     * manager's flag.
     */
    public boolean setDiaryDbData(Context context, DiaryData diaryData) {
        Log.d(TAG, "setDiaryDbData");

        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setDiaryDbData(context, diaryData);
    }

    /**
     * Reads a user's diary rows between `start_time` and `end_time`. How the bounds are treated at
     * the edges is up to the manager.
     */
    public DiaryData[] getDiaryDbData(Context context, String userId, long start_time, long end_time) {
        if (mDBManagerBase == null) {
            setDBManager();
            mDBManagerBase = DBWorkManager_watch02.instance();
        }
        return mDBManagerBase.getDiaryDbData(context, userId, start_time, end_time);
    }

    /**
     * Like `getDiaryDbData`, but filtered by a diary type code as well.
     */
    public DiaryData[] getDiaryDataByType(Context context, String userId, int type, long startTime, long endTime) {
        Log.d(TAG, "getDiaryDataByType");

        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDiaryDataByType(context, userId, type, startTime, endTime);
    }

    /**
     * Reads diary rows in a time range that match the given upload state, for example rows not yet
     * sent when `isUpload` is false.
     */
    public DiaryData[] getDiaryDbDataByUpload(Context context, String userId, long start_time, long end_time, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDiaryDbDataByUpload(context, userId, start_time, end_time, isUpload);
    }

    /**
     * Overload without a time range: every diary row of the user with the given upload state.
     */
    public DiaryData[] getDiaryDbDataByUpload(Context context, String userId, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDiaryDbDataByUpload(context, userId, isUpload);
    }

    /**
     * Combines the type filter, time range and upload state in one query.
     */
    public DiaryData[] getDiaryDbDataByTypeUpload(Context context, String userId, int type, long start_time, long end_time,
                                                  boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDiaryDbDataByTypeUpload(context, userId, type, start_time, end_time, isUpload);
    }

    /**
     * Returns a single diary row matched on type, subtype and exact time, rather than an array.
     */
    public DiaryData getDiaryDbDataByExactlyTime(Context context, String userId, int type, int subType, long time) {
        Log.d(TAG, "getDiaryDbDataByExactlyTime");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDiaryDbDataByExactlyTime(context, userId, type, subType, time);
    }

    /**
     * Saves watch device information through the manager.
     */
    public boolean setDeviceInfoData(Context context, DeviceInfo02 deviceInfo) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setDeviceInfoData(context, deviceInfo);
    }

    /**
     * Reads the stored device information for one user id.
     */
    public DeviceInfo02 getDeviceInfoData(Context context, String userId) {
        Log.d(TAG, "getDeviceInfoData");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDeviceInfoData(context, userId);
    }

    /**
     * Saves the user profile row through the manager.
     */
    public boolean setUserInfoData(Context context, UserInfo02 userInfo) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setUserInfoData(context, userInfo);
    }

    /**
     * Reads the stored user profile row for one user id.
     */
    public UserInfo02 getUserInfoData(Context context, String userId) {
        Log.d(TAG, "getUserInfoData");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getUserInfoData(context, userId);
    }

    /**
     * Saves one alarm setting. Reads below return all alarms of a user as an array.
     */
    public boolean setAlarmSettingData(Context context, AlarmSettings alarmSettings) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setAlarmSettingData(context, alarmSettings);
    }

    /**
     * Returns every stored alarm setting for the user, as produced by the manager.
     */
    public AlarmSettings[] getAlarmSettingData(Context context, String userId) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getAlarmSettingData(context, userId);
    }

    /**
     * Stores one raw historic record and returns the manager's success flag.
     */
    public boolean setRawHistoricData(Context context, RawHistoric rawHistoric) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setRawHistoricData(context, rawHistoric);
    }

    /**
     * Raw historic records for a user, filtered by type code and a time value.
     */
    public ArrayList<RawHistoric> getRawHistoricData(Context context, String userId, int type, long time) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getRawHistoricData(context, userId, type, time);
    }

    /**
     * Raw historic records selected by type, a second collection type code and upload state.
     */
    public ArrayList<RawHistoric> getRawHistoricDataByUploadCondition(Context context, String userId, int type, int typeCollect, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getRawHistoricDataByUploadCondition(context, userId, type, typeCollect, isUpload);
    }

    /**
     * Returns a single time value, not records, for the same type, collection type and
     * upload-state filter.
     */
    public long getRawHistoricDataByFirstLastUpload(Context context, String userId, int type, int typeCollect, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getRawHistoricDataByFirstLastUpload(context, userId, type, typeCollect, isUpload);
    }

    /**
     * Sets the upload flag on all raw historic rows of one type and returns the affected rows.
     */
    public ArrayList<RawHistoric> updateAllUploadFromRawHistoricDbData(Context context, int type, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.updateAllUploadFromRawHistoricDbData(context, type, isUpload);
    }

    /**
     * Raw exercise counterparts of the historic methods above, with the same parameter meanings.
     */
    public boolean setRawExerciseData(Context context, RawExercise rawExercise) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setRawExerciseData(context, rawExercise);
    }

    /**
     * Raw exercise records for a user, filtered by type code and a time value.
     */
    public ArrayList<RawExercise> getRawExerciseData(Context context, String userId, int type, long time) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getRawExerciseData(context, userId, type, time);
    }

    /**
     * Raw exercise records selected by type, collection type and upload state.
     */
    public ArrayList<RawExercise> getRawExerciseDataByUploadCondition(Context context, String userId, int type, int typeCollect, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getRawExerciseDataByUploadCondition(context, userId, type, typeCollect, isUpload);
    }

    /**
     * Returns a single time value for the exercise filter, mirroring
     * `getRawHistoricDataByFirstLastUpload`.
     */
    public long getRawExerciseDataByFirstLastUpload(Context context, String userId, int type, int typeCollect, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getRawExerciseDataByFirstLastUpload(context, userId, type, typeCollect, isUpload);
    }

    /**
     * Sets the upload flag on all raw exercise rows of one type and returns them.
     */
    public ArrayList<RawExercise> updateAllUploadFromRawExerciseDbData(Context context, int type, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.updateAllUploadFromRawExerciseDbData(context, type, isUpload);
    }

    /**
     * Returns the manager's latest stored time for the user as a long.
     */
    public long getLastTimeFromDbData(Context context, String userId) {
        Log.d(TAG, "getLastTimeFromDbData");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getLastTimeFromDbData(context, userId);
    }

    /**
     * Builds PTT records for one day that have a matching blood-pressure entry, with an HRV score
     * added where one lines up. It works in three passes: decode each stored PTT row, pair it with
     * the first blood-pressure entry that shares its HH:mm, then copy HRV scores whose time equals
     * the paired blood-pressure time.
     */
    public ArrayList<PTTRecord> getAllPTTRawDataToGraphData(ArrayList<DbDataInfo_BloodPressure> dbDataInfoBPAList, ArrayList<DbDataInfo_HRV> dbDataInfoHRVAList, Calendar calendar) {
        Log.d(TAG, "getAllPTTRawDataToGraphData");
        String userId;
        DailyDataRepository iDailyDataRepository;
        DiaryData02[] ECGData;
        PTTRecord pttRecord;
        ArrayList<PTTRecord> ECGArrayList = new ArrayList<PTTRecord>();
        // Cached on first use so later PTT calls reuse the same configs object.
        if (mUserConfigs == null) {
            mUserConfigs = UserConfigs.getInstance();
        }
        // The paired watch serial number serves as the user id for the repository query below.
        userId = mUserConfigs.getPairedWatchSerialNumber();
        // A new repository is created on every call, using the application context rather than a
        // caller-supplied one.
        iDailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
        // Queries PTT rows from the calendar's instant up to 1000*60*60*24 = 86,400,000 ms later.
        // For a calendar set to midnight that is exactly one day.
        ECGData = iDailyDataRepository.queryDailyDataByType(userId, HealthDataType_HistorySummary.PTT.ordinal(), calendar.getTimeInMillis(), calendar.getTimeInMillis() + 1000 * 60 * 60 * 24);
        // For model "HC-A05" the loop moves 16 fields per sample, otherwise 4. Each step reads
        // only four fields, so with stride 16 the other twelve fields of each step are skipped.
        int sampleStride = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A05") ? 16 : 4;
        // With a null result the ECG list stays empty. The method then returns an empty list,
        // because nothing can be paired.
        if (ECGData != null) {
            // One calendar is reused for all rows. It is cleared before each use so no field
            // carries over from the previous row.
            Calendar ECGCalendar = Calendar.getInstance();
            for (int i = 0; i < ECGData.length; ++i) {
                pttRecord = new PTTRecord();
                // Each field is a hex byte string. Fields 8 to 13 hold the measure date and
                // samples start at field 16, so a row needs at least 14 fields or the indexing
                // throws.
                String[] str = ECGData[i].getData().split(",");
                // Measure Date
                pttRecord.mYearTime = Integer.parseInt(str[9] + str[8], 16);
                // The month is taken as 1 to 12 here; it is reduced by one when set into the
                // calendar.
                pttRecord.mMonthTime = Integer.parseInt(str[10], 16);
                pttRecord.mDayTime = Integer.parseInt(str[11], 16);
                pttRecord.mHourTime = Integer.parseInt(str[12], 16);
                pttRecord.mMinTime = Integer.parseInt(str[13], 16);
                // Clear also resets seconds and milliseconds, so only the set() below decides the
                // instant.
                ECGCalendar.clear();
                // The device date is read in the time zone of the caller's calendar.
                ECGCalendar.setTimeZone(calendar.getTimeZone());
                // `Calendar` months are zero-based, so 1 is subtracted; for example month 3
                // becomes `Calendar.MARCH` (2).
                ECGCalendar.set(pttRecord.mYearTime, pttRecord.mMonthTime - 1, pttRecord.mDayTime, pttRecord.mHourTime, pttRecord.mMinTime, 0);
                // ECG Time
                pttRecord.mTime = ECGData[i].getTime();
                // Resolve the measure date in the given time zone before converting it to the local one
                ECGCalendar.getTimeInMillis();
                // After the instant is fixed, switching zones makes get() report the same instant
                // in the device default zone. For example, 08:00 in UTC read in UTC+8 gives hour
                // 16.
                ECGCalendar.setTimeZone(Calendar.getInstance().getTimeZone());
                // The date fields are overwritten with local values. The duplicate-minute check
                // below therefore compares local times.
                pttRecord.mYearTime = ECGCalendar.get(Calendar.YEAR);
                pttRecord.mMonthTime = ECGCalendar.get(Calendar.MONTH) + 1;
                pttRecord.mDayTime = ECGCalendar.get(Calendar.DATE);
                pttRecord.mHourTime = ECGCalendar.get(Calendar.HOUR_OF_DAY);
                pttRecord.mMinTime = ECGCalendar.get(Calendar.MINUTE);
                // The loop needs j+3 to be a valid index at each step. Fewer fields at the end
                // than one full sample raise an index exception.
                int ecgValue = 0;
                int ppgValue = 0;
                for (int j = 16; j < str.length; j += sampleStride) {
                    // Little-endian 16-bit value, low byte plus high byte times 256. For example
                    // "10","27" gives 16 + 39*256 = 10000.
                    ecgValue = ((Integer.parseInt(str[j], 16))
                            + ((Integer.parseInt(str[j + 1], 16)) * 256));
                    ppgValue = ((Integer.parseInt(str[j + 2], 16))
                            + ((Integer.parseInt(str[j + 3], 16)) * 256));

                    // Two's-complement sign fix. Raw 65535 becomes 65536-65535 = 1, then -1; raw
                    // 32768 becomes -32768. Values up to 32767 stay positive.
                    if (ecgValue > 32767) {
                        ecgValue = 65536 - ecgValue;
                        ecgValue *= -1;
                    }
                    // The same sign conversion is applied to the PPG sample.
                    if (ppgValue > 32767) {
                        ppgValue = 65536 - ppgValue;
                        ppgValue *= -1;
                    }
                    // ECG and PPG lists grow in step, so index k in both belongs to the same
                    // sample.
                    pttRecord.mECGValue.add(Integer.valueOf(ecgValue));
                    pttRecord.mPPGValue.add(Integer.valueOf(ppgValue));
                }
                // Records keep the repository's row order; the pairing passes below rely on
                // neighbouring records for the duplicate check.
                ECGArrayList.add(pttRecord);
            }
        }

        // HRV for the same user and day, fetched through `getDayHRV`. A null non-zero array skips
        // the HRV pass at the end.
        DbDataInfo_HRV[] hrvDataList = getDayHRV(MainApplication.Companion.applicationContext(), mUserConfigs.getPairedWatchSerialNumber(), calendar.getTimeInMillis()).getHrvDataArrayNonZero();
        // Snapshot of the current time. Blood-pressure entries stamped later than this are never
        // paired.
        Calendar nowCalendar = Calendar.getInstance();
        ArrayList<PTTRecord> pttArrayList = new ArrayList<>();

        // Reused for each comparison and cleared first, so only the ECG record's `mTime` sets it.
        Calendar bpCalendar = Calendar.getInstance();
        if (dbDataInfoBPAList != null) {
            // For each ECG record, searches the blood-pressure list in order for the first entry
            // it can pair with.
            for (int i = 0; i < ECGArrayList.size(); ++i) {
                for (int j = 0; j < dbDataInfoBPAList.size(); ++j) {
                    bpCalendar.clear();
                    bpCalendar.setTimeInMillis(ECGArrayList.get(i).mTime);
                    // Logs both HH:mm keys that the condition below compares.
                    Log.d(TAG, String.format(Locale.US, "%02d:%02d", bpCalendar.get(Calendar.HOUR_OF_DAY), bpCalendar.get(Calendar.MINUTE)) + " " + getStringKeyTime(dbDataInfoBPAList.get(j).TimeLong));
                    // A pair needs a blood-pressure time not in the future, and the same hour and
                    // minute as the ECG row's stored time. Dates are not compared, so the caller's
                    // list decides which day can match.
                    if (
                            dbDataInfoBPAList.get(j).TimeLong <= nowCalendar.getTimeInMillis()
                                    && (String.format(Locale.US, "%02d:%02d", bpCalendar.get(Calendar.HOUR_OF_DAY), bpCalendar.get(Calendar.MINUTE)).equals(
                                    getStringKeyTime(dbDataInfoBPAList.get(j).TimeLong)))) {

                        // A record is paired only if it is first or its local minute differs from
                        // the previous record. For example, two rows both at 09:05 pair only the
                        // first, so at most one PTT record per minute reaches the result.
                        if (i == 0 ||
                                (ECGArrayList.get(i - 1).mYearTime != ECGArrayList.get(i).mYearTime ||
                                        ECGArrayList.get(i - 1).mMonthTime != ECGArrayList.get(i).mMonthTime ||
                                        ECGArrayList.get(i - 1).mDayTime != ECGArrayList.get(i).mDayTime ||
                                        ECGArrayList.get(i - 1).mHourTime != ECGArrayList.get(i).mHourTime ||
                                        ECGArrayList.get(i - 1).mMinTime != ECGArrayList.get(i).mMinTime)) {
                            // Copies mode, pressures, heart rate and the blood-pressure time into
                            // the ECG record. `mBPTime` is the key for the HRV pass.
                            ECGArrayList.get(i).mMode = dbDataInfoBPAList.get(j).Mode;
                            ECGArrayList.get(i).mSystolic = dbDataInfoBPAList.get(j).Systolic;
                            ECGArrayList.get(i).mDiastolic = dbDataInfoBPAList.get(j).Diastolic;
                            ECGArrayList.get(i).mHeartRate = dbDataInfoBPAList.get(j).HeartRate;
                            ECGArrayList.get(i).mBPTime = dbDataInfoBPAList.get(j).TimeLong;
                            // The same object is added, not a copy, so later changes through
                            // either list are shared.
                            pttArrayList.add(ECGArrayList.get(i));
                            // Stops at the first blood-pressure match, so each ECG record is
                            // paired with at most one entry.
                            break;
                        }
                    }
                }
            }
        }
        // Scores are taken from the caller's HRV list, not from `hrvDataList`. Only the latter's
        // nullness gates this pass.
        if (hrvDataList != null) {
            for (int i = 0; i < pttArrayList.size(); ++i) {
                // The inner loop has no break, so when several HRV entries share the time, the
                // last one's score stays.
                for (DbDataInfo_HRV hrvData: dbDataInfoHRVAList) {
                    // Exact millisecond equality with the paired blood-pressure time; near times
                    // do not count.
                    if (hrvData.TimeLong == pttArrayList.get(i).mBPTime) {
                        pttArrayList.get(i).mHrvScore = hrvData.Score;
                    }
                }
            }
        }
        // Holds only ECG records that found a blood-pressure entry. The result is empty when the
        // blood-pressure list is null or nothing matched.
        return pttArrayList;
    }

    /**
     * Decodes the single PTT row stored at one time. It returns null when none exists. Unlike the
     * day version, the date fields stay in the device's encoding without a time-zone conversion,
     * and no blood-pressure or HRV values are filled.
     */
    public PTTRecord getPTTRawDataToGraphDataByTime(long time) {
        String userId;
        DailyDataRepository iDailyDataRepository;
        DiaryData02[] ECGData;
        PTTRecord pttRecord;

        if (mUserConfigs == null) {
            mUserConfigs = UserConfigs.getInstance();
        }
        userId = mUserConfigs.getPairedWatchSerialNumber();
        iDailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
        // The window runs from `time` to `time + 1`, one millisecond, so only a row stamped at or
        // right at `time` can come back, depending on the repository's bounds.
        ECGData = iDailyDataRepository.queryDailyDataByType(userId, HealthDataType_HistorySummary.PTT.ordinal(), time, time + 1);

        // The same per-model stride as the day version: 16 fields per sample for "HC-A05",
        // otherwise 4.
        int sampleStride = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A05") ? 16 : 4;
        // The length check guards the `ECGData[0]` access when the query returns an empty array.
        if (ECGData != null && ECGData.length > 0) {
            pttRecord = new PTTRecord();
            // Only the first row is used if the window returns several.
            String[] str = ECGData[0].getData().split(",");
            // Measure Date
            pttRecord.mYearTime = Integer.parseInt(str[9] + str[8], 16);
            pttRecord.mMonthTime = Integer.parseInt(str[10], 16);
            pttRecord.mDayTime = Integer.parseInt(str[11], 16);
            pttRecord.mHourTime = Integer.parseInt(str[12], 16);
            pttRecord.mMinTime = Integer.parseInt(str[13], 16);

            // ECG Time
            pttRecord.mTime = ECGData[0].getTime();

            int ecgValue = 0;
            int ppgValue = 0;

            // The same sample layout as the day version. Four fields per sample are read and a row
            // whose tail holds fewer than four leftover fields throws.
            for (int j = 16; j < str.length; j += sampleStride) {
                ecgValue = ((Integer.parseInt(str[j], 16))
                        + ((Integer.parseInt(str[j + 1], 16)) * 256));
                ppgValue = ((Integer.parseInt(str[j + 2], 16))
                        + ((Integer.parseInt(str[j + 3], 16)) * 256));

                // Two's-complement sign fix; for example raw 65000 becomes -(65536-65000) = -536.
                if (ecgValue > 32767) {
                    ecgValue = 65536 - ecgValue;
                    ecgValue *= -1;
                }
                if (ppgValue > 32767) {
                    ppgValue = 65536 - ppgValue;
                    ppgValue *= -1;
                }
                pttRecord.mECGValue.add(Integer.valueOf(ecgValue));
                pttRecord.mPPGValue.add(Integer.valueOf(ppgValue));
            }
            return pttRecord;
        }
        return null;
    }

    /**
     * Formats a millisecond time as 24-hour "HH:mm" in the default zone and locale, for example a
     * 21:07 local time gives "21:07". Any exception is logged and "" is returned, which matches no
     * formatted key.
     */
    private String getStringKeyTime(long time) {
        Log.d(TAG, "getStringKeyTime");
        String formattedTime = "";

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(time);
            // `SimpleDateFormat` is built per call, so no formatter instance is shared between
            // threads.
            formattedTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTimeInMillis());
        } catch (Exception e) {
            Log.e(TAG, "[getStringKeyTime] error= " + e.toString());
        }

        return formattedTime;
    }

    /**
     * Removes stored data for a user. `isAllData` is passed through and its scope is decided by
     * the manager.
     */
    public boolean deleteDataByCondition(Context context, String userId, boolean isAllData) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.deleteDataByCondition(context, userId, isAllData);
    }

    /**
     * Returns the manager's search result as a plain `Object`; the caller must know its runtime
     * type.
     */
    public Object searchDataByCondition(Context context, String userId) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.searchDataByCondition(context, userId);
    }

    public String[] searchDataByDeviceId(Context context) {
        Log.d(TAG, "searchDataByDeviceId");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        // The manager result is cast to `String[]`. Any other runtime type raises
        // `ClassCastException` here; null passes through.
        return (String[]) mDBManagerBase.searchDataByDeviceId(context);
    }

    /**
     * Returns a single time value for one data type and upload state, like the raw-data variants
     * but without a collection type.
     */
    public long getDbDataByFirstLastUpload(Context context, String userId, int type, boolean isUpload) {
        Log.d(TAG, "getDbDataByFirstLastUpload");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDbDataByFirstLastUpload(context, userId, type, isUpload);
    }

    // Activity DB
    public boolean setExerciseDbData(Context context, DiaryData diaryData) {
        // Activity methods mirror the diary ones but call the manager's exercise queries with the
        // same `DiaryData` type.
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setExerciseDbData(context, diaryData);
    }

    /**
     * A user's exercise rows between two times.
     */
    public DiaryData[] getExerciseDbData(Context context, String userId, long start_time, long end_time) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getExerciseDbData(context, userId, start_time, end_time);
    }

    /**
     * Exercise rows filtered by type code within a time range.
     */
    public DiaryData[] getExerciseDataByType(Context context, String userId, int type, long startTime, long endTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getExerciseDataByType(context, userId, type, startTime, endTime);
    }

    /**
     * Exercise rows in a time range that match the upload state.
     */
    public DiaryData[] getExerciseDbDataByUpload(Context context, String userId, long start_time, long end_time, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getExerciseDbDataByUpload(context, userId, start_time, end_time, isUpload);
    }

    /**
     * Exercise rows matched on type, time range and upload state together.
     */
    public DiaryData[] getExerciseDbDataByTypeUpload(Context context, String userId, int type, long start_time, long end_time,
                                                     boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getExerciseDbDataByTypeUpload(context, userId, type, start_time, end_time, isUpload);
    }

    /**
     * A single exercise row matched on type, subtype and exact time.
     */
    public DiaryData getExerciseDbDataByExactlyTime(Context context, String userId, int type, int subType, long time) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getExerciseDbDataByExactlyTime(context, userId, type, subType, time);
    }

    /**
     * The day-view getters take one `startTime` for the day and return the manager's ready-made UI
     * objects.
     */
    public DbDataToUI_Hi getDayHi(Context context, String userId, long startTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDayHi(context, userId, startTime);
    }

    public DbDataToUI_Today getDayToday(Context context, String userId, long startTime) {
        Log.d(TAG, "getDayToday");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        // This wrapper's name differs from the manager method it calls (`getToday`).
        return mDBManagerBase.getToday(context, userId, startTime);
    }

    /**
     * The same method `getAllPTTRawDataToGraphData` calls for the day's HRV.
     */
    public DbDataToUI_HRV getDayHRV(Context context, String userId, long startTime) {
        Log.d(TAG, "getDayHRV");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDayHRV(context, userId, startTime);
    }

    public DbDataToUI_Exercise getDayExercise(Context context, String userId, long startTime) {
        Log.d(TAG, "getDayExercise");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDayExercise(context, userId, startTime);
    }

    public DbDataToUI_Sleep getDaySleep(Context context, String userId, long startTime) {
        Log.d(TAG, "getDaySleep");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDaySleep(context, userId, startTime);
    }

    public DbDataToUI_BloodPressure getDayBloodPressure(Context context, String userId, long startTime) {
        Log.d(TAG, "getDayBloodPressure");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDayBloodPressure(context, userId, startTime);
    }

    public DbDataToUI_HeartRate getDayHeartRate(Context context, String userId, long startTime) {
        Log.d(TAG, "getDayHeartRate");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getDayHeartRate(context, userId, startTime);
    }

    /**
     * Calls the manager's `getGpsDataForUI`; the user id and day start pass through unchanged.
     */
    public DbDataToUI_GPS getDayGPS(Context context, String userId, long startTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getGpsDataForUI(context, userId, startTime);
    }

    /**
     * The only weekly getter that takes a single start time. The others below take a `long[]` of
     * start times.
     */
    public DbDataToUI_Weekly_Hi getWeeklyHi(Context context, String userId, long startTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getWeeklyHi(context, userId, startTime);
    }

    /**
     * The `startTime` array goes to the manager as given; how many entries make a week is decided
     * there.
     */
    public DbDataToUI_Weekly_Today getWeeklyToday(Context context, String userId, long[] startTime) {
        Log.d(TAG, "getWeeklyToday");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getWeeklyToday(context, userId, startTime);
    }

    public DbDataToUI_Weekly_Exercise getWeeklyExercise(Context context, String userId, long[] startTime) {
        Log.d(TAG, "getWeeklyExercise");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getWeeklyExercise(context, userId, startTime);
    }

    public DbDataToUI_Weekly_Sleep getWeeklySleep(Context context, String userId, long[] startTime) {
        Log.d(TAG, "getWeeklySleep");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getWeeklySleep(context, userId, startTime);
    }

    public DbDataToUI_Weekly_BloodPressure getWeeklyBloodPressure(Context context, String userId, long[] startTime) {
        Log.d(TAG, "getWeeklyBloodPressure");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getWeeklyBloodPressure(context, userId, startTime);
    }

    public DbDataToUI_Weekly_HeartRate getWeeklyHeartRate(Context context, String userId, long[] startTime) {
        Log.d(TAG, "getWeeklyHeartRate");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getWeeklyHeartRate(context, userId, startTime);
    }

    public DbDataToUI_Weekly_HRV getWeeklyHRV(Context context, String userId, long[] startTime) {
        Log.d(TAG, "getWeeklyHRV");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getWeeklyHRV(context, userId, startTime);
    }

    /**
     * The `mode` value is forwarded to pick which blood-pressure summary the manager builds for
     * the day.
     */
    public DbDataToUI_Summary_BloodPressure getSummaryBloodPressure(Context context, String userId, long startTime, int mode) {
        Log.d(TAG, "getSummaryBloodPressure");
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getSummaryBloodPressure(context, userId, startTime, mode);
    }

    /**
     * The handwriting setters forward the entry date, its data string and the `onlyEdit`, `isOld`
     * and `isUpload` flags unchanged. Parsing of the data string happens in the manager.
     */
    public boolean setHandwritingBloodPressure(Context context, Date date, String data, boolean onlyEdit, boolean isOld, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setHandwritingBloodPressure(context, date, data, onlyEdit, isOld, isUpload);
    }

    /**
     * Same parameter pattern as the blood-pressure setter, for glucose entries.
     */
    public boolean setHandwritingBloodGlucose(Context context, Date date, String data, boolean onlyEdit, boolean isOld, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setHandwritingBloodGlucose(context, date, data, onlyEdit, isOld, isUpload);
    }

    /**
     * Same parameter pattern, for weight entries.
     */
    public boolean setHandwritingWeight(Context context, Date date, String data, boolean onlyEdit, boolean isOld, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setHandwritingWeight(context, date, data, onlyEdit, isOld, isUpload);
    }

    /**
     * The medication setter takes only a date and a data string, without the edit and upload
     * flags.
     */
    public boolean setHandwritingMedication(Context context, Date date, String data) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setHandwritingMedication(context, date, data);
    }

    /**
     * Records one medication schedule entry with time, name and dose as separate strings.
     */
    public boolean setHandwritingMedicationTime(Context context, Date date, String time, String name, String dose) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.setHandwritingMedicationTime(context, date, time, name, dose);
    }

    /**
     * Updates the medication entry identified by date and time string.
     */
    public boolean updateHandwritingMedication(Context context, Date date, String time) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.updateHandwritingMedication(context, date, time);
    }

    /**
     * Deletes handwritten data for a date, with the kind chosen by the `type` code.
     */
    public boolean deleteHandwritingData(Context context, Date date, int type) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.deleteHandwritingData(context, date, type);
    }

    /**
     * Deletes the medication schedule for the given date.
     */
    public boolean deleteHandwritingMedicationTime(Context context, Date date) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.deleteHandwritingMedicationTime(context, date);
    }

    /**
     * Handwriting getters take no user id, unlike the diary getters above. Selection beyond the
     * time range is left to the manager.
     */
    public DiaryData[] getHandwritingBloodPressure(Context context, long start_time, long end_time) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingBloodPressure(context, start_time, end_time);
    }

    public DiaryData[] getHandwritingBloodGlucose(Context context, long start_time, long end_time) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingBloodGlucose(context, start_time, end_time);
    }

    public DiaryData[] getHandwritingWeight(Context context, long start_time, long end_time) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingWeight(context, start_time, end_time);
    }

    public DiaryData[] getHandwritingMedication(Context context, long start_time, long end_time) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingMedication(context, start_time, end_time);
    }

    /**
     * Returns the manager's list of today's medication schedule times not yet taken, as `Long`
     * values.
     */
    public ArrayList<Long> getTodayUnTakeMedicationSchedules(Context context) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getTodayUnTakeMedicationSchedules(context);
    }

    /**
     * Returns the next medication time as a long computed by the manager.
     */
    public long getNextTakeMedicineTime(Context context) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getNextTakeMedicineTime(context);
    }

    /**
     * Handwritten rows of one type matching the upload state, without a time range.
     */
    public DiaryData[] getHandwritingDbDataByTypeUpload(Context context, int type, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingDbDataByTypeUpload(context, type, isUpload);
    }

    /**
     * Sets the upload flag on all handwritten rows and returns the rows the manager reports.
     */
    public DiaryData[] updateAllUploadFromHandwritingDbData(Context context, boolean isUpload) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.updateAllUploadFromHandwritingDbData(context, isUpload);
    }

    /**
     * Daily, weekly, monthly and yearly handwriting views each take one start time and return a
     * ready-made UI object.
     */
    public DbDataToUI_Handwriting_BloodPressure getHandwritingDailyBloodPressure(Context context, long startTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingDailyBloodPressure(context, startTime);
    }

    public DbDataToUI_Handwriting_BloodGlucose getHandwritingDailyBloodGlucose(Context context, long startTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingDailyBloodGlucose(context, startTime);
    }

    public DbDataToUI_Handwriting_Weight getHandwritingDailyWeight(Context context, long startTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingDailyWeight(context, startTime);
    }

    public DbDataToUI_HandwritingWeekly_BloodPressure getHandwritingWeeklyBloodPressure(Context context, long startTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingWeeklyBloodPressure(context, startTime);
    }

    public DbDataToUI_HandwritingWeekly_BloodGlucose getHandwritingWeeklyBloodGlucose(Context context, long startTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingWeeklyBloodGlucose(context, startTime);
    }

    public DbDataToUI_HandwritingWeekly_Weight getHandwritingWeeklyWeight(Context context, long startTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingWeeklyWeight(context, startTime);
    }

    public DbDataToUI_HandwritingMonthly_Weight getHandwritingMonthlyWeight(Context context, long startTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingMonthlyWeight(context, startTime);
    }

    public DbDataToUI_HandwritingYearly_Weight getHandwritingYearlyWeight(Context context, long startTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getHandwritingYearlyWeight(context, startTime);
    }

    /**
     * Filters take a date range and a separate time-of-day range, both forwarded as longs. The
     * watch blood-pressure filter returns the same type as the day view.
     */
    public DbDataToUI_BloodPressure getFilter_BloodPressure(Context context, long startDateTime, long endDateTime, long startTimeTime, long endTimeTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getFilter_BloodPressure(context, startDateTime, endDateTime, startTimeTime, endTimeTime);
    }

    public DataFilterToUI_HandwritingBloodPressure getFilter_HandwritingBloodPressure(Context context, long startDateTime, long endDateTime, long startTimeTime, long endTimeTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getFilter_HandwritingBloodPressure(context, startDateTime, endDateTime, startTimeTime, endTimeTime);
    }

    /**
     * The glucose filter adds a `source` string instead of a time-of-day range.
     */
    public DataFilterToUI_HandwritingBloodGlucose getFilter_HandwritingBloodGlucose(Context context, long startDateTime, long endDateTime, String source) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getFilter_HandwritingBloodGlucose(context, startDateTime, endDateTime, source);
    }

    /**
     * The weight filter takes only the date range.
     */
    public DataFilterToUI_HandwritingWeight getFilter_HandwritingWeight(Context context, long startDateTime, long endDateTime) {
        if (mDBManagerBase == null) {
            setDBManager();
        }
        return mDBManagerBase.getFilter_HandwritingWeight(context, startDateTime, endDateTime);
    }
}
