/*
 * Converts a decoded activity summary record into a single JSON string for storage. The
 * constructor reads every field from the record and passes them to
 * JsonFormat_ActivitySummary.createJsonString, with hour, minute and second fixed at zero. It
 * keeps the result in mStrJson for getJsonObjectString. It then parses that string back into a
 * JsonFormat_ActivitySummary only to write its fields to the debug log.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_ActivitySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.json.JsonFormat_ActivitySummary;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

public class RawDataToDb_ActivitySummary extends EraFormat02_Helper {
    private static final String LOG_TAG = RawDataToDb_ActivitySummary.class.getSimpleName();

    private final String KEY_TIME = "Time";
    private final String KEY_STEP = "Step";
    private final String KEY_CALORIE = "Calorie";
    private final String KEY_WALKING_TIME = "WalkingTime";
    private final String KEY_RUNNING_TIME = "RunningTime";
    private final String KEY_REST_TIME = "RestTime";
    private final String KEY_STATIC_ACTIVITY = "StaticActivity";
    private final String KEY_REM_SLEEP_TIME = "RemSleepTime";
    private final String KEY_LIGHT_SLEEP_TIME = "LightSleepTime";
    private final String KEY_COMFORT_SLEEP_TIME = "ComfortSleepTime";
    private final String KEY_TOSS_COUNT = "TossCount";

    /**
     * Starts empty and is replaced by the constructor, so getJsonObjectString returns the built
     * string once construction completes.
     */
    String mStrJson = "";

    public RawDataToDb_ActivitySummary(EraFormat02_ActivitySummary fmtSummary) {
        dealFormat(fmtSummary);
    }

    private void dealFormat(EraFormat02_ActivitySummary fmtSummary) {
        int year = fmtSummary.Year();
        int month = fmtSummary.Month();
        int day = fmtSummary.Day();
        int step = fmtSummary.Steps();
        int calorie = fmtSummary.Calories();
        int walkingTime = fmtSummary.WalkingTime();
        int runningTime = fmtSummary.RunningTime();
        int restTime = fmtSummary.RestTime();
        int remSleepTime = fmtSummary.RemSleepTime();
        int staticActivity = fmtSummary.StaticActivity();
        int lightSleepTime = fmtSummary.LightSleepTime();
        int comfortTime = fmtSummary.ComfortSleepTime();
        int tossCount = fmtSummary.TossCount();

        // The arguments are positional, so their order alone decides which field each value lands
        // in. Keep the order in step with the parameter list whenever either one changes.
        mStrJson = JsonFormat_ActivitySummary.createJsonString(year, month, day, 0, 0, 0, step, calorie, walkingTime, runningTime, restTime,
                remSleepTime, staticActivity, lightSleepTime, comfortTime, tossCount);
        LogHelper.d(LOG_TAG, "Activity json: " + mStrJson);

        // Parsing the string back shows what a reader of the stored JSON will get. The parsed
        // object feeds only the log line below and is not kept.
        JsonFormat_ActivitySummary mJsonSummary = new JsonFormat_ActivitySummary(mStrJson);
        LogHelper.d(LOG_TAG, "Activity parsing: " + "Time:" + mJsonSummary.LongTime +
                ", step:" + mJsonSummary.mStep + ", calorie:" + mJsonSummary.mCalorie + ", walkingTime:" + mJsonSummary.mWalkingTime +
                ", runningTime:" + mJsonSummary.mRunningTime + ", restTime:" + mJsonSummary.mRestTime + ", remSleepTime:" + mJsonSummary.mRemSleepTime +
                ", staticActivity:" + mJsonSummary.mStaticActivity + ", lightSleepTime:" + mJsonSummary.mLightSleepTime +
                ", comfortTime:" + mJsonSummary.mComfortSleepTime + ", tossCount:" + mJsonSummary.mTossCount);
    }

    public String getJsonObjectString() {
        return mStrJson;
    }

}
