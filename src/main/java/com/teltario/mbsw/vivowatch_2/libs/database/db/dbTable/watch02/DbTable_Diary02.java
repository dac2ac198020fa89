/*
 * Stores watch summary records in the _TableName02_Daily table of the "/Hivivo02_DailyData.db"
 * database and reads them back by device, time range, type and upload flag. Writes go through
 * WriteToDb to AddValue. For listed summary types, AddValue first removes rows later than today's
 * midnight, then inserts or updates one row per time, device ID, device type and type. Reads and
 * upload-flag updates are picked by command string in ReadFromDb. Each query method opens the
 * database, runs one query, copies cursor columns into DiaryData02 objects and closes the cursor
 * and database in finally. Errors in the query steps are logged and become null, false or an empty
 * result.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.SUMMARYTYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DbTableBase;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DbTable_Diary02 extends DbTableBase {

    /**
     * Log tag built from the shared header plus this class name, so every message below can be
     * filtered by class.
     */
    private static String TAG = Tag.Companion.getHEADER() + DbTable_Diary02.class.getSimpleName();
    private Context mContext;
    private UserConfigs mUserConfig;

    /**
     * Binds the base table helper to the daily-data database file; the context and user config
     * instance are kept on this object.
     */
    public DbTable_Diary02(Context context) {
        super(context, "/Hivivo02_DailyData.db");
        mContext = context;
        mUserConfig = UserConfigs.getInstance();
    }

    /**
     * Returns whatever AddValue reports: false when the database cannot be opened, a required
     * field is unset or the write throws, true otherwise.
     */
    public boolean WriteToDb(DiaryData02 data) {

        return AddValue(data);
    }

    /**
     * Central dispatcher that maps a command string to one of the query or update methods and
     * passes through only the arguments that method uses. The result is null for a null or empty
     * device ID, an unknown command, or any exception thrown inside the call. Switching on a null
     * command string throws NullPointerException, which the catch below turns into null.
     */
    public Object ReadFromDb(String deviceID, String getCmd, int type, int subtype, long startTime, long endTime, int mode, boolean uploadASUS) {


        Object result = null;
        // The device ID check runs for every command, so even UpdateCmd_All_Upload, which ignores
        // the ID, needs a non-empty one to run.
        if (deviceID == null || deviceID.equals(""))
            return result;

        try {
            switch (getCmd) {
                case "GetCmd_None":
                    result = readDataFromDB(deviceID, startTime, endTime);
                    break;

                case "GetCmd_Upload":
                    result = readDataFromDbByUpload(deviceID, startTime, endTime, uploadASUS);
                    break;

                // Same as GetCmd_Upload but with no time bounds: every row of the device with the
                // given flag value, oldest first.
                case "GetCmd_All_Upload":

                    result = readDataFromDbByUpload(deviceID, uploadASUS);
                    break;

                case "GetCmd_DataType":
                    result = readDataFromDbByDataType(deviceID, type, startTime, endTime);
                    break;

                // Unlike GetCmd_DataType, this variant also honours the upload flag; see
                // readDataFromDbByDataTypeAndUpload for how skipped rows appear.
                case "GetCmd_All":
                    result = readDataFromDbByDataTypeAndUpload(deviceID, startTime, endTime, type, uploadASUS);
                    break;

                case "GetCmd_Exactly_Time":
                    result = readDataFromDbByExactly(deviceID, type, subtype, startTime);
                    break;

                case "GetCmd_last_data":
                    result = readDataFromDBByLastData(deviceID, startTime, endTime);
                    break;

                case "GetCmd_first_last_upload_data":
                    result = readDataFromDBByFirstLastUpload(deviceID, startTime, endTime, mode, uploadASUS);
                    break;


                // Both update commands return null whether or not the update succeeded, so the
                // result of these two cases carries no status.
                case "UpdateCmd_All_Upload":
                    result = updateAllUploadFromDiaryDbData(uploadASUS);
                    break;

                case "UpdateCmd_Upload_by_time":
                    result =  updateUploadFromDiaryDbDataByTime(deviceID, startTime, uploadASUS);
                    break;
            }

        } catch (Exception e) {

            Log.e(TAG, "[ReadFromDb] error = " + e.toString());
        }


        return result;
    }


    /**
     * Writes one record, using the tuple of time, device ID, device type and type as its key: an
     * existing row with that tuple is overwritten, otherwise a new row is added. A record with
     * time, device type or type equal to -1, or with empty data, is rejected before anything is
     * written.
     */
    public boolean AddValue(DiaryData02 data) {

        if (!OpenDB())
            return false;

        try {

            // The -1 checks treat -1 as "not set"; a null getData() would throw here and be caught
            // below, so the method returns false.
            if ( (data.getTime() == -1) || (data.getDeviceType() == -1) || (data.getType() == -1) ||
                    (data.getData().equals("")) || (data.equals(""))) {
                return false;
            }

            /* for these summary types, delete all records whose datetime is after today 00:00:00 */
            if (data.getType() == HealthDataType_HistorySummary.ACTIVITY_SUMMARY.ordinal() ||
                    data.getType() == HealthDataType_HistorySummary.SLEEP.ordinal() ||
                    data.getType() == HealthDataType_HistorySummary.ACTIVITY_STATUS.ordinal() ||
                    data.getType() == HealthDataType_HistorySummary.STEP.ordinal() ||
                    data.getType() == HealthDataType_HistorySummary.HEART_RATE.ordinal() ||
                    data.getType() == HealthDataType_HistorySummary.CALORIES.ordinal() ||
                    data.getType() == HealthDataType_HistorySummary.BLOOD_PRESSURE.ordinal() ||
                    data.getType() == HealthDataType_HistorySummary.HRV.ordinal()) {
                    // Runs before the existence check, so a record dated today is written into a
                    // day that now holds no later rows of its type. For example, writing a STEP
                    // summary at 10:00 first deletes an earlier row at 09:00 today, and then the
                    // 10:00 row is inserted rather than updated.
                    deleteFutureData(data);
            }

            // Numbers are stored as decimal strings, and the where arguments below are taken back
            // out of this same map. That way the lookup compares exactly the text that would be
            // inserted.
            ContentValues content = new ContentValues();
            content.put("_DateTime", String.format(Locale.getDefault(), "%d", data.getTime()));
            content.put("_DeviceID", data.getDeviceID());
            content.put("_DeviceType", String.format(Locale.getDefault(), "%d", data.getDeviceType()));
            content.put("_TYPE", String.format(Locale.getDefault(), "%d", data.getType()));
            content.put("_DATA", data.getData());
            // The upload flag is stored as "1" or "0"; the read methods compare against the same
            // two strings.
            content.put("_uploadAsus", String.valueOf(data.getIsUploadAsusCloud() ? 1:0));

            String whereClause = "_DateTime=? and _DeviceID=? and _DeviceType=? and _TYPE=?";
            String[] whereArg = new String[]{(String) content.get("_DateTime"), (String) content.get("_DeviceID"), (String) content.get("_DeviceType"), (String) content.get("_TYPE")};

            // getDataExist is treated as a row count for the key tuple; zero means no row matches
            // yet.
            long dayElapsed = getDataExist("_TableName02_Daily", whereClause, whereArg);
            if (dayElapsed == 0) {
                // Gotta add it
                m_DBInstance.insert("_TableName02_Daily", null, content);
            } else {
                // Update
                m_DBInstance.update("_TableName02_Daily", content,
                        whereClause, whereArg);

            }

        } catch (Exception e) {

            Log.e(TAG, "[AddValue] error =" + e.toString());
            return false;

        } finally {
            CloseDB();
        }

        return true;
    }

    /**
     * Removes every row of the record's device ID, device type and type whose _DateTime is
     * strictly greater than local midnight today. The data's own time is not used, only its
     * identifying fields.
     */
    private void deleteFutureData(DiaryData02 data) {

        if (!OpenDB()) {
            return;
        }

        long timeStamp = 0L;
        Calendar mCal;
        ContentValues content;
        String whereClause;
        String[] whereArg;
        long dayElapsed;

        mCal = Calendar.getInstance();
        mCal.clear();
        // Builds today's date at 00:00:00 in the default time zone. clear() above zeroes the
        // milliseconds, so the timestamp is exactly the start of the day.
        mCal.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE), 0, 0, 0);
        timeStamp = mCal.getTimeInMillis();

        content = new ContentValues();
        content.put("_DateTime", String.format(Locale.getDefault(), "%d", timeStamp));
        content.put("_DeviceID", data.getDeviceID());
        content.put("_DeviceType", String.format(Locale.getDefault(), "%d", data.getDeviceType()));
        content.put("_TYPE", String.format(Locale.getDefault(), "%d", data.getType()));

        // The strict ">" keeps a row stamped exactly at midnight; only rows after it are deleted.
        whereClause = "_DateTime>? and _DeviceID=? and _DeviceType=? and _TYPE=?";
        whereArg = new String[]{(String) content.get("_DateTime"), (String) content.get("_DeviceID"), (String) content.get("_DeviceType"), (String) content.get("_TYPE")};
        try {

            dayElapsed = getDataExist("_TableName02_Daily", whereClause, whereArg);
            // The delete is skipped when the count is zero, so no write happens on a day with no
            // later rows.
            if (dayElapsed > 0) {
                m_DBInstance.delete("_TableName02_Daily", whereClause, whereArg);
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            CloseDB();
        }

    }

    /**
     * Returns every record of one device in the half-open range startTime <= _DateTime < endTime,
     * newest first, or null if none match. The array comes from List.toArray, so it is an Object[]
     * whose elements are DiaryData02, not a DiaryData02[].
     */
    public Object readDataFromDB(String strDeviceID, long startTime, long endTime) {
        if (!OpenDB())
            return null;


        List<DiaryData02> diaryDataList = new ArrayList<>();
        // SELECT * yields the columns in table order; the reads below take column 1 as time, 2 as
        // device ID, 3 as device type, 4 as type and 5 as data. The upload flag in column 6 is not
        // copied here.
        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM _TableName02_Daily WHERE _DateTime >=? AND _DateTime <? AND _DeviceID =? order by _DateTime desc",
                new String[]{String.valueOf(startTime), String.valueOf(endTime), strDeviceID});

        try {
            int numRows = cursor.getCount();
            if (numRows > 0) {
                cursor.moveToFirst();


                for (int i = 0; i < numRows; ++i) {
                    DiaryData02 data = new DiaryData02();


                    data.setTime(cursor.getLong(1));
                    data.setDeviceID(cursor.getString(2));
                    data.setDeviceType(cursor.getInt(3));
                    data.setData(cursor.getString(5));
                    data.setType(cursor.getInt(4));
                    diaryDataList.add(data);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            cursor.close();
            CloseDB();
        }

        if (diaryDataList.size() != 0)
            return diaryDataList.toArray();
        else
            return null;
    }

    /**
     * Returns the device's records in [startTime, endTime) whose upload flag equals isUploadASUS,
     * oldest first, as a DiaryData02[]. The result is null when nothing matches or the query
     * fails.
     */
    public Object readDataFromDbByUpload(String strDeviceID, long startTime, long endTime, boolean isUploadASUS) {
        if (!OpenDB())
            return null;


        DiaryData02[] result = null;

        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM _TableName02_Daily WHERE _DateTime >=? AND _DateTime <? AND _DeviceID =? AND _uploadAsus =? order by _DateTime asc",
                new String[]{String.valueOf(startTime), String.valueOf(endTime), strDeviceID, String.valueOf(isUploadASUS ? 1 : 0)});

        try {
            int numRows = cursor.getCount();
            if (numRows > 0) {
                // The array is sized from the row count, and each index is filled in cursor order,
                // so element i is the i-th oldest matching row.
                result = new DiaryData02[numRows];
                cursor.moveToFirst();


                for (int i = 0; i < numRows; ++i) {
                    DiaryData02 data = new DiaryData02();


                    data.setTime(cursor.getLong(1));
                    data.setDeviceID(cursor.getString(2));
                    data.setDeviceType(cursor.getInt(3));
                    data.setType(cursor.getInt(4));
                    data.setData(cursor.getString(5));
                    // Any non-zero flag value reads as uploaded.
                    data.setIsUploadAsusCloud(cursor.getInt(6) == 0 ? false : true);

                    result[i] = data;

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            Log.e(TAG, "[readDataFromDbByUpload] error = " + e.toString());

        } finally {

            cursor.close();
            CloseDB();
        }

        return result;
    }

    /**
     * Overload with no time bounds: every row of the device with the requested upload flag, oldest
     * first, with all six data columns copied.
     */
    public Object readDataFromDbByUpload(String strDeviceID, boolean isUploadASUS) {
        if (!OpenDB())
            return null;


        DiaryData02[] result = null;

        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM _TableName02_Daily WHERE _DeviceID =? AND _uploadAsus =? order by _DateTime asc",
                new String[]{strDeviceID, String.valueOf(isUploadASUS ? 1 : 0)});

        try {
            int numRows = cursor.getCount();
            if (numRows > 0) {
                result = new DiaryData02[numRows];
                cursor.moveToFirst();


                for (int i = 0; i < numRows; ++i) {
                    DiaryData02 data = new DiaryData02();


                    data.setTime(cursor.getLong(1));
                    data.setDeviceID(cursor.getString(2));
                    data.setDeviceType(cursor.getInt(3));
                    data.setType(cursor.getInt(4));
                    data.setData(cursor.getString(5));
                    data.setIsUploadAsusCloud(cursor.getInt(6) == 0 ? false : true);

                    result[i] = data;

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            Log.e(TAG, "[readDataFromDbByUpload] error = " + e.toString());

        } finally {

            cursor.close();
            CloseDB();
        }

        return result;
    }

    /*
     * readDataFromDbByDataType()
     * @return DiaryData02[] or null
     * */
    public Object readDataFromDbByDataType(String strDeviceID, int dataType, long startTime, long endTime) {
        if (!OpenDB())
            return null;


        DiaryData02[] result = null;

        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM _TableName02_Daily WHERE _DateTime >=? and _DateTime <? and _TYPE=? and _DeviceID =? order by _DateTime desc",
                new String[]{String.valueOf(startTime), String.valueOf(endTime), String.valueOf(dataType), strDeviceID});

        try {
            int numRows = cursor.getCount();
            if (numRows > 0) {
                result = new DiaryData02[numRows];
                cursor.moveToFirst();


                for (int i = 0; i < numRows; ++i) {
                    DiaryData02 data = new DiaryData02();


                    data.setTime(cursor.getLong(1));
                    data.setData(cursor.getString(5));

                    result[i] = data;

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            Log.e(TAG, "[readDataFromDbByDataTypeAndUpload] error = " + e.toString());

        } finally {

            cursor.close();
            CloseDB();
        }

        return result;
    }

    /*
     * readDataFromDbByDataTypeAndUpload()
     * @return DiaryData02[] or null
     * */
    public Object readDataFromDbByDataTypeAndUpload(String strDeviceID, long startTime, long endTime, int dataType, boolean uploadASUS) {
        if (!OpenDB())
            return null;


        DiaryData02[] result = null;

        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM _TableName02_Daily WHERE _DateTime >=? and _DateTime <? and _TYPE=? and _DeviceID =? order by _DateTime desc",
                new String[]{String.valueOf(startTime), String.valueOf(endTime), String.valueOf(dataType), strDeviceID});

        try {
            int numRows = cursor.getCount();
            if (numRows > 0) {
                result = new DiaryData02[numRows];
                cursor.moveToFirst();


                for (int i = 0; i < numRows; ++i) {
                    // Only the exact value 1 counts as uploaded here, unlike the non-zero test
                    // used by readDataFromDbByUpload.
                    boolean isUploadASUS = cursor.getInt(6) == 1;

                    // when filtering by upload state, already uploaded rows are left null
                    if ((!uploadASUS) || (!isUploadASUS)){
                        DiaryData02 data = new DiaryData02();


                        data.setData(cursor.getString(5));
                        data.setTime(cursor.getLong(1));

                        result[i] = data;
                    }

                    cursor.moveToNext();

                }
            }

        } catch (Exception e) {

            Log.e(TAG, "[readDataFromDbByDataTypeAndUpload] error = " + e.toString());

        } finally {

            cursor.close();
            CloseDB();
        }

        return result;
    }


    /*
     * readDataFromDbByExactly()
     * @return DiaryData02[] with the first matching record, or null
     * */

    public Object readDataFromDbByExactly(String strDeviceID, int dataType, int instanceType, long dataTime) {
        if (!OpenDB())
            return null;


        // The device type is not part of this filter, so rows from different device types at the
        // same time and type are all candidates, checked in cursor order.
        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM _TableName02_Daily WHERE _DateTime =? AND _TYPE =? AND _DeviceID=?",
                new String[]{String.valueOf(dataTime), String.valueOf(dataType), strDeviceID});

        try {
            int numRows = cursor.getCount();
            if (numRows > 0) {
                cursor.moveToFirst();


                for (int i = 0; i < numRows; ++i) {
                    DiaryData02 data = new DiaryData02();


                    data.setTime(cursor.getLong(1));
                    data.setDeviceID(cursor.getString(2));
                    data.setDeviceType(cursor.getInt(3));
                    data.setType(cursor.getInt(4));
                    data.setData(cursor.getString(5));

                    if (instanceType == SUMMARYTYPE02.SUM_UNKNOWN.ordinal()) {
                        return new DiaryData02[]{data};
                    } else {

                        // The data column is parsed as a hex string, and the summary type is read
                        // from the decoded bytes. If parsing throws, the catch below ends the
                        // search and null is returned.
                        String dataString = cursor.getString(5);
                        byte[] dataBytes = EraFormat02Helper.getInstance().hexStringToByteArray(dataString);
                        if (instanceType == EraFormat02Helper.getInstance().getSummaryType(dataBytes).ordinal()) {
                            return new DiaryData02[]{data};
                        }
                    }

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            cursor.close();
            CloseDB();
        }

        return null;
    }

    /*
     * readDataFromDBByLastData()
     * @return Object[] with the latest record, or null
     * */
    public Object readDataFromDBByLastData(String strDeviceID, long startTime, long endTime) {
        if (!OpenDB())
            return null;


        List<DiaryData02> diaryDataList = new ArrayList<>();
        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM _TableName02_Daily WHERE _DateTime >? AND _DateTime <=? AND _DeviceID =? order by _DateTime desc LIMIT 1",
                new String[]{String.valueOf(startTime), String.valueOf(endTime), strDeviceID});

        try {
            int numRows = cursor.getCount();
            if (numRows > 0) {
                cursor.moveToFirst();

                DiaryData02 data = new DiaryData02();


                data.setTime(cursor.getLong(1));
                data.setData(cursor.getString(5));
                diaryDataList.add(data);

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            cursor.close();
            CloseDB();
        }

        if (diaryDataList.size() != 0)
            return diaryDataList.toArray();
        else
            return null;
    }

    /*
     * readDataFromDBByFirstLastUpload()
     * mode 1 returns the earliest record, otherwise the latest
     * @return Object[] with one record, or null
     * */
    public Object readDataFromDBByFirstLastUpload(String strDeviceID, long startTime, long endTime, int mode, boolean uploadASUS) {
        if (!OpenDB())
            return null;

        // Mode 0 and any value other than 1 keep the descending order, which yields the latest
        // row; mode 1 switches to ascending, which yields the earliest.
        String order = " desc LIMIT 1";
        switch (mode) {
            case 0:
                order = " desc LIMIT 1";
                break;
            case 1:
                order = " asc LIMIT 1";
                break;
        }
        List<DiaryData02> diaryDataList = new ArrayList<>();

        Cursor cursor;

        // The device ID "ALL" drops the device filter and searches every device; a null ID throws
        // here before the try, and ReadFromDb's catch turns that into null.
        if (strDeviceID.equals("ALL")) {
            cursor = m_DBInstance.rawQuery("SELECT * FROM _TableName02_Daily WHERE _DateTime >? AND _DateTime <=? AND _uploadAsus =?  AND _TYPE != 10 order by _DateTime" + order,
                                                    new String[]{String.valueOf(startTime), String.valueOf(endTime), String.valueOf(uploadASUS ? 1:0)});
        } else {
            cursor = m_DBInstance.rawQuery("SELECT * FROM _TableName02_Daily WHERE _DateTime >? AND _DateTime <=? AND _DeviceID =? AND _uploadAsus =?  AND _TYPE != 10 order by _DateTime" + order,
                                                    new String[]{String.valueOf(startTime), String.valueOf(endTime), strDeviceID, String.valueOf(uploadASUS ? 1:0)});

        }
        try {
            int numRows = cursor.getCount();
            if (numRows > 0) {
                cursor.moveToFirst();

                DiaryData02 data = new DiaryData02();

                data.setTime(cursor.getLong(1));
                data.setData(cursor.getString(5));
                diaryDataList.add(data);


            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            cursor.close();
            CloseDB();
        }

        if (diaryDataList.size() != 0)
            return diaryDataList.toArray();
        else
            return null;
    }




    /**
     * Deletes rows with the given upload flag, for one device or for all devices when the ID is
     * "ALL". It returns true even when nothing was deleted, where only a warning is logged. False
     * means the database could not be opened or the delete threw.
     */
    public boolean DeleteDataFromDbByUpload(String strDeviceID, boolean uploadASUS) {
        if (!OpenDB())
            return false;
        try {

            int result = 0;

            if (strDeviceID.equals("ALL")) {
                result = m_DBInstance.delete("_TableName02_Daily", " _uploadAsus=?", new String[]{String.valueOf(uploadASUS?1:0)});
            } else {
                result = m_DBInstance.delete("_TableName02_Daily", " _DeviceID=? and _uploadAsus=?", new String[]{strDeviceID, String.valueOf(uploadASUS?1:0)});
            }

            if (result <= 0) {
                Log.w("DBTab_Daily02", "[Delete] delete() <= 0.");
            }

        } catch (Exception e) {

            Log.e(TAG, "[DeleteDataFromDbByUpload] error = " + e.toString());
            return false;
        } finally {
            CloseDB();
        }

        return true;

    }


    /**
     * Lists values for a named search; only "SearchDeviceID" is handled. It returns null if the
     * database cannot be opened, an empty array when nothing is found, and otherwise one string
     * per result row.
     */
    public String[] searchDataFromDbByCondition(String condition) {

        if (!OpenDB())
            return null;

        String[] return_value = new String[]{};
        Cursor cursor = null;

        switch (condition){

            case "SearchDeviceID":
                // A distinct query grouped by _DeviceID gives one row per device ID; column 1 of
                // the projection is the ID, which is what the loop collects.
                cursor = m_DBInstance.query(true, "_TableName02_Daily", new String[]{"_id", "_DeviceID"}, null, null, "_DeviceID", null, null, null, null);
                break;
        }

        // For any other condition the cursor stays null; getCount then throws, the catch logs it,
        // and the empty array built above is returned.
        try {
            int numRows = cursor.getCount();
            if (numRows > 0) {
                return_value = new String[numRows];
                cursor.moveToFirst();


                for (int i = 0; i < numRows; ++i) {

                    return_value[i] = cursor.getString(1);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            Log.e(TAG, "[searchDataFromDbByCondition] error = " + e.toString());

        } finally {

            // The null check is needed because an unmatched condition never creates a cursor.
            if (cursor != null) {
                cursor.close();
            }
            CloseDB();
        }

        return return_value;

    }





    /**
     * Sets the upload flag on every row of the table, across all devices. The method returns null
     * on success and on failure alike, so callers cannot tell the two apart from its result.
     */
    public Object updateAllUploadFromDiaryDbData(boolean uploadASUS) {

        if (!OpenDB())
            return null;

        try {

            int uploadASUS_bInt = uploadASUS? 1: 0;

            try {

                ContentValues val = new ContentValues();

                val.put("_uploadAsus", String.valueOf(uploadASUS_bInt));

                    // Null where-clause and arguments make this update apply to the whole table.
                    m_DBInstance.update("_TableName02_Daily", val, null, null);

            } catch (Exception e) {

                Log.e(TAG, "[updateAllUploadFromDiaryDbData] error = " + e.toString());
                return null;
            }

        } finally {
            CloseDB();
        }

        return null;
    }

    /**
     * Sets the upload flag only on rows whose device ID and _DateTime both equal the given values.
     * The time must match exactly as stored, and rows of every type at that time are updated
     * together.
     */
    public Object updateUploadFromDiaryDbDataByTime(String strDeviceID, long startTime, boolean uploadASUS) {

        if (!OpenDB())
            return null;



        try {

            int uploadASUS_bInt = uploadASUS? 1: 0;

            try {

                ContentValues val = new ContentValues();

                val.put("_uploadAsus", String.valueOf(uploadASUS_bInt));

                m_DBInstance.update("_TableName02_Daily", val, " _DeviceID=? and _DateTime=?", new String[]{strDeviceID, String.valueOf(startTime)});

            } catch (Exception e) {

                Log.e(TAG, "[updateUploadFromDiaryDbDataByTime] error = " + e.toString());
                return null;
            }

        } finally {
            CloseDB();
        }

        return null;
    }


}
