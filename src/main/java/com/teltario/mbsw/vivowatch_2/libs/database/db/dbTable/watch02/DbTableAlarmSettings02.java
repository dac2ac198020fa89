/*
 * Saves and loads alarm rows in the alarm_settings table of the database file opened through
 * DbTableBase. AddValue and readDataFromDB each open the database with OpenDB, run one write or
 * query through m_DBInstance, and call CloseDB on each of their return paths. WriteToDb and
 * ReadFromDb only forward to those two. Writes are upserts keyed on device ID plus alarm ID, and
 * reads return all alarms of one device.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DbTableBase;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class DbTableAlarmSettings02 extends DbTableBase{
    private static final String TAG = Tag.Companion.getHEADER() + DbTableAlarmSettings02.class.getSimpleName();
    private Context mContext;
    private UserConfigs mUserConfig;

    public DbTableAlarmSettings02(Context context) {
        // DbTableDeviceInfo02 and DbTableRawExercise pass the same file name, so these tables live
        // in one database file.
        super(context, "/Hivivo02_DailyData.db");
        mContext = context;
        mUserConfig = UserConfigs.getInstance();
    }

    public boolean WriteToDb(AlarmSettings alarmSettings) {
        return AddValue(alarmSettings);
    }

    public Object ReadFromDb(String deviceId) {
        return readDataFromDB(deviceId);
    }

    /**
     * Returns true once the insert or update has been issued without an exception; returns false
     * when OpenDB fails, the record is null or still has device ID "--", or an exception is caught
     * and logged.
     */
    public boolean AddValue(AlarmSettings alarmSettings) {

        boolean isDone = false;
        if(!OpenDB()){
            return isDone;
        }

        try {
            // Returning inside the try still runs the finally block, so the database opened above
            // is closed on this path too.
            if((alarmSettings == null)||(alarmSettings.getDeviceId().equals("--") )) {
                return false;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("_DeviceID", alarmSettings.getDeviceId());
            contentValues.put("alarm_id", alarmSettings.getAlarmId());
            contentValues.put("time", alarmSettings.getTime());
            contentValues.put("weekday", alarmSettings.getWeekday());
            String deviceId = (String)contentValues.get("_DeviceID");
            // Selection arguments are strings, so the alarm ID is converted, e.g. alarm 3 becomes
            // "3".
            String alarmId = String.valueOf(contentValues.get("alarm_id"));

            // A count of 0 for this device and alarm ID pair inserts a new row; otherwise the
            // existing row is overwritten with all four values.
            if(getDataExist("alarm_settings","_DeviceID=? and alarm_id =?",new String[]{deviceId,alarmId}) == 0) {
                Log.d(TAG, "insert data");
                m_DBInstance.insert("alarm_settings", null, contentValues);
            } else {
                Log.d(TAG, "update data");
                m_DBInstance.update("alarm_settings", contentValues, " _DeviceID=? and alarm_id =?",new String[]{alarmSettings.getDeviceId(),alarmId});
            }
            isDone = true;
        }  catch (Exception e)
        {
            Log.e(TAG, "[AddValue] error =" + e.toString());
        }
        finally
        {
            CloseDB();
        }
        return isDone;
    }

    /**
     * Returns the device's alarms as an array sorted by alarm_id ascending, or null when OpenDB
     * fails, the ID is null or empty, or no row matches, so callers never get an empty array.
     */
    public Object readDataFromDB(String deviceID) {

        if(!OpenDB()){
            return null;
        }

        Cursor cursor;
        AlarmSettings[] dataList = null;
        if((deviceID!=null)&&(!deviceID.equals(""))) {
            String queryCommand = "SELECT * FROM alarm_settings WHERE _DeviceID =? order by alarm_id asc";
            cursor = m_DBInstance.rawQuery(queryCommand, new String[]{deviceID});

        } else {
            // This branch is outside the try/finally below, so it has to close the database
            // itself.
            CloseDB();
            return dataList;
        }

        try {
            int iDataCount = cursor.getCount();
            if (iDataCount > 0)
            {
                dataList = new AlarmSettings[iDataCount];
                cursor.moveToFirst();
                AlarmSettings settingData;
                for (int i = 0; i < iDataCount; i++)
                {
                    settingData = new AlarmSettings();
                    // Columns are read by position, assuming the table order _DeviceID, alarm_id,
                    // time, weekday; reordering the table's columns would shift these fields.
                    settingData.setDeviceId(cursor.getString(0));
                    settingData.setAlarmId(cursor.getInt(1));
                    settingData.setTime(cursor.getInt(2));
                    settingData.setWeekday(cursor.getInt(3));
                    dataList[i] = settingData;
                    cursor.moveToNext();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally
        {
            cursor.close();
            CloseDB();
        }
        return dataList;
    }
}
