/*
 * Converts one blood glucose entry between separate strings and a flat JSON text. The static
 * createJson adds the current local time under Save_Time and returns the text, or null if building
 * it fails. The constructor parses such text into fields, and the getters return those fields.
 * Both directions use the same KEY_ constants, so renaming a key here changes which stored texts
 * can be read back.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class JsonBloodGlucose {
    private static final String TAG = Tag.Companion.getHEADER() + JsonBloodGlucose.class.getSimpleName();

    /**
     * Json keys.
     */
    public static final String KEY_SAVE_TIME = "Save_Time";
    public static final String KEY_GLUCOSE_VALUE = "Glucose_value";
    public static final String KEY_DATE = "Date";
    public static final String KEY_TIME = "Time";
    public static final String KEY_PERIOD = "Period";
    public static final String KEY_NOTE = "Note";

    /**
     * Json values.
     */
    private String mSaveTime = "";
    /**
     * Stays "--" when the input is null or parsing fails before this key is read; the other fields
     * stay empty in that case.
     */
    private String mBloodGlucose = "--";
    private String mDate = "";
    private String mTime = "";
    private String mPeriod = "";
    private String mNote = "";

    public JsonBloodGlucose(String jsonString) {
        parseJson(jsonString);
    }
    public static String createJson(String bloodGlucose, String date, String time,
                                      String period, String note) {
        String json = null;
        try{
            // The stamp follows the pattern yyyy-MM-dd HH:mm:ss and uses the device's default
            // locale and time zone, not the date and time arguments.
            SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateTime = DateFormat.format(Calendar.getInstance().getTime());
            JSONObject jsonObjectBloodGlucose = new JSONObject();
            jsonObjectBloodGlucose.put(KEY_SAVE_TIME, currentDateTime);
            // org.json drops a key whose value is null, so a null argument here leaves its key out
            // and parseJson later stops at that key.
            jsonObjectBloodGlucose.put(KEY_GLUCOSE_VALUE, bloodGlucose);
            jsonObjectBloodGlucose.put(KEY_DATE, date);
            jsonObjectBloodGlucose.put(KEY_TIME, time);
            jsonObjectBloodGlucose.put(KEY_PERIOD, period);
            jsonObjectBloodGlucose.put(KEY_NOTE, note);

            json = jsonObjectBloodGlucose.toString();
        }catch (Exception e){
            Log.e(TAG, "[createJson] error =" + e.toString());
        }
        return json;
    }

    private void parseJson(String jsonString){
        // Null input returns at once, without logging, and keeps every default.
        if(jsonString == null)
            return;
        try{
            JSONObject jsonBloodGlucose = new JSONObject(jsonString);
            // Each getString throws if its key is absent, and keys are read in this order. A
            // failure keeps the values already read and leaves the later fields at their defaults.
            mSaveTime = jsonBloodGlucose.getString(KEY_SAVE_TIME);
            mBloodGlucose = jsonBloodGlucose.getString(KEY_GLUCOSE_VALUE);
            mDate = jsonBloodGlucose.getString(KEY_DATE);
            mTime = jsonBloodGlucose.getString(KEY_TIME);
            mPeriod = jsonBloodGlucose.getString(KEY_PERIOD);
            mNote = jsonBloodGlucose.getString(KEY_NOTE);
        }catch (Exception e){
            Log.e(TAG, "[parseJson] error =" + e.toString());
        }
    }

    /**
     * Returns the Save_Time stamp written by createJson, not the user-entered Date or Time.
     */
    public String getInputTime(){
        return mSaveTime;
    }

    public String getBloodGlucose(){
        return mBloodGlucose;
    }

    public String getDate(){
        return  mDate;
    }

    public String getTime(){
        return  mTime;
    }

    public String getPeriod(){
        return  mPeriod;
    }

    public String getNote(){
        return  mNote;
    }
}
