/*
 * Holds one synced interval as plain mutable fields. It can be built empty and filled by setters,
 * built whole in one call, or copied from another instance.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

/**
 * One row of SyncTimeCheckTable: a time interval of one data type that has been synced from the
 * watch (serial_number holds the device id).
 */
public class SyncTimeCheckEntity {

    /**
     * The strings start as "" and the three times as 0 only under the no-argument constructor; the
     * other constructors overwrite them, null included.
     */
    private String deviceId = "";
    private String modelId = "";
    private String type = "";
    private long startTime;
    private long endTime;
    private long insertTime;

    public SyncTimeCheckEntity() {}

    /**
     * The order is device, model, type, then start, end and insert time. The three longs can be
     * swapped without a compile error, so call sites must follow this order exactly.
     */
    public SyncTimeCheckEntity(String deviceId, String modelId, String type, long startTime, long endTime, long insertTime) {
        this.deviceId = deviceId;
        this.modelId = modelId;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.insertTime = insertTime;
    }

    /**
     * Copies all six fields; the strings are immutable, so later setter calls on either object
     * leave the other unchanged.
     */
    public SyncTimeCheckEntity(SyncTimeCheckEntity entity) {
        this(entity.deviceId, entity.modelId, entity.type, entity.startTime, entity.endTime, entity.insertTime);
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }
}
