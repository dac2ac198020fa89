/*
 * Builds a week of HRV summaries from seven day timestamps. For each day it reads the exercise
 * list, the sleep periods and the HRV averages through three day-level history adapters, sums
 * exercise and sleep time, and stores one DbDataInfo_WeeklyHRV entry with that day's month and
 * date. The HRV and score totals build up in fields during the loop and are divided by the number
 * of days with a nonzero value afterwards, so the getters hold averages once the seven-day
 * constructor has finished.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_SleepPeriod;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryHRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistorySleep;

import java.util.ArrayList;
import java.util.Calendar;

public class DbData02ToUI_Base_Weekly_HistoryHRV {
    private static int ONE_DAY_MILIS = 86400000;
    private int mWeeklyScore = 0;
    private int mWeeklyHRV = 0;

    private DbDataInfo_WeeklyHRV[] m_TimeArray;
    public DbData02ToUI_Base_Weekly_HistoryHRV() {}

    public DbData02ToUI_Base_Weekly_HistoryHRV(Context context, String strUserID, long[] timeAry) {
        // Exactly seven entries are filled from timeAry[0..6], so a shorter timeAry throws
        // ArrayIndexOutOfBoundsException.
        m_TimeArray = new DbDataInfo_WeeklyHRV[7];
        int timeHRV = 0, timeScore = 0;
        int exerciseTime = 0;
        int sleepTime = 0;
        for (int i=0; i<7; i++) {
            // Reset for each day so every entry holds only that day's totals, while timeHRV and
            // timeScore carry across the week.
            exerciseTime = 0;
            sleepTime = 0;
            long oneDayMillis = timeAry[i];
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(oneDayMillis);

            DbData02ToUI_HistoryExercise watchHistoryExerciseUI = new DbData02ToUI_HistoryExercise(context, strUserID, oneDayMillis);
            ArrayList<DbDataInfo_Exercise> todayExerciseLits = watchHistoryExerciseUI.getDayExerciseList();

            if (todayExerciseLits != null && todayExerciseLits.size() != 0) {
                for (int j = 0; j < todayExerciseLits.size(); j++) {
                    exerciseTime += todayExerciseLits.get(j).PeriodExerciseTime;
                }
            }

            DbData02ToUI_HistorySleep watchHistorySleepUI = new DbData02ToUI_HistorySleep(context, strUserID, oneDayMillis);
            ArrayList<DbDataInfo_SleepPeriod> sleepList = watchHistorySleepUI.getTodaySleepList();

            if (sleepList != null && sleepList.size() != 0){
                for (DbDataInfo_SleepPeriod s: sleepList) {
                    sleepTime += s.SleepTime;
                }
            }
            DbData02ToUI_HistoryHRV hrvUI = new DbData02ToUI_HistoryHRV(context, strUserID, oneDayMillis);
            double avgHRV = hrvUI.getAvgHRV();
            double avgScore = hrvUI.getAvgScore();

            // Compound assignment narrows the int total after each addition, so each day's
            // fraction is lost: 60.7 and then 62.4 give 60 and then 122.
            mWeeklyHRV+=avgHRV;
            mWeeklyScore+=avgScore;

            // A day with a zero average adds nothing to the total and is left out of the divisor,
            // so it doesn't pull the average down: a total of 122 over 2 nonzero days gives 61.
            if (hrvUI.getAvgHRV()!=0) {
                timeHRV++;
            }

            if (hrvUI.getAvgScore() != 0) {
                timeScore++;
            }

            // Calendar.MONTH is zero-based, hence the +1 for a month from 1 to 12.
            m_TimeArray[i] = new DbDataInfo_WeeklyHRV((int)avgHRV, (int)avgScore,
                    sleepTime, exerciseTime, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));


        }
        // With no nonzero day, both totals stay 0 and no division happens.
        if (timeHRV!=0)
            mWeeklyHRV /= timeHRV;
        if (timeScore!=0)
            mWeeklyScore /= timeScore;
    }

    public int getWeeklyAvgHRV() {
        return mWeeklyHRV;
    }

    public int getWeeklyAvgScore() {
        return mWeeklyScore;
    }

    public DbDataInfo_WeeklyHRV[] getArray() {
        return m_TimeArray;
    }
}
