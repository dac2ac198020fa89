/*
 * Holds one day's steps, calories, distance and up-stair count with month and day. Its single
 * constructor requires all six values, and distance is the only double.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly;

public class DbDataInfo_WeeklyToday {

    public int mStep;
    public int mCalorie;
    public double mDistance;
    public int mUpStair;
    public int mMonth;
    public int mDay;


    public DbDataInfo_WeeklyToday(int mStep, int mCalorie, double mDistance, int mUpStair, int mMonth, int mDay) {
        this.mStep = mStep;
        this.mCalorie = mCalorie;
        this.mDistance = mDistance;
        this.mUpStair = mUpStair;
        this.mMonth = mMonth;
        this.mDay = mDay;
    }
}
