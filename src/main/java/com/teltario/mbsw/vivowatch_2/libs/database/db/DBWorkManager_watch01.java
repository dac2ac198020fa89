/*
 * Routes the generic database-manager calls for the watch01 device family to watch01-specific
 * helpers. Incoming Bluetooth records go to RawDataToDbController_watch01 for storage. Each diary
 * read or write builds a fresh DBRequestDiaryData_01, configures it with putParam, then runs
 * executeQuery or executeInsert. Day and weekly view requests each build a new DbData01ToUI_*
 * adapter for the requested time, while the blood pressure and GPS view getters return null for
 * this family. The class is a lazily created singleton reached through instance().
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db;

import android.content.Context;
import androidx.annotation.NonNull;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_Hi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_Today;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_Weekly_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_Weekly_Hi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_Weekly_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_Weekly_Today;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_GPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Hi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Today;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_GPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Hi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Today;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch01;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_01.DBRequestDiaryData_01;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import java.util.ArrayList;
import java.util.Calendar;

public class DBWorkManager_watch01 extends DBWorkManager_handwriting {
    
    /**
     * Holds the single instance; instance() sets it on its first call.
     */
    static DBWorkManager_watch01 mInstance = null;
    
    /**
     * Private so that instances can only come from instance().
     */
    private DBWorkManager_watch01() {
    }
    
    /**
     * Synchronized so that two threads calling at once cannot both see null and each create an
     * instance; every later call returns the same object.
     */
    public static synchronized DBWorkManager_watch01 instance() {
        if (mInstance == null)
            mInstance = new DBWorkManager_watch01();
        return mInstance;
    }
    
    @Override
    public void setBluetoothDataToDb(Context context, ArrayList<byte[]> AryRecData) {
        RawDataToDbController_watch01.instance().putReceiveDataIntoDb(context, AryRecData);
    }
    
    @Override
    public boolean setDiaryDbData(Context context, DiaryData dataValue) {
        DBRequestDiaryData_01 task = new DBRequestDiaryData_01(dataValue);
        task.putParam(context);
        return (Boolean) task.executeInsert();
    }
    
    @Override
    public DiaryData[] getDiaryDbData(Context context, String deviceID, long startTime, long endTime) {
        DBRequestDiaryData_01 task = new DBRequestDiaryData_01();
        task.putParam(context, "GetCmd_None",
                      -1, -1,
                      startTime, endTime, false);
        return (DiaryData[]) task.executeQuery();
    }
    
    @Override
    public DiaryData[] getDiaryDataByType(Context context, String deviceID, int dataSourceTypeId, long startTime, long endTime) {
        DBRequestDiaryData_01 task = new DBRequestDiaryData_01();
        task.putParam(context, "GetCmd_DataType",
                      dataSourceTypeId, -1,
                      startTime, endTime, false);
        return (DiaryData[]) task.executeQuery();
    }
    
    @Override
    public DiaryData[] getDiaryDbDataByUpload(Context context, String deviceID, long startTime, long endTime, boolean bUploadFilter) {
        DBRequestDiaryData_01 task = new DBRequestDiaryData_01();
        task.putParam(context, "GetCmd_Upload",
                      -1, -1,
                      startTime, endTime, bUploadFilter);
        return (DiaryData[]) task.executeQuery();
    }
    
    @Override
    public DiaryData[] getDiaryDbDataByTypeUpload(Context context, String deviceID, int dataSourceTypeId, long startTime, long endTime, boolean bUploadFilter) {
        DBRequestDiaryData_01 task = new DBRequestDiaryData_01();
        task.putParam(context, "GetCmd_All",
                      dataSourceTypeId, -1,
                      startTime, endTime, bUploadFilter);
        return (DiaryData[]) task.executeQuery();
    }
    
    @Override
    public DiaryData getDiaryDbDataByExactlyTime(Context context, String deviceID, int mDataSourceTypeId, int dataSubTypeId, long exactlyTime) {
        DBRequestDiaryData_01 task = new DBRequestDiaryData_01();
        task.putParam(context, "GetCmd_Exactly_Time",
                      mDataSourceTypeId, dataSubTypeId,
                      exactlyTime, exactlyTime, false);
        DiaryData[] arrDiary = (DiaryData[]) task.executeQuery();
        // A null result gives null. Otherwise the first row is returned and any further rows are
        // dropped.
        return arrDiary != null ? arrDiary[0] : null;
    }
    
    @Override
    public DbDataToUI_Hi getDayHi(Context context, String deviceID, long startTime) {
        return new DbData01ToUI_Hi(context, startTime, false);
    }
    
    @Override
    public DbDataToUI_Today getToday(Context context, String deviceID, long startTime) {
        return new DbData01ToUI_Today(context, startTime, false);
    }
    
    @Override
    public DbDataToUI_HRV getDayHRV(Context context, String deviceID, long startTime) {
        return new DbData01ToUI_HRV(context, startTime, false);
    }
    
    @Override
    public DbDataToUI_Exercise getDayExercise(Context context, String deviceID, long startTime) {
        return new DbData01ToUI_Exercise(context, startTime, false);
    }
    
    @Override
    public DbDataToUI_Sleep getDaySleep(Context context, String deviceID, long startTime) {
        return new DbData01ToUI_Sleep(context, startTime, false);
    }
    
    @Override
    public DbDataToUI_BloodPressure getDayBloodPressure(Context context, String deviceID, long startTime) {
        return null;
    }
    
    @Override
    public DbDataToUI_GPS getGpsDataForUI(Context context, String deviceID, long startTime) {
        return null;
    }
    
    @Override
    public DbDataToUI_Weekly_Hi getWeeklyHi(Context context, String deviceID, long startTime) {
        return new DbData01ToUI_Weekly_Hi(context, startTime);
    }
    
    @Override
    public DbDataToUI_Weekly_Today getWeeklyToday(Context context, String deviceID, long[] times) {
        return new DbData01ToUI_Weekly_Today(context, times[0]);
    }
    
    @Override
    public DbDataToUI_Weekly_Exercise getWeeklyExercise(Context context, String deviceID, long[] times) {
        return new DbData01ToUI_Weekly_Exercise(context, times[0]);
    }
    
    @Override
    public DbDataToUI_Weekly_Sleep getWeeklySleep(Context context, String deviceID, long[] times) {
        return new DbData01ToUI_Weekly_Sleep(context, times[0]);
    }
    
    @Override
    public DbDataToUI_Weekly_BloodPressure getWeeklyBloodPressure(Context context, String deviceID, long[] times) {
        return null;
    }
    
    @Override
    public DbDataToUI_Weekly_GPS getWeeklyGPS(Context context, String deviceID, long startTime) {
        return null;
    }
    
    @Override
    public long getLastTimeFromDbData(Context context, @NonNull String deviceId) {
        
        long dbLastTime = 0;
        long startTime;
        long endTime;
        
        Calendar mStartCalendar = Calendar.getInstance();
        Calendar mEndCalendar = Calendar.getInstance();
        
        // clear() wipes the current time fields. After set(), the start is therefore midnight of
        // that date in the default time zone, not the current hour and minute on that date.
        mStartCalendar.clear();
        mStartCalendar.set(2018, Calendar.JULY, 1);
        startTime = mStartCalendar.getTimeInMillis();
        // The end calendar keeps getInstance's current time, so the window closes at the moment of
        // the call.
        endTime = mEndCalendar.getTimeInMillis();
        
        DBRequestDiaryData_01 task = new DBRequestDiaryData_01();
        task.putParam(context, "GetCmd_last_data", -1, -1, startTime, endTime, false);
        DiaryData[] arrDailyData = (DiaryData[]) task.executeQuery();
        
        if (arrDailyData != null && arrDailyData.length > 0) {
            dbLastTime = arrDailyData[0].getTime();
        }
        
        return dbLastTime;
    }
}
