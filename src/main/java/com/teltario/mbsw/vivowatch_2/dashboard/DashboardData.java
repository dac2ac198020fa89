/*
 * Holds the values shown on the dashboard, mostly as ready-to-display strings that start as "--"
 * style placeholders. The numeric setters ignore a zero input, so a placeholder stays in place
 * until a real reading arrives. Because of that, a zero can never clear an earlier value, so
 * callers reset with initialized() before loading a new day. cloneData copies every field from
 * another instance; sharing the String references is harmless because Java strings are immutable.
 */
package com.teltario.mbsw.vivowatch_2.dashboard;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;

public class DashboardData {
    /**
     * Kept as an int, unlike the other totals, so it starts at 0 rather than a placeholder string.
     */
    public  int mTotalSteps = 0;
    public  String mTotalCalories = "--";
    public  String mTotalDistance = "--";
    /**
     * The placeholder has three colon-separated fields, while the sleep-time placeholder below has
     * two.
     */
    public  String mTotalExerciseTime = "--:--:--";
    public  int mTotalExerciseSteps = 0;
    public  String mTotalSleepTime = "--:--";
    public  String mLatestSystolic = "--";
    public  String mLatestDiastolic = "--";
    public  String mLatestHandwritingSystolic = "--";
    public  String mLatestHandwritingDiastolic = "--";
    public  String mLatestHeartRate = "--";
    public  String mLatestSpo2 = "--";
    public  String mLatestBloodGlucose = "--";
    public  String mLatestWeight = "--";
    public  String mMedicineTime = "--";
    public  String mLatestHRV = "--";
    public  int mHealthAIProgressDay = 0;
    public  boolean mIsTodayNoData = false;

    public DashboardData() {

    }

    /**
     * Must repeat the field initializers exactly; a new field has to be added here and in
     * cloneData, or it will keep stale values after a reset or copy.
     */
    public void initialized() {
        mTotalSteps = 0;
        mTotalCalories = "--";
        mTotalDistance = "--";
        mTotalExerciseTime = "--:--:--";
        mTotalExerciseSteps = 0;
        mTotalSleepTime = "--:--";
        mLatestSystolic = "--";
        mLatestDiastolic = "--";
        mLatestHandwritingSystolic = "--";
        mLatestHandwritingDiastolic = "--";
        mLatestHeartRate = "--";
        mLatestSpo2 = "--";
        mLatestBloodGlucose = "--";
        mLatestWeight = "--";
        mMedicineTime = "--";
        mLatestHRV = "--";
        mHealthAIProgressDay = 0;
        mIsTodayNoData = false;
    }

    /**
     * A null argument throws NullPointerException on the first field read, before any field has
     * been changed.
     */
    public void cloneData(final DashboardData dashboardData) {
        mTotalSteps = dashboardData.mTotalSteps;
        mTotalCalories = dashboardData.mTotalCalories;
        mTotalDistance = dashboardData.mTotalDistance;
        mTotalExerciseTime = dashboardData.mTotalExerciseTime;
        mTotalExerciseSteps = dashboardData.mTotalExerciseSteps;
        mTotalSleepTime = dashboardData.mTotalSleepTime;
        mLatestSystolic = dashboardData.mLatestSystolic;
        mLatestDiastolic = dashboardData.mLatestDiastolic;
        mLatestHandwritingSystolic = dashboardData.mLatestHandwritingSystolic;
        mLatestHandwritingDiastolic = dashboardData.mLatestHandwritingDiastolic;
        mLatestHeartRate = dashboardData.mLatestHeartRate;
        mLatestSpo2 = dashboardData.mLatestSpo2;
        mLatestBloodGlucose = dashboardData.mLatestBloodGlucose;
        mLatestWeight = dashboardData.mLatestWeight;
        mMedicineTime = dashboardData.mMedicineTime;
        mLatestHRV = dashboardData.mLatestHRV;
        mHealthAIProgressDay = dashboardData.mHealthAIProgressDay;
        mIsTodayNoData = dashboardData.mIsTodayNoData;
    }

    /**
     * Zero is skipped, so 0 leaves "--" (or an earlier total) unchanged, while 350 becomes "350".
     */
    public void setTotalCalorie(final int totalCalories) {
        if (totalCalories == 0) return;
        mTotalCalories = "" + totalCalories;
    }

    public void setTotalSteps(final int totalSteps) {
        if (totalSteps == 0) return;
        mTotalSteps = totalSteps;
    }

    /**
     * The comparison with zero is exact, so a tiny non-zero distance still passes and is rounded
     * by the shared helper before being turned into text.
     */
    public void setTotalDistance(final double totalDistance) {
        if (totalDistance == 0) return;
        mTotalDistance = String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(totalDistance));
    }

    /**
     * No guard: null or empty strings are stored as given, unlike setTotalSleepTime.
     */
    public void setTotalExerciseTime(final String totalExerciseTime) {
        mTotalExerciseTime = totalExerciseTime;
    }

    public void setTotalExerciseSteps(final int totalExerciseSteps) {
        mTotalExerciseSteps = totalExerciseSteps;
    }

    /**
     * An empty string keeps the previous value; a null argument throws NullPointerException from
     * equals.
     */
    public void setTotalSleepTime(final String totalSleepTime) {
        if (totalSleepTime.equals("")) return;
        mTotalSleepTime = totalSleepTime;
    }

    public void setLatestSystolic(final int latestSystolic) {
        if (latestSystolic == 0) return;
        mLatestSystolic = "" + latestSystolic;
    }

    public void setLatestDiastolic(final int latestDiastolic) {
        if (latestDiastolic == 0) return;
        mLatestDiastolic = "" + latestDiastolic;
    }

    /**
     * The cast truncates toward zero, so 120.9 becomes "120"; a value such as 0.4 passes the zero
     * check but is stored as "0".
     */
    public void setLatestHandwritingSystolic(final double latestHandwritingSystolic) {
        if (latestHandwritingSystolic == 0) return;
        mLatestHandwritingSystolic = "" + (int)latestHandwritingSystolic;
    }

    public void setLatestHandwritingDiastolic(final double latestHandwritingDiastolic) {
        if (latestHandwritingDiastolic == 0) return;
        mLatestHandwritingDiastolic = "" + (int)latestHandwritingDiastolic;
    }

    public void setLatestHeartRate(final int latestHeartRate) {
        if (latestHeartRate == 0) return;
        mLatestHeartRate = "" + latestHeartRate;
    }

    public void setLatestSpo2(final int latestSpo2) {
        if (latestSpo2 == 0) return;
        mLatestSpo2 = "" + latestSpo2;
    }

    public void setLatestHRV(final int latestHRV) {
        if ( latestHRV == 0 ) return;
        mLatestHRV = "" + latestHRV;
    }

    /**
     * Stored unchecked, so null or empty replaces the placeholder; the same holds for weight and
     * medicine time below.
     */
    public void setLatestBloodGlucose(final String latestBloodGlucose) {
        mLatestBloodGlucose = latestBloodGlucose;
    }

    public void setLatestWeight(final String latestWeight) {
        mLatestWeight = latestWeight;
    }

    public void setNextTakeMedicineTime(final String mNextTakeMedicineTime) {
        mMedicineTime = mNextTakeMedicineTime;
    }

    public void setIsTodayNoData(final boolean isTodayNoData) {
        mIsTodayNoData = isTodayNoData;
    }

    public void setHealthAIProgressDay(final int healthAIProgressDay) {
        mHealthAIProgressDay = healthAIProgressDay;
    }
}
