/*
 * Builds a time-stamped JSON object from a decoded heart-rate record. dealFormat runs once from
 * the constructor and creates one object per reading, each stamped one minute after the previous
 * one. Every object is assigned to the same field, so only the one for the last reading is kept
 * for getJsonObject and getJsonString.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_Helper;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RawDataToDb_HeartRate extends EraFormat02_Helper {
    private static final String LOG_TAG = RawDataToDb_HeartRate.class.getSimpleName();

    private final String KEY_TIME = "Time";
    private final String KEY_HEART_RATE = "HeartRate";

    /**
     * Stays null when the record has no readings, and getJsonString then throws a
     * NullPointerException.
     */
    JSONObject mJsonHeartRate = null;

    public RawDataToDb_HeartRate(EraFormat02_HeartRate fmtHeartRate) {
        dealFormat(fmtHeartRate);
    }

    private void dealFormat(EraFormat02_HeartRate fmtHeartRate) {
        int year = fmtHeartRate.Year();
        int month = fmtHeartRate.Month();
        int day = fmtHeartRate.Day();
        int[] heartRate = fmtHeartRate.HeartRate();

        Calendar dataTime = setWithYear(year, month, day, 0, 0, 0);
        for (int i = 0; i < heartRate.length; i++) {
            try {
                // Reading i is stamped i minutes after the date's zero-hour time; for example, i =
                // 2 adds 120000 ms.
                long timeStamp = dataTime.getTimeInMillis() + i * 1 * 60 * 1000;
                String longToStringTime = getTimeFormatFromLong(timeStamp);
                JSONObject jObject = new JSONObject();
                jObject.put(KEY_TIME, longToStringTime);
                jObject.put(KEY_HEART_RATE, heartRate[i]);
                mJsonHeartRate = jObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getJsonObject() {
        return mJsonHeartRate;
    }

    public String getJsonString() {
        return mJsonHeartRate.toString();
    }
}
