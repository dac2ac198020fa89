/*
 * Carries one raw sleep record as plain mutable fields: its device, time span, timezone, payload,
 * versions and an upload flag. The no-argument constructor leaves every string as "" and the flag
 * false, so setters can fill the fields one at a time. The twelve-argument constructor sets all of
 * them at once, in the order of its parameter list.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

/**
 * One row of raw_sleep: a sleep record as the watch sent it (value holds the bytes in Base64),
 * keyed by model, device, start time and command.
 */
public class RawSleepEntity {

    /**
     * These defaults apply only with the no-argument constructor; the full constructor stores
     * whatever it is given, null included.
     */
    private String modelId = "";
    private String displayName = "";
    private String deviceId = "";
    /**
     * Both times stay 0 when the no-argument constructor is used and no setter runs.
     */
    private long startTime;
    private long endTime;
    private String timezone = "";
    private String value = "";
    private String note = "";
    private String command = "";
    private String fwVersion = "";
    private String appVersion = "";
    /**
     * The boolean flag starts false; its getter uses a get- prefix rather than is-.
     */
    private boolean uploadAsus = false;

    public RawSleepEntity() {}

    /**
     * Nine of the parameters are strings and two are longs. Swapping two strings, such as deviceId
     * and displayName, compiles without error, so call sites must follow this order exactly.
     */
    public RawSleepEntity(String modelId, String displayName, String deviceId, long startTime, long endTime, String timezone, String value, String note, String command, String fwVersion, String appVersion, boolean uploadAsus) {
        this.modelId = modelId;
        this.displayName = displayName;
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timezone = timezone;
        this.value = value;
        this.note = note;
        this.command = command;
        this.fwVersion = fwVersion;
        this.appVersion = appVersion;
        this.uploadAsus = uploadAsus;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean getUploadAsus() {
        return uploadAsus;
    }

    public void setUploadAsus(boolean uploadAsus) {
        this.uploadAsus = uploadAsus;
    }
}
