/*
 * Carries one exercise period for the UI: time totals and percentages by zone, formatted time
 * strings, and per-sample arrays of time, heart rate, distance, steps, calories, speed and GPS
 * points. The two getters turn the calorie and step arrays into period totals. Every array starts
 * null until a caller fills it.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.parcelable.ParcelableGps;

public class DbDataInfo_Exercise {

    public int PeriodExerciseTime = 0;
    public int PeriodExerciseTimeSecond = 0;
    public int PeriodAnaerobicTime = 0;
    public int PeriodAerobicTime = 0;
    public int periodNormalTime = 0;

    public int PeriodAnaerobicPercent = 0;
    public int PeriodAerobicPercent = 0;
    public int periodNormalPercent = 0;

    public long PeriodStartTimeMillion = 0;
    public long  PeriodMiddleTimeMillion = 0;
    public long PeriodEndTimeMillion = 0;

    public String strPeriodExerciseTime = "";
    public String strPeriodStartTime = "";
    public String strPeriodMiddleTime = "";
    public String strPeriodEndTime = "";

    public String strPeriodAerobicTime = "";
    public String strPeriodAnaerobicTime = "";

    public long[] TimeArray = null;
    public DbDataInfo_Exercise.GpsData[] GspArray = null;
    public int[] HeartRateArray = null;
    public int[] AerobicArray = null;
    public double[] DistanceArray = null;
    public int[] StepArray = null;
    public int[] CalorieArray = null;
    public int[] SpeedArray = null;
    public ParcelableGps[] parcelableGpsArray = null;
    public ParcelableGps[] parcelableContainErrorGpsArray = null;

    /**
     * Adds up every calorie sample, so {3, 5, 7} gives 15. A null or empty array gives 0, and the
     * int sum wraps on overflow.
     */
    public int getPeriodCalorie() {
        int sum = 0;
        if (null == CalorieArray || 0 == CalorieArray.length) {
            return sum;
        }
        for (int i = 0; i < CalorieArray.length; i++){
            sum = sum + CalorieArray[i];
        }
        return sum;
    }

    /**
     * Sums the step samples the same way as the calorie total, returning 0 for a null or empty
     * array.
     */
    public int getPeriodStep() {
        int sum = 0;
        if (null == StepArray || 0 == StepArray.length) {
            return sum;
        }
        for (int i = 0; i < StepArray.length; i++){
            sum = sum + StepArray[i];
        }
        return sum;
    }

    /**
     * This is an inner, non-static class, so each instance needs an enclosing DbDataInfo_Exercise
     * to be created.
     */
    public class GpsData {
        public long GpsTime = 0;
        public double Longitude = 0;
        public double Latitude = 0;
        public double Speed = 0;
        public double Altitude = 0;
    }

}
