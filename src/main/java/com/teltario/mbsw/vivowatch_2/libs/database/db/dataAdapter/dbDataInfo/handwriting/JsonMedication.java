/*
 * Stores one medication plan as JSON text: a drug list, a photo value, a schedule list, a period
 * range and a note. createJson stamps the save time and puts both lists into the object as they
 * are. parseJson reads each list back as bracketed text, for example "[A, B]", strips the brackets
 * and splits on comma plus space to rebuild two ArrayLists. The string fields default to empty.
 * The two lists stay null until a parse reaches the list step, so their getters can return null.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMedication {
    private static final String TAG = Tag.Companion.getHEADER() + JsonMedication.class.getSimpleName();

    /**
     * Json keys.
     */
    public static final String KEY_SAVE_TIME = "Save_Time";
    public static final String KEY_DRUGS = "Drugs";
    public static final String KEY_DRUG = "Drug";
    public static final String KEY_PHOTO = "Photo";
    public static final String KEY_SCHEDULES = "Schedules";
    public static final String KEY_SCHEDULE = "Schedule";
    public static final String KEY_PERIOD_FROM = "Period_from";
    public static final String KEY_PERIOD_TO = "Period_to";
    public static final String KEY_NOTE = "Note";

    /**
     * Json values.
     */
    private String mSaveTime = "";
    private String mPhoto = "";
    private String mPeriodForm = "";
    private String mPeriodTo = "";
    private String mNote = "";
    /**
     * Package-visible and null until parseJson succeeds at the split step. The same instance is
     * handed out by getDrugs.
     */
    ArrayList<String> DrugsList = null;
    ArrayList<String> SchedulesList = null;

    public JsonMedication(String jsonString) {
        parseJson(jsonString);
    }
    public static String createJson(ArrayList<String> drugs, String photo, ArrayList<String> schedules,
                                        String periodForm, String periodTo, String note) {
        String json = null;
        try{
            SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateTime = DateFormat.format(Calendar.getInstance().getTime());
            JSONObject jsonObjectMedication = new JSONObject();
            jsonObjectMedication.put(KEY_SAVE_TIME, currentDateTime);
            // The ArrayList goes in as a plain object and is not wrapped in a JSONArray. parseJson
            // expects to read it back as a single string. A null list leaves the key out.
            jsonObjectMedication.put(KEY_DRUGS, drugs);
            jsonObjectMedication.put(KEY_PHOTO, photo);
            jsonObjectMedication.put(KEY_SCHEDULES, schedules);
            jsonObjectMedication.put(KEY_PERIOD_FROM, periodForm);
            jsonObjectMedication.put(KEY_PERIOD_TO, periodTo);
            jsonObjectMedication.put(KEY_NOTE, note);

            json = jsonObjectMedication.toString();
        }catch (Exception e){
            Log.e(TAG, "[createJson] error =" + e.toString());
        }
        return json;
    }

    private void parseJson(String jsonString){
        if(jsonString == null)
            return;
        try{
            JSONObject jsonMedication = new JSONObject(jsonString);
            mSaveTime = jsonMedication.getString(KEY_SAVE_TIME);
            mPhoto = jsonMedication.getString(KEY_PHOTO);
            mPeriodForm = jsonMedication.getString(KEY_PERIOD_FROM);
            mPeriodTo = jsonMedication.getString(KEY_PERIOD_TO);
            mNote = jsonMedication.getString(KEY_NOTE);

            /*------ Solve to get JSONArray in JSONObject method(.get(String key)) to string -------*/
            /*if you use get(String key) you will get .toString JSONArray string(List<String>) */
            String JArrDrugs = (String) jsonMedication.get(KEY_DRUGS);
            String JArrSchedules = (String) jsonMedication.get(KEY_SCHEDULES);

            /*replace "[" or "]" JSONArray string(List<String>) to ""*/
            String strDrugs = JArrDrugs.replaceAll("^\\[|]$", "");
            String strSchedules = JArrSchedules.replaceAll("^\\[|]$", "");

            /*split the string ","to get individual data and put them in list*/
            DrugsList = new ArrayList<String>(Arrays.asList(strDrugs.isEmpty() ? new String[0] : strDrugs.split(", ")));
            SchedulesList = new ArrayList<String>(Arrays.asList(strSchedules.isEmpty() ? new String[0] : strSchedules.split(", ")));
        }catch (Exception e){
            Log.e(TAG, "[parseJson] error =" + e.toString());
        }
    }

    /**
     * Wraps each item in its own one-key object named key plus its index. For example, ["A", "B"]
     * with "Drug" gives [{"Drug0":"A"},{"Drug1":"B"}]. A null list gives an empty array, and a
     * JSONException ends the loop and returns the objects added so far.
     */
    private static JSONArray getJsonArray(ArrayList<String> list, String key){
        JSONArray jsonArray = new JSONArray();
        if(list != null){
            try{
                for (int i = 0; i < list.size(); i++){
                    JSONObject obj = new JSONObject();
                    obj.put(key + i, list.get(i));
                    jsonArray.put(obj);
                }
            }catch (JSONException e){
                Log.e(TAG, "[getJsonArray] error="+ e.toString());
            }
        }
        return jsonArray;
    }

    public String getSaveTime()
    {
        return mSaveTime;
    }

    /**
     * Returns the stored list itself, so changes the caller makes also change this object. It is
     * null when input was null or parsing failed before the split step.
     */
    public ArrayList<String> getDrugs(){
        return DrugsList;
    }


    public String getPhoto(){
        return mPhoto;
    }

    public ArrayList<String> getSchedules(){
        return SchedulesList;
    }

    /**
     * Returns the Period_from value.
     */
    public String getPeriodForm(){
        return mPeriodForm;
    }

    public String getPeriodTo(){
        return mPeriodTo;
    }

    public String getNote(){
        return  mNote;
    }
}
