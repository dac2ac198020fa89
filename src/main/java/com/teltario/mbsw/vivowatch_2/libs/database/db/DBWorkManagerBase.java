/*
 * Base for database workers: it declares the read, write, update and delete operations for device,
 * user, alarm, raw historic, raw exercise, sync-date, diary, handwriting and exercise data, plus
 * the day, week and summary views built for the UI. Every body here returns a default value
 * (false, null or 0) or does nothing, so a subclass overrides only the operations it supports, and
 * every other call yields those defaults. The one shared state is a single-thread executor made in
 * the constructor and shut down by close, which subclasses can use to run work off the caller's
 * thread.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db;

import android.content.Context;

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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_GPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Hi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Today;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.AlarmSettings;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterToUI_HandwritingBloodGlucose;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterToUI_HandwritingBloodPressure;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterToUI_HandwritingWeight;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Declared abstract, though it has no abstract methods, so callers always hold a subclass.
 */
public abstract class DBWorkManagerBase {

    /**
     * Protected so subclasses can submit work to it; each instance owns its own executor.
     */
    protected ExecutorService mExecutorService = null;

    public DBWorkManagerBase() {
        // The field initializer runs before the constructor body, so the field is always null here
        // and each new instance gets a fresh executor.
        if( null == mExecutorService ) {
            // With one thread, tasks run one at a time in the order they were submitted, so tasks
            // queued here never overlap.
            mExecutorService = Executors.newSingleThreadExecutor();
        }
    }
    /**
     * shutdown lets queued tasks finish but does not wait for them, and it rejects later
     * submissions with RejectedExecutionException; nothing recreates the executor, so after close
     * the instance can no longer run tasks on it.
     */
    protected void close() {
        mExecutorService.shutdown();
    }

    /** Device Info Table */
    public boolean setDeviceInfoData(Context context, DeviceInfo02 setData) {
        // Setters return false unless overridden, so a caller sees "not stored".
        return false;
    };
    /**
     * Lookup by device id; the default is null, so callers must check for null before using the
     * result.
     */
    public DeviceInfo02 getDeviceInfoData(Context context, String deviceID) {
        return null;
    }
    /** User Info Table */
    public boolean setUserInfoData(Context context, UserInfo02 setData) {
        return false;
    };
    public UserInfo02 getUserInfoData(Context context, String deviceID) {
        return null;
    }
    /** Alarm Settings Table */
    public boolean setAlarmSettingData(Context context, AlarmSettings setData) {
        return false;
    };
    /**
     * The default is null rather than an empty array.
     */
    public AlarmSettings[] getAlarmSettingData(Context context, String deviceID) {
        return null;
    }

    public boolean setRawHistoricData(Context context, RawHistoric setData) {
        return false;
    };
    /**
     * Reads raw historic rows for a device filtered by a type and a date; returns null until
     * overridden.
     */
    public ArrayList<RawHistoric> getRawHistoricData(Context context, String deviceID, int type, long date) {
        return null;
    }
    /**
     * getCmdType selects the query form and upload filters on the upload flag; returns null until
     * overridden.
     */
    public ArrayList<RawHistoric> getRawHistoricDataByUploadCondition(Context context, String deviceID, int getCmdType, int dataType, boolean upload) {
        return null;
    }
    /**
     * Returns a single long rather than rows; the default is 0.
     */
    public long getRawHistoricDataByFirstLastUpload(Context context, String deviceID, int getCmdType, int dataType, boolean upload) {
        return 0;
    }
    /**
     * Sets the upload flag for a data type and returns the affected rows; returns null until
     * overridden.
     */
    public ArrayList<RawHistoric> updateAllUploadFromRawHistoricDbData(Context context, int dataType, boolean upload) {
        return null;
    }

    /**
     * The raw exercise methods take the same parameters as the raw historic group above and have
     * the same defaults.
     */
    public boolean setRawExerciseData(Context context, RawExercise setData) {
        return false;
    };
    public ArrayList<RawExercise> getRawExerciseData(Context context, String deviceID, int type, long date) {
        return null;
    }
    public ArrayList<RawExercise> getRawExerciseDataByUploadCondition(Context context, String deviceID, int getCmdType, int dataType, boolean upload) {
        return null;
    }
    public long getRawExerciseDataByFirstLastUpload(Context context, String deviceID, int getCmdType, int dataType, boolean upload) {
        return 0;
    }
    public ArrayList<RawExercise> updateAllUploadFromRawExerciseDbData(Context context, int dataType, boolean upload) {
        return null;
    }

    /** Sync date data Table */
    public boolean setSyncDateDbData(Context context, SyncDate02 setData) {
        // Sync-date setter; returns false until overridden.
        return false;
    }
    /**
     * Sync-date rows from startDate on, as an array; null until overridden.
     */
    public SyncDate02[] getSyncDateDataByTime(Context context, String deviceID, long startDate) {
        return null;
    }
    /**
     * Same result shape as the time query, filtered by an integer status.
     */
    public SyncDate02[] getSyncDateDBDataByStatus(Context context, String deviceID, int status) {
        return null;
    }
    /** Daily Data Table */
    public void setBluetoothDataToDb(Context context, ArrayList<byte[]> receiveDatas) {
        }
    /**
     * Like setBluetoothDataToDb above, this body is empty, so the byte arrays passed in are
     * dropped unless a subclass overrides it.
     */
    public void setBluetoothDataToDb_24Hr(Context context, ArrayList<byte[]> oriData){};
    /** Database Handwriting */
    public boolean setHandwritingWeight(Context context, Date date, String weight, boolean isFat, boolean isBMI, boolean ishightRad) {
        // Weight arrives as a String together with three flags; returns false until overridden.
        return false;
    }

    /**
     * Handwriting range getters take start and end times as longs and return DiaryData arrays, or
     * null by default.
     */
    public DiaryData[] getHandwritingWeight(Context context, long startTime, long endTime) {
        return null;
    }

    public DiaryData[] getHandwritingMedication(Context context, long startTime, long endTime) {
        return null;
    }

    /**
     * Stores a medicine name with two alarm strings for a date.
     */
    public boolean setHandwritingMedicationTime(Context context, Date date, String medicinceName, String alarm_1st, String alarm_2nd) {
        return false;
    }

    public boolean setHandwritingMedication(Context context, Date date, String medicinceName) {
        return false;
    }

    /**
     * Same arguments as setHandwritingMedication; the default is also false.
     */
    public boolean updateHandwritingMedication(Context context, Date date, String medicinceName) {
        return false;
    }

    /**
     * Deletes by date alone; returns false until overridden.
     */
    public boolean deleteHandwritingMedicationTime(Context context, Date date) {
        return false;
    }

    public DiaryData[] getHandwritingData(Context context, long startTime, long endTime) {
        return null;
    }

    /**
     * Adds a diaryType filter to the time range; the variant below also filters on the upload
     * flag.
     */
    public DiaryData[] getHandwritingDataByType(Context context, int diaryType, long startTime, long endTime) {
        return null;
    }

    public DiaryData[] getHandwritingDataByTypeUpload(Context context, int diaryType, long startTime, long endTime, boolean upload) {
        return null;
    }

    public DiaryData[] getHandwritingDataByUpload(Context context, long startTime, long endTime, boolean upload) {
        return null;
    }

    /**
     * Sets the upload flag across all handwriting data and returns the rows; null by default.
     */
    public DiaryData[] updateAllUploadFromHandwritingDbData(Context context, boolean upload) {
        return null;
    }


    /**
     * Type and upload filter with no time range.
     */
    public DiaryData[] getHandwritingDbDataByTypeUpload(Context context, int diaryType, boolean upload) {
        return null;
    }

    /**
     * The glucose and blood-pressure setters take the same parameter list: a value string and
     * three meal or bedtime flags.
     */
    public boolean setHandwritingBloodGlucose(Context context, Date date, String upper, boolean isHunger, boolean isPostprandial, boolean isBedTime) {
        return false;
    }

    public DiaryData[] getHandwritingBloodGlucose(Context context, long startTime, long endTime) {
        return null;
    }

    public boolean setHandwritingBloodPressure(Context context, Date date, String upper, boolean isHunger, boolean isPostprandial, boolean isBedTime) {
        return false;
    }

    /**
     * Blood-pressure range getter; null until overridden.
     */
    public DiaryData[] getHandwritingBloodPressure(Context context, long startTime, long endTime) {
        return null;
    }

    /**
     * Weekly, monthly, yearly and daily handwriting views for the UI, each built from one time
     * value; all return null here.
     */
    public DbDataToUI_HandwritingWeekly_Weight getHandwritingWeeklyWeight(Context context, long dateOfWeek) {return null;}
    public DbDataToUI_HandwritingWeekly_BloodPressure getHandwritingWeeklyBloodPressure(Context context, long dateOfWeek) {return null;}
    public DbDataToUI_HandwritingWeekly_BloodGlucose getHandwritingWeeklyBloodGlucose(Context context, long dateOfWeek) {return null;}
    public DbDataToUI_HandwritingMonthly_Weight getHandwritingMonthlyWeight(Context context, long dateOfWeek) { return null; }
    public DbDataToUI_HandwritingYearly_Weight getHandwritingYearlyWeight(Context context, long dateOfYear) {return null; }
    public DbDataToUI_Handwriting_Weight getHandwritingDailyWeight(Context context, long dateTime) {return null;}
    public DbDataToUI_Handwriting_BloodPressure getHandwritingDailyBloodPressure(Context context, long dateTime) {return null;}
    public DbDataToUI_Handwriting_BloodGlucose getHandwritingDailyBloodGlucose(Context context, long dateTime) {return null;}

    public long getLastTimeFromDbData(Context context, String deviceID) {return 0;}
    public SyncDate02[] getLastTimeToFirstTimeFromSyncDateDB(Context context, String deviceID) {return null;}
    public long getDbDataByFirstLastUpload(Context context, String deviceID, int getCmdType, boolean upload) {return 0;}
    /**
     * This overload filters by time range; the next one drops the range and keeps only the device
     * and upload filters.
     */
    public DiaryData[] getDiaryDbDataByUpload(Context context, String deviceID, long startTime, long endTime, boolean upload) {
        return null;
    }
    public DiaryData[] getDiaryDbDataByUpload(Context context, String deviceID, boolean upload) {
        return null;
    }
    /**
     * Device, diary type, time range and upload flag together.
     */
    public DiaryData[] getDiaryDbDataByTypeUpload(Context context, String deviceID, int diaryType, long startTime, long endTime, boolean upload) {
        return null;
    }
    /**
     * Uses a data-category string and one time, unlike the device-id queries around it.
     */
    public DiaryData[] updateUploadFromDiaryDbDataByTime(Context context, String dataCategory, long upTime, boolean upload) {
        return null;
    }
    /**
     * findType chooses how date is matched for one diary type; returns one record, or null.
     */
    public DiaryData getDiaryDbDataByExactlyTime(Context context, String deviceID, int diaryType, int findType, long date) {
        return null;
    }
    /**
     * Sets the upload flag on all diary rows; null until overridden.
     */
    public DiaryData[] updateAllUploadFromDiaryDbData(Context context, boolean upload) {
        return null;
    }
    public DiaryData[] getDiaryDbData(Context context, String deviceID, long startTime, long endTime) {
        return null;
    }
    public DiaryData[] getDiaryDataByType(Context context, String deviceID, int diaryType, long startTime, long endTime) {
        return null;
    }
    /**
     * UI views for watch data: day views take one dateTime, most weekly views take an array of
     * times, and getWeeklyGPS and getWeeklyHi take a single time instead.
     */
    public DbDataToUI_Today getToday(Context context, String deviceID, long dateTime) {return null;}
    public DbDataToUI_Weekly_Today getWeeklyToday(Context context, String deviceID, long[] times) {return null;}
    public DbDataToUI_Weekly_GPS getWeeklyGPS(Context context, String deviceID, long dateTime) {return null;}
    public DbDataToUI_Hi getDayHi(Context context, String deviceID, long dateTime) {return null;}
    public DbDataToUI_Weekly_HeartRate getWeeklyHeartRate(Context context, String deviceID, long[] times) {return null;}
    public DbDataToUI_Weekly_BloodPressure getWeeklyBloodPressure(Context context, String deviceID, long[] times) {return null;}
    public DbDataToUI_Weekly_HRV getWeeklyHRV(Context context, String deviceID, long[] times) {return null;}
    public DbDataToUI_Weekly_Sleep getWeeklySleep(Context context, String deviceID, long[] times) {return null;}
    public DbDataToUI_Weekly_Exercise getWeeklyExercise(Context context, String deviceID, long[] times) {return null;}
    public DbDataToUI_GPS getGpsDataForUI(Context context, String deviceID, long dateTime) {return null;}
    public DbDataToUI_HeartRate getDayHeartRate(Context context, String deviceID, long dateTime) {return null;}
    public DbDataToUI_BloodPressure getDayBloodPressure(Context context, String deviceID, long dateTime) {return null;}
    /**
     * The summary view also takes an integer dataType.
     */
    public DbDataToUI_Summary_BloodPressure getSummaryBloodPressure(Context context, String deviceID, long dateTime, int dataType) {return null;}
    public DbDataToUI_HRV getDayHRV(Context context, String deviceID, long dateTime) {return null;}
    public DbDataToUI_Sleep getDaySleep(Context context, String deviceID, long dateTime) {return null;}
    public DbDataToUI_Weekly_Hi getWeeklyHi(Context context, String deviceID, long date) {return null;}
    public DbDataToUI_Exercise getDayExercise(Context context, String deviceID, long dateTime) {return null;}
    /**
     * Same lookup as getDiaryDbDataByExactlyTime but with no device id.
     */
    public DiaryData getHandwritingDataByExactlyTime(Context context, int diaryType, int findType, long date) {
        return null;
    }
    /**
     * Filters blood pressure over a time range with a separate sleep window.
     */
    public DbDataToUI_BloodPressure getFilter_BloodPressure(Context context, long startTime, long endTime, long sleepStartTime, long sleepEndTime) {
        return null;
    };

    public DataFilterToUI_HandwritingBloodGlucose getFilter_HandwritingBloodGlucose(Context context, long startTime, long endTime, String category) {
        return null;
    };

    public DataFilterToUI_HandwritingWeight getFilter_HandwritingWeight(Context context, long startTime, long endTime) {
        return null;
    };

    /**
     * Takes the same sleep window as the watch blood-pressure filter above.
     */
    public DataFilterToUI_HandwritingBloodPressure getFilter_HandwritingBloodPressure(Context context, long startTime, long endTime, long sleepStartTime, long sleepEndTime) {
        return null;
    };
    /**
     * Exercise queries keep the diary query shapes: device id, time range, optional type and
     * upload flag.
     */
    public DiaryData[] getExerciseDbData(Context context, String deviceID, long startTime, long endTime) {
        return null;
    }
    public DiaryData[] getExerciseDataByType(Context context, String deviceID, int diaryType, long startTime, long endTime) {
        return null;
    }
    public DiaryData[] getExerciseDbDataByTypeUpload(Context context, String deviceID, int diaryType, long startTime, long endTime, boolean upload) {
        return null;
    }
    public DiaryData[] getExerciseDbDataByUpload(Context context, String deviceID, long startTime, long endTime, boolean upload) {
        return null;
    }
    /**
     * Exercise setter; returns false until overridden.
     */
    public boolean setExerciseDbData(Context context, DiaryData setData) {
        return false;
    }
    /**
     * One exercise record found by type, match mode and date; null until overridden.
     */
    public DiaryData getExerciseDbDataByExactlyTime(Context context, String deviceID, int diaryType, int findType, long date) {
        return null;
    }
    /**
     * Diary setter; returns false until overridden.
     */
    public boolean setDiaryDbData(Context context, DiaryData setData) {
        return false;
    }

    /**
     * Deletes by a command string with a force flag; the search method below returns a plain
     * Object, so callers must cast it.
     */
    public boolean deleteDataByCondition(Context context, String table_cmd, boolean forcDel){return false;};
    public Object searchDataByCondition(Context context, String select_cmd){return null;};

    /**
     * Takes only a context and returns an Object; null until overridden.
     */
    public Object searchDataByDeviceId(Context context){return null;};

    /**
     * Returns a raw ArrayList, so element types are unchecked at the call site.
     */
    public ArrayList getTodayUnTakeMedicationSchedules(Context context) {return null;};
    /**
     * The next medicine time defaults to 0.
     */
    public long getNextTakeMedicineTime(Context context) {return 0;};
    /**
     * Deletes handwriting data by date and diary type; returns false until overridden.
     */
    public boolean deleteHandwritingData(Context context, Date date, int diaryType) {
        return false;
    }

}
