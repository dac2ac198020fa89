/*
 * Routes database work for two device categories, 2 for watch 02 and 0 for handwriting, to
 * per-table classes chosen by a table-name string. Each call builds a new table object from the
 * stored Context and returns its result unchanged, so the Context is the only state kept. Generic
 * methods switch on category, then on name. A pair no case lists gives false for writes, updates
 * and deletes, null for reads, and an empty String array for searches. Device info, user info,
 * alarm settings and the raw tables also have dedicated methods keyed by device id.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.DbTable_Handwriting;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.AlarmSettings;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DbTableAlarmSettings02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DbTableDeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DbTableRawExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DbTableRawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DbTableUserInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DbTable_Diary02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DbTable_GPS02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DbTable_SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;

public class DBTableController {

    /**
     * The only shared state; every table object below is constructed per call from this Context.
     */
    private Context mContext;
    public DBTableController(Context context){
        mContext = context;
    }

    /**
     * @param   deviceCategory      (2: watch 02, 0: handwriting)
     * @param   tableName           (target table name)
     * @param   data                (Object)
     */
    public boolean WriteToDB(int deviceCategory, String tableName, Object data){

        boolean isInsert = false;
        // Category 2 with a name not listed, including any difference in letter case, leaves
        // isInsert false without logging.
        if(deviceCategory == 2) {

            // Switching on a null tableName throws NullPointerException, which is not caught here.
            switch(tableName) {

                /// [Basic]
                case "_TableName02_SyncDate":
                    // data must be the type the chosen table expects. A mismatch throws
                    // ClassCastException out of this method rather than returning false.
                    isInsert = new DbTable_SyncDate02(mContext).WriteToDb((SyncDate02) data);
                    break;
                case "device_info":
                    isInsert = new DbTableDeviceInfo02(mContext).WriteToDb((DeviceInfo02) data);
                    break;
                case "user_info":
                    isInsert = new DbTableUserInfo02(mContext).WriteToDb((UserInfo02) data);
                    break;
                case "alarm_settings":
                    isInsert = new DbTableAlarmSettings02(mContext).WriteToDb((AlarmSettings) data);
                    break;
                case "raw_historic":
                    isInsert = new DbTableRawHistoric(mContext).WriteToDb((RawHistoric) data);
                    break;
                case "raw_exercise":
                    isInsert = new DbTableRawExercise(mContext).WriteToDb((RawExercise) data);
                    break;
                /// [Gps Diary]
                case "_TableName02_Daily":
                    isInsert = new DbTable_Diary02(mContext).WriteToDb((DiaryData02) data);
                    break;

                case "_TableName02_GPS":
                    // The GPS table takes DiaryData02, the same type as the daily diary table
                    // above.
                    isInsert = new DbTable_GPS02(mContext).WriteToDb((DiaryData02) data);
                    break;

            }

        }else if(deviceCategory == 0){

            switch(tableName){
                case "_TableNameHandwriting_Daily":
                    // Handwriting rows are cast to DiaryData rather than DiaryData02.
                    isInsert = new DbTable_Handwriting(mContext).WriteToDb((DiaryData)data);
                    break;

            }

        }

        // A category other than 2 or 0 skips both branches and returns false without the warning
        // that UpdateToDB and DeleteToDB log.
        return isInsert;

    }

    /**
     * @param   deviceId            (device to read for)
     * @param   deviceCategory      (2: watch 02, 0: handwriting)
     * @param   tableName           (target table name)
     * @param   condition           (query condition)
     *
     * @param limitNum  / @param offsetNum      (FUNC: Read data by count)
     * @param startTime / @param endTime        (FUNC: Read data by time range)
     * @param orderType                         (FUNC: Read data by order by field)
     */
    public Object ReadDataFromDB(String deviceId, int deviceCategory, String tableName, String condition,
                                 int limitNum, int offsetNum, long startTime, long endTime, int orderType, boolean upload){

        Object result = null;
        // Only the sync-date, daily and GPS tables are readable here for category 2. Device, user,
        // alarm and raw tables use the dedicated readers below, so passing their names returns
        // null.
        if(deviceCategory == 2) {

            switch(tableName) {

                case "_TableName02_SyncDate":
                    result = new DbTable_SyncDate02(mContext).ReadFromDb(deviceId, condition, limitNum, offsetNum, startTime, endTime, orderType, upload);
                    break;
                /// [Gps Diary]
                case "_TableName02_Daily":
                    result = new DbTable_Diary02(mContext).ReadFromDb(deviceId, condition, limitNum, offsetNum, startTime, endTime, orderType, upload);
                    break;

                case "_TableName02_GPS":
                    result = new DbTable_GPS02(mContext).ReadFromDb(deviceId, condition, limitNum, offsetNum, startTime, endTime, orderType, upload);
                    break;

            }
        }else if(deviceCategory == 0){
            switch(tableName){
                case "_TableNameHandwriting_Daily":
                    // The handwriting reader takes no deviceId or orderType, so those arguments
                    // have no effect for category 0.
                    result = new DbTable_Handwriting(mContext).ReadFromDb(condition, limitNum, offsetNum, startTime, endTime, upload);
                    break;
            }

        }

        // An unmatched category or table name gives null, the same value a table reader could
        // return for no data.
        return result;

    }

    //================================================================================================================//

    /**
     * For Device Info
     */
    public Object ReadDeviceInfoDataFromDB(String deviceId){

        return new DbTableDeviceInfo02(mContext).ReadFromDb(deviceId);

    }

    /**
     * For User Info
     */
    public Object ReadUserInfoDataFromDB(String deviceId){
        /// Read the User info.
        return new DbTableUserInfo02(mContext).ReadFromDb(deviceId);
    }

    /**
     * For Alarm Settings
     */
    public Object ReadAlarmSettingsDataFromDB(String deviceId){
        /// Read the alarm settings.
        return new DbTableAlarmSettings02(mContext).ReadFromDb(deviceId);
    }

    /**
     * For Raw Historical Data
     */
    public Object ReadRawHistoricDataFromDB(String deviceId){

        return new DbTableRawHistoric(mContext).ReadFromDb(deviceId);

    }

    /**
     * This overload is chosen by its long argument, and sendWhatIsUpload is passed to
     * ReadByTimeFromDB as given.
     */
    public Object ReadRawHistoricDataFromDB(String deivceId, long sendWhatIsUpload){
        return new DbTableRawHistoric(mContext).ReadByTimeFromDB(deivceId, sendWhatIsUpload);
    }

    /**
     * deviceCategory and upload are handed to the raw historic table unchanged. The controller
     * does no category switch for these raw-table methods.
     */
    public Object ReadRawHistoricDataByUploadCondition(String deviceId, int deviceCategory, boolean upload){
        return new DbTableRawHistoric(mContext).ReadByUploadFromDB(deviceId, deviceCategory, upload);
    }

    public Object readRawHistoricDataByFirstLastUpload(String deviceId, int deviceCategory, boolean upload){
        return new DbTableRawHistoric(mContext).readDataFromDBByFirstLastUpload(deviceId, deviceCategory, upload);
    }

    public Object UpdateAllUploadFromRawHistoricData(boolean toUpload){

        // toUpload goes to the raw historic table's updateAllUploadFromDiaryDbData with no device
        // id or category, so this call is not scoped by device here.
        return new DbTableRawHistoric(mContext).updateAllUploadFromDiaryDbData(toUpload);

    }

    /**
     * For Raw Exercise Data
     */
    public Object ReadRawExerciseDataFromDB(String deviceId){

        return new DbTableRawExercise(mContext).ReadFromDb(deviceId);

    }

    /**
     * The raw exercise methods mirror the raw historic ones above, argument for argument, against
     * DbTableRawExercise.
     */
    public Object ReadRawExerciseDataByTimeFromDB(String deviceId, long sendWhatIsUpload){
        return new DbTableRawExercise(mContext).ReadByTimeFromDB(deviceId, sendWhatIsUpload);
    }

    public Object ReadRawExerciseDataByUploadCondition(String deviceId, int deviceCategory, boolean upload){
        return new DbTableRawExercise(mContext).ReadByUploadFromDB(deviceId, deviceCategory, upload);
    }

    public Object readRawExerciseDataByFirstLastUpload(String deviceId, int deviceCategory, boolean upload){
        return new DbTableRawExercise(mContext).readDataFromDBByFirstLastUpload(deviceId, deviceCategory, upload);
    }

    public Object UpdateAllUploadFromRawExerciseData(boolean toUpload){
        return new DbTableRawExercise(mContext).updateAllUploadFromDiaryDbData(toUpload);
    }

    // ===================================================================================================================//
    /**
     * Update to Database
     */
    public boolean UpdateToDB(int deviceCategory, String tableName, Object data){

        boolean isUpdated = false;
        if(deviceCategory == 2){
            // Category 2 updates return false after this warning, whatever the table name.
            Log.w("DBTabCtrl", "[Update] 02 not implemented...");

        }else if(deviceCategory == 0){
            switch(tableName){
                case "_TableNameHandwriting_Daily":
                    // Updating a handwriting row calls the same WriteToDb that WriteToDB uses to
                    // insert it.
                    isUpdated = new DbTable_Handwriting(mContext).WriteToDb((DiaryData)data);
                    break;
                default:
                    // Unknown handwriting tables are logged and return false.
                    Log.w("DBTabCtrl", "[Update] Not supported Table...");
                    break;
            }

        }else{
            Log.w("DBTabCtrl", "[Update] Not supported category...");
        }

        return isUpdated;
    }

    /**
     * Delete to Database
     */
    public boolean DeleteToDB(int deviceCategory, String tableName, Object data){

        boolean isDeleted = false;
        if(deviceCategory == 2){
            // Category 2 deletes through this method return false after the warning; the GPS and
            // daily tables delete through deleteDataByCondition instead.
            Log.w("DBTabCtrl", "[Delete] 02 not implemented...");
        }else if(deviceCategory == 0){
            switch(tableName){
                case "_TableNameHandwriting_Daily":
                    isDeleted = new DbTable_Handwriting(mContext).DeleteToDb((DiaryData)data);
                    break;
                default:
                    Log.w("DBTabCtrl", "[Delete] Not supported Table...");
                    break;
            }
        }else{
            Log.w("DBTabCtrl", "[Delete] Not supported category...");
        }

        return isDeleted;
    }

    // ===================================================================================================================//
    public boolean deleteDataByCondition(int deviceCategory, String tableName, String condition, boolean deleteMode){

        boolean isDeleted = false;

        if(deviceCategory == 2){
            // Only the GPS and daily tables are handled for category 2. condition and deleteMode
            // go straight to DeleteDataFromDbByUpload, and other names fall through silently with
            // false.
            switch(tableName) {

                case "_TableName02_GPS":
                    isDeleted = new DbTable_GPS02(mContext).DeleteDataFromDbByUpload(condition, deleteMode);
                    break;

                case "_TableName02_Daily":
                    isDeleted = new DbTable_Diary02(mContext).DeleteDataFromDbByUpload(condition, deleteMode);
                    break;

            }
        }else if(deviceCategory == 0){
            // Category 0 never deletes here; every table name only logs a warning and returns
            // false.
            switch(tableName){
                case "_TableNameHandwriting_Daily":
                    Log.w("DBTabCtrl", "[Delete] Not supported Table...");
                    break;
                default:
                    Log.w("DBTabCtrl", "[Delete] Not supported Table...");
                    break;
            }
        }else{
            Log.w("DBTabCtrl", "[Delete] Not supported category...");
        }

        return isDeleted;

    }

    public Object searchDataByCondition(int deviceCategory, String tableName, String condition) {

        // Starting with an empty String array lets an unmatched category or table return an empty
        // array. An empty condition returns null instead, so callers can tell the two cases apart.
        Object results = new String[0];
        // A null condition throws NullPointerException here rather than returning null.
        if (condition.equals("")) {
            /**
             * If condition is empty, return null.
             */
            return null;
        }
        switch(deviceCategory) {
            case 2:
                // Only the GPS and daily tables are searched. The empty default keeps the
                // empty-array result.
                switch(tableName) {

                    case "_TableName02_GPS":
                        results = new DbTable_GPS02(mContext).searchDataFromDbByCondition(condition);
                        break;

                    case "_TableName02_Daily":
                        results = new DbTable_Diary02(mContext).searchDataFromDbByCondition(condition);
                        break;

                    default:
                }

                break;

            // No handwriting table is searched, so category 0 always returns the empty array after
            // the warning.
            case 0:

                switch(tableName) {
                    case "_TableNameHandwriting_Daily":
                        Log.w("DBTabCtrl", "[Delete] Not supported Table...");
                        break;
                    default:
                        Log.w("DBTabCtrl", "[Delete] Not supported Table...");
                        break;
                }

                break;

            default:
                Log.w("DBTabCtrl", "[Delete] Not supported category...");
                break;
        }

        return results;
    }
}
