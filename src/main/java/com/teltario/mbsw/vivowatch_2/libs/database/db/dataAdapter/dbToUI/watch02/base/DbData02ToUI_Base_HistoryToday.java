package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat.EraFormat02_Calories;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat.EraFormat02_Steps;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.LinkedHashMap;

/**
 * This class is to handle exercise data parsing from DB table, into Steps, Calories, Distances,
 * and provide data for UI display
 *
 */
public class DbData02ToUI_Base_HistoryToday extends DbData02ToUI_HistoryBase {
    private final static String TAG = Tag.Companion.getHEADER() + DbData02ToUI_Base_HistoryToday.class.getSimpleName();
    /**
     * Each array stays null when its record is missing or fails to parse. Every reader has to
     * allow for that.
     */
    int[] mArraySteps = null;
    int[] mArrayCalorie = null;
    int[] mArrayDistance = null;
    UserConfigs mUserConfig;
    private long mDBTime;
    private long mQueryTime;

    // Empty constructor, for subclasses
    public DbData02ToUI_Base_HistoryToday() {
    }

    /**
     * Loads the step and calorie records for the given time and parses them at once. The getters
     * only read the parsed arrays and do not query again, except for the distance methods.
     */
    public DbData02ToUI_Base_HistoryToday(Context cxt, String a_sDeviceId, long a_oDateTime) {
        mUserConfig = UserConfigs.getInstance();
        mQueryTime = a_oDateTime;
        DailyDataRepository dailyDataRepository = new DailyDataRepository(cxt);

        // The end time is a_oDateTime + 1, so this window covers one millisecond and matches only
        // a record stamped at exactly that time.
        DiaryData02[] stepsDataAry = dailyDataRepository.queryDailyDataByType(a_sDeviceId,
                HealthDataType_HistorySummary.STEP.ordinal(),
                a_oDateTime,
                a_oDateTime + 1);
        if (stepsDataAry == null || stepsDataAry.length == 0) {
            // Nothing at the exact time, so query the whole day instead
            Log.d(TAG, "stepsDataAry null");
            // 86400000 ms is 24 hours, so the fallback window runs from a_oDateTime to the same
            // time on the next day.
            stepsDataAry = dailyDataRepository.queryDailyDataByType(a_sDeviceId,
                    HealthDataType_HistorySummary.STEP.ordinal(),
                    a_oDateTime,
                    a_oDateTime + 86400000);
        }

        // Calories follow the same two-step lookup as steps: first the exact time, then the
        // following 24 hours.
        DiaryData02[] caloriesDataAry = dailyDataRepository.queryDailyDataByType(a_sDeviceId,
                HealthDataType_HistorySummary.CALORIES.ordinal(),
                a_oDateTime,
                a_oDateTime + 1);

        if (caloriesDataAry == null || caloriesDataAry.length == 0) {
            Log.d(TAG, "caloriesDataAry null");
            caloriesDataAry = dailyDataRepository.queryDailyDataByType(a_sDeviceId,
                    HealthDataType_HistorySummary.CALORIES.ordinal(),
                    a_oDateTime,
                    a_oDateTime + 86400000);
        }
        // A null here means no record was found, and parsingHistoryToday then skips that type.
        String stepsData = null;
        String calorieData = null;

        // Only the first record of each query is used

        if (stepsDataAry != null && stepsDataAry.length > 0) {
            // Only the first record of the query is used, even when the 24-hour fallback returns
            // several.
            stepsData = stepsDataAry[0].getData();
        } else {
            Log.d(TAG, "Db step array is null");
        }

        if (caloriesDataAry != null && caloriesDataAry.length > 0) {
            calorieData = caloriesDataAry[0].getData();
        } else {
            Log.d(TAG, "Db calorie array is null");
        }

        parsingHistoryToday(stepsData, calorieData);
    }

    /**
     * This method is to calculate values required by the "Today" page, which includes the
     * calendar/steps/calories (maybe distance) graphs
     *
     * @param a_sStepsData    Hex string of Steps data
     * @param a_sCalorieData  Hex string of Calories data
     */
    private void parsingHistoryToday(String a_sStepsData, String a_sCalorieData) {
        // Each parse has its own try block, so a failure in one leaves the other parsed.
        try {
            if (a_sStepsData != null) {
                byte[] bytesData = EraFormat02Helper.getInstance().hexStringToByteArray(a_sStepsData);
                EraFormat02_Steps oFormatSteps = new EraFormat02_Steps(bytesData);
                mArraySteps = oFormatSteps.Steps();
            }
        } catch (Exception e) {
            Log.d(TAG, "[parsingHistoryActivitySummary] error =" + e.toString());
        }
        try {
            if (a_sCalorieData != null) {
                byte[] bytesData = EraFormat02Helper.getInstance().hexStringToByteArray(a_sCalorieData);
                EraFormat02_Calories oFormatCal = new EraFormat02_Calories(bytesData);
                mArrayCalorie = oFormatCal.Calories();
            }
        } catch (Exception e) {
            Log.d(TAG, "[parsingHistoryActivitySummary] error =" + e.toString());
        }
    }

    /**
     * Calculate the graph showing the walking distance
     *
     * @return an array where each element indicates walking distance in kilometers.
     */
    private double[] calculateDistance() {
        double dStrideLength, dWalkingDistance;
        double[] dAryWkgDstWSpec;
        double[] dAry3db;
        DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
        // User info is looked up in three steps: first by the paired watch serial, then under the
        // id "--", then as a fresh UserInfo02. userInfo is therefore never null below.
        UserInfo02 userInfo = dailyDataRepository.queryUserInfoEntityByDeviceId(
                mUserConfig.getPairedWatchSerialNumber());
        if (userInfo == null) {
            userInfo = dailyDataRepository.queryUserInfoEntityByDeviceId("--");
        }
        if (userInfo == null) {
            userInfo = new UserInfo02();
        }

        float fUserHeightCm = userInfo.getHeight();
        // The stride is 0.4 of the user's height. For example, 170 gives a stride of 68.
        dStrideLength = fUserHeightCm * 0.4f;

        // Returns null when the step array converts to null, and the callers below receive that
        // null.
        dAry3db = IntArrayToDoubleArray(mArraySteps);
        if (dAry3db == null) {
            return null;
        }

        dAryWkgDstWSpec = new double[dAry3db.length];
        try {
            for (int i = 0; i < dAry3db.length; i++) {
                dWalkingDistance = dAry3db[i] * dStrideLength;
                // A non-zero stride unit flag scales the value by 2.54 (inches to centimetres)
                // before the km conversion.
                if (mUserConfig.getWatchParamStrideLengthUnit() != 0) {
                    dWalkingDistance = dWalkingDistance * 2.54;
                }
                // Centimetres to kilometres: 1000 steps × 68 cm = 68000 cm, and 68000 / 100 / 1000
                // = 0.68 km.
                dAryWkgDstWSpec[i] = dWalkingDistance / 100 / 1000;
            }
        } catch (Exception e) {
            Log.e(TAG, "[calculateDistance]" + e.toString());
        }

        return dAryWkgDstWSpec;
    }

    /**
     * This method is to get today's step values as a double array
     * @return  today's step values, or an empty array when there is no step data
     */
    public double[] getTodayTotalArraySteps() {
        // Starts as an empty array, so callers get length 0 rather than null when there is no step
        // data.
        double dStepData[] = new double[0];

        try {
            if (mArraySteps != null && mArraySteps.length != 0) {
                dStepData = new double[mArraySteps.length];
                for (int i = 0; i < mArraySteps.length; i++) {
                    dStepData[i] = mArraySteps[i];
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[getTodayTotalArraySteps] error =" + e.toString());
        }
        return dStepData;
    }

    /**
     * This method is to get the data required for displaying the graph, and display it in
     * increasing value.
     * @return  data required for displaying the graph, and display it in increasing value
     */
    public double[] getArraySteps() {
        // Steps are grouped into 20-minute intervals with the "math_progressive" mode.
        return getCombineDataIntervalArray(mArraySteps, 20,
                "math_progressive");
    }

    /**
     * This method is to get the data required for displaying the graph, and display it in
     * increasing value.
     * @return  data required for displaying the graph, and display it in increasing value
     */
    public double[] getArrayCalorie() {
        double[] dCalorieData = new double[0];
        // Calories use 60-minute intervals. The null check below makes this getter never return
        // null.
        dCalorieData = getCombineDataIntervalArray(mArrayCalorie,
                60, "math_progressive");
        if (dCalorieData != null) {
            return dCalorieData;
        } else {
            return new double[0];
        }
    }

    /**
     * This method is to get the data required for displaying the graph, and display it in
     * increasing value.
     * @return  data required for displaying the graph, and display it in increasing value
     */
    public double[] getArrayDistance() {
        // Each call runs calculateDistance, which creates a repository and queries user info
        // again.
        return getCombineDataIntervalArray(calculateDistance(), 20,
                "math_progressive");
    }

    /**
     * Get number of step walked in the day for UI; each value has an interval of 20 minutes
     * @return an array with number of step walked in the day
     */
    public double[] getArrayStepsForGraph() {
        return getCombineDataIntervalArray(mArraySteps, 20,
                "math_progressive");
    }

    /**
     * Get number of calorie burned in the day for UI; each value has an interval of 60 minutes
     * @return an array with number of calorie burned in the day
     */
    public double[] getArrayCalorieForGraph() {
        return getCombineDataIntervalArray(mArrayCalorie, 60,
                "math_progressive");
    }

    /**
     * Get the walking length in the day for UI; each value has an interval of 20 minutes
     * @return an array with the walking length in the day
     */
    public double[] getArrayDistanceForGraph() {
        return getCombineDataIntervalArray(calculateDistance(), 20,
                "math_progressive");
    }

    public double getTotalSteps() {
        // The total is computed over the raw per-sample array, not over the grouped graph values.
        return CommonFunction.calculateProgressive(IntArrayToDoubleArray(mArraySteps), 0.0d);
    }

    public double getTotalCalorie() {
        return CommonFunction.calculateProgressive(IntArrayToDoubleArray(mArrayCalorie), 0.0d);
    }

    public double getTotalDistance() {
        return CommonFunction.calculateProgressive(calculateDistance(), 0.0d);
    }

    public LinkedHashMap<String, Double> getMapTimeAndStep() {
        // The interval sizes match the graph getters: 20 minutes for steps and distance, 60 for
        // calories.
        return getDetailDataMap(IntArrayToDoubleArray(mArraySteps),
                20, "math_progressive");
    }

    public LinkedHashMap<String, Double> getMapTimeAndCalorie() {
        return getDetailDataMap(IntArrayToDoubleArray(mArrayCalorie),
                60, "math_progressive");
    }

    public LinkedHashMap<String, Double> getMapTimeAndDistance() {
        return getDetailDataMap(calculateDistance(), 20,
                "math_progressive");
    }
}
