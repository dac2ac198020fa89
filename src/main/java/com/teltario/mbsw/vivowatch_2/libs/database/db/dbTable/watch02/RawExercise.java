/*
 * Holds one raw exercise session: device identity, start time and timezone, summary, per-entry
 * detail, note, command, firmware and app versions, and one upload flag. The detail is kept twice,
 * as the array exerciseDetail and as the string exerciseDetailToString built with a "," separator.
 * The full constructor fills both forms, and getExerciseDetail rebuilds the array from the string
 * while the array is null. Apart from that, the accessors only read and write fields.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

import com.teltario.mbsw.vivowatch_2.utils.FormTransformation;

public class RawExercise {

    private String modelId = "";
    private String displayName = "";
    private String deviceId = "";
    /**
     * Has no initializer, so it is 0 until set.
     */
    private long startTime;
    private String timezone = "";
    private String exerciseSummary = "";
    /**
     * Starts as null, and that null is what makes getExerciseDetail rebuild the array from
     * exerciseDetailToString.
     */
    private String[] exerciseDetail;
    private String exerciseDetailToString = "";
    private String note = "";
    private String command = "";
    private String fwVersion = "";
    private String appVersion = "";
    private boolean uploadAsus = false;


    /**
     * Leaves the detail array null, so the first getExerciseDetail call splits
     * exerciseDetailToString, which is empty unless it has been set.
     */
    public RawExercise() {}


    public RawExercise(String modelId, String displayName, String deviceId,
                       long startTime, String timezone, String exerciseSummary,
                       String[] exerciseDetail, String notes, String command,
                       String fwVersion, String appVersion, boolean uploadAsusCloud) {

        this.modelId = modelId;
        this.displayName = displayName;
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.timezone = timezone;
        this.exerciseSummary = exerciseSummary;
        // The caller's array reference is stored, not copied. Later edits to that array show up
        // here but not in the string form, which the next line builds once.
        this.exerciseDetail = exerciseDetail;
        this.exerciseDetailToString = FormTransformation.arrayToString(exerciseDetail, ",");
        this.note = notes;
        this.command = command;
        this.fwVersion = fwVersion;
        this.appVersion = appVersion;
        this.uploadAsus = uploadAsusCloud;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String model_id) {
        this.modelId = model_id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String display_name) {
        this.displayName = display_name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String device_id) {
        this.deviceId = device_id;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long start_time) {
        this.startTime = start_time;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getExerciseSummary() {
        return exerciseSummary;
    }

    public void setExerciseSummary(String summary) {
        this.exerciseSummary = summary;
    }

    /**
     * Rebuilds the array on the first read after only the string form was set, e.g. after the
     * no-argument constructor and setExerciseDetailToString. The result is cached, so later string
     * changes are ignored while the array is non-null.
     */
    public String[] getExerciseDetail() {
        if (exerciseDetail == null)
            this.exerciseDetail = FormTransformation.splitStringToArray(this.exerciseDetailToString, ",");
        return exerciseDetail;
    }

    /**
     * Replaces only the array, and exerciseDetailToString keeps its last value. Passing null makes
     * the next getExerciseDetail rebuild the array from that string.
     */
    public void setExerciseDetail(String[] detail) {
        this.exerciseDetail = detail;
    }

    public String getExerciseDetailToString() {
        return exerciseDetailToString;
    }

    /**
     * Replaces only the string form. A non-null cached array is kept, and getExerciseDetail still
     * returns it.
     */
    public void setExerciseDetailToString(String exerciseDetailToString) {
        this.exerciseDetailToString = exerciseDetailToString;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String notes) {
        this.note = notes;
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

    public void setFwVersion(String fw_version) {
        this.fwVersion = fw_version;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String app_version) {
        this.appVersion = app_version;
    }

    public boolean getUploadAsus() {
        return uploadAsus;
    }

    public void setUploadAsus(boolean uploadAsus) {
        this.uploadAsus = uploadAsus;
    }

}
