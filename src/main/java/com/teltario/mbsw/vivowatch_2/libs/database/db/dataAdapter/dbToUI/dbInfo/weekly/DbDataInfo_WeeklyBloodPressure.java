/*
 * Holds one day's systolic, diastolic and heart rate with month and day, plus a year and a PPG
 * location that the constructor does not set.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly;

public class DbDataInfo_WeeklyBloodPressure {

    public int Systolic;
    public int Diastolic;
    public int HeartRate;
    public int Month;
    public int Day;
    public int year;
    public int PPGLocation;

    public DbDataInfo_WeeklyBloodPressure() {

    }

    public DbDataInfo_WeeklyBloodPressure(int systolic, int diastolic, int heartRate, int mMonth, int mDay) {

        this.Systolic = systolic;
        this.Diastolic = diastolic;
        this.HeartRate = heartRate;
        this.Month = mMonth;
        this.Day = mDay;
    }

    /**
     * PPGLocation is set only through this setter or by direct assignment; otherwise it stays 0.
     */
    public void setPPGLocation(int location) {
        PPGLocation = location;
    }

    public int getPPGLocation() {
        return PPGLocation;
    }
}
