/*
 * Holds one blood-pressure reading for display: mode, timestamp, heart rate, systolic, diastolic
 * and a note. The no-argument constructor leaves the numbers at zero and the note empty.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo;

public class DbDataInfo_BloodPressure {
    public int Mode = 0;
    public long TimeLong = 0;
    public int HeartRate = 0;
    public int Systolic = 0;
    public int Diastolic = 0;
    public String Note = "";

    public DbDataInfo_BloodPressure() {
    }

    /**
     * The arguments run systolic, diastolic, heart rate, which is not the field order, so callers
     * must keep to this order.
     */
    public DbDataInfo_BloodPressure(int mode, long time, int systolic, int diastolic, int heartRate, String note) {
        this.Mode = mode;
        this.TimeLong = time;
        this.Systolic = systolic;
        this.Diastolic = diastolic;
        this.HeartRate = heartRate;
        this.Note = note;
    }
}
