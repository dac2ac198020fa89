package com.teltario.mbsw.vivowatch_2.libs.database.db;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingMonthly_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_BloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingYearly_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_BloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.handwriting.DBRequestDiaryData_handwriting;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.DbTable_HandwritingMedicationTime;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterToUI_HandwritingBloodGlucose;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterToUI_HandwritingBloodPressure;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterToUI_HandwritingWeight;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Use to DB work, all DB should call this class to do
 * [ 1]. Add record - setHandwritingData()
 * [ 2]. Take record - getHandwritingData()
 * [ 3]. Get filter data - getFilter_Handwriting()
 * [ 4]. Take daily data - getHandwritingDaily()
 * [ 5]. Take weekly data - getHandwritingWeekly()
 * [ 6]. Take monthly data - getHandwritingMonthly()
 * [ 7]. Take yearly data - getHandwritingYearly()
 * [10]. Add Medication - setHandwritingMedication()
 * [11]. Update Medication - updateHandwritingMedication()
 * [12]. Delete record - deleteHandwritingData()
 * [13]. Get Medication - getHandwritingMedication()
 * [14]. Data by Type and upload flag - getHandwritingDbDataByTypeUpload()
 * [15]. Update upload flag - updateAllUploadFromHandwritingDbData()
 */
public class DBWorkManager_handwriting extends DBWorkManagerBase {
    // ============================================================ [VALUE_Private]
    // ______________________________ [Object]
    private final String TAG = DBWorkManager_handwriting.class.getSimpleName();

    // ======================================================================================================================= [START_Add]
    /**
     * [setHandwritingData] Add on set date
     * @param context
     * @param data - Handwriting data
     */
    public boolean setHandwritingData(Context context, DiaryData data) {
        DBRequestDiaryData_handwriting dbRequest = new DBRequestDiaryData_handwriting(context, data);
        dbRequest.putParam(context);
        // executeInsert returns an Object that is unboxed here, so it must yield a Boolean; a null
        // return would throw NullPointerException.
        return (boolean) dbRequest.executeInsert();
    }
    /**
     * [Internal] Update on update date
     * @param context
     * @param data - Handwriting data
     */
    private boolean updateHandwritingData(Context context, DiaryData data) {
        // A time of 0 is refused with false before any request is built. An entry dated at the
        // epoch can therefore be neither updated nor deleted through this path.
        if(0 == data.getTime()) return false;
        DBRequestDiaryData_handwriting dbRequest = new DBRequestDiaryData_handwriting(context, data);
        dbRequest.putParam(context);
        return dbRequest.executeUpdate();
    }
    /**
     * [Internal] Delete on delete date
     * @param context
     * @param data - Handwriting data
     */
    private boolean deleteHandwritingData(Context context, DiaryData data) {
        if(0 == data.getTime()) return false;
        DBRequestDiaryData_handwriting dbRequest = new DBRequestDiaryData_handwriting(context, data);
        dbRequest.putParam(context);
        return dbRequest.executeDelete();
    }

    /**
     * [Override] For blood pressure
     * @param context
     * @param date - Insert date
     * @param value - Insert value
     * @param animation - Insert animation setting
     * @param vibration - Insert vibration setting
     * @param isFloating - Insert content type for upload
     */
    @Override
    public boolean setHandwritingBloodPressure(Context context, Date date, String value, boolean animation, boolean vibration, boolean isFloating){
        // The ordinal of HandwritingType is what is stored as the type. Reordering or inserting
        // constants in that enum would change the meaning of rows already saved. A null date
        // throws NullPointerException here, since there is no null check on insert.
        return setHandwritingData(context, new DiaryData(date.getTime(), HandwritingType.BLOOD_PRESSURE.ordinal(), value, animation, vibration, isFloating));
    }
    /**
     * [Override] For blood glucose
     * @param context
     * @param date - Insert date
     * @param value - Insert value
     * @param animation - Insert animation setting
     * @param vibration - Insert vibration setting
     * @param isFloating - Insert content type for upload
     */
    @Override
    public boolean setHandwritingBloodGlucose(Context context, Date date, String value, boolean animation, boolean vibration, boolean isFloating){
        return setHandwritingData(context, new DiaryData(date.getTime(), HandwritingType.BLOOD_GLUCOSE.ordinal(), value, animation, vibration, isFloating));
    }
    /**
     * [Override] For weight
     * @param context
     * @param date - Insert date
     * @param value - Insert value
     * @param animation - Insert animation setting
     * @param vibration - Insert vibration setting
     * @param isFloating - Insert content type for upload
     */
    @Override
    public boolean setHandwritingWeight(Context context, Date date, String value, boolean animation, boolean vibration, boolean isFloating){
        return setHandwritingData(context, new DiaryData(date.getTime(), HandwritingType.WEIGHT.ordinal(), value, animation, vibration, isFloating));
    }
    /**
     * [Override] For medication (insert data only)
     * @param context
     * @param date - Insert date
     * @param value - Insert value
     */
    @Override
    public boolean setHandwritingMedication(Context context, Date date, String value) {
        // Medication entries are always inserted with animation, vibration and floating set to
        // false.
        return setHandwritingData(context, new DiaryData(date.getTime(), HandwritingType.MEDICATION.ordinal(), value, false, false, false));
    }
    /**
     * [Override] For medication time setting
     * @param context
     * @param date - Insert date
     * @param modify - Modify setting
     * @param weekly - Weekly setting
     * @param alertTime - Timing setting
     */
    @Override
    public boolean setHandwritingMedicationTime(Context context, Date date, String modify, String weekly, String alertTime) {
        DbTable_HandwritingMedicationTime dbTable_handwritingMedicationTime = new DbTable_HandwritingMedicationTime(context);
        return dbTable_handwritingMedicationTime.WriteToDb(date, modify, weekly, alertTime);
    }
    // ======================================================================================================================= [END_Add]

    // ======================================================================================================================= [START_Update]
    /**
     * [setHandwritingData] Update on  date
     * @param context
     * @param date - Insert date
     * @param value - Update value
     */
    @Override
    public boolean updateHandwritingMedication(Context context, Date date, String value) {
        // The check must stay before date.getTime(), which would otherwise throw. The flags are
        // fixed to false to match how medication is inserted.
        if(date == null) {
            Log.w("DBMgr_handw", "[UpdateMed] Wrong time.");
            return false;
        }
        return updateHandwritingData(context, new DiaryData(date.getTime(), HandwritingType.MEDICATION.ordinal(), value, false, false, false));
    }
    // ======================================================================================================================= [END_Update]

    // ======================================================================================================================= [START_Delete]
    /**
     * [setHandwritingData] Delete on delete date
     * @param context
     * @param date - Delete date
     * @param type - With type
     */
    @Override
    public boolean deleteHandwritingData(Context context, Date date, int type) {
        if(date == null) {
            Log.w("DBMgr_handw", "[DeleteMed] Wrong time.");
            return false;
        }
        // Only date and type come from the caller; the value "delete" and the false flags are
        // fixed.
        return deleteHandwritingData(context, new DiaryData(date.getTime(), type, "delete", false, false, false));
    }

    /**
     * [setHandwritingData] Delete on delete date
     * @param context
     * @param date - Delete date
     */
    @Override
    public boolean deleteHandwritingMedicationTime(Context context, Date date) {
        // Returns false without touching the medication-time table when date is null.
        if(date == null) {
            Log.w("DBMgr_handw", "[DeleteMedTime] Wrong time.");
            return false;
        }
        DbTable_HandwritingMedicationTime dbTable_handwritingMedicationTime = new DbTable_HandwritingMedicationTime(context);
        return dbTable_handwritingMedicationTime.DeleteToDb(date);
    }
    // ======================================================================================================================= [END_Delete]

    // ======================================================================================================================= [START_Query]
    /**
     * [getHandwritingData] Get handwriting data
     * @param context
     * @param sTimeInMillis - From time
     * @param eTimeInMillis - To time
     * @return DiaryData - Handwriting data
     */
    @Override
    public DiaryData[] getHandwritingData(Context context, long sTimeInMillis, long eTimeInMillis){
        DBRequestDiaryData_handwriting dbRequest = new DBRequestDiaryData_handwriting();
        // Only the time range comes from the caller here; type and subtype are -1 and the upload
        // flag is false.
        dbRequest.putParam(context, "GetCmd_None", -1, -1, sTimeInMillis, eTimeInMillis, -1, false);
        return (DiaryData[])dbRequest.executeQuery();
    }
    /**
     * [getHandwritingData] Get handwriting data with type
     * @param context
     * @param type - for type category
     * @param sTimeInMillis - From time
     * @param eTimeInMillis - To time
     * @return DiaryData - Handwriting data
     */
    @Override
    public DiaryData[] getHandwritingDataByType(Context context, int type, long sTimeInMillis, long eTimeInMillis){
        DBRequestDiaryData_handwriting dbRequest = new DBRequestDiaryData_handwriting();
        dbRequest.putParam(context, "GetCmd_DataType", type, -1, sTimeInMillis, eTimeInMillis, -1, false);
        return (DiaryData[])dbRequest.executeQuery();
    }
    /**
     * [getHandwritingData] Get handwriting data with upload category
     * @param context
     * @param sTimeInMillis - From time
     * @param eTimeInMillis - To time
     * @param Upload - for upload category
     * @return DiaryData - Handwriting data
     */
    @Override
    public DiaryData[] getHandwritingDataByUpload(Context context, long sTimeInMillis, long eTimeInMillis, boolean Upload){
        DBRequestDiaryData_handwriting dbRequest = new DBRequestDiaryData_handwriting();
        dbRequest.putParam(context, "GetCmd_Upload", -1, -1, sTimeInMillis, eTimeInMillis, -1, Upload);
        return (DiaryData[])dbRequest.executeQuery();
    }
    /**
     * [getHandwritingData] Get handwriting data with type & upload category
     * @param context
     * @param type    - for type category
     * @param sTimeInMillis - From time
     * @param eTimeInMillis - To time
     * @param Upload  - for upload category
     * @return DiaryData - Handwriting data
     */
    @Override
    public DiaryData[] getHandwritingDataByTypeUpload(Context context, int type, long sTimeInMillis, long eTimeInMillis, boolean Upload){
        DBRequestDiaryData_handwriting dbRequest = new DBRequestDiaryData_handwriting();
        dbRequest.putParam(context, "GetCmd_All", type, -1, sTimeInMillis, eTimeInMillis, -1, Upload);
        return (DiaryData[])dbRequest.executeQuery();
    }

    /**
     * [getHandwritingData] Get handwriting data with type & subtype at an exact time
     * @param context
     * @param type    - for type category
     * @param subtype - for subtype category
     * @param exactly_time_in - From/to time
     * @return DiaryData - Handwriting data
     */
    @Override
    public DiaryData getHandwritingDataByExactlyTime(Context context, int type, int subtype, long exactly_time_in){
        DBRequestDiaryData_handwriting dbRequest = new DBRequestDiaryData_handwriting();
        dbRequest.putParam(context, "GetCmd_Exactly_Time", type, subtype, exactly_time_in, exactly_time_in, -1, false);
        DiaryData[] dbDataBase = (DiaryData[])dbRequest.executeQuery();
        if(dbDataBase != null) {
            // Start and end are both exactly_time_in. When several rows match, only the first is
            // returned; a null query result gives null.
            return dbDataBase[0];
        } else {
            return null;
        }
    }

    /**
     * [Override] Get blood pressure
     * @param context
     * @param sTimeInMillis - From time
     * @param eTimeInMillis - To time
     * @return DiaryData - Blood pressure data
     */
    @Override
    public DiaryData[] getHandwritingBloodPressure(Context context, long sTimeInMillis, long eTimeInMillis){
        return getHandwritingDataByType(context, HandwritingType.BLOOD_PRESSURE.ordinal(), sTimeInMillis, eTimeInMillis);
    }
    /**
     * [Override] Get blood glucose
     * @param context
     * @param sTimeInMillis - From time
     * @param eTimeInMillis - To time
     * @return DiaryData - Blood glucose data
     */
    @Override
    public DiaryData[] getHandwritingBloodGlucose(Context context, long sTimeInMillis, long eTimeInMillis){
        return getHandwritingDataByType(context, HandwritingType.BLOOD_GLUCOSE.ordinal(), sTimeInMillis, eTimeInMillis);
    }
    /**
     * [Override] Get weight
     * @param context
     * @param sTimeInMillis - From time
     * @param eTimeInMillis - To time
     * @return DiaryData - Weight data
     */
    @Override
    public DiaryData[] getHandwritingWeight(Context context, long sTimeInMillis, long eTimeInMillis){
        return getHandwritingDataByType(context, HandwritingType.WEIGHT.ordinal(), sTimeInMillis, eTimeInMillis);
    }
    /**
     * [Override] Get medication
     * @param context
     * @param sTimeInMillis - From time
     * @param eTimeInMillis - To time
     * @return DiaryData - Medication data
     */
    @Override
    public DiaryData[] getHandwritingMedication(Context context, long sTimeInMillis, long eTimeInMillis){
        return getHandwritingDataByType(context, HandwritingType.MEDICATION.ordinal(), sTimeInMillis, eTimeInMillis);
    }

    /** Get handwriting data by type and upload flag */
    @Override
    public DiaryData[] getHandwritingDbDataByTypeUpload(Context context, int type, boolean Upload){
        DBRequestDiaryData_handwriting dbRequest = new DBRequestDiaryData_handwriting();
        // Both times are -1, so no time range is given; only type and upload flag come from the
        // caller.
        dbRequest.putParam(context, "GetCmd_All_Upload", type, -1, -1, -1, -1, Upload);
        return (DiaryData[])dbRequest.executeQuery();
    }
    /** Set the upload flag on all handwriting data */
    @Override
    public DiaryData[] updateAllUploadFromHandwritingDbData(Context context, boolean upload){
        DBRequestDiaryData_handwriting dbRequest = new DBRequestDiaryData_handwriting();
        dbRequest.putParam(context, "UpdateCmd_All_Upload", -1, -1, -1, -1, -1, upload);
        return (DiaryData[])dbRequest.executeQuery();
    }
    // ======================================================================================================================= [END_Query]

    // ======================================================================================================================= [START_Medication]
    /**
     * [Override] Get today's medication schedules not yet due
     * @param context
     * @return ArrayList - Schedule times, or null if none
     */
    @Override
    public ArrayList<Long> getTodayUnTakeMedicationSchedules(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Uses the current moment, so only schedules later than now on today's date come back.
        return getTodayUnTakeMedicationSchedules(context, calendar);
    }
    public ArrayList<Long> getTodayUnTakeMedicationSchedules(Context context, Calendar calendar) {
        // Get medication time
        DbTable_HandwritingMedicationTime dbTable_handwritingMedicationTime = new DbTable_HandwritingMedicationTime(context);
        // endCalendar is a copy, so the caller's Calendar is left unchanged. The copy moves to
        // 23:59:59 of the same day and keeps the caller's milliseconds.
        final Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(calendar.getTime());
        endCalendar.set(Calendar.HOUR_OF_DAY,23);
        endCalendar.set(Calendar.MINUTE,59);
        endCalendar.set(Calendar.SECOND,59);
        // The read is given the reference instant, not midnight, as its start. It ends at the last
        // second of that day.
        final long[] settingTime = dbTable_handwritingMedicationTime.ReadFromDb(calendar.getTimeInMillis(), endCalendar.getTimeInMillis());

        if((settingTime != null) && (settingTime.length != 0)) {
            // Sieve time and convert time
            ArrayList<Long> sieveOverTime = SieveOverTime(calendar.getTimeInMillis(), settingTime);
            return sieveOverTime;
        } else {
            // Both a null and an empty read give null, the same as when no schedule is later than
            // the reference.
            return null;
        }
    }
    /**
     * [Override] Get next medication time
     * @param context
     * @return long - getTimeInMillis, or 0 if none
     */
    @Override
    public long getNextTakeMedicineTime(Context context) {
        ArrayList<Long> settingDate = new ArrayList<>();
        // --------------------------------------------------------------------- Get calendar
        HandwritingRepository repository = new HandwritingRepository(context);
        // This asks the repository, not this class's own getTodayUnTakeMedicationSchedules. Only
        // the first entry of its list is kept as the next time.
        ArrayList<Long> todayUnTakeMedicationSchedules = repository.queryTodayUnTakeMedicationSchedules(Calendar.getInstance());

        if((todayUnTakeMedicationSchedules != null) && (todayUnTakeMedicationSchedules.size() != 0)) {
            settingDate.add(todayUnTakeMedicationSchedules.get(0));
        } else {
            // Check tomorrow
            {
                final Calendar calendar = Calendar.getInstance();

                // Only hour, minute and second are reset; milliseconds keep their current value.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);

                // Adding DAY_IN_MILLIS moves exactly 24 hours forward. On a day without a clock
                // change this gives 00:00:01 of the next day.
                calendar.setTimeInMillis(calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS);

                todayUnTakeMedicationSchedules = repository.queryTodayUnTakeMedicationSchedules(calendar);
                if((todayUnTakeMedicationSchedules != null) && (todayUnTakeMedicationSchedules.size() != 0)) {
                    settingDate.add(todayUnTakeMedicationSchedules.get(0));
                }
            }
        }

        // --------------------------------------------------------------------- Get next
        if(settingDate.size() != 0) {
            // settingDate never holds more than one entry here, so the sort leaves it as it is. A
            // return of 0 means nothing was found for today or tomorrow.
            Collections.sort(settingDate);
            return settingDate.get(0); // get the real time
        } else {
            return 0;
        }
    }
    // ======================================================================================================================= [END_Medication]

    // ======================================================================================================================= [START_Filter_UI_data]
    /** Handwriting-Filter : provide blood pressure filter data. */
    @Override
    public DataFilterToUI_HandwritingBloodPressure getFilter_HandwritingBloodPressure(Context context, long time_in, long time_out, long min, long max){
        return new DataFilterToUI_HandwritingBloodPressure(context, time_in, time_out, min, max);
    }
    /** Handwriting-Filter : provide blood glucose filter data. */
    @Override
    public DataFilterToUI_HandwritingBloodGlucose getFilter_HandwritingBloodGlucose(Context context, long time_in, long time_out, String des){
        return new DataFilterToUI_HandwritingBloodGlucose(context, time_in, time_out, des);
    }
    /** Handwriting-Filter : provide weight filter data. */
    @Override
    public DataFilterToUI_HandwritingWeight getFilter_HandwritingWeight(Context context, long time_in, long time_out){
        return new DataFilterToUI_HandwritingWeight(context, time_in, time_out);
    }
    // ======================================================================================================================= [END_Filter_UI_data]

    // ======================================================================================================================= [START_CigaretteHandwrite_UI_data]
    /** Daily Handwriting [BloodPressure] data source. */
    @Override
    public DbDataToUI_Handwriting_BloodPressure getHandwritingDailyBloodPressure(Context context, long timeToDay){
        return new DbDataToUI_Handwriting_BloodPressure(context, timeToDay, false);
    }
    /** Daily Handwriting [BloodGlucose] data source. */
    @Override
    public DbDataToUI_Handwriting_BloodGlucose getHandwritingDailyBloodGlucose(Context context, long timeToDay){
        return new DbDataToUI_Handwriting_BloodGlucose(context, timeToDay, false);
    }
    /** Daily Handwriting [Weight] data source. */
    @Override
    public DbDataToUI_Handwriting_Weight getHandwritingDailyWeight(Context context, long timeToDay){
        return new DbDataToUI_Handwriting_Weight(context, timeToDay, false);
    }

    /** Weekly Handwriting [Blood Pressure] data source. */
    @Override
    public DbDataToUI_HandwritingWeekly_BloodPressure getHandwritingWeeklyBloodPressure(Context context, long timeToDay){
        return new DbDataToUI_HandwritingWeekly_BloodPressure(context, timeToDay);
    }
    /** Weekly Handwriting [Blood Glucose] data source. */
    @Override
    public DbDataToUI_HandwritingWeekly_BloodGlucose getHandwritingWeeklyBloodGlucose(Context context, long timeToDay){
        return new DbDataToUI_HandwritingWeekly_BloodGlucose(context, timeToDay);
    }
    /** Weekly Handwriting [Weight] data source. */
    @Override
    public DbDataToUI_HandwritingWeekly_Weight getHandwritingWeeklyWeight(Context context, long timeToDay){
        return new DbDataToUI_HandwritingWeekly_Weight(context, timeToDay);
    }

    /** Monthly Handwriting [Weight] data source. */
    @Override
    public DbDataToUI_HandwritingMonthly_Weight getHandwritingMonthlyWeight(Context context, long timeToDay){
        return new DbDataToUI_HandwritingMonthly_Weight(context, timeToDay);
    }

    /** Yearly Handwriting [Weight] data source. */
    @Override
    public DbDataToUI_HandwritingYearly_Weight getHandwritingYearlyWeight(Context context, long timeToDay){
        return new DbDataToUI_HandwritingYearly_Weight(context, timeToDay);
    }

    // ======================================================================================================================= [END_CigaretteHandwrite_UI_data]

    // ============================================================ [Method_Private]
    /**
     * [SieveOverTime] Use to sieve date
     * @param timeInMillis - Reference time; only its time of day is compared
     * @param settingTime - Alarm medication time
     * @return ArrayList of setting times later than the reference time of day, sorted; null if none
     */
    private ArrayList<Long> SieveOverTime(final long timeInMillis, final long[] settingTime) {
        try {
            // Sieve for true date
            Date todayDate = new Date(timeInMillis);

            String dateFormat = "h:mm a";
            // One formatter both formats and parses, so the default locale's AM/PM text
            // round-trips. A parse failure or any other exception falls to the catch and yields
            // null.
            SimpleDateFormat formatCompare = new SimpleDateFormat(dateFormat, Locale.getDefault());

            ArrayList<Long> sieveTime = new ArrayList<>();
            // Format for compare
            Date fmCompare = formatCompare.parse(formatCompare.format(todayDate.getTime()));
            long timeCompare = fmCompare.getTime();
            for(int i=0; i<settingTime.length; i++) {
                // If current time less than schedule(ex 12:35AM, setting 12:45AM), add it
                if(settingTime[i] > timeCompare) {
                    sieveTime.add(settingTime[i]);
                }
            }

            // An empty result becomes null, not an empty list, so callers must test for null as
            // well as size.
            if(sieveTime.size() != 0 ) {
                Collections.sort(sieveTime);
                return sieveTime;
            }
        } catch (Exception e) {
            Log.e(TAG, "[SieveOverTime]" + e.toString());
        }
        return null;
    }
}
