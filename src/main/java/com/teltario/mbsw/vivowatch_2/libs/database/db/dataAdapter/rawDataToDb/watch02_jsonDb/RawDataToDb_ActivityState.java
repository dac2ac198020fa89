/*
 * Turns a decoded activity-state record into a JSON array of time-stamped entries, one per state
 * value. The constructor does all the work through dealFormat, so getJsonArray and
 * getJsonArrayString only return the array built then. getJsonArray returns the live field, not a
 * copy.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_ActivityState;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_Helper;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RawDataToDb_ActivityState extends EraFormat02_Helper {
    private static final String LOG_TAG = RawDataToDb_ActivityState.class.getSimpleName();

    private final String KEY_TIME = "Time";
    private final String KEY_STATE = "State";

    /**
     * Filled once by the constructor; an empty state array leaves it empty.
     */
    JSONArray mJsonState = new JSONArray();

    public RawDataToDb_ActivityState(EraFormat02_ActivityState fmtActivity) {
        dealFormat(fmtActivity);
    }

    private void dealFormat(EraFormat02_ActivityState fmtActivity) {
        int year = fmtActivity.Year();
        int month = fmtActivity.Month();
        int day = fmtActivity.Day();
        int[] state = fmtActivity.State();

        // The base time comes from the inherited setWithYear, built from the record's date with
        // hour, minute and second all zero.
        Calendar dataTime = setWithYear(year, month, day, 0, 0, 0);
        for (int i = 0; i < state.length; i++) {
            try {
                // Entry i lies i minutes after the base time; for example, i = 3 adds 180000 ms.
                long timeStamp = dataTime.getTimeInMillis() + i * 1 * 60 * 1000;
                String longToStringTime = getTimeFormatFromLong(timeStamp);
                JSONObject jObject = new JSONObject();
                jObject.put(KEY_TIME, longToStringTime);
                jObject.put(KEY_STATE, state[i]);
                // Each pass appends its object, so the array holds one entry per state in index
                // order. A JSONException skips just that entry.
                mJsonState.put(jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONArray getJsonArray() {
        return mJsonState;
    }

    /**
     * An empty state array gives "[]".
     */
    public String getJsonArrayString() {
        return mJsonState.toString();
    }

}
