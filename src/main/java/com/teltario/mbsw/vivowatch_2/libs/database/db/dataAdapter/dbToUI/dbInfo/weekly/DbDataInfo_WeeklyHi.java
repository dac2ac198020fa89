/*
 * Holds one day's Hi value with month and day, and its only constructor requires all three.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly;

public class DbDataInfo_WeeklyHi {

    public int Hi;
    public int Month;
    public int Day;

    public DbDataInfo_WeeklyHi(int hi, int mMonth, int mDay) {
        this.Hi = hi;
        this.Month = mMonth;
        this.Day = mDay;
    }
}
