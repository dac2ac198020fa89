/*
 * Holds one day's HRV value, score, sleep and activity figures with month and day.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly;

public class DbDataInfo_WeeklyHRV {

    public int HRV;
    public int Score;
    public int Sleep;
    public int Activity;
    public int Month;
    public int Day;
    public int year;


    public DbDataInfo_WeeklyHRV() {

    }

    /**
     * Sets every field except year, which stays 0 unless assigned.
     */
    public DbDataInfo_WeeklyHRV(int HRV, int Score, int Sleep,int Activity, int mMonth, int mDay) {
        this.HRV = HRV;
        this.Score = Score;
        this.Sleep = Sleep;
        this.Activity = Activity;
        this.Month = mMonth;
        this.Day = mDay;
    }
}
