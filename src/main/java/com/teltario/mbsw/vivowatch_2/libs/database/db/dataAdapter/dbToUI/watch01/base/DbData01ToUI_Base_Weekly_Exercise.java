/*
 * Collects exercise data for seven consecutive calendar days starting at the query time. For each
 * day it builds a DbData01ToUI_Exercise and reads every exercise period through its data pointer.
 * Each period's values go into week-wide sums and also into per-day times, and the per-day times
 * fill one DbDataInfo_WeeklyExercise per day. After the loop, four of the week totals are turned
 * into averages over the periods that had non-zero values.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_Exercise;

import java.util.Calendar;

public class DbData01ToUI_Base_Weekly_Exercise {
    private static int ONE_DAY_MILIS = 24*60*60*1000;

    /**
     * After construction, calories, steps and both percents hold per-period averages. mTotalTime
     * stays a plain sum of exercise time over the week.
     */
    private int                                 m_sumCalories;
    private int                                 m_sumSteps;
    private int                                 mAerobaticPercent;
    private int                                 mAnaerobaticPercent;
    private int                                 mTotalTime;

    /**
     * Seven entries: index 0 is the query day and index 6 is six calendar days later.
     */
    private DbDataInfo_WeeklyExercise[]         m_TimeArray;

    public DbData01ToUI_Base_Weekly_Exercise(){

    }

    public DbData01ToUI_Base_Weekly_Exercise(Context context, long query_time){
        long    indexDate;
        Calendar currentDate;

        int ii;
        int dataCount_Steps = 0;
        int dataCount_Calories = 0;
        m_sumCalories = 0;
        m_sumSteps = 0;
        int dataCount_Apercent = 0;
        int dataCount_Nperdent = 0;
        int dataCount_Time = 0;
        mAerobaticPercent = 0;
        mAnaerobaticPercent = 0;
        mTotalTime = 0;

        m_TimeArray = new DbDataInfo_WeeklyExercise[7];
        for(ii = 0; ii < 7; ii++){
            // Days advance by calendar days in the default time zone, so each step keeps the
            // same local time of day.
            currentDate = java.util.Calendar.getInstance();
            currentDate.setTimeInMillis(query_time);
            currentDate.add(Calendar.DATE, ii);
            indexDate = currentDate.getTimeInMillis();

            int count;
            int tmpTime, tmpAerobaticTime;
            int tmpAerobaticPercent, tmpAnaerobaticPercent;
            tmpTime = 0;
            tmpAerobaticTime = 0;
            tmpAerobaticPercent = 0;
            tmpAnaerobaticPercent = 0;

            // Re-setting the same instant after clear makes the month and date read below come
            // from this day in the default time zone.
            currentDate.clear();
            currentDate.setTimeInMillis(indexDate);
            // Loads the whole day with the upload filter off, so uploaded records count too.
            DbData01ToUI_Exercise exr = new DbData01ToUI_Exercise(context, indexDate, false);
            // The period pointer must be set before each getter call, because every getter reads
            // the currently selected period.
            for(count=0; count<exr.getExercisePeriodCount(); count++){
                exr.setExercisePeriodDataPointer(count);
                m_sumCalories += exr.getCaloriesInt();
                m_sumSteps += exr.getStepsInt();
                mAerobaticPercent += exr.getAerobicPercent();
                mAnaerobaticPercent += exr.getAnaerobicPercent();
                mTotalTime += exr.getExerciseTimeInt();

                tmpAerobaticPercent += exr.getAerobicPercent();
                tmpAnaerobaticPercent += exr.getAnaerobicPercent();
                tmpTime += exr.getExerciseTimeInt();
                tmpAerobaticTime += exr.getAerobaticTimeInt();

                // Each average's divisor counts only the periods where that value is non-zero, so
                // periods without it do not dilute the average.
                if(exr.getStepsInt() != 0) dataCount_Steps++;
                if(exr.getCaloriesInt() != 0) dataCount_Calories++;
                if(exr.getAerobicPercent() != 0) dataCount_Apercent++;
                if(exr.getAnaerobicPercent() != 0) dataCount_Nperdent++;
                if(exr.getExerciseTimeInt() != 0) dataCount_Time++;
            }
            m_TimeArray[ii] = new DbDataInfo_WeeklyExercise(tmpAerobaticTime, tmpTime, currentDate.get(Calendar.MONTH)+1, currentDate.get(Calendar.DATE));
        }

        // Integer division truncates. Steps of 1000, 0 and 3000 across three periods give 4000 / 2
        // = 2000. With no non-zero periods, the value stays 0.
        if(dataCount_Steps != 0) m_sumSteps = m_sumSteps/dataCount_Steps;
        if(dataCount_Calories != 0) m_sumCalories = m_sumCalories/dataCount_Calories;
        if(dataCount_Apercent != 0) mAerobaticPercent = mAerobaticPercent/dataCount_Apercent;
        if(dataCount_Nperdent != 0) mAnaerobaticPercent = mAnaerobaticPercent/dataCount_Nperdent;
    }

    public int getSumCalories(){
        return m_sumCalories;
    }

    public int getSumSteps() {
        return m_sumSteps;
    }

    public int getAerobaticPercent() {
        return mAerobaticPercent;
    }

    public int getAnaerobaticPercent() {
        return mAnaerobaticPercent;
    }

    public int getTotalTimeInt() {
        return mTotalTime;
    }

    /**
     * Treats mTotalTime as minutes. For example, 125 gives "02:05:00", and hours are not capped at
     * 24.
     */
    public String getTotalTimeString() {
        int hour = mTotalTime/60;
        int min = mTotalTime%60;
        String strTotalTime = String.format("%02d:%02d:00", hour, min);
        return strTotalTime;
    }

    public DbDataInfo_WeeklyExercise[] getTimeArray(){
        return m_TimeArray;
    }
}
