/*
 * Holds one day's distance with its month and day. Neither constructor sets the float position
 * fields, which stay 0 unless assigned.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly;

public class DbDataInfo_WeeklyGPS {
    public double Distance;
    public int Month;
    public int Day;
    public float Longitude;
    public float Latitude;
    public float Altitude;

    public DbDataInfo_WeeklyGPS() {

    }

    public DbDataInfo_WeeklyGPS(double distance, int mMonth, int mDay) {

        this.Distance = distance;
        this.Month = mMonth;
        this.Day = mDay;
    }
}
