/*
 * Stores and queries raw historic records in the raw_historic table of the shared daily-data
 * database, with one row per model, device, start time, timezone and command. Writes go through
 * AddValue, which looks for an existing row on those five columns and either updates it or inserts
 * a new one. The readers rebuild RawHistoric objects by column position. Every public operation
 * opens the database through the base class and closes it in a finally block, so the database is
 * never left open between calls. The _uploadAsus column holds a 0/1 flag that the upload-based
 * queries filter on, and updateAllUploadFromDiaryDbData sets it on every row at once.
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
import java.util.Locale;

public class DbTableRawHistoric extends DbTableBase {

    private static final String TAG = Tag.Companion.getHEADER() + DbTableRawHistoric.class.getSimpleName();

    /**
     * Values for the orderFlag of readDataFromDBByFirstLastUpload: FIRST selects the earliest
     * start_time and LAST the latest.
     */
    public static final int FIRST = 1;
    public static final int LAST = 0;

    private Context mContext;
    private UserConfigs mUserConfig;


    /**
     * Uses the same database file as DbTableUserInfo02, so both tables live in one file.
     */
    public DbTableRawHistoric(Context context) {
        super(context, "/Hivivo02_DailyData.db" );
        mContext = context;
        mUserConfig = UserConfigs.getInstance();
    }

    /**
     * Thin wrapper whose result is exactly what AddValue returns.
     */
    public boolean WriteToDb(RawHistoric data)
    {
        return AddValue(data);
    }

    public Object ReadFromDb(String HiLink02DeviceId)
    {
        return readDataFromDB(HiLink02DeviceId);
    }

    /**
     * Returns readDataByTimeFromDB's list, which is empty rather than null when nothing matches.
     */
    public Object ReadByTimeFromDB(String deviceId, long currentUtcTime)
    {
        return readDataByTimeFromDB(deviceId,currentUtcTime);
    }

    /**
     * Returns every row of one device whose upload flag equals upload, ordered by start_time
     * ascending. Returns null when the database can't be opened or no row matches.
     */
    public Object ReadByUploadFromDB(String deviceId, int fisrttime, boolean upload)
    {
        if (OpenDB() == false) {
            return null;
        }

        RawHistoric result = null;
        ArrayList<RawHistoric> list = null;

        // The boolean is bound as "1" or "0" because selection arguments are strings, so a row
        // stored with 1 matches upload == true.
        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM raw_historic WHERE _DeviceID =? AND _uploadAsus =? order by start_time asc", new String[]{
            deviceId, String.valueOf(upload == true ? 1 : 0)} );
        try {
            int count = cursor.getCount();
            if (count > 0) {
                list = new ArrayList();

                cursor.moveToFirst();
                // Columns are read by position, so the setters assume column 0 holds model_id,
                // then the remaining columns in order through column 10 holding _uploadAsus,
                // matching the keys AddValue writes.
                for ( int i = 0; i < count;i++) {
                    result = new RawHistoric();
                    result.setModelId(cursor.getString(0));
                    result.setDisplayName(cursor.getString(1));
                    result.setDeviceId(cursor.getString(2));
                    result.setStartTime(cursor.getLong(3));
                    result.setTimezone(cursor.getString(4));
                    result.setValue(cursor.getString(5));
                    result.setNote(cursor.getString(6));
                    result.setCommand(cursor.getString(7));
                    result.setFwVersion(cursor.getString(8));
                    result.setAppVersion(cursor.getString(9));
                    // Any nonzero stored value reads as true.
                    result.setUploadAsus(cursor.getInt(10) == 0 ? false : true);
                    list.add(result);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[ReadByUploadFromDB] error = " + e.toString());
        } finally {
            // The cursor is closed before the database, on both the normal and the exception path.
            cursor.close();
            CloseDB();
        }

        return list;
    }

    /**
     * Upsert keyed on model_id, _DeviceID, start_time, timezone and command. Returns true after an
     * insert or update. Returns false when the database won't open, data is null, its device ID is
     * empty, or any exception is thrown (including a null device ID); in the exception case
     * control falls past the finally to the last return.
     */
    public boolean AddValue(RawHistoric data) {

        if ( OpenDB() == false ) {
            return false;
        }

        try {
            if (data != null && !data.getDeviceId().equals("")) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("model_id", data.getModelId());
                contentValues.put("display_name", data.getDisplayName());
                contentValues.put("_DeviceID", data.getDeviceId());
                contentValues.put("start_time", data.getStartTime());
                contentValues.put("timezone", data.getTimezone());
                contentValues.put("value", data.getValue());
                contentValues.put("note", data.getNote());
                contentValues.put("command", data.getCommand());
                contentValues.put("fw_version", data.getFwVersion());
                contentValues.put("app_version", data.getAppVersion());
                contentValues.put("_uploadAsus", data.getUploadAsus());

                // The result of getDataExist is treated as a match count. The key values are read
                // back from contentValues, and start_time goes through String.valueOf, so
                // 1500000000 is bound as "1500000000".
                int dataNum = getDataExist("raw_historic", "model_id=? and _DeviceID=? and start_time=? and timezone=? and command =?",
                    new String[]{
                        (String) contentValues.get("model_id"),
                        (String) contentValues.get("_DeviceID"),
                        String.valueOf(contentValues.get("start_time")),
                        (String) contentValues.get("timezone"),
                        (String) contentValues.get("command")});

                // Zero matches leads to an insert; any other count updates every matching row with
                // all eleven columns.
                if (dataNum == 0) {
                    Log.d(TAG, "insert data");
                    m_DBInstance.insert("raw_historic", null, contentValues);
                }
                else
                {
                    Log.d(TAG, "update data");
                    m_DBInstance.update("raw_historic", contentValues,
                        " model_id=? and _DeviceID=? and start_time=? and timezone=? and command =?",
                        new String[]{
                            (String) contentValues.get("model_id"),
                            (String) contentValues.get("_DeviceID"),
                            String.valueOf(contentValues.get("start_time")),
                            (String) contentValues.get("timezone"),
                            (String) contentValues.get("command")});
                }
                // Returning here still runs the finally, so the database is closed before the
                // caller receives true.
                return true;
            } else {
                Log.d(TAG,"insertData = null");
                return false;
            }

        } catch (Exception e) {
            Log.e(TAG, "[AddValue] error =" + e.toString());
        } finally {
            CloseDB();
        }
        Log.d(TAG,"final");
        return false;
    }

    /**
     * Returns every row for the device in no stated order. Returns null when the database won't
     * open, deviceId is null or empty, or no row matches.
     */
    public Object readDataFromDB(String deviceId )
    {
        if (OpenDB() == false) {
            return null;
        }

        RawHistoric result = null;
        ArrayList<RawHistoric> list = null;

        // The database is already open at this point, so this early return has to close it itself.
        if ( deviceId == null || deviceId.equals("")) {
            CloseDB();
            return null;
        }

        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM raw_historic WHERE _DeviceID =? ", new String[]{
            deviceId} );
        try {

            int count = cursor.getCount();
            if (count > 0) {
                list = new ArrayList();

                cursor.moveToFirst();
                for ( int i = 0; i < count;i++) {
                    result = new RawHistoric();
                    result.setModelId(cursor.getString(0));
                    result.setDisplayName(cursor.getString(1));
                    result.setDeviceId(cursor.getString(2));
                    result.setStartTime(cursor.getLong(3));
                    result.setTimezone(cursor.getString(4));
                    result.setValue(cursor.getString(5));
                    result.setNote(cursor.getString(6));
                    result.setCommand(cursor.getString(7));
                    result.setFwVersion(cursor.getString(8));
                    result.setAppVersion(cursor.getString(9));
                    result.setUploadAsus(cursor.getInt(10) == 0 ? false : true);

                    list.add(result);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // On a read error, the rows collected so far are still returned.
            e.printStackTrace();
        } finally {
            cursor.close();
            CloseDB();
        }

        return list;
    }

    /**
     * Matches only rows whose start_time equals currentUtcTime exactly.
     */
    public Object readDataByTimeFromDB(String deviceId, long currentUtcTime )
    {
        if (OpenDB() == false) {
            return null;
        }

        RawHistoric result = null;
        ArrayList<RawHistoric> list = null;

        if ( deviceId == null || deviceId.equals("")) {
            CloseDB();
            return null;
        }

        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM raw_historic WHERE _DeviceID =? and start_time =? ", new String[]{
            deviceId,
            String.valueOf(currentUtcTime) } );
        // The list is created before the query, so a device with no rows at that time yields an
        // empty list, unlike readDataFromDB, which returns null.
        list = new ArrayList();

        try {
            int count = cursor.getCount();
            if (count > 0) {

                cursor.moveToFirst();

                for (int i = 0; i < count; ++i) {
                    result = new RawHistoric();
                    result.setModelId(cursor.getString(0));
                    result.setDisplayName(cursor.getString(1));
                    result.setDeviceId(cursor.getString(2));
                    result.setStartTime(cursor.getLong(3));
                    result.setTimezone(cursor.getString(4));
                    result.setValue(cursor.getString(5));
                    result.setNote(cursor.getString(6));
                    result.setCommand(cursor.getString(7));
                    result.setFwVersion(cursor.getString(8));
                    result.setAppVersion(cursor.getString(9));
                    result.setUploadAsus(cursor.getInt(10) == 0 ? false : true);

                    list.add(result);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            CloseDB();
        }
        return list;
    }

    /**
     * Returns the start_time, as a Long, of the earliest or latest row with the given upload flag.
     * Returns null when the database won't open or no row qualifies. A deviceId of "ALL" drops the
     * device filter; for example, orderFlag FIRST with upload false gives the oldest start_time
     * among unuploaded rows of all devices.
     */
    public Object readDataFromDBByFirstLastUpload(String deviceId, int orderFlag, boolean upload )
    {
        Long timeValue = null;

        if (OpenDB() == false) {
            return null;
        }

        // This default covers orderFlag values other than FIRST and LAST, which therefore behave
        // like LAST.
        String _sqlLimit = " desc LIMIT 1";

        switch (orderFlag)
        {
            case FIRST:
                _sqlLimit = " asc LIMIT 1";

                break;

            case LAST:
                _sqlLimit = " desc LIMIT 1";

                break;
        }

        Cursor cursor = null;
        // deviceId must be non-null here, because equals is called on it.
        if ( deviceId.equals("ALL") ) {
            cursor = m_DBInstance.rawQuery("SELECT * FROM raw_historic WHERE _uploadAsus =?"
                + " order by start_time" + _sqlLimit, new String[]{
                    String.valueOf(upload == true ?1:0)} );
        } else {
            cursor = m_DBInstance.rawQuery("SELECT * FROM raw_historic WHERE _DeviceID =? AND _uploadAsus =?"
                + " order by start_time" + _sqlLimit, new String[]{
                    deviceId, String.valueOf(upload == true ?1:0)} );
        }

        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                // Only the start_time column (index 3) is read, from the single row that LIMIT 1
                // leaves.
                timeValue = cursor.getLong(3);
            } else {
                timeValue = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            timeValue = null;
        } finally {
            cursor.close();
            CloseDB();
        }

        return timeValue;
    }

    /**
     * Sets _uploadAsus to 1 or 0 on every row of raw_historic, across all devices. Always returns
     * null, whether or not the update succeeded.
     */
    public Object updateAllUploadFromDiaryDbData(boolean upload )
    {
        if (OpenDB() == false) {
            return null;
        }

        try {
            int uploadFlag = upload ==  true ?1:0;
            ContentValues contentValues = new ContentValues();
            contentValues.put("_uploadAsus",String.valueOf(uploadFlag));


            // A null where clause and null arguments make the update apply to the whole table.
            m_DBInstance.update("raw_historic", contentValues, null, null);
        } catch (Exception e) {
            Log.e(TAG, "[updateAllUploadFromDiaryDbData] error = " + e.toString());
        } finally {
            CloseDB();
        }

        return null;
    }
}
