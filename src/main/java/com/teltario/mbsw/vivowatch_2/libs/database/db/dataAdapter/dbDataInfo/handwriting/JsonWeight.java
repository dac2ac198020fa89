/*
 * Packs a weight entry, made of weight, body fat, BMI, date, time and note, into JSON text with a
 * creation stamp, and unpacks such text into fields. createJson is static and returns null if
 * building the object throws. The constructor runs the parse once, and the getters only read the
 * result. On any parse failure the fields keep what was read so far, and the rest keep their
 * defaults.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class JsonWeight {
    private static final String TAG = Tag.Companion.getHEADER() + JsonWeight.class.getSimpleName();

    /**
     * Json keys.
     */
    public static final String KEY_SAVE_TIME = "Save_Time";
    public static final String KEY_WEIGHT_VALUE = "Weight_value";
    public static final String KEY_BODY_FAT = "Body_fat";
    public static final String KEY_BMI = "BMI";
    public static final String KEY_DATE = "Date";
    public static final String KEY_TIME = "Time";
    public static final String KEY_NOTE = "Note";

    /**
     * Json values.
     */
    private String mSaveTime = "";
    /**
     * "--" marks a weight that was never read, while the other fields fall back to empty strings.
     */
    private String mWeight = "--";
    private String mBodyFat = "";
    private String mBMI = "";
    private String mDate = "";
    private String mTime = "";
    private String mNote = "";

    public JsonWeight(String jsonString) {
        parseJson(jsonString);
    }
    /**
     * Weight, body fat and BMI are stored as passed in; nothing here derives BMI from weight or
     * checks units.
     */
    public static String createJson(String weight, String bodyFat, String bmi,
                                   String date, String time, String note) {
        String json = null;
        try{
            SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateTime = DateFormat.format(Calendar.getInstance().getTime());
            JSONObject jsonObjectWeight = new JSONObject();
            // The Save_Time stamp comes from the current clock, so two calls with the same
            // arguments can produce different text.
            jsonObjectWeight.put(KEY_SAVE_TIME, currentDateTime);
            jsonObjectWeight.put(KEY_WEIGHT_VALUE, weight);
            // Passing null for an argument drops that key, and a later parse then stops with an
            // error at that key.
            jsonObjectWeight.put(KEY_BODY_FAT, bodyFat);
            jsonObjectWeight.put(KEY_BMI, bmi);
            jsonObjectWeight.put(KEY_DATE, date);
            jsonObjectWeight.put(KEY_TIME, time);
            jsonObjectWeight.put(KEY_NOTE, note);

            json = jsonObjectWeight.toString();
        }catch (Exception e){
            Log.e(TAG, "[createJson] error =" + e.toString());
        }
        // The result is null when any step above throws, and the error is only logged.
        return json;
    }

    private void parseJson(String jsonString){
        // Null input skips parsing, so getWeight returns "--" and the other getters return empty
        // strings.
        if(jsonString == null)
            return;
        try{
            JSONObject jsonWeight = new JSONObject(jsonString);
            // Keys are read one by one, and each getString throws when its key is missing. For
            // example, if BMI is absent, save time, weight and body fat are set, while BMI, date,
            // time and note keep their defaults.
            mSaveTime = jsonWeight.getString(KEY_SAVE_TIME);
            mWeight = jsonWeight.getString(KEY_WEIGHT_VALUE);
            mBodyFat = jsonWeight.getString(KEY_BODY_FAT);
            mBMI = jsonWeight.getString(KEY_BMI);
            mDate = jsonWeight.getString(KEY_DATE);
            mTime = jsonWeight.getString(KEY_TIME);
            mNote = jsonWeight.getString(KEY_NOTE);
        }catch (Exception e){
            Log.e(TAG, "[parseJson] error =" + e.toString());
        }
    }

    /**
     * Holds the creation stamp from createJson, not the user-entered date and time.
     */
    public String getSaveTime(){
        return mSaveTime;
    }

    public String getWeight(){
        return mWeight;
    }

    public String getBodyFat(){
        return mBodyFat;
    }

    public String getBmi(){
        return mBMI;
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
