/*
 * Keeps one device_info row per device ID holding that device's version strings and integer
 * settings, in the same database file as the other watch02 tables. AddValue copies each
 * DeviceInfo02 getter into a named column and inserts or overwrites the row for its device ID;
 * readDataFromDB rebuilds a DeviceInfo02 from that row by column position. WriteToDb and
 * ReadFromDb are plain forwards to these two. Both open the database with OpenDB first and call
 * CloseDB on each of their return paths.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DbTableBase;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class DbTableDeviceInfo02 extends DbTableBase{
    private static final String TAG = Tag.Companion.getHEADER() + DbTableDeviceInfo02.class.getSimpleName();
    private Context mContext;
    private UserConfigs mUserConfig;

    public DbTableDeviceInfo02(Context context) {
        super(context, "/Hivivo02_DailyData.db");
        mContext = context;
        mUserConfig = UserConfigs.getInstance();
    }

    public boolean WriteToDb(DeviceInfo02 deviceInfo) {
        return AddValue(deviceInfo);
    }

    public Object ReadFromDb(String deviceId) {
        return readDataFromDB(deviceId);
    }

    /**
     * Returns true once the insert or update is issued without an exception, false when OpenDB
     * fails, the argument is null, its device ID is "--", or an exception is caught and logged.
     */
    public boolean AddValue(DeviceInfo02 deviceInfo) {

        boolean isDone = false;
        if(!OpenDB()){
            return isDone;
        }

        try {
            // The early return is inside the try, so the finally block still closes the database.
            if((deviceInfo == null)||(deviceInfo.getDeviceId().equals("--") )) {
                return false;
            }
            // These column names must stay in step with the positions read back in readDataFromDB;
            // adding or moving a column means changing both places in table order.
            ContentValues contentValues = new ContentValues();
            contentValues.put("_DeviceID", deviceInfo.getDeviceId());
            contentValues.put("mcu_fw_version", deviceInfo.getMcuFwVersion());
            contentValues.put("mcu_boot_loader_version", deviceInfo.getMcuBootLoaderVersion());
            contentValues.put("ble_fw_version", deviceInfo.getBleFwVersion());
            contentValues.put("ble_boot_loader_version", deviceInfo.getBleBootLoaderVersion());
            contentValues.put("gps_fw_version", deviceInfo.getGpsFwVersion());
            contentValues.put("gps_epo_version", deviceInfo.getGpsEpoVersion());
            contentValues.put("touch_fw_version", deviceInfo.getTouchFwVersion());
            contentValues.put("touch_cfg_version", deviceInfo.getTouchCfgVersion());
            contentValues.put("font_package_version", deviceInfo.getFontPackageVersion());
            contentValues.put("display_language", deviceInfo.getDisplayLanguage());
            contentValues.put("hr_measurement_period", deviceInfo.getHrMeasurementPeriod());
            contentValues.put("bp_measurement_period", deviceInfo.getBpMeasurementPeriod());
            contentValues.put("display_time_offset", deviceInfo.getDisplayTimeOffset());
            contentValues.put("notify_vibration", deviceInfo.getNotifyVibration());
            contentValues.put("time_to_move_reminder", deviceInfo.getTimeToMoveReminder());
            contentValues.put("call_notify", deviceInfo.getCallNotify());
            contentValues.put("message_notify", deviceInfo.getMessageNotify());
            contentValues.put("step_reached_notify", deviceInfo.getStepReachedNotify());
            contentValues.put("calories_reached_notify", deviceInfo.getCaloriesReachedNotify());

            // Read back from the values just built, so it equals deviceInfo.getDeviceId().
            String deviceId = (String)contentValues.get("_DeviceID");

            // Existence is keyed on _DeviceID alone, so a second write for the same device
            // replaces every column of its row instead of adding a row.
            if(getDataExist("device_info","_DeviceID=?",new String[]{deviceId}) == 0) {
                m_DBInstance.insert("device_info", null, contentValues);
            } else {
                m_DBInstance.update("device_info", contentValues, " _DeviceID=?",new String[]{deviceInfo.getDeviceId()});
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
     * Returns a DeviceInfo02 for the given device, or null when OpenDB fails, the ID is null or
     * empty, or no row matches.
     */
    public Object readDataFromDB(String deviceID) {

        if(!OpenDB()){
            return null;
        }

        Cursor cursor;
        DeviceInfo02 deviceInfo = null;
        if((deviceID!=null)&&(!deviceID.equals(""))) {
            String queryCommand = "SELECT * FROM device_info WHERE _DeviceID =? ";
            cursor = m_DBInstance.rawQuery(queryCommand, new String[]{deviceID});

        } else {
            // This path is outside the try/finally below, so it closes the database itself.
            CloseDB();
            return deviceInfo;
        }

        try {
            int iDataCount = cursor.getCount();
            if (iDataCount > 0)
            {
                // Only the first matching row is read; AddValue updates rather than inserts when a
                // row for the ID already exists, so it writes a single row per device ID.
                cursor.moveToFirst();
                deviceInfo = new DeviceInfo02();
                // Mapping starts at index 1: column 0 is not read, _DeviceID is expected at
                // position 1, the nine version strings at 2 to 10 and the ten integer settings at
                // 11 to 20, in the same order as the puts in AddValue.
                deviceInfo.setDeviceId(cursor.getString(1));
                deviceInfo.setMcuFwVersion(cursor.getString(2));
                deviceInfo.setMcuBootLoaderVersion(cursor.getString(3));
                deviceInfo.setBleFwVersion(cursor.getString(4));
                deviceInfo.setBleBootLoaderVersion(cursor.getString(5));
                deviceInfo.setGpsFwVersion(cursor.getString(6));
                deviceInfo.setGpsEpoVersion(cursor.getString(7));
                deviceInfo.setTouchFwVersion(cursor.getString(8));
                deviceInfo.setTouchCfgVersion(cursor.getString(9));
                deviceInfo.setFontPackageVersion(cursor.getString(10));
                deviceInfo.setDisplayLanguage(cursor.getInt(11));
                deviceInfo.setHrMeasurementPeriod(cursor.getInt(12));
                deviceInfo.setBpMeasurementPeriod(cursor.getInt(13));
                deviceInfo.setDisplayTimeOffset(cursor.getInt(14));
                deviceInfo.setNotifyVibration(cursor.getInt(15));
                deviceInfo.setTimeToMoveReminder(cursor.getInt(16));
                deviceInfo.setCallNotify(cursor.getInt(17));
                deviceInfo.setMessageNotify(cursor.getInt(18));
                deviceInfo.setStepReachedNotify(cursor.getInt(19));
                deviceInfo.setCaloriesReachedNotify(cursor.getInt(20));
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally
        {
            cursor.close();
            CloseDB();
        }
        return deviceInfo;
    }
}
