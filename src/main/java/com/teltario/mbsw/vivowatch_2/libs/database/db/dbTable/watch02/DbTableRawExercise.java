/*
 * Stores and queries exercise records in the raw_exercise table of the shared watch02 database
 * file. AddValue upserts a RawExercise keyed on model ID, device ID, start time, timezone and
 * command, flattening its detail array into one comma-separated string; the list readers turn rows
 * back into RawExercise objects by column position and split that string again. Other queries
 * select by device, by exact start time or by upload flag, one returns only the oldest or newest
 * start_time among rows with a given flag, and one sets the flag on every row. When OpenDB fails,
 * each method returns null or false.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DbTableBase;
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Locale;

public class DbTableRawExercise extends DbTableBase{
    /**
     * Order values for readDataFromDBByFirstLastUpload, which compares against the literals 0 and
     * 1: LAST selects the newest start_time, FIRST the oldest.
     */
    public static final int LAST = 0;
    public static final int FIRST = 1;
    private static final String TAG = Tag.Companion.getHEADER() + DbTableRawExercise.class.getSimpleName();
    private Context		mContext;
    private UserConfigs mUserConfig;

    public DbTableRawExercise(Context context) {
        super(context,"/Hivivo02_DailyData.db");
        mContext = context;
        mUserConfig = UserConfigs.getInstance();
    }

    public boolean WriteToDb(RawExercise exercise) {
        return AddValue(exercise);
    }

    public Object ReadFromDb(String deviceId) {
        return readDataFromDB(deviceId);
    }
    public Object ReadByTimeFromDB(String deviceId, long time) {
        return readDataByTimeFromDB(deviceId,time);
    }

    /**
     * Returns the device's rows whose _uploadAsus equals the flag, oldest start_time first, or
     * null when OpenDB fails or nothing matches.
     */
    public Object ReadByUploadFromDB(String deviceId, int order, boolean upload) {
        if(!OpenDB()){
            return null;
        }
        Cursor cursor;
        ArrayList<RawExercise> dataList = null;
        // The flag is bound as "1" or "0" to match the integer that the readers test with
        // getInt(11) != 0.
        cursor = m_DBInstance.rawQuery("SELECT * FROM raw_exercise WHERE _DeviceID =? AND _uploadAsus =? order by start_time asc", new String[]{ deviceId, (upload) ? "1" : "0"});

        try {
            int iDataCount = cursor.getCount();
            if (iDataCount > 0) {
                dataList = new ArrayList();
                cursor.moveToFirst();
                RawExercise rawExercise;
                for (int i = 0; i < iDataCount; i++) {
                    rawExercise = new RawExercise();
                    // Positions 0 to 11 assume the table columns follow the put order in AddValue:
                    // model_id, display_name, _DeviceID, start_time, timezone, exercise_summary,
                    // exercise_detail, note, command, fw_version, app_version, _uploadAsus; the
                    // other two list readers repeat this mapping, so a table change must update
                    // all three.
                    rawExercise. setModelId(cursor.getString(0));
                    rawExercise.setDisplayName(cursor.getString(1));
                    rawExercise.setDeviceId(cursor.getString(2));
                    rawExercise.setStartTime(cursor.getLong(3));
                    rawExercise.setTimezone(cursor.getString(4));
                    rawExercise.setExerciseSummary(cursor.getString(5));
                    // Column 6 is kept twice, split on "," into an array and as the raw string.
                    rawExercise.setExerciseDetail(FormTransformation.splitStringToArray(cursor.getString(6), ","));
                    rawExercise.setExerciseDetailToString(cursor.getString(6));
                    rawExercise.setNote(cursor.getString(7));
                    rawExercise.setCommand(cursor.getString(8));
                    rawExercise.setFwVersion(cursor.getString(9));
                    rawExercise.setAppVersion(cursor.getString(10));
                    rawExercise.setUploadAsus(cursor.getInt(11) != 0);
                    dataList.add(rawExercise);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e1) {
            Log.e(TAG, "[ReadByUploadFromDB] error = " + e1.toString());
        } finally {
            cursor.close();
            CloseDB();
        }
        return dataList;
    }

    /**
     * Returns true once the insert or update is issued without an exception; false when OpenDB
     * fails, the record is null, its device ID is empty, or an exception is caught and logged.
     * Here the empty string, not "--", is the rejected device ID.
     */
    public boolean AddValue(RawExercise exercise) {
        boolean isDone = false;
        if(!OpenDB()){
            return isDone;
        }
        try {
            // Returning inside the try still runs the finally block, which closes the database.
            if((exercise == null)||(exercise.getDeviceId().equals("") )) {
                Log.d(TAG,"insertData = null");
                return false;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("model_id", exercise.getModelId());
            contentValues.put("display_name", exercise.getDisplayName());
            contentValues.put("_DeviceID", exercise.getDeviceId());
            contentValues.put("start_time", exercise.getStartTime());
            contentValues.put("timezone", exercise.getTimezone());
            contentValues.put("exercise_summary", exercise.getExerciseSummary());

            //store exercise detail as comma-separated string, empty when missing
            String strData = "";
            String[] fData = exercise.getExerciseDetail();
            if(fData!=null){
                strData = FormTransformation.arrayToString(fData,",");
            }
            contentValues.put("exercise_detail",strData);

            contentValues.put("note", exercise.getNote());
            contentValues.put("command", exercise.getCommand());
            contentValues.put("fw_version", exercise.getFwVersion());
            contentValues.put("app_version", exercise.getAppVersion());

            // The boolean is read back as getInt(11) != 0, so true comes back as a nonzero
            // integer.
            contentValues.put("_uploadAsus", exercise.getUploadAsus());


            String modelId = (String)contentValues.get("model_id");
            String deviceId = (String)contentValues.get("_DeviceID");
            // start_time was put as a long, so this cast unboxes it; String.valueOf below then
            // makes the selection argument, e.g. 1500 becomes "1500".
            long startTime = (long)contentValues.get("start_time");
            String timezone = (String)contentValues.get("timezone");
            String command = (String)contentValues.get("command");

            // An existing row that matches in all five of model ID, device ID, start time,
            // timezone and command is overwritten; a difference in any one, such as another
            // timezone, inserts a new row instead.
            if(getDataExist("raw_exercise","model_id=? and _DeviceID=? and start_time=? and timezone=? and command =?",new String[]{modelId,deviceId,String.valueOf(startTime),timezone,command}) == 0) {
                Log.d(TAG,"insert data");
                m_DBInstance.insert("raw_exercise", null, contentValues);
            } else {
                Log.d(TAG,"update data");
                m_DBInstance.update("raw_exercise", contentValues, " model_id=? and _DeviceID=? and start_time=? and timezone=? and command =?",new String[]{modelId,deviceId,String.valueOf(startTime),timezone,command});
            }
            isDone = true;
        }  catch (Exception e)
        {
            Log.e(TAG, "[AddValue] error =" + e.toString());
            Log.d(TAG,"final");
        }
        finally
        {
            CloseDB();
        }
        return isDone;
    }


    /**
     * Returns rows whose start_time equals time exactly; unlike readDataFromDB it gives an empty
     * list, not null, when nothing matches, and null only when OpenDB fails or the ID is null or
     * empty.
     */
    public Object readDataByTimeFromDB(String deviceID,long time) {
        if(!OpenDB()){
            return null;
        }

        Cursor cursor;
        ArrayList<RawExercise> rawExerciseList = new ArrayList<>();
        if((deviceID!=null)&&(!deviceID.equals(""))) {
            // All matched rows share one start_time, so this sort does not fix their relative
            // order.
            String queryCommand = "SELECT * FROM raw_exercise WHERE _DeviceID =? and start_time =? order by start_time desc";
            cursor = m_DBInstance.rawQuery(queryCommand, new String[]{deviceID,String.valueOf(time)});
        } else {
            CloseDB();
            return null;
        }

        try {
            int iDataCount = cursor.getCount();
            if (iDataCount > 0)
            {
                cursor.moveToFirst();
                RawExercise rawExercise;
                for (int i = 0; i < iDataCount; i++)
                {
                    rawExercise = new RawExercise();
                    rawExercise.setModelId(cursor.getString(0));
                    rawExercise.setDisplayName(cursor.getString(1));
                    rawExercise.setDeviceId(cursor.getString(2));
                    rawExercise.setStartTime(cursor.getLong(3));
                    rawExercise.setTimezone(cursor.getString(4));
                    rawExercise.setExerciseSummary(cursor.getString(5));
                    rawExercise.setExerciseDetail(FormTransformation.splitStringToArray(cursor.getString(6),","));
                    rawExercise.setExerciseDetailToString(cursor.getString(6));
                    rawExercise.setNote(cursor.getString(7));
                    rawExercise.setCommand(cursor.getString(8));
                    rawExercise.setFwVersion(cursor.getString(9));
                    rawExercise.setAppVersion(cursor.getString(10));
                    rawExercise.setUploadAsus(cursor.getInt(11) != 0);
                    rawExerciseList.add(rawExercise);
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
        return rawExerciseList;
    }

    /**
     * Returns every row of the device sorted by start_time ascending, or null when OpenDB fails,
     * the ID is null or empty, or no row matches.
     */
    public Object readDataFromDB(String deviceID)
    {
        if(!OpenDB()){
            return null;
        }

        Cursor cursor;
        ArrayList<RawExercise> rawExerciseList = null;
        if((deviceID!=null)&&(!deviceID.equals(""))) {
            String queryCommand = "SELECT * FROM raw_exercise WHERE _DeviceID =? order by start_time asc";
            cursor = m_DBInstance.rawQuery(queryCommand, new String[]{deviceID});

        } else {
            CloseDB();
            return null;
        }

        try {
            int iDataCount = cursor.getCount();
            if (iDataCount > 0)
            {
                rawExerciseList = new ArrayList<RawExercise>();
                cursor.moveToFirst();
                RawExercise rawExercise;
                for (int i = 0; i < iDataCount; i++)
                {
                    rawExercise = new RawExercise();
                    rawExercise. setModelId(cursor.getString(0));
                    rawExercise.setDisplayName(cursor.getString(1));
                    rawExercise.setDeviceId(cursor.getString(2));
                    rawExercise.setStartTime(cursor.getLong(3));
                    rawExercise.setTimezone(cursor.getString(4));
                    rawExercise.setExerciseSummary(cursor.getString(5));
                    rawExercise.setExerciseDetail(FormTransformation.splitStringToArray(cursor.getString(6),","));
                    rawExercise.setExerciseDetailToString(cursor.getString(6));
                    rawExercise.setNote(cursor.getString(7));
                    rawExercise.setCommand(cursor.getString(8));
                    rawExercise.setFwVersion(cursor.getString(9));
                    rawExercise.setAppVersion(cursor.getString(10));
                    rawExercise.setUploadAsus(cursor.getInt(11) != 0);
                    rawExerciseList.add(rawExercise);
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
        return rawExerciseList;
    }

    /**
     * Returns the boxed start_time of a single row with the given upload flag, or null when OpenDB
     * fails or none matches. Order 1 (FIRST) sorts ascending and takes the oldest; 0 (LAST) or any
     * other value sorts descending and takes the newest. With start times 100, 200 and 300, FIRST
     * gives 100 and LAST gives 300.
     */
    public Object readDataFromDBByFirstLastUpload(String deviceID, int order, boolean upload) {

        if(!OpenDB()){
            return null;
        }
        Cursor cursor = null;
        String orderBy = " desc LIMIT 1";
        if(order == 0) {
            orderBy = " desc LIMIT 1";
        }
        if(order == 1) {
            orderBy = " asc LIMIT 1";
        }
        // The literal "ALL" drops the device filter and searches the rows of every device.
        if(deviceID.equals("ALL")) {
            String queryCommand = "SELECT * FROM raw_exercise WHERE _uploadAsus =? order by start_time" + orderBy;
            cursor = m_DBInstance.rawQuery(queryCommand, new String[]{(upload) ? "1" : "0"});
        } else {
            String queryCommand = "SELECT * FROM raw_exercise WHERE _DeviceID =? AND _uploadAsus =? order by start_time" + orderBy;
            cursor = m_DBInstance.rawQuery(queryCommand, new String[]{deviceID,(upload) ? "1" : "0"});
        }

        try {
            int iDataCount = cursor.getCount();
            if (iDataCount > 0)
            {
                cursor.moveToFirst();
                // Returning from the try still runs the finally block, so the cursor and database
                // are closed before the value reaches the caller.
                return cursor.getLong(3);
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        } finally {
            cursor.close();
            CloseDB();
        }
        return null;
    }

    /**
     * Sets _uploadAsus to 1 or 0 on every row of raw_exercise for all devices, since the where
     * clause is null; an update error is only logged, and the method returns null in every case.
     */
    public Object updateAllUploadFromDiaryDbData(boolean bUpload) {

        if(!OpenDB()){
            return null;
        }
        try
        {
            int uploadAsus = (bUpload) ? 1 : 0;
            try
            {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_uploadAsus", uploadAsus);
                m_DBInstance.update("raw_exercise", contentValues, null, null);
            }
            catch (Exception e)
            {
                Log.e(TAG, "[updateAllUploadFromDiaryDbData] error = " + e.toString());
            }
        } finally {
            CloseDB();
        }
        return null;
    }
}
