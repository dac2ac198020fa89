/*
 * Holds one sync record: a date-time value, a device id, a status code and a timezone string, with
 * plain accessors.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

public class SyncDate02 {

    /**
     * -1 and "" mark unset values after the no-argument constructor. The four-argument constructor
     * assigns all four fields.
     */
    private long mDateTime = -1;
    private String mDeviceId = "";
    private int mStatus = -1;
    private String mTimeZone = "";

    public SyncDate02() {}


    public SyncDate02(long date, String device_id, int status, String timezone){
        this.mDateTime = date;
        this.mDeviceId = device_id;
        this.mStatus = status;
        this.mTimeZone = timezone;
    }

    public void setDateTime(long date){
        this.mDateTime = date;
    }
    public long getDateTime(){
        return this.mDateTime;
    }

    public void setDeviceId(String device_id){
        this.mDeviceId = device_id;
    }
    public String getDeviceId(){
        return this.mDeviceId;
    }

    public void setStatus(int status){
        this.mStatus = status;
    }
    public int getStatus(){ return this.mStatus; }

    public void setTimeZone(String timezone){
        this.mTimeZone = timezone;
    }
    public String getTimeZone(){
        return this.mTimeZone;
    }

}
