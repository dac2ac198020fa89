/*
 * Holds one day's heart rate with month and day. Neither constructor sets year, so it defaults to
 * 0.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly;

public class DbDataInfo_WeeklyHeartRate {

    public int year;
    public int HeartRate;
    public int Month;
    public int Day;

    public DbDataInfo_WeeklyHeartRate() {

    }

    public DbDataInfo_WeeklyHeartRate(int heartRate, int mMonth, int mDay) {

        this.HeartRate = heartRate;
        this.Month = mMonth;
        this.Day = mDay;
    }
}
