/*
 * Stores and queries per-device sync records in the "_TableName02_SyncDate" table of the
 * daily-data database opened through DbTableBase. Writes go through WriteToDb into AddValue, which
 * validates a SyncDate02 and then either updates the matching row or inserts a new one. Reads go
 * through ReadFromDb, which dispatches on a command string to one query method. Every query and
 * write opens the shared m_DBInstance with OpenDB and closes it with CloseDB in a finally block,
 * so calls must not be nested while one is running. Results come back as Object: an array of
 * DiaryData02 or SyncDate02, or null when nothing matched.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DbTableBase;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DbTable_SyncDate02 extends DbTableBase {
    /**
     * Log tag made from the shared header plus the simple class name.
     */
    private static String TAG = Tag.Companion.getHEADER() + DbTable_SyncDate02.class.getSimpleName();

    private Context mContext;
    private UserConfigs mUserConfig;

    public DbTable_SyncDate02(Context _Context) {
        // The base class takes the database file path, so every table class given this path shares
        // the same daily-data file.
        super(_Context, "/Hivivo02_DailyData.db");
        this.mContext = _Context;
        mUserConfig = UserConfigs.getInstance();
    }

    /**
     * Returns AddValue's result unchanged: true after an insert or update, false when the record
     * was rejected or an exception was caught.
     */
    public boolean WriteToDb(SyncDate02 _valueToInsert) {
        boolean bRet = false;

        bRet = AddValue(_valueToInsert);

        return bRet;
    }

    /**
     * Returns null for a null or empty deviceId, an unknown command, or any exception thrown by
     * the chosen query (a null _Command also ends up here). The runtime type of the result depends
     * on the command, so callers must cast to match: "GetCmd_DataType", "GetCmd_Exactly_Time" and
     * "GetCmd_last_data_fist_data" give SyncDate02[], "GetCmd_Upload" and "GetCmd_All" give
     * DiaryData02[], and the other two give an Object[] holding DiaryData02.
     */
    public Object ReadFromDb(String deviceId, String _Command, int dataType, int steps_aggregation, long dateStart, long dateEnd, int order, boolean upload) {
        Object bRet = null;

        if (deviceId == null || deviceId.equals("")) {
            return bRet;
        }

        try {

            switch (_Command) {
                // Here dataType is matched against the _Status column, not _TYPE.
                case "GetCmd_DataType"://用status当作type
                    bRet = readDataFromDbByDataType(deviceId, dataType);
                    break;

                case "GetCmd_Upload":
                    bRet = readDataFromDbByUpload(deviceId, dateStart, dateEnd, upload);
                    break;

                case "GetCmd_All":
                    // Here dataType is matched against the _TYPE column, over a half-open range.
                    bRet = readDataFromDbByDataTypeAndUpload(deviceId, dateStart, dateEnd, dataType, upload);
                    break;

                case "GetCmd_None":
                    bRet = readDataFromDB(deviceId, dateStart, dateEnd);
                    break;

                case "GetCmd_Exactly_Time":
                    bRet = readDataFromDbByExactly(deviceId, dateStart);
                    break;

                case "GetCmd_last_data":
                    bRet = readDataFromDBByLastData(deviceId, dateStart, dateEnd);
                    break;

                case "GetCmd_first_last_upload_data":
                    // order 1 selects the earliest matching row; any other value selects the
                    // latest.
                    bRet = readDataFromDBByFirstLastUpload(deviceId, dateStart, dateEnd, order, upload);
                    break;

                case "GetCmd_last_data_fist_data":
                    bRet = readDataFromDBByLastDataToFirstData(deviceId);
                    break;

                default:
                    break;

            }
        } catch (Exception e) {
            Log.e(TAG, "[ReadFromDb] error = " + e.toString());
        }

        return bRet;
    }

    /**
     * Records with -1 as the time or status, or an empty device id or timezone, are rejected and
     * false is returned. A null device id or timezone throws inside the try, so it also yields
     * false. CloseDB runs in finally on every path after a successful open, including the early
     * return.
     */
    public boolean AddValue(SyncDate02 insertData) {
        if (!OpenDB()) {
            return false;
        }
        boolean isInsert = true;
        try {

            if (insertData.getDateTime() == -1 || insertData.getDeviceId().equals("") || insertData.getStatus() == -1 || insertData.getTimeZone().equals("")) {
                return false;
            }

            ContentValues values = new ContentValues();
            // Numbers are written as formatted strings. The existence check below reuses these
            // same strings, so the lookup compares against exactly what gets stored.
            values.put("_DateTime", String.format(Locale.getDefault(), "%d", insertData.getDateTime()));
            values.put("_DeviceID", insertData.getDeviceId());
            values.put("_Status", String.format(Locale.getDefault(), "%d", insertData.getStatus()));
            values.put("timezone", insertData.getTimeZone());

            // A nonzero result is treated as "a row with this time and device already exists".
            int isExist = getDataExist("_TableName02_SyncDate", "_DateTime=? and _DeviceID=?", new String[]{(String) values.get("_DateTime"), (String) values.get("_DeviceID")});

            // An existing row is overwritten only when the new status is nonzero. A status of 0
            // always inserts: for example, adding (1000, "A", status 0) when a (1000, "A") row
            // exists adds a second row for that key.
            if (isExist != 0 && insertData.getStatus() != 0) {
                Log.d(TAG, "update data  insertData.getTime() = " + insertData.getDateTime());
                m_DBInstance.update("_TableName02_SyncDate", values, " _DateTime=? and _DeviceID=?",
                        new String[]{String.format(Locale.getDefault(), "%d", insertData.getDateTime()), insertData.getDeviceId()});
            } else {
                Log.d(TAG, "insert data  insertData.getTime() = " + insertData.getDateTime());
                m_DBInstance.insert("_TableName02_SyncDate", null, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "[AddValue] error =" + e.toString());
            isInsert = false;
        } finally {
            CloseDB();
        }
        return isInsert;
    }

    /**
     * The first long is the exclusive lower bound and the second the inclusive upper bound,
     * despite their names. ReadFromDb passes dateStart and dateEnd in that order. Returns an
     * Object[] holding at most one DiaryData02 for the newest row in the range, or null.
     */
    public Object readDataFromDBByLastData(String deviceId, long dateNow, long dateStart) {
        if (!this.OpenDB()) {
            return null;
        }
        List<DiaryData02> diaryDataList = new ArrayList<DiaryData02>();
        String sql = "SELECT * FROM _TableName02_SyncDate WHERE _DateTime >? AND _DateTime <=? AND _DeviceID =? order by _DateTime desc LIMIT 1";
        Cursor cursor = m_DBInstance.rawQuery(sql, new String[]{String.valueOf(dateNow), String.valueOf(dateStart), deviceId});
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                DiaryData02 diaryData = new DiaryData02();
                {
                    // Column 0 holds the time and column 5 the data string. This positional
                    // mapping assumes the table's column order.
                    diaryData.setTime(cursor.getLong(0));
                    diaryData.setData(cursor.getString(5));
                }
                diaryDataList.add(diaryData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            this.CloseDB();
        }
        if (diaryDataList.size() == 0)
            return null;
        else
            return diaryDataList.toArray();
    }

    /**
     * Returns at most one row in the range whose upload flag equals isUpload. The bounds work as
     * in readDataFromDBByLastData.
     */
    public Object readDataFromDBByFirstLastUpload(String deviceId, long dateNow, long dateStart, int order, boolean isUpload) {
        if (!this.OpenDB()) {
            return null;
        }
        String sql = " desc LIMIT 1";
        // Only order 1 switches to ascending; 0, 2 or negative values keep the descending,
        // latest-first default.
        if (order != 0 && order == 1) {
            sql = " asc LIMIT 1";
        }

        List<DiaryData02> diaryDataList = new ArrayList<DiaryData02>();
        Cursor cursor = null;
        // The literal device id "ALL" removes the device filter, so rows of every device are
        // considered.
        if (deviceId.equals("ALL")) {
            String sqlTemp = "SELECT * FROM _TableName02_SyncDate WHERE _DateTime >? AND _DateTime <=? AND _uploadAsus =? order by _DateTime" + sql;
            // The boolean is bound as "1" or "0" to match the stored integer flag.
            cursor = m_DBInstance.rawQuery(sqlTemp, new String[]{String.valueOf(dateNow), String.valueOf(dateStart), String.format(Locale.getDefault(), "%d", isUpload ? 1 : 0)});
        } else {
            String sqlTemp = "SELECT * FROM _TableName02_SyncDate WHERE _DateTime >? AND _DateTime <=? AND _DeviceID =? AND _uploadAsus =? order by _DateTime" + sql;
            cursor = m_DBInstance.rawQuery(sqlTemp, new String[]{String.valueOf(dateNow), String.valueOf(dateStart), deviceId, String.format(Locale.getDefault(), "%d", isUpload ? 1 : 0)});
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                DiaryData02 diaryData = new DiaryData02();
                {
                    diaryData.setTime(cursor.getLong(0));
                    diaryData.setData(cursor.getString(5));
                }
                diaryDataList.add(diaryData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            this.CloseDB();
        }
        if (diaryDataList.size() == 0)
            return null;
        else
            return diaryDataList.toArray();
    }

    /**
     * Returns every row for the device in the range (start exclusive, end inclusive), newest
     * first, as an Object[] of DiaryData02 with time and data set.
     */
    public Object readDataFromDB(String deviceId, long dateStart, long dateEnd) {
        if (!this.OpenDB()) {
            return null;
        }
        List<DiaryData02> diaryDataList = new ArrayList<DiaryData02>();
        String sql = "SELECT * FROM _TableName02_SyncDate WHERE _DateTime >? AND _DateTime <=? AND _DeviceID =? order by _DateTime desc";
        Cursor cursor = m_DBInstance.rawQuery(sql, new String[]{String.valueOf(dateStart), String.valueOf(dateEnd), deviceId});
        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    DiaryData02 diaryData = new DiaryData02();
                    {
                        diaryData.setTime(cursor.getLong(0));
                        diaryData.setData(cursor.getString(5));
                    }
                    diaryDataList.add(diaryData);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            this.CloseDB();
        }
        if (diaryDataList.size() == 0)
            return null;
        else
            return diaryDataList.toArray();
    }

    /**
     * The two timestamps are concatenated into the SQL as numbers, while deviceId is bound as a
     * parameter. When uploadAsus is true, rows whose column 6 flag is 1 are skipped. When it is
     * false, all rows are returned.
     */
    public Object readDataFromDbByUpload(String deviceId, long dateStart, long dateEnd, boolean uploadAsus) {
        if (!this.OpenDB()) {
            return null;
        }

        DiaryData02[] diaryData02arr = null;
        Cursor cursor = null;
        String sql = "select* from _TableName02_SyncDate where _DateTime>" + dateStart + " and _DateTime<=" +
                dateEnd + " and _DeviceID =? order by _DateTime desc";
        cursor = m_DBInstance.rawQuery(sql, new String[]{deviceId});

        try {
            int count = cursor.getCount();
            if (count <= 0) {
                return null;
            }
            // The array has one slot per cursor row, so a skipped row leaves null at its index,
            // and callers must tolerate null elements. For example, with 3 rows where the middle
            // one is uploaded, the result is [d0, null, d2].
            diaryData02arr = new DiaryData02[count];
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                int isUpload = cursor.getInt(6);

                if (uploadAsus && isUpload == 1) {
                    cursor.moveToNext();
                    continue;
                }
                DiaryData02 diaryData02 = new DiaryData02();
                // Only the data string is filled in; the time stays at DiaryData02's default.
                diaryData02.setData(cursor.getString(5));
                diaryData02arr[i] = diaryData02;
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "[readDataFromDbByUpload] error = " + e.toString());
        } finally {
            cursor.close();
            this.CloseDB();
        }
        if (diaryData02arr == null) {
            return null;
        } else {
            return diaryData02arr;
        }
    }

    /**
     * Looks up a record by exact time and device. Returns a one-element SyncDate02[] built from
     * the first match, or null.
     */
    public Object readDataFromDbByExactly(String deviceId, long date) {
        if (!this.OpenDB()) {
            return null;
        }
        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM _TableName02_SyncDate WHERE _DateTime =? AND _DeviceID=?", new String[]{String.valueOf(date), deviceId});
        SyncDate02[] smSleep02arr = null;
        try {
            if (cursor.getCount() > 0) {
                smSleep02arr = new SyncDate02[1];
                cursor.moveToFirst();
                // Columns 0 to 3 are read in the same order AddValue writes them: time, device id,
                // status and timezone.
                smSleep02arr[0] = new SyncDate02(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
                // Returning from inside try still runs the finally block, so the cursor and the
                // database are closed before the caller receives the array.
                return smSleep02arr;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            this.CloseDB();
        }
        return null;
    }

    /**
     * Returns all rows of the device whose _Status equals type, newest first. Each SyncDate02
     * carries only time and timezone. Returns null when none match.
     */
    public Object readDataFromDbByDataType(String deviceId, int type) {
        if (!this.OpenDB()) {
            return null;
        }
        String sql = "SELECT * FROM _TableName02_SyncDate WHERE _Status=? and _DeviceID =? order by _DateTime desc";
        Cursor cursor = m_DBInstance.rawQuery(sql, new String[]{String.valueOf(type), deviceId});
        SyncDate02 smSleep02arr[] = null;
        try {
            int count = cursor.getCount();
            if (count <= 0) {
                return null;
            }
            smSleep02arr = new SyncDate02[count];
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                SyncDate02 smSleep02 = new SyncDate02();
                smSleep02.setDateTime(cursor.getLong(0));
                smSleep02.setTimeZone(cursor.getString(3));
                smSleep02arr[i] = smSleep02;
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "[readDataFromDbByDataTypeAndUpload] error = " + e.toString());
        } finally {
            cursor.close();
            this.CloseDB();
        }
        if (smSleep02arr == null) {
            return null;
        } else {
            return smSleep02arr;
        }
    }

    /**
     * Unlike the other range queries, the start bound is inclusive and the end bound exclusive.
     * Rows are filtered on _TYPE and device, and uploaded rows are skipped when uploadAsus is
     * true. The rest of the array-filling behaviour matches readDataFromDbByUpload.
     */
    public Object readDataFromDbByDataTypeAndUpload(String deviceId, long dateStart, long dateEnd, int type, boolean
            uploadAsus) {
        if (!this.OpenDB()) {
            return null;
        }

        Cursor cursor = null;
        String sql = "SELECT * FROM _TableName02_SyncDate WHERE _DateTime >=? and _DateTime <? and _TYPE=? and _DeviceID =? " +
                "order by _DateTime desc";
        cursor = m_DBInstance.rawQuery(sql, new String[]{String.valueOf(dateStart), String.valueOf(dateEnd),
                String.valueOf(type), deviceId});

        DiaryData02[] diaryData02arr = null;
        try {
            int count = cursor.getCount();
            if (count <= 0) {
                return null;
            }
            diaryData02arr = new DiaryData02[count];
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                int isUpload = cursor.getInt(6);

                if (uploadAsus && isUpload == 1) {
                    cursor.moveToNext();
                    continue;
                }
                DiaryData02 diaryData02 = new DiaryData02();
                diaryData02.setData(cursor.getString(5));
                diaryData02.setTime(cursor.getLong(0));
                // A skipped row leaves null at index i, so the result can mix entries and nulls.
                diaryData02arr[i] = diaryData02;
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "[readDataFromDbByDataTypeAndUpload] error = " + e.toString());
        } finally {
            cursor.close();
            this.CloseDB();
        }
        if (diaryData02arr == null) {
            return null;
        } else {
            return diaryData02arr;
        }
    }

    /**
     * Returns every row of the device, newest first, as SyncDate02 objects holding only time and
     * timezone. The first element is the latest record and the last is the earliest.
     */
    public Object readDataFromDBByLastDataToFirstData(String deviceId) {
        if (!this.OpenDB()) {
            return null;
        }
        Cursor cursor = null;
        String sql = "SELECT * FROM _TableName02_SyncDate WHERE _DeviceID =? order by _DateTime desc";
        cursor = m_DBInstance.rawQuery(sql, new String[]{deviceId});

        SyncDate02[] smSleep02arr = null;
        try {
            int count = cursor.getCount();
            // Logs the row count at error level on every call.
            Log.e(TAG, "[readDataFromDBByLastDataAndFirstData] cursor count = " + count);
            if (count <= 0) {
                return null;
            }
            smSleep02arr = new SyncDate02[count];

            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                SyncDate02 smSleep02 = new SyncDate02();
                // The time is read with getInt here, while the other queries use getLong.
                smSleep02.setDateTime(cursor.getInt(0));
                smSleep02arr[i] = smSleep02;
                smSleep02.setTimeZone(cursor.getString(3));

                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "[readDataFromDBByLastDataAndFirstData] error = " + e.toString());
        } finally {
            cursor.close();
            this.CloseDB();
        }
        if (smSleep02arr == null) {
            return null;
        } else {
            return smSleep02arr;
        }
    }

    //清除掉所有Device时区， 用于修复
    public Object cleanTimezone() {
        // Sets timezone to the empty string on every row of every device, because no where clause
        // is given. Afterwards AddValue can still write rows, since it checks only the new
        // record's timezone. The method always returns null, including when the open fails.
        if (!this.OpenDB()) {
            return null;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("timezone", "");
            m_DBInstance.update("_TableName02_SyncDate", values, null, null);
        } catch (Exception e) {
            Log.e(TAG, "[updateFixTimezone] error = " + e.toString());
        } finally {
            this.CloseDB();
        }

        return null;
    }
}
