/*
 * Builds a week of sleep summaries from seven day timestamps. For each day it sums the periods
 * from DbData02ToUI_HistorySleep into comfort, light, awake and sleep times for one
 * DbDataInfo_WeeklySleep entry. At the same time, weekly fields collect deep and light
 * percentages, toss counts and total sleep time. After the loop they are divided by the number of
 * days that had sleep or comfort time, so the average getters hold averages only once the
 * seven-day constructor has run.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_SleepPeriod;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklySleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistorySleep;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DbData02ToUI_Base_Weekly_HistorySleep {
    private static int ONE_DAY_MILIS = 86400000;
    private DbDataInfo_WeeklySleep[] mTimeArray;
    /**
     * mAvgLightPercent and mAvgSleepTime rely on the field default of 0 when no day counts.
     */
    private float mAvgDeepPercent = 0, mAvgLightPercent;
    private int mAvgFlip = 0, mAvgSleepTime;
    private int mTotalSleepTime;

    public DbData02ToUI_Base_Weekly_HistorySleep() {

    }

    public DbData02ToUI_Base_Weekly_HistorySleep(Context context, String strDateKey, long[] timeAry) {
        mTimeArray = new DbDataInfo_WeeklySleep[7];
        int time = 0;
        for (int i=0; i<7; i++) {
            long oneDayMillis = timeAry[i];
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(oneDayMillis);

            DbData02ToUI_HistorySleep historySleep = new DbData02ToUI_HistorySleep(context, strDateKey, oneDayMillis);
            ArrayList<DbDataInfo_SleepPeriod> todaySleepPeriod = historySleep.getTodaySleepList();

            int comfortTime = 0, lightTimeSum = 0, awakeTimeSum = 0, sleepTimeSum = 0;
            float deepSleepPercent = 0, lightSleepPercent = 0;
            // A null list and an empty list both leave the day at zero, which gives an all-zero
            // entry.
            if (todaySleepPeriod!=null && todaySleepPeriod.size() != 0) {
                for (DbDataInfo_SleepPeriod sleep:todaySleepPeriod) {
                    deepSleepPercent+=sleep.DeepPercent;
                    lightSleepPercent+=sleep.LightPercent;
                    mAvgFlip += sleep.TossCount;
                    mTotalSleepTime += sleep.SleepTime;
                    sleepTimeSum += sleep.SleepTime;
                    int tossCount = sleep.TossCount;
                    comfortTime += sleep.ComfortTime;
                    lightTimeSum += sleep.LightTime;
                    awakeTimeSum += sleep.AwakeTime;
                    if (sleep.SleepTime == 0) {
                        int periodComfortTime = sleep.ComfortTime;
                    }
                }
                // Each day contributes the plain mean of its period percentages, not a
                // time-weighted one: periods at 80 and 40 percent add 60 for that day.
                mAvgDeepPercent+=(deepSleepPercent / todaySleepPeriod.size());
                mAvgLightPercent+=(lightSleepPercent / todaySleepPeriod.size());
            }

            // Only days with sleep or comfort time count toward the weekly divisor, yet a day
            // whose periods all have zero times still adds its percentages to the totals.
            if (sleepTimeSum !=0 || comfortTime != 0) {
                time++;
            }

            mTimeArray[i] = new DbDataInfo_WeeklySleep(comfortTime, lightTimeSum, awakeTimeSum, sleepTimeSum,
                    cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
        }
        if (time!=0) {
            mAvgDeepPercent /= time;
            mAvgLightPercent /= time;
            // Integer division: 25 tosses over 3 counted days gives 8.
            mAvgFlip /= time;
            // mTotalSleepTime keeps the full-week total; only mAvgSleepTime receives the per-day
            // average.
            mAvgSleepTime = mTotalSleepTime / time;
        }
    }

    public float getAvgDeepSleepPercent() {
        return mAvgDeepPercent;
    }

    public float getAvgLightSleepPercent() {
        return mAvgLightPercent;
    }

    public int getAvgFlip() {
        return mAvgFlip;
    }

    public int getTotalSleepTimeInt() {
        return mTotalSleepTime;
    }

    public int getAvgTimeInt() {
        return mAvgSleepTime;
    }



    
    public String getTotalSleepTimeString() {
        String strRet = "";
        // The total is read as minutes, and hours don't wrap at 24: 1505 gives "25:05:00".
        int hour = mTotalSleepTime/60;
        int min = mTotalSleepTime%60;
        strRet = String.format(Locale.getDefault(), "%02d:%02d:00", hour, min);
        return strRet;
    }
    
    public DbDataInfo_WeeklySleep[] getArray() {
        return mTimeArray;
    }
}
