/*
 * Builds a seven-day summary from a start time. The constructor runs one DbData01ToUI_Today lookup
 * per day, adds each day's steps, calories and distance into running sums, and stores that day's
 * totals with its month and date in m_TimeArray. All the work happens in the constructor, so the
 * getters only report stored values. After the no-argument constructor the sums stay 0 and
 * getTimeArray returns null.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyToday;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_Today;

import java.util.Calendar;

public class DbData01ToUI_Base_Weekly_Today
{

    /**
     * 86,400,000 fits in an int. The loop steps by calendar days rather than by this constant.
     */
    private static int ONE_DAY_MILIS  = (24*60*60*1000);
    private int mSumSteps;
    private int mSumCalorie;
    private double mSumDistance;
    /**
     * For each measure, the number of days whose total is nonzero. These are the divisors for the
     * averages, so empty days do not pull an average down.
     */
    int dataStepCount=0, dataCalorieCount=0, dataDistanceCount=0;

    private DbDataInfo_WeeklyToday[] m_TimeArray;


    public DbData01ToUI_Base_Weekly_Today() {

    }


    /**
     * Day i is query_time plus i calendar days. m_TimeArray[i] holds that day's totals with a
     * one-based month, because Calendar.MONTH is zero-based.
     */
    public DbData01ToUI_Base_Weekly_Today(Context context, long query_time) {
        mSumSteps = 0;
        mSumCalorie = 0;
        mSumDistance = 0;
        m_TimeArray = new DbDataInfo_WeeklyToday[7];


        for (int i = 0; i <  m_TimeArray.length; i++) {
            // A fresh Calendar is used for each day, in the default time zone. Adding i calendar
            // days keeps query_time's clock time on every indexDate, even across daylight-saving
            // changes.
            Calendar currentDate = Calendar.getInstance();
            currentDate.clear();
            currentDate.setTimeInMillis(query_time);
            currentDate.add(Calendar.DATE, i);
            long indexDate = currentDate.getTimeInMillis();

            DbData01ToUI_Today mToday = new DbData01ToUI_Today(context, indexDate, false);
            int DailySumStep = mToday.getTotalSteps();
            int DailySumCalorie = mToday.getTotalCalories();
            double DailySumDistance = mToday.getTotalDistance();



            //calculate
            mSumSteps += DailySumStep;
            mSumCalorie += DailySumCalorie;

            mSumDistance += DailySumDistance;

            //count avg data count
            if(DailySumStep != 0){
                // A day is counted only when its total is not 0. A day with no data therefore adds
                // nothing to the sum and nothing to the divisor.
                dataStepCount ++;
            }

            if(DailySumCalorie != 0){
                dataCalorieCount ++;
            }

            if(DailySumDistance != 0){
                dataDistanceCount ++;
            }


            m_TimeArray[i] = new DbDataInfo_WeeklyToday(DailySumStep,DailySumCalorie,DailySumDistance, 0, (currentDate.get(Calendar.MONTH) + 1),currentDate.get(Calendar.DATE));
        }
    }

    public int getSumCalories(){
        return mSumCalorie;
    }

    public int getSumSteps(){
        return mSumSteps;
    }

    public double getSumDistance(){
        return mSumDistance;
    }

    public int getWeeklyAvgStep(){
        int avgStep = 0;
        if(dataStepCount != 0){
            // Integer division truncates: daily sums of 1000, 0 and 2001 give a count of 2 and
            // 3001 / 2 = 1500. With no nonzero day the result stays 0, so there is no division by
            // zero.
            avgStep = mSumSteps / dataStepCount;
        }
        return avgStep;
    }

    public int getWeeklyAvgCalorie(){
        int avgCalorie = 0;
        if(dataCalorieCount != 0){
            avgCalorie = mSumCalorie/ dataCalorieCount;
        }
        return avgCalorie;
    }

    public double getWeeklyAvgDistance(){
        double avgDistance = 0;
        if(dataDistanceCount != 0){
            // The same rule in floating point, so 5.0 over 2 days gives 2.5 with nothing dropped.
            avgDistance = mSumDistance /dataDistanceCount;
        }
        return avgDistance;
    }

    public DbDataInfo_WeeklyToday[] getTimeArray() {
        // Returns the held array itself, so a caller's writes to its elements are seen by later
        // callers.
        return m_TimeArray;
    }

}
