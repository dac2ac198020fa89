/*
 * Holds one stored block of raw watch data with a getter and setter per field, and flattens it to
 * and from a Parcel. writeToParcel and the Parcel constructor must keep the same order and types:
 * nine strings with the long startTime fourth, then the two upload flags as one byte each.
 * Changing one side without the other shifts every later field on read.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of raw_historic: a block of historic data as the watch sent it (value holds the bytes
 * in Base64), keyed by model, device, start time, time zone and command. Parcelable so that a
 * list of rows can travel in a Bundle.
 */
public class RawHistoric implements Parcelable {

    /**
     * The strings default to "" only for rows built with no arguments. readString gives null back
     * if null was written, so getters can still return null.
     */
    private String modelId = "";
    private String displayName = "";
    private String deviceId = "";
    private long startTime;
    private String timezone = "";
    private String value = "";
    private String note = "";
    private String command = "";
    private String fwVersion = "";
    private String appVersion = "";
    /**
     * Both upload flags start false.
     */
    private boolean uploadAsus = false;
    private boolean uploadGoogleFit = false;

    public RawHistoric() {}

    /**
     * Stores the arguments as given, with no null checks or defaults.
     */
    public RawHistoric(String modelId, String displayName, String deviceId, long startTime, String timezone, String value, String note, String command, String fwVersion, String appVersion, boolean uploadAsus, boolean uploadGoogleFit) {
        this.modelId = modelId;
        this.displayName = displayName;
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.timezone = timezone;
        this.value = value;
        this.note = note;
        this.command = command;
        this.fwVersion = fwVersion;
        this.appVersion = appVersion;
        this.uploadAsus = uploadAsus;
        this.uploadGoogleFit = uploadGoogleFit;
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected RawHistoric(Parcel in) {
        modelId = in.readString();
        displayName = in.readString();
        deviceId = in.readString();
        startTime = in.readLong();
        timezone = in.readString();
        value = in.readString();
        note = in.readString();
        command = in.readString();
        fwVersion = in.readString();
        appVersion = in.readString();
        // Any non-zero byte reads as true.
        uploadAsus = in.readByte() != 0;
        uploadGoogleFit = in.readByte() != 0;
    }

    /**
     * Parcel and Bundle use CREATOR to rebuild rows; newArray supplies typed arrays for lists of
     * rows.
     */
    public static final Creator<RawHistoric> CREATOR = new Creator<RawHistoric>() {
        @Override
        public RawHistoric createFromParcel(Parcel in) {
            return new RawHistoric(in);
        }

        @Override
        public RawHistoric[] newArray(int size) {
            return new RawHistoric[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modelId);
        dest.writeString(displayName);
        dest.writeString(deviceId);
        // The long sits fourth, and the Parcel constructor reads it in the same slot.
        dest.writeLong(startTime);
        dest.writeString(timezone);
        dest.writeString(value);
        dest.writeString(note);
        dest.writeString(command);
        dest.writeString(fwVersion);
        dest.writeString(appVersion);
        // Written as 1 or 0, read back as non-zero is true.
        dest.writeByte((byte) (uploadAsus ? 1 : 0));
        dest.writeByte((byte) (uploadGoogleFit ? 1 : 0));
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

    /**
     * The boolean getters use the get prefix, not is, so bean-style lookups find them as
     * getUploadAsus and getUploadGoogleFit.
     */
    public boolean getUploadAsus() {
        return uploadAsus;
    }

    public void setUploadAsus(boolean uploadAsus) {
        this.uploadAsus = uploadAsus;
    }

    public boolean getUploadGoogleFit() {
        return uploadGoogleFit;
    }

    public void setUploadGoogleFit(boolean uploadGoogleFit) {
        this.uploadGoogleFit = uploadGoogleFit;
    }
}
