/*
 * Holds one day's blood glucose value as an int, with its month and day. The no-argument
 * constructor leaves all three at zero.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly;

public class DbDataInfo_WeeklyBloodGlucose {

    public int BloodGlucose;
    public int Month;
    public int Day;

    public DbDataInfo_WeeklyBloodGlucose() {

    }

    public DbDataInfo_WeeklyBloodGlucose(int bloodGlucose, int mMonth, int mDay) {

        this.BloodGlucose = bloodGlucose;
        this.Month = mMonth;
        this.Day = mDay;
    }
}
