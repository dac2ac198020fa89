/*
 * Mutable record of a save timestamp, a schedule string and a from/to period pair of strings, plus
 * an integer ID; each getter and setter reads or writes one field directly.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting;

public class MedicationTimeData {
    private int mId = 0;
    private long _SaveTime = -1;
    private String _Schedule = "";
    private String _PeriodFrom = "";
    private String _PeriodTo = "";

    public MedicationTimeData() {
    }

    /**
     * Fills every field except the ID, which stays 0 until setId; the no-argument constructor
     * instead leaves the save time at -1 and the three strings empty.
     */
    public MedicationTimeData(long time, String schedule, String periodFrom, String periodTo){
        super();
        this._SaveTime = time;
        this._Schedule = schedule;
        this._PeriodFrom = periodFrom;
        this._PeriodTo = periodTo;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public long getSaveTime() {
        return _SaveTime;
    }

    public void setSaveTime(long SaveTime) {
        this._SaveTime = SaveTime;
    }

    public String getSchedule() {
        return _Schedule;
    }

    public void setSchedule(String Schedule) {
        this._Schedule = Schedule;
    }

    public String getPeriodFrom() {
        return _PeriodFrom;
    }

    public void setPeriodFrom(String PeriodFrom) {
        this._PeriodFrom = PeriodFrom;
    }

    public String getPeriodTo() {
        return _PeriodTo;
    }

    public void setPeriodTo(String PeriodTo) {
        this._PeriodTo = PeriodTo;
    }
}
