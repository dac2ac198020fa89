/*
 * Turns one blood pressure reading, made of systolic, diastolic and pulse plus date, time and
 * note, into a flat JSON string and back. createJson records the moment of creation as Save_Time
 * and returns null if anything throws. The constructor reads the same keys back into private
 * fields for the getters. Every value is carried as a string, so no numeric range or format is
 * checked on either side.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class JsonBloodPressure {
    private static final String TAG = Tag.Companion.getHEADER() + JsonBloodPressure.class.getSimpleName();

    /**
     * Json keys.
     */
    public static final String KEY_SAVE_TIME = "Save_Time";
    public static final String KEY_SYSTOLIC_VALUE = "Systolic_value";
    public static final String KEY_DIASTOLIC_VALUE = "Diastolic_value";
    public static final String KEY_PULSE_VALUE = "Pulse_value";
    public static final String KEY_DATE = "Date";
    public static final String KEY_TIME = "Time";
    public static final String KEY_NOTE = "Note";

    /**
     * Json values.
     */
    private String mSaveTime = "";
    /**
     * Unlike the glucose and weight value fields, these start empty, so an unreadable reading
     * shows blank values rather than a "--" placeholder.
     */
    private String mSystolic = "";
    private String mDiastolic = "";
    private String mPulse = "";
    private String mDate = "";
    private String mTime = "";
    private String mNote = "";

    public JsonBloodPressure(String jsonString) {
        parseJson(jsonString);
    }
    /**
     * The arguments are stored exactly as given. For example, "120", "80" and "72" stay strings,
     * and a non-numeric value is accepted unchanged.
     */
    public static String createJson(String systolic, String diastolic, String pulse,
                                             String date, String time, String note) {
        String json = null;
        try{
            // A new formatter is built on each call, so the method keeps no shared state between
            // callers.
            SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateTime = DateFormat.format(Calendar.getInstance().getTime());
            JSONObject jsonObjectBloodPressure = new JSONObject();
            // A null argument removes its key from the object, which makes parseJson of the result
            // fail when it reaches that key.
            jsonObjectBloodPressure.put(KEY_SAVE_TIME, currentDateTime);
            jsonObjectBloodPressure.put(KEY_SYSTOLIC_VALUE, systolic);
            jsonObjectBloodPressure.put(KEY_DIASTOLIC_VALUE, diastolic);
            jsonObjectBloodPressure.put(KEY_PULSE_VALUE, pulse);
            jsonObjectBloodPressure.put(KEY_DATE, date);
            jsonObjectBloodPressure.put(KEY_TIME, time);
            jsonObjectBloodPressure.put(KEY_NOTE, note);

            json = jsonObjectBloodPressure.toString();
        }catch (Exception e){
            Log.e(TAG, "[createJson] error =" + e.toString());
        }
        // Callers must handle null, which is returned when any put or the formatting throws.
        return json;
    }

    private void parseJson(String jsonString){
        // With null input, the parse is skipped and all fields stay empty.
        if(jsonString == null)
            return;
        try{
            JSONObject jsonBloodPressure = new JSONObject(jsonString);
            // Reading stops at the first missing key. For example, if Pulse_value is absent,
            // systolic and diastolic are already set while pulse, date, time and note stay empty.
            mSaveTime = jsonBloodPressure.getString(KEY_SAVE_TIME);
            mSystolic = jsonBloodPressure.getString(KEY_SYSTOLIC_VALUE);
            mDiastolic = jsonBloodPressure.getString(KEY_DIASTOLIC_VALUE);
            mPulse = jsonBloodPressure.getString(KEY_PULSE_VALUE);
            mDate = jsonBloodPressure.getString(KEY_DATE);
            mTime = jsonBloodPressure.getString(KEY_TIME);
            mNote = jsonBloodPressure.getString(KEY_NOTE);
        }catch (Exception e){
            Log.e(TAG, "[parseJson] error =" + e.toString());
        }
    }

    /**
     * Returns the creation stamp from createJson, or an empty string if it was never read.
     */
    public String getSaveTime(){
        return mSaveTime;
    }

    public String getSystolic(){
        return mSystolic;
    }

    public String getDiastolic(){
        return mDiastolic;
    }

    public String getPulse(){
        return mPulse;
    }

    public String getDate(){
        return  mDate;
    }

    public String getTime(){
        return  mTime;
    }

    public String getNote(){
        return  mNote;
    }
}
