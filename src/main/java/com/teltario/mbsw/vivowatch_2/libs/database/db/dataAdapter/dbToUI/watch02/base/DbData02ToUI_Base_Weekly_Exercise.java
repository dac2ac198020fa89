package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryExercise;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * This class is to handle weekly exercise data parsing from DB table, and provide
 * data for UI display
 *
 */
public class DbData02ToUI_Base_Weekly_Exercise {
    private static int ONE_DAY_MILIS = 3600 * 24 * 1000;
    private DbDataInfo_WeeklyExercise[] m_TimeArray;
    private int m_sumCalories = 0;
    private int m_sumSteps = 0;
    private int mAerobicPercent = 0;
    private int mAnaerobicPercent = 0;
    private int normalPercent = 0;
    private int mTotalTime = 0;
    private int mTotalTimeSecond = 0;
    private int avgTime = 0;

    /**
     * Empty constructor, for subclasses
     */
    public DbData02ToUI_Base_Weekly_Exercise() {
    }

    /**
     * Creates an instance of DbData02ToUI_Base_Weekly_Exercise
     *
     * @param cxt   Context for querying to the DB
     * @param a_sDeviceId  Device ID
     * @param a_oDateTime Query times for DB fetching, one per day
     */
    public DbData02ToUI_Base_Weekly_Exercise(Context cxt, String a_sDeviceId, long[] a_oDateTime) {
        // The week is always 7 entries, so a_oDateTime must hold at least 7 times.
        m_TimeArray = new DbDataInfo_WeeklyExercise[7];
        int calorieDays = 0;
        int stepDays = 0;
        int periodTimeDays = 0;
        int periodTimeSecondDays = 0;

        // Each day's exercises come from a_oDateTime[i], not from adding 24 h to a start time.
        for (int i = 0; i < 7; i++) {
            long oTmpDateTime = a_oDateTime[i];
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(oTmpDateTime);
            int periodTimeSecond = 0;
            DbData02ToUI_HistoryExercise oData02ToUI_HistoryBase = new
                    DbData02ToUI_HistoryExercise(cxt, a_sDeviceId, oTmpDateTime);
            int periodAnaerobicTime = 0;
            int periodAerobicTime = 0;
            int periodNormalTime = 0;

            ArrayList<DbDataInfo_Exercise> aryExerciseDiary = oData02ToUI_HistoryBase.getDayExerciseList();

            // Days with no exercise list still get an entry below, with zero times.
            if (aryExerciseDiary != null && aryExerciseDiary.size() != 0) {
                // Percentages are averaged within the day first. For example, exercises at 60 and
                // 40 aerobic add 50 to the weekly sum.
                int dayAerobicPercent = 0;
                int dayAnaerobicPercent = 0;
                int dayNormalPercent = 0;
                for (int j = 0; j < aryExerciseDiary.size(); j++) {
                    m_sumCalories += aryExerciseDiary.get(j).getPeriodCalorie();
                    m_sumSteps += aryExerciseDiary.get(j).getPeriodStep();
                    dayAerobicPercent += aryExerciseDiary.get(j).PeriodAerobicPercent;
                    dayAnaerobicPercent += aryExerciseDiary.get(j).PeriodAnaerobicPercent;
                    dayNormalPercent += aryExerciseDiary.get(j).periodNormalPercent;
                    mTotalTime += aryExerciseDiary.get(j).PeriodExerciseTime;
                    mTotalTimeSecond += aryExerciseDiary.get(j).PeriodExerciseTimeSecond;
                    periodTimeSecond += aryExerciseDiary.get(j).PeriodExerciseTimeSecond;
                    periodNormalTime += aryExerciseDiary.get(j).periodNormalTime;
                    periodAerobicTime += aryExerciseDiary.get(j).PeriodAerobicTime;
                    periodAnaerobicTime += aryExerciseDiary.get(j).PeriodAnaerobicTime;
                    // These counters advance once per exercise, not once per day. The step and
                    // calorie averages are therefore per exercise.
                    if (aryExerciseDiary.get(j).getPeriodStep() != 0) {
                        stepDays += 1;
                    }
                    if (aryExerciseDiary.get(j).getPeriodCalorie() != 0) {
                        calorieDays += 1;
                    }
                    if (aryExerciseDiary.get(j).PeriodExerciseTime != 0) {
                        periodTimeDays += 1;
                    }
                }
                // Add the daily average percentages to the weekly sums
                mAerobicPercent += dayAerobicPercent / aryExerciseDiary.size();
                mAnaerobicPercent += dayAnaerobicPercent / aryExerciseDiary.size();
                normalPercent += dayNormalPercent / aryExerciseDiary.size();
            }
            // A day counts toward the percentage average only when its exercise seconds are
            // non-zero.
            if (periodTimeSecond != 0) {
                periodTimeSecondDays += 1;
            }
            // Month is shifted by 1 because Calendar months run 0 to 11.
            m_TimeArray[i] = new DbDataInfo_WeeklyExercise(periodNormalTime, periodAerobicTime, periodAnaerobicTime, periodTimeSecond, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
        }
        // Integer averages. When the counter is 0, the field keeps the plain sum, which is 0 in
        // that case.
        if (stepDays != 0) {
            m_sumSteps = m_sumSteps / stepDays;
        }
        if (calorieDays != 0) {
            m_sumCalories = m_sumCalories / calorieDays;
        }
        // Daily percentage averages are divided by the number of days that had exercise seconds.
        if (periodTimeSecondDays != 0) {
            mAerobicPercent = mAerobicPercent / (periodTimeSecondDays);
            mAnaerobicPercent = mAnaerobicPercent / (periodTimeSecondDays);
            normalPercent = normalPercent / (periodTimeSecondDays);
        }
        if (periodTimeSecondDays != 0) {
            avgTime = mTotalTimeSecond / periodTimeSecondDays;
        }
    }

    /**
     * This method is to return the average calories burned per exercise with calories
     *
     * @return the average calories burned per exercise with calories
     */
    public int getSumCalories() {
        return m_sumCalories;
    }

    /**
     * This method is to return the average steps walked per exercise with steps
     *
     * @return the average steps walked per exercise with steps
     */
    public int getSumSteps() {
        return m_sumSteps;
    }

    /**
     * This method is to return the average percentage of aerobic exercise over the days with
     * exercise
     *
     * @return the average percentage of aerobic exercise
     */
    public int getAerobicPercent() {
        return mAerobicPercent;
    }

    public int getAnaerobicPercent() {
        return mAnaerobicPercent;
    }

    /**
     * This method is to return the average percentage of normal exercise over the days with
     * exercise
     *
     * @return the average percentage of normal exercise
     */
    public int getNormalPercent() {
        return normalPercent;
    }

    /**
     * This method is to return the total exercise time as an integer number
     *
     * @return the total exercise time as an integer number
     */
    public int getTotalTimeInt() {
        return mTotalTime;
    }

    /**
     * This method is to return the average exercise time in seconds per day with exercise
     *
     * @return the average exercise time in seconds per day with exercise
     */
    public int getAvgTimeInt() {
        return avgTime;
    }

    /**
     * This method is to return the total exercise time as a String
     *
     * @return the total exercise time as a String
     */
    public String getTotalTimeString() {
        // Formats as two-digit groups. For example, 125 gives "02:05". Values of 6000 or more give
        // three-digit minutes.
        int i_min = mTotalTime / 60;
        int i_sec = mTotalTime % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", i_min, i_sec);
    }

    public DbDataInfo_WeeklyExercise[] getTimeArray() {
        return m_TimeArray;
    }
}
