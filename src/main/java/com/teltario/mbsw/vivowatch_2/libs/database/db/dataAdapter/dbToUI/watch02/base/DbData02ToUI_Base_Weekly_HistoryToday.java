/*
 * Builds a week of activity summaries from seven day timestamps, reading steps, calories and
 * distance for each day from DbData02ToUI_HistoryToday into one DbDataInfo_WeeklyToday entry.
 * Weekly sums and counts of nonzero days are gathered during the loop. The average getters divide
 * at call time and return 0 when no day has data.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyToday;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryToday;

import java.util.Calendar;

public class DbData02ToUI_Base_Weekly_HistoryToday {
    private static int ONE_DAY_MILIS = 86400000;

    /**
     * These fields count the days with nonzero data.
     */
    int dataStepCount=0, dataCalorieCount=0;
    int dataDistanceCount=0;
    private DbDataInfo_WeeklyToday[] m_TimeArray;
    private int mSumSteps = 0, mSumCalorie = 0;
    private double mSumDistance = 0;

    public DbData02ToUI_Base_Weekly_HistoryToday() {

    }

    public DbData02ToUI_Base_Weekly_HistoryToday(Context context, String strDateKey, long[] timeAry) {
        m_TimeArray = new DbDataInfo_WeeklyToday[7];
        for (int i=0; i<7; i++) {
            long oneDayMillis = timeAry[i];
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(oneDayMillis);

            DbData02ToUI_HistoryToday historyToday = new DbData02ToUI_HistoryToday(context, strDateKey, oneDayMillis);
            int daySteps = historyToday.getTotalSteps();
            int dayCalories = historyToday.getTotalCalories();
            double dayDistance = historyToday.getTotalDistance();

            // Every day adds to the sums, but zero days are left out of the counts below, so the
            // averages cover only days with data: steps of 8000, 0 and 4000 sum to 12000 and
            // average 6000.
            mSumSteps+=daySteps;
            mSumCalorie+=dayCalories;
            mSumDistance+=dayDistance;

            if (daySteps!=0) {
                this.dataStepCount++;
            }

            if (dayCalories!=0) {
                this.dataCalorieCount++;
            }

            if (dayDistance!=0) {
                this.dataDistanceCount++;
            }

            // The fourth value is 0 for every entry built here, and the +1 turns the zero-based
            // Calendar.MONTH into a month from 1 to 12.
            m_TimeArray[i] = new DbDataInfo_WeeklyToday(daySteps, dayCalories, dayDistance,
                    0, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
        }
    }

    public int getSumCalories() {
        return mSumCalorie;
    }

    public int getSumSteps() {
        return mSumSteps;
    }

    public double getSumDistance() {
        return mSumDistance;
    }

    public int getWeeklyAvgStep() {
        // Integer division truncates: 10001 steps over 2 days give 5000.
        return dataStepCount==0?0:mSumSteps/dataStepCount;
    }

    public int getWeeklyAvgCalorie() {
        return dataCalorieCount==0?0:mSumCalorie/dataCalorieCount;
    }

    public double getWeeklyAvgDistance() {
        return (dataDistanceCount==0?0:mSumDistance/dataDistanceCount);
    }

    public DbDataInfo_WeeklyToday[] getTimeArray() {
        return m_TimeArray;
    }
}
