/*
 * Routes database reads and writes for one watch model through a single shared instance. Each
 * storage method creates a fresh request object for one kind of record: sync dates, diary entries,
 * exercise entries, device info, user info, alarm settings, raw historic data or raw exercise
 * data. It then configures the request with putParam and runs executeInsert, executeQuery or a
 * delete or search call, casting the untyped result to the expected type. Since every call builds
 * its own request, no query state carries over between calls. The UI getters do no querying here
 * and only construct adapter objects from a context, a device ID and one or more timestamps.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryGPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryHRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryHeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryHi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistorySleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryToday;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Summary_HistoryBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Weekly_HistoryBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Weekly_HistoryExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Weekly_HistoryGPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Weekly_HistoryHRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Weekly_HistoryHeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Weekly_HistoryHi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Weekly_HistorySleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Weekly_HistoryToday;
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02.DBRequestAlarmSettingData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02.DBRequestDeviceInfoData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02.DBRequestDiaryData_02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02.DBRequestExerciseData_02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02.DBRequestRawExerciseData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02.DBRequestRawHistoricData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02.DBRequestSyncDate_02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02.DBRequestUserInfoData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.AlarmSettings;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterToUI_BloodPressure;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Overrides the data-access methods of DBWorkManager_handwriting, so code holding the base type
 * reaches these request classes and adapters. The only state it keeps is the singleton reference.
 */
public class DBWorkManager_watch02 extends DBWorkManager_handwriting
{

    /**
     * Holds the lazily created shared instance, which stays null until the first call to
     * instance(); it is static and package-private rather than private.
     */
    static DBWorkManager_watch02 mInstance;

    /**
     * The private constructor leaves instance() as the only way to obtain an object, so callers
     * share one manager.
     */
    private DBWorkManager_watch02()
    {
    }

    /**
     * Synchronizing on the class means two threads making the first call cannot each create an
     * instance; later calls just return the stored one.
     */
    public static synchronized DBWorkManager_watch02 instance()
    {
        if(mInstance == null)
            mInstance = new DBWorkManager_watch02();

        return mInstance;
    }

    @Override
    public void setBluetoothDataToDb(Context context, ArrayList<byte[]> arrayList){
        // Hands the received byte arrays to the raw-data controller singleton for parsing and
        // storage, with null passed as its second argument; this returns nothing, so callers get
        // no success flag.
        RawDataToDbController_watch02.instance().putReceiveDataIntoDb(context, null, arrayList);
    }
    @Override
    public boolean setSyncDateDbData(Context context , SyncDate02 data){
        // Write pattern used throughout: the request is built around the record, putParam takes
        // only the context, and executeInsert returns an Object that is cast to Boolean as the
        // success result.
        DBRequestSyncDate_02 dbSyncDate = new DBRequestSyncDate_02(context, data);
        dbSyncDate.putParam(context);
        return (Boolean) dbSyncDate.executeInsert();
    }

    @Override
    public SyncDate02[] getSyncDateDBDataByStatus(Context context , String deviceID , int status){
        DBRequestSyncDate_02 dbSyncDate = new DBRequestSyncDate_02();
        // Read pattern used throughout: the command string picks the query and the positional
        // slots follow it. From the call sites, these slots hold device ID, type, target ID, range
        // start, range end, data type and a boolean flag, and -1, -1L or false mark a slot as
        // unused. Here only the device ID and status, in the type slot, are given.
        dbSyncDate.putParam(context, "GetCmd_DataType", deviceID, status, -1,-1L, -1L,-1, false);
        return (SyncDate02[]) dbSyncDate.executeQuery();
    }

    @Override
    public SyncDate02[] getLastTimeToFirstTimeFromSyncDateDB(Context context , String deviceId){
        DBRequestSyncDate_02 dbSyncDate = new DBRequestSyncDate_02();
        // The command string alone selects this query; apart from the device ID, every slot holds
        // its unused marker.
        dbSyncDate.putParam(context, "GetCmd_last_data_fist_data", deviceId, -1, -1,-1L, -1L,-1, false);
        return (SyncDate02[]) dbSyncDate.executeQuery();
    }

    @Override
    public SyncDate02[] getSyncDateDataByTime(Context context, String deviceID, long time)
    {
        DBRequestSyncDate_02 dbSyncDate = new DBRequestSyncDate_02();
        // The exact time goes in the range-start slot while range end stays -1L, so the request is
        // asked for one timestamp rather than a span.
        dbSyncDate.putParam(context, "GetCmd_Exactly_Time", deviceID, -1, -1,time, -1L,-1, false);
        return (SyncDate02[]) dbSyncDate.executeQuery();
    }



    @Override
    public DiaryData[] updateAllUploadFromDiaryDbData(Context context , boolean bUpload){
        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02();
        // Uses the string "-1" in the device-ID slot and fills no range, so the update is not
        // limited to one device or time. The affected rows come back through executeQuery as a
        // DiaryData array.
        diaryDBData.putParam(context, "UpdateCmd_All_Upload", "-1", -1, -1,-1L, -1L,-1, bUpload);
        return (DiaryData[]) diaryDBData.executeQuery();
    }

    @Override
    public DiaryData[] updateUploadFromDiaryDbDataByTime(Context context, String deviceID, long time, boolean bUpload)
    {
        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02();
        // Like the update above, but limited to one device and one timestamp placed in the
        // range-start slot; bUpload goes in the flag slot as the value to set.
        diaryDBData.putParam(context, "UpdateCmd_Upload_by_time", deviceID, -1, -1,time, -1L,-1, bUpload);
        return (DiaryData[]) diaryDBData.executeQuery();
    }

    @Override
    public boolean setDiaryDbData(Context context , DiaryData data){
        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02(context, data);
        diaryDBData.putParam(context);
        return (Boolean) diaryDBData.executeInsert();
    }

    @Override
    public DiaryData[] getDiaryDbData(Context context , String deviceID , long rangeStart, long rangeEnd){
        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02();
        // GetCmd_None applies no extra filter, so only the device ID and the start and end range
        // bound the result.
        diaryDBData.putParam(context, "GetCmd_None", deviceID, -1, -1,rangeStart, rangeEnd,-1, false);
        return (DiaryData[]) diaryDBData.executeQuery();
    }

    @Override
    public DiaryData[] getDiaryDataByType(Context context , String deviceID , int filterType , long rangeStart, long rangeEnd){
        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02();
        // The filterType value goes in the type slot, which narrows the range query to one kind of
        // diary entry.
        diaryDBData.putParam(context, "GetCmd_DataType", deviceID, filterType, -1,rangeStart, rangeEnd,-1, false);
        return (DiaryData[]) diaryDBData.executeQuery();
    }

    @Override
    public DiaryData[] getDiaryDbDataByUpload(Context context , String deviceID , long rangeStart, long rangeEnd, boolean bUpload){
        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02();
        // The upload flag goes in the last slot, and this command filters the ranged query by
        // upload status.
        diaryDBData.putParam(context, "GetCmd_Upload", deviceID, -1, -1,rangeStart, rangeEnd,-1, bUpload);
        return (DiaryData[]) diaryDBData.executeQuery();
    }

    @Override
    public DiaryData[] getDiaryDbDataByUpload(Context context , String deviceID , boolean bUpload){
        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02();
        // This overload has no time range and passes 0L in both range slots instead of the -1L
        // marker used elsewhere; GetCmd_All_Upload selects by device and upload flag only.
        diaryDBData.putParam(context, "GetCmd_All_Upload", deviceID, -1, -1,0l, 0l,-1, bUpload);
        return (DiaryData[]) diaryDBData.executeQuery();
    }

    @Override
    public DiaryData[] getDiaryDbDataByTypeUpload(Context context , String deviceID ,int filterType ,  long rangeStart, long rangeEnd, boolean bUpload){
        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02();
        // GetCmd_All combines the type filter, the time range and the upload flag in one query.
        diaryDBData.putParam(context, "GetCmd_All", deviceID, filterType, -1,rangeStart, rangeEnd,-1, bUpload);
        return (DiaryData[]) diaryDBData.executeQuery();
    }

    @Override
    public DiaryData getDiaryDbDataByExactlyTime(Context context, String deviceID, int type, int targetId, long time)
    {
        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02();
        // The same time goes in both range slots, so start equals end and the query targets one
        // instant, narrowed further by type and targetId.
        diaryDBData.putParam(context, "GetCmd_Exactly_Time", deviceID, type, targetId, time, time,-1, false);
        DiaryData[] data = (DiaryData[]) diaryDBData.executeQuery();
        DiaryData retObj = null;
        // Returns the first matching entry, or null when the query itself returns null.
        if(data != null)
            retObj = data[0];
        return retObj;
    }

    @Override
    public boolean setDeviceInfoData(Context context , DeviceInfo02 data){
        DBRequestDeviceInfoData02 dbDeviceInfo = new DBRequestDeviceInfoData02(context, data);
        // Device info follows the insert pattern: the record is wrapped in the request and written
        // by executeInsert.
        dbDeviceInfo.putParam(context);
        return (Boolean) dbDeviceInfo.executeInsert();
    }

    @Override
    public DeviceInfo02 getDeviceInfoData(Context context , String deviceId){
        DBRequestDeviceInfoData02 dbDeviceInfo = new DBRequestDeviceInfoData02();
        // Device info is read with a putParam that takes only the device ID, and the query result
        // is cast to a single DeviceInfo02 rather than an array.
        dbDeviceInfo.putParam(context, deviceId);
        return (DeviceInfo02) dbDeviceInfo.executeQuery();
    }

    @Override
    public boolean setUserInfoData(Context context , UserInfo02 data){
        DBRequestUserInfoData02 dbUserInfo = new DBRequestUserInfoData02(context, data);
        // User info is stored with the same insert pattern as device info.
        dbUserInfo.putParam(context);
        return (Boolean) dbUserInfo.executeInsert();
    }

    @Override
    public UserInfo02 getUserInfoData(Context context , String deviceId){
        DBRequestUserInfoData02 dbUserInfo = new DBRequestUserInfoData02();
        // As with device info, the lookup is keyed only by device ID and returns one UserInfo02
        // object.
        dbUserInfo.putParam(context, deviceId);
        return (UserInfo02) dbUserInfo.executeQuery();
    }

    @Override
    public boolean setAlarmSettingData(Context context , AlarmSettings data){
        DBRequestAlarmSettingData02 dbAlarmSetting = new DBRequestAlarmSettingData02(context, data);
        // Alarm settings are written with the insert pattern, one AlarmSettings record per call.
        dbAlarmSetting.putParam(context);
        return (Boolean) dbAlarmSetting.executeInsert();
    }

    @Override
    public AlarmSettings[] getAlarmSettingData(Context context , String deviceId){
        DBRequestAlarmSettingData02 dbAlarmSetting = new DBRequestAlarmSettingData02();
        // Unlike device and user info, the alarm lookup by device ID is cast to an AlarmSettings
        // array, so one device can have several rows.
        dbAlarmSetting.putParam(context, deviceId);
        return (AlarmSettings[]) dbAlarmSetting.executeQuery();
    }

    @Override
    public boolean setRawHistoricData(Context context, RawHistoric data)
    {
        // Raw historic records use their own request class but the same construct, putParam and
        // executeInsert order.
        DBRequestRawHistoricData dbObj = new DBRequestRawHistoricData(context, data);
        dbObj.putParam(context);
        return (Boolean) dbObj.executeInsert();
    }

    @Override
    public ArrayList<RawHistoric> getRawHistoricData(Context context, String deviceID, int eventType, long startTime)
    {
        DBRequestRawHistoricData dataReq = new DBRequestRawHistoricData();
        // This three-argument putParam selects raw historic rows by device, event type and start
        // time, and the result is cast to an ArrayList rather than an array.
        dataReq.putParam(context, deviceID, eventType, startTime);
        return (ArrayList<RawHistoric>) dataReq.executeQuery();
    }

    @Override
    public ArrayList<RawHistoric> getRawHistoricDataByUploadCondition(Context context, String deviceID, int eventType, int sensorType, boolean isUpload)
    {
        DBRequestRawHistoricData dataReq = new DBRequestRawHistoricData();
        // Adds a sensor type and an upload flag to the device and event filters; the matching rows
        // come back as a list.
        dataReq.putParam(context, deviceID, eventType, sensorType, isUpload);
        return (ArrayList<RawHistoric>) dataReq.executeQuery();
    }

    @Override
    public long getRawHistoricDataByFirstLastUpload(Context context, String deviceID, int eventType, int sensorType, boolean isFirst)
    {
        DBRequestRawHistoricData dataReq = new DBRequestRawHistoricData();
        // Uses the same five-argument putParam shape as the upload-condition query, but here the
        // boolean is isFirst and the result is read as a Long timestamp.
        dataReq.putParam(context, deviceID, eventType, sensorType, isFirst);
        // Long.MIN_VALUE is returned when the query gives null, so callers can tell that no
        // timestamp was found.
        long timestamp = Long.MIN_VALUE;
        if (dataReq.executeQuery() != null) {
            timestamp = (Long) dataReq.executeQuery();
        }
        return timestamp;
    }

    @Override
    public ArrayList<RawHistoric> updateAllUploadFromRawHistoricDbData(Context context, int sensorType, boolean isUpload)
    {
        DBRequestRawHistoricData dataReq = new DBRequestRawHistoricData();
        // Takes no device ID, so the upload-flag update covers every raw historic row of the given
        // sensor type; the result is cast to a list.
        dataReq.putParam(context, sensorType, isUpload);
        return (ArrayList<RawHistoric>) dataReq.executeQuery();
    }

    @Override
    public boolean setRawExerciseData(Context context, RawExercise data)
    {
        // Raw exercise records mirror the raw historic flow through their own request class.
        DBRequestRawExerciseData dbObj = new DBRequestRawExerciseData(context, data);
        dbObj.putParam(context);
        return (Boolean) dbObj.executeInsert();
    }

    @Override
    public ArrayList<RawExercise> getRawExerciseData(Context context, String deviceID, int eventType, long startTime)
    {
        DBRequestRawExerciseData dataReq = new DBRequestRawExerciseData();
        dataReq.putParam(context, deviceID, eventType, startTime);
        return (ArrayList<RawExercise>) dataReq.executeQuery();
    }

    @Override
    public ArrayList<RawExercise> getRawExerciseDataByUploadCondition(Context context, String deviceID, int eventType, int sensorType, boolean isUpload)
    {
        DBRequestRawExerciseData dataReq = new DBRequestRawExerciseData();
        dataReq.putParam(context, deviceID, eventType, sensorType, isUpload);
        return (ArrayList<RawExercise>) dataReq.executeQuery();
    }

    @Override
    public long getRawExerciseDataByFirstLastUpload(Context context, String deviceID, int eventType, int sensorType, boolean isFirst)
    {
        DBRequestRawExerciseData dataReq = new DBRequestRawExerciseData();
        // As with the historic version, Long.MIN_VALUE stands for no result; otherwise the query's
        // Long timestamp is returned.
        dataReq.putParam(context, deviceID, eventType, sensorType, isFirst);
        long timestamp = Long.MIN_VALUE;
        if (dataReq.executeQuery() != null) {
            timestamp = (Long) dataReq.executeQuery();
        }
        return timestamp;
    }

    @Override
    public ArrayList<RawExercise> updateAllUploadFromRawExerciseDbData(Context context, int eventType, boolean isUpload)
    {
        DBRequestRawExerciseData dataReq = new DBRequestRawExerciseData();
        // The exercise update filters by eventType, while the historic update uses sensorType;
        // both apply to all devices.
        dataReq.putParam(context, eventType, isUpload);
        return (ArrayList<RawExercise>) dataReq.executeQuery();
    }

    @Override
    @Deprecated
    public long getLastTimeFromDbData(Context context, String deviceID)
    {
        // Stays 0 when no diary entry is found, unlike the first/last lookup below, which uses
        // Long.MIN_VALUE.
        long timestamp = 0L;
        Calendar rangeStartTime = Calendar.getInstance();
        Calendar rangeEndTime = Calendar.getInstance();
        // clear() resets every calendar field before set(), so the range starts at midnight of a
        // fixed date with no leftover time of day; the end is the current time.
        rangeStartTime.clear();
        rangeStartTime.set(2018, Calendar.JULY, 1);

        long startTime = rangeStartTime.getTimeInMillis();
        long endTime = rangeEndTime.getTimeInMillis();

        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02();
        // GetCmd_last_data looks for the latest diary entry for the device between the fixed start
        // and now.
        diaryDBData.putParam(context, "GetCmd_last_data", deviceID, -1, -1, startTime, endTime, -1, false);
        DiaryData[] data = (DiaryData[]) diaryDBData.executeQuery();
        // Reads getTime from the first returned element and only does so when the array is
        // non-null and non-empty.
        if(data != null && data.length > 0)
            timestamp = data[0].getTime();

        return timestamp;
    }

    /**
     *  delete data in DB.
     * @param context application's context
     */
    @Override
    public boolean deleteDataByCondition(Context context, String deviceID, boolean isDelete)
    {
        // The diary delete runs first, using a putParam that takes only the device ID and the
        // isDelete flag.
        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02();
        diaryDBData.putParam(context, deviceID, isDelete);
        boolean diaryRet = diaryDBData.deleteDataByCondition();

        // The exercise delete always runs as well, even if the diary delete failed, because both
        // results are stored before they are checked.
        DBRequestExerciseData_02 exerciseDBData = new DBRequestExerciseData_02();
        exerciseDBData.putParam(context, deviceID, isDelete);
        boolean exerciseRet = exerciseDBData.deleteDataByCondition();

        // The result is false if either delete reports failure, and true only when both succeed.
        if ((!diaryRet) || (!exerciseRet)) {
            // delete diary or exercise fail.
            return false;
        } else {
            return true;
        }
    }

    /**
     * search data base on parameters
     */
    @Override
    public Object searchDataByCondition(Context context, String type)
    {
        // putParam takes only the context here, and the type string passed to
        // searchDataByCondition decides what is searched; the raw Object is returned without a
        // cast.
        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02();
        diaryDBData.putParam(context);
        return diaryDBData.searchDataByCondition(type);
    }

    /**
     * search all device ID in Diary Table
     */
    @Override
    public Object searchDataByDeviceId(Context context)
    {
        // Passes the fixed key "SearchDeviceID" to the general search, so the returned Object has
        // whatever shape that search gives.
        return searchDataByCondition(context, "SearchDeviceID");
    }

    /**
     * get first/last data of upload from DiaryDbData
     * @param context application's context
     * @return the data of timestamp in millisecond
     */
    @Override
    public long getDbDataByFirstLastUpload(Context context, String deviceID, int dataType, boolean isFirst)
    {
        // Long.MIN_VALUE is the value returned when no entry matches, which tells it apart from a
        // real timestamp.
        long timestamp = Long.MIN_VALUE;
        Calendar rangeStartTime = Calendar.getInstance();
        Calendar rangeEndTime = Calendar.getInstance();
        rangeStartTime.clear();
        rangeStartTime.set(2018, Calendar.JULY, 1);

        long startTime = rangeStartTime.getTimeInMillis();
        long endTime = rangeEndTime.getTimeInMillis();

        DBRequestDiaryData_02 diaryDBData = new DBRequestDiaryData_02();
        // dataType goes in the seventh slot and isFirst in the flag slot; the query covers the
        // fixed start date up to now.
        diaryDBData.putParam(context, "GetCmd_first_last_upload_data", deviceID, -1, -1, startTime, endTime, dataType, isFirst);
        DiaryData[] data = (DiaryData[]) diaryDBData.executeQuery();
        if(data != null && data.length > 0)
            timestamp = data[0].getTime();

        return timestamp;
    }

    //
    // new data flow get UI data
    //
    @Override
    public DbDataToUI_Hi getDayHi(Context context , String deviceID , long dayTimeStamp){
        // Each day getter returns a new adapter built from the context, device ID and one day
        // timestamp; nothing is cached, so every call creates a separate object.
        return new DbData02ToUI_HistoryHi(context, deviceID, dayTimeStamp);
    }

    @Override
    public DbDataToUI_Today getToday(Context context , String deviceID , long dayTimeStamp){
        return new DbData02ToUI_HistoryToday(context, deviceID, dayTimeStamp);
    }

    @Override
    public DbDataToUI_HRV getDayHRV(Context context , String deviceID , long dayTimeStamp){
        return new DbData02ToUI_HistoryHRV(context, deviceID, dayTimeStamp);
    }

    @Override
    public DbDataToUI_Exercise getDayExercise(Context context , String deviceID , long dayTimeStamp){
        return new DbData02ToUI_HistoryExercise(context, deviceID, dayTimeStamp);
    }

    @Override
    public DbDataToUI_Sleep getDaySleep(Context context , String deviceID , long dayTimeStamp){
        return new DbData02ToUI_HistorySleep(context, deviceID, dayTimeStamp);
    }

    @Override
    public DbDataToUI_BloodPressure getDayBloodPressure(Context context , String deviceID , long dayTimeStamp){
        return new DbData02ToUI_HistoryBloodPressure(context, deviceID, dayTimeStamp);
    }

    @Override
    public DbDataToUI_HeartRate getDayHeartRate(Context context , String deviceID , long dayTimeStamp){
        return new DbData02ToUI_HistoryHeartRate(context, deviceID, dayTimeStamp);
    }

    @Override
    public DbDataToUI_GPS getGpsDataForUI(Context context , String deviceID , long dayTimeStamp){
        return new DbData02ToUI_HistoryGPS(context, deviceID, dayTimeStamp);
    }

    // MAIN - Weekly

    @Override
    public DbDataToUI_Weekly_Hi getWeeklyHi(Context context , String deviceID , long dayTimeStamp){
        // Weekly Hi takes a single day timestamp, while most other weekly getters take an array of
        // timestamps.
        return new DbData02ToUI_Weekly_HistoryHi(context, deviceID, dayTimeStamp);
    }

    @Override
    public DbDataToUI_Weekly_Today getWeeklyToday(Context context , String deviceID , long[] weeklyTimeStamps){
        // The whole timestamp array is passed unchanged to the weekly adapter.
        return new DbData02ToUI_Weekly_HistoryToday(context, deviceID, weeklyTimeStamps);
    }

    @Override
    public DbDataToUI_Weekly_Exercise getWeeklyExercise(Context context , String deviceID , long[] weeklyTimeStamps){
        //Weekly_Exercise_UI
        return new DbData02ToUI_Weekly_HistoryExercise(context, deviceID, weeklyTimeStamps);
    }

    @Override
    public DbDataToUI_Weekly_Sleep getWeeklySleep(Context context , String deviceID , long[] weeklyTimeStamps){
        return new DbData02ToUI_Weekly_HistorySleep(context, deviceID, weeklyTimeStamps);
    }

    @Override
    public DbDataToUI_Weekly_BloodPressure getWeeklyBloodPressure(Context context , String deviceID , long[] weeklyTimeStamps){
        return new DbData02ToUI_Weekly_HistoryBloodPressure(context, deviceID, weeklyTimeStamps);
    }

    @Override
    public DbDataToUI_Weekly_HeartRate getWeeklyHeartRate(Context context , String deviceID , long[] weeklyTimeStamps){
        return new DbData02ToUI_Weekly_HistoryHeartRate(context, deviceID, weeklyTimeStamps);
    }

    @Override
    public DbDataToUI_Weekly_HRV getWeeklyHRV(Context context , String deviceID , long[] weeklyTimeStamps){
        return new DbData02ToUI_Weekly_HistoryHRV(context, deviceID, weeklyTimeStamps);
    }

    @Override
    public DbDataToUI_Weekly_GPS getWeeklyGPS(Context context, String deviceID, long dayTimeStamp)
    {
        // Weekly GPS also takes a single day timestamp instead of an array.
        return new DbData02ToUI_Weekly_HistoryGPS(context, deviceID, dayTimeStamp);
    }

    // Summary
    @Override
    public DbDataToUI_Summary_BloodPressure getSummaryBloodPressure(Context context , String deviceID , long dayTimeStamp , int dataKey){
        // dataKey is passed straight to the summary adapter along with the day timestamp.
        return new DbData02ToUI_Summary_HistoryBloodPressure(context, deviceID, dayTimeStamp, dataKey);
    }

    public DbDataToUI_BloodPressure getFilter_BloodPressure(Context context , String deviceID , long rangeStart, long rangeEnd, long fromTime, long toTime){
        // This method is not marked @Override. It builds a filter object that is returned as the
        // day blood-pressure type, passing both ranges and a fixed false as the last argument.
        return new DataFilterToUI_BloodPressure(context, deviceID, rangeStart, rangeEnd, fromTime, toTime, false);
    }



    //
    // new data flow set DB data
    //
    @Override
    public boolean setExerciseDbData(Context context , DiaryData data){
        // Exercise entries are stored as DiaryData records, but through the exercise request
        // class, so they take a different storage path than diary inserts.
        DBRequestExerciseData_02 diaryDBData = new DBRequestExerciseData_02(context, data);
        diaryDBData.putParam(context);
        return (Boolean) diaryDBData.executeInsert();
    }

    //
    // new data flow get DB data
    //
    @Override
    public DiaryData[] getExerciseDbData(Context context , String deviceID , long rangeStart, long rangeEnd){
        DBRequestExerciseData_02 diaryDBData = new DBRequestExerciseData_02();
        // The exercise reads reuse the diary command strings and slot layout, differing only in
        // the request class that runs them.
        diaryDBData.putParam(context, "GetCmd_None", deviceID, -1, -1,rangeStart, rangeEnd,-1, false);
        return (DiaryData[]) diaryDBData.executeQuery();
    }

    @Override
    public DiaryData[] getExerciseDataByType(Context context , String deviceID , int filterType , long rangeStart, long rangeEnd){
        DBRequestExerciseData_02 diaryDBData = new DBRequestExerciseData_02();
        // filterType goes in the type slot, as in the diary version.
        diaryDBData.putParam(context, "GetCmd_DataType", deviceID, filterType, -1,rangeStart, rangeEnd,-1, false);
        return (DiaryData[]) diaryDBData.executeQuery();
    }

    @Override
    public DiaryData[] getExerciseDbDataByUpload(Context context , String deviceID , long rangeStart, long rangeEnd, boolean bUpload){
        DBRequestExerciseData_02 diaryDBData = new DBRequestExerciseData_02();
        // The upload flag goes in the last slot to filter the ranged query by upload status.
        diaryDBData.putParam(context, "GetCmd_Upload", deviceID, -1, -1,rangeStart, rangeEnd,-1, bUpload);
        return (DiaryData[]) diaryDBData.executeQuery();
    }

    @Override
    public DiaryData[] getExerciseDbDataByTypeUpload(Context context , String deviceID ,int filterType ,  long rangeStart, long rangeEnd, boolean bUpload){
        DBRequestExerciseData_02 diaryDBData = new DBRequestExerciseData_02();
        // GetCmd_All combines type, range and upload flag, as in the diary version.
        diaryDBData.putParam(context, "GetCmd_All", deviceID, filterType, -1,rangeStart, rangeEnd,-1, bUpload);
        return (DiaryData[]) diaryDBData.executeQuery();
    }

    @Override
    public DiaryData getExerciseDbDataByExactlyTime(Context context, String deviceID, int type, int targetId, long time)
    {
        DBRequestExerciseData_02 diaryDBData = new DBRequestExerciseData_02();
        // As with the diary version, the same time fills both range slots, and the first result,
        // or null when the query returns null, is returned.
        diaryDBData.putParam(context, "GetCmd_Exactly_Time", deviceID, type, targetId, time, time,-1, false);
        DiaryData[] data = (DiaryData[]) diaryDBData.executeQuery();
        DiaryData retObj = null;
        if(data != null)
            retObj = data[0];
        return retObj;
    }


}
