/*
 * Turns an activity summary into a JSON string and back. createJsonString asks EraFormat02_Helper
 * for a calendar built from the date and time parts, formats its millisecond value as the "Time"
 * string, and writes ten integer counters under fixed keys. The constructor goes the other way:
 * parseJson reads the same keys into the public fields and turns the time string back into
 * milliseconds through the same helper. Both directions use the same key constants, so a string
 * written here parses back field for field.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.json;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_Helper;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormat_ActivitySummary
{
    private static final String LOG_TAG = JsonFormat_ActivitySummary.class.getSimpleName();

    private static final String KEY_TIME            = "Time";
    private static final String KEY_STEP            = "Step";
    private static final String KEY_CALORIE         = "Calorie";
    private static final String KEY_WALKING_TIME    = "WalkingTime";
    private static final String KEY_RUNNING_TIME    = "RunningTime";
    private static final String KEY_REST_TIME       = "RestTime";
    private static final String KEY_STATIC_ACTIVITY = "StaticActivity";
    private static final String KEY_REM_SLEEP_TIME       = "RemSleepTime";
    private static final String KEY_LIGHT_SLEEP_TIME     = "LightSleepTime";
    private static final String KEY_COMFORT_SLEEP_TIME   = "ComfortSleepTime";
    private static final String KEY_TOSS_COUNT      = "TossCount";

    /**
     * Milliseconds parsed from the Time string. It stays 0 when no JSON is given or when parsing
     * fails at or before the Time key.
     */
    public long LongTime                    = 0;
    public int mStep                        = 0;
    public int mCalorie                     = 0;
    public int mWalkingTime                 = 0;
    public int mRunningTime                 = 0;
    public int mRestTime                    = 0;
    public int mStaticActivity              = 0;
    public int mRemSleepTime                = 0;
    public int mLightSleepTime              = 0;
    public int mComfortSleepTime            = 0;
    public int mTossCount                   = 0;

    JSONObject mJsonObject         = null;
    String             mStrJson         = "";

    /**
     * A null string skips parsing and leaves every public field at 0.
     */
    public JsonFormat_ActivitySummary(String strJson) {

        if (strJson != null) {
            parseJson(strJson);
        }
    }

    /**
     * The parameter order differs from the key order: remSleepTime comes before staticActivity,
     * and comfortTime fills the ComfortSleepTime key. On a JSONException the trace is printed and
     * the object built so far is returned, so the string can lack the later keys.
     */
    public static String createJsonString(int year, int month, int day, int hour, int min, int sec, int step, int calorie,
                                          int walkingTime, int runningTime, int restTime, int remSleepTime,
                                          int staticActivity, int lightSleepTime, int comfortTime, int tossCount) {
        Calendar dataTime = EraFormat02_Helper.getInstance().setWithYear(year, month, day, hour, min, sec);

        JSONObject jObject = new JSONObject();
        try {
            long timeStamp           = dataTime.getTimeInMillis();
            String longToStringTime = EraFormat02_Helper.getInstance().getTimeFormatFromLong(timeStamp);
            jObject.put(KEY_TIME, longToStringTime);
            jObject.put(KEY_STEP, step);
            jObject.put(KEY_CALORIE, calorie);
            jObject.put(KEY_WALKING_TIME, walkingTime);
            jObject.put(KEY_RUNNING_TIME, runningTime);
            jObject.put(KEY_REST_TIME, restTime);
            jObject.put(KEY_STATIC_ACTIVITY, staticActivity);
            jObject.put(KEY_REM_SLEEP_TIME, remSleepTime);
            jObject.put(KEY_LIGHT_SLEEP_TIME, lightSleepTime);
            jObject.put(KEY_COMFORT_SLEEP_TIME, comfortTime);
            jObject.put(KEY_TOSS_COUNT, tossCount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject.toString();
    }

    /**
     * Fields are set in key order, and any exception is caught and only logged. A key that is
     * missing, or whose value getInt cannot convert, therefore stops parsing there: the fields
     * before it keep their parsed values and it and every later field keep their earlier values.
     * For example, a string without Calorie sets only LongTime and mStep.
     */
    private void parseJson(String strJson) {
        try {
            if (strJson != null) {
                JSONObject jobj = new JSONObject(strJson);

                String tempTime            = jobj.getString(KEY_TIME);
                LongTime                    = EraFormat02_Helper.getInstance().getLongFromFormatTime(tempTime);
                mStep                       = jobj.getInt(KEY_STEP);
                mCalorie                    = jobj.getInt(KEY_CALORIE);
                mWalkingTime                = jobj.getInt(KEY_WALKING_TIME);
                mRunningTime                = jobj.getInt(KEY_RUNNING_TIME);
                mRestTime                   = jobj.getInt(KEY_REST_TIME);
                mStaticActivity             = jobj.getInt(KEY_STATIC_ACTIVITY);
                mRemSleepTime               = jobj.getInt(KEY_REM_SLEEP_TIME);
                mLightSleepTime             = jobj.getInt(KEY_LIGHT_SLEEP_TIME);
                mComfortSleepTime           = jobj.getInt(KEY_COMFORT_SLEEP_TIME);
                mTossCount                  = jobj.getInt(KEY_TOSS_COUNT);
            }

        } catch (Exception e) {
            LogHelper.d(LOG_TAG, "[parseJson] error = " + e.toString());
        }
    }

}
