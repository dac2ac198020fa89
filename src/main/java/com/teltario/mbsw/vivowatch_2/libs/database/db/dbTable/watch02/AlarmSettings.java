/*
 * Mutable record of one alarm: a device ID, an alarm ID, an integer time and an integer weekday,
 * which DbTableAlarmSettings02 saves as one row per device ID and alarm ID pair.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

public class AlarmSettings {
    /**
     * "--" marks a missing device: DbTableAlarmSettings02.AddValue refuses any record whose device
     * ID is still "--", so an object from the no-argument constructor needs setDeviceId before it
     * can be saved.
     */
    private String mDeviceId = "--";
    private int mAlarmId = 0;
    private int mTime = -1;
    private int mWeekday = -1;

    public AlarmSettings(){

    }

    public AlarmSettings(String deviceId,int id,int time,int weekday){
        this.mDeviceId = deviceId;
        this.mAlarmId = id;
        this.mTime = time;
        this.mWeekday = weekday;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String id) {
        this.mDeviceId = id;
    }

    public int getAlarmId() {
        return mAlarmId;
    }

    public void setAlarmId(int id) {
        this.mAlarmId = id;
    }

    public int getTime() {
        return mTime;
    }

    public void setTime(int time) {
        this.mTime = time;
    }

    public int getWeekday() {
        return mWeekday;
    }

    public void setWeekday(int weekday) {
        this.mWeekday = weekday;
    }

}
