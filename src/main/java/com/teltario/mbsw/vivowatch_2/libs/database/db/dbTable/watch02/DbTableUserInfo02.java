/*
 * Keeps one user_info row per device in the shared daily-data database, holding gender, birthday,
 * body measures, handedness, maximum heart rate, and step and calorie targets. AddValue inserts
 * the row when the device has none and otherwise overwrites it, and readDataFromDB rebuilds a
 * UserInfo02 from the first matching row. Each call opens the database through the base class and
 * closes it in a finally block.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DbTableBase;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class DbTableUserInfo02 extends DbTableBase {

    private static final String TAG = Tag.Companion.getHEADER() + DbTableUserInfo02.class.getSimpleName();

    private Context mContext;
    private UserConfigs mUserConfig;


    public DbTableUserInfo02(Context context) {
        super(context, "/Hivivo02_DailyData.db" );
        mContext = context;
        mUserConfig = UserConfigs.getInstance();
    }

    public boolean WriteToDb(UserInfo02 data)
    {
        return AddValue(data);
    }

    public Object ReadFromDb(String HiLink02DeviceId)
    {
        return readDataFromDB(HiLink02DeviceId);
    }

    /**
     * Returns true after an insert or update. Returns false when the database won't open, data is
     * null, its device ID is empty, or an exception occurs, including a null device ID.
     */
    public boolean AddValue(UserInfo02 data) {

        if ( OpenDB() == false ) {
            return false;
        }

        try {
            if (data != null && !data.getDeviceId().equals("")) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_DeviceID", data.getDeviceId());
                contentValues.put("gender", data.getGender());
                contentValues.put("birthday", data.getBirthday());
                contentValues.put("height", data.getHeight());
                contentValues.put("weight", data.getWeight());
                contentValues.put("hand", data.getHand());
                contentValues.put("max_heart_rate", data.getMaxHeartRate());
                contentValues.put("target_steps", data.getTargetSteps());
                contentValues.put("target_calories", data.getTargetCalories());

                // Only _DeviceID keys the row, so a second write for the same device replaces the
                // earlier profile rather than adding another.
                int dataNum = getDataExist("user_info", "_DeviceID=?",
                    new String[]{(String) contentValues.get("_DeviceID")});

                if (dataNum == 0) {
                    Log.d(TAG, "insert data");
                    m_DBInstance.insert("user_info", null, contentValues);
                }
                else
                {
                    Log.d(TAG, "update data");
                    m_DBInstance.update("user_info", contentValues,
                        " _DeviceID=?",
                        new String[]{
                            data.getDeviceId()});
                }
            } else {
                return false;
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
     * Returns null when the database won't open, deviceId is null or empty, or no row matches. If
     * several rows share the device ID, only the first is read.
     */
    public Object readDataFromDB(String deviceId )
    {
        if (OpenDB() == false) {
            return null;
        }

        UserInfo02 result = null;
        if ( deviceId == null || deviceId.equals("")) {
            CloseDB();
            return null;
        }

        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM user_info WHERE _DeviceID =? ", new String[]{
            deviceId} );

        try {


            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();

                result = new UserInfo02();
                // Reading starts at column 1, so column 0 is skipped and the setters assume
                // _DeviceID through target_calories sit at indexes 1 to 9.
                result.setDeviceId(cursor.getString(1));
                result.setGender(cursor.getInt(2));
                result.setBirthday(cursor.getInt(3));
                result.setHeight(cursor.getFloat(4));
                result.setWeight(cursor.getFloat(5));
                result.setHand(cursor.getInt(6));
                result.setMaxHeartRate(cursor.getInt(7));
                result.setTargetSteps(cursor.getInt(8));
                result.setTargetCalories(cursor.getInt(9));

            }
        } catch (Exception e) {
            // An exception partway through leaves result partly filled, and that object is still
            // returned.
            e.printStackTrace();
        } finally {
            cursor.close();
            CloseDB();
        }

        return result;
    }
}
