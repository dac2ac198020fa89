/*
 * Holds one cached row as plain fields. CacheDataDao_Impl reads these fields through the getters
 * when it binds an insert, and it fills them through the six-argument constructor when it reads
 * rows back.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

/**
 * One row of CacheDataTable: data already worked out for a screen (type, e.g. dashboard), as JSON
 * in data, for the span start_time..end_time of one device (serial_number).
 */
public class CacheDataEntity {

    /**
     * Both constructors always overwrite the "" defaults, so a field is null whenever null was
     * passed in.
     */
    private String deviceId = "";
    private String modelId = "";
    private long startTime;
    private long endTime;
    private String type = "";
    private String data;

    /**
     * The parameter order (device, model, start, end, type, data) is the one the DAO relies on
     * when it rebuilds rows.
     */
    public CacheDataEntity(String deviceId, String modelId, long startTime, long endTime, String type, String data) {
        this.deviceId = deviceId;
        this.modelId = modelId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.data = data;
    }

    /**
     * Copies every field, including both times; the strings are immutable, so later setter calls
     * on the source leave the copy unchanged.
     */
    public CacheDataEntity(CacheDataEntity entity) {
        this(entity.deviceId, entity.modelId, entity.startTime, entity.endTime, entity.type, entity.data);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
