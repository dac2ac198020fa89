/*
 * Holds one day's LF and HF values as doubles with month and day. The empty constructor leaves all
 * of them at zero.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly;

public class DbDataInfo_WeeklyLFHF {

    public double LF;
    public double HF;
    public int Month;
    public int Day;

    public DbDataInfo_WeeklyLFHF() {

    }

    public DbDataInfo_WeeklyLFHF(double LF, double HF, int mMonth, int mDay) {
        this.LF = LF;
        this.HF = HF;
        this.Month = mMonth;
        this.Day = mDay;
    }
}
