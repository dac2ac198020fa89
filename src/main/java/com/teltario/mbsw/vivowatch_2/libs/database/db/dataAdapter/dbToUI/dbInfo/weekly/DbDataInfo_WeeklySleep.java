/*
 * Holds one day's sleep breakdown, keyed by month and day, and formats two of its minute counts as
 * hour-and-minute strings. Three constructors fill progressively more fields, and any field left
 * unset stays 0.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly;

import java.util.Locale;

public class DbDataInfo_WeeklySleep {

    public int mDeepSleepTimeInt;
    public int mLightSleepTimeInt;
    public int mAwakeTimeInt;
    public int mSleepTime;
    public int mTotalSleepTime;
    public int mMonth;
    public int mDay;

    /**
     * Sets only the deep and sleep times; light, awake and total times stay 0.
     */
    public DbDataInfo_WeeklySleep(int deepSleepTime, int sleepTime, int mMonth, int mDay) {
        this.mDeepSleepTimeInt = deepSleepTime;
        this.mSleepTime = sleepTime;
        this.mMonth = mMonth;
        this.mDay = mDay;
    }

    public DbDataInfo_WeeklySleep(int deepSleepTime, int lightSleepTime, int mAwakeTimeInt, int sleepTime, int mMonth, int mDay) {
        this.mDeepSleepTimeInt = deepSleepTime;
        this.mLightSleepTimeInt = lightSleepTime;
        this.mAwakeTimeInt = mAwakeTimeInt;
        this.mSleepTime = sleepTime;
        this.mMonth = mMonth;
        this.mDay = mDay;
    }

    /**
     * Only this form sets mTotalSleepTime.
     */
    public DbDataInfo_WeeklySleep(int deepSleepTime, int lightSleepTime, int mAwakeTimeInt, int sleepTime, int mTotalSleepTime, int mMonth, int mDay) {
        this.mDeepSleepTimeInt = deepSleepTime;
        this.mLightSleepTimeInt = lightSleepTime;
        this.mAwakeTimeInt = mAwakeTimeInt;
        this.mSleepTime = sleepTime;
        this.mTotalSleepTime = mTotalSleepTime;
        this.mMonth = mMonth;
        this.mDay = mDay;
    }

    /**
     * Splits the minutes by integer division and remainder, padding each part to width two in the
     * default locale, so 125 gives " 2h  5m".
     */
    public String getDeepSleepTimeString(){
        int hour = mDeepSleepTimeInt / 60;
        int min = mDeepSleepTimeInt % 60;
        return String.format(Locale.getDefault(), "%2dh %2dm", hour, min);
    }


    /**
     * Splits mSleepTime the same way, so 480 gives " 8h  0m".
     */
    public String getSleepTime(){
        int hour = mSleepTime / 60;
        int min = mSleepTime % 60;
        return String.format(Locale.getDefault(),"%2dh %2dm", hour, min);
    }
}
