/*
 * Builds a time-stamped JSON object from a decoded step record, in the same way as the heart-rate
 * converter. Each step count gets a Time and Step pair stamped one minute after the previous one.
 * Each pair replaces the last in mJsonStep, so only the final count's object remains.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_Steps;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RawDataToDb_Step extends EraFormat02_Helper {
    private static final String LOG_TAG = RawDataToDb_Step.class.getSimpleName();

    private final String KEY_TIME = "Time";
    private final String KEY_STEP = "Step";

    /**
     * Null until a pass stores an object; with no counts it stays null, and getJsonString then
     * throws a NullPointerException.
     */
    JSONObject mJsonStep = null;

    public RawDataToDb_Step(EraFormat02_Steps fmtStep) {
        dealFormat(fmtStep);
    }

    private void dealFormat(EraFormat02_Steps fmtActivity) {
        int year = fmtActivity.Year();
        int month = fmtActivity.Month();
        int day = fmtActivity.Day();
        int[] step = fmtActivity.Steps();

        Calendar dataTime = setWithYear(year, month, day, 0, 0, 0);
        for (int i = 0; i < step.length; i++) {
            try {
                // For example, count 5 is stamped 300000 ms, or five minutes, after the base time.
                long timeStamp = dataTime.getTimeInMillis() + i * 1 * 60 * 1000;
                String longToStringTime = getTimeFormatFromLong(timeStamp);
                JSONObject jObject = new JSONObject();
                jObject.put(KEY_TIME, longToStringTime);
                jObject.put(KEY_STEP, step[i]);
                mJsonStep = jObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getJsonObject() {
        return mJsonStep;
    }

    public String getJsonString() {
        return mJsonStep.toString();
    }
}
