/*
 * Holds one watch's identity, component firmware versions, on-watch settings and blood-pressure
 * range limits as a plain mutable record with no behaviour beyond reading and writing fields.
 * Three constructors fill it. The no-argument one keeps the declared defaults. The copy
 * constructor reads each field through the source's getters. The long positional constructor takes
 * every value at once. Nothing is validated or synchronized, so value ranges, nulls and access
 * from more than one thread are left to callers.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

public class DeviceInfo02 {

    // Device info
    private String mDeviceId = "--";
    /**
     * Like mDeviceId above, String fields here start as "--" rather than null or empty, so a
     * record that was never filled still returns a printable placeholder from each getter.
     */
    private String mMacAddress = "--";
    private String mModelId = "--";

    // Watch Info
    private int mPriority = 0;
    /**
     * Kept as a long, unlike the int settings below, and 0 until set.
     */
    private long mConnectedTime = 0;

    /**
     * Each component version keeps the "--" placeholder until it is set. The setters store
     * whatever string they get, including null.
     */
    private String mMcuFwVersion = "--";
    private String mMcuBootLoaderVersion = "--";
    private String mBleFwVersion = "--";
    private String mBleBootLoaderVersion = "--";
    private String mGpsFwVersion = "--";
    private String mGpsEpoVersion = "--";
    private String mTouchFwVersion = "--";
    private String mTouchCfgVersion = "--";
    private String mFontPackageVersion = "--";

    // Watch Settings
    private int mDisplayLanguage = 0;
    /**
     * Setting codes start at 0, and the class gives them no meaning or range: it stores and
     * returns the int it is given.
     */
    private int mHrMeasurementPeriod = 0;
    private int mBpMeasurementPeriod = 0;
    private int mDisplayTimeOffset = 0;
    private int mNotifyVibration = 0;
    private int mTimeToMoveReminder = 0;
    private int mCallNotify = 0;
    private int mMessageNotify = 0;
    private int mStepReachedNotify = 0;
    private int mCaloriesReachedNotify = 0;

    /**
     * The three measurement switches start at 1 while their periods start at 0, so a fresh record
     * differs from an all-zero one.
     */
    private int mO2MeasurementSwitch = 1;
    private int mO2MeasurementPeriod = 0;
    private int mBpMeasurementSwitch = 1;
    private int mHrMeasurementSwitch = 1;

    // LMH Settings
    // Systolic
    private int mBpSysRangeMax = 130;
    /**
     * The default systolic band is 90 to 130 and the diastolic band is 60 to 90. Callers must keep
     * min at or below max, because nothing here enforces it: setBpSysRangeMin(140) on a fresh
     * record leaves a band of 140 to 130.
     */
    private int mBpSysRangeMin = 90;
    // Diastolic
    private int mBpDiaRangeMax = 90;
    private int mBpDiaRangeMin = 60;

    /**
     * Starts as an empty string, the one String field that does not start as "--". It is held as a
     * single string and is not parsed here.
     */
    private String mFaceIDs = "";


    public DeviceInfo02() {}

    /**
     * Copies all 33 fields through the source's getters, and a null argument throws
     * NullPointerException at the first getter call. Every field is a primitive or an immutable
     * String, so the copy shares no mutable state with the source.
     */
    public DeviceInfo02(DeviceInfo02 copy) {
        this.mDeviceId = copy.getDeviceId();
        this.mMacAddress = copy.getMacAddress();
        this.mModelId = copy.getModelId();
        this.mPriority = copy.getPriority();
        this.mConnectedTime = copy.getConnectedTime();
        this.mMcuFwVersion = copy.getMcuFwVersion();
        this.mMcuBootLoaderVersion = copy.getMcuBootLoaderVersion();
        this.mBleFwVersion = copy.getBleFwVersion();
        this.mBleBootLoaderVersion = copy.getBleBootLoaderVersion();
        this.mGpsFwVersion = copy.getGpsFwVersion();
        this.mGpsEpoVersion = copy.getGpsEpoVersion();
        this.mTouchFwVersion = copy.getTouchFwVersion();
        this.mTouchCfgVersion = copy.getTouchCfgVersion();
        this.mFontPackageVersion = copy.getFontPackageVersion();
        this.mDisplayLanguage = copy.getDisplayLanguage();
        this.mHrMeasurementSwitch = copy.getHrMeasurementSwitch();
        this.mHrMeasurementPeriod = copy.getHrMeasurementPeriod();
        this.mO2MeasurementSwitch = copy.getO2MeasurementSwitch();
        this.mO2MeasurementPeriod = copy.getO2MeasurementPeriod();
        this.mBpMeasurementSwitch = copy.getBpMeasurementSwitch();
        this.mBpMeasurementPeriod = copy.getBpMeasurementPeriod();
        this.mDisplayTimeOffset = copy.getDisplayTimeOffset();
        this.mNotifyVibration = copy.getNotifyVibration();
        this.mTimeToMoveReminder = copy.getTimeToMoveReminder();
        this.mCallNotify = copy.getCallNotify();
        this.mMessageNotify = copy.getMessageNotify();
        this.mStepReachedNotify = copy.getStepReachedNotify();
        this.mCaloriesReachedNotify = copy.getCaloriesReachedNotify();
        this.mBpSysRangeMax = copy.getBpSysRangeMax();
        this.mBpSysRangeMin = copy.getBpSysRangeMin();
        this.mBpDiaRangeMax = copy.getBpDiaRangeMax();
        this.mBpDiaRangeMin = copy.getBpDiaRangeMin();
        this.mFaceIDs = copy.getFaceIDs();
    }


    /**
     * The parameter order does not follow the field order: o2_period comes after
     * calories_reached_notify, and the three switches follow it as hr, o2, bp. Most parameters are
     * int or String, so swapping two still compiles and silently stores the wrong value. Any
     * change here must be matched in every caller.
     */
    public DeviceInfo02(String device_id, String mac_address, String model_id,
                        int priority, long connected_time,
                        String mcu_fw_version, String mcu_bl_version,
                        String ble_fw_version, String ble_bl_version,
                        String gps_fw_version, String gps_epo_version,
                        String touch_fw_version, String touch_cfg_version,
                        String font_pkg_version,
                        int display_language,
                        int hr_period, int bp_period, int display_time_offset,
                        int notify_vibration,
                        int time_to_move_reminder, int call_notify, int message_notify,
                        int step_reached_notify, int calories_reached_notify,
                        int o2_period, int hr_switch, int o2_switch, int bp_switch,
                        int bp_sys_max, int bp_sys_min, int bp_dia_max, int bp_dia_min, String face_ids) {

        // All 33 fields are assigned in this constructor, so no declared default survives, and a
        // null String argument is stored as null instead of falling back to "--".
        this.mDeviceId = device_id;
        this.mMacAddress = mac_address;
        this.mModelId = model_id;

        this.mPriority = priority;
        this.mConnectedTime = connected_time;

        this.mMcuFwVersion = mcu_fw_version;
        this.mMcuBootLoaderVersion = mcu_bl_version;
        this.mBleFwVersion = ble_fw_version;
        this.mBleBootLoaderVersion = ble_bl_version;
        this.mGpsFwVersion = gps_fw_version;
        this.mGpsEpoVersion = gps_epo_version;
        this.mTouchFwVersion = touch_fw_version;
        this.mTouchCfgVersion = touch_cfg_version;
        this.mFontPackageVersion = font_pkg_version;

        this.mDisplayLanguage = display_language;

        // Periods and switches are assigned here grouped by kind, not in the order the parameters
        // are declared.
        this.mHrMeasurementPeriod = hr_period;
        this.mO2MeasurementPeriod = o2_period;
        this.mBpMeasurementPeriod = bp_period;
        this.mHrMeasurementSwitch = hr_switch;
        this.mO2MeasurementSwitch = o2_switch;
        this.mBpMeasurementSwitch = bp_switch;

        this.mDisplayTimeOffset = display_time_offset;
        this.mNotifyVibration = notify_vibration;
        this.mTimeToMoveReminder = time_to_move_reminder;
        this.mCallNotify = call_notify;
        this.mMessageNotify = message_notify;
        this.mStepReachedNotify = step_reached_notify;
        this.mCaloriesReachedNotify = calories_reached_notify;

        // The four band limits are stored as given, with no check that min is at or below max.
        this.mBpSysRangeMax = bp_sys_max;
        this.mBpSysRangeMin = bp_sys_min;
        this.mBpDiaRangeMax = bp_dia_max;
        this.mBpDiaRangeMin = bp_dia_min;

        this.mFaceIDs = face_ids;

    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String MacAddress) {
        this.mMacAddress = MacAddress;
    }

    public String getModelId() {
        return mModelId;
    }

    public void setModelId(String mModelId) {
        this.mModelId = mModelId;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public long getConnectedTime() {
        return mConnectedTime;
    }

    public void setConnectedTime(long connected_time) {
        this.mConnectedTime = connected_time;
    }

    public String getMcuFwVersion() {
        return this.mMcuFwVersion;
    }

    public void setMcuFwVersion(String mMcuFwVersion) {
        this.mMcuFwVersion = mMcuFwVersion;
    }

    public String getMcuBootLoaderVersion() {
        return this.mMcuBootLoaderVersion;
    }

    public void setMcuBootLoaderVersion(String mMcuBootLoaderVersion) {
        this.mMcuBootLoaderVersion = mMcuBootLoaderVersion;
    }

    public String getBleFwVersion() {
        return mBleFwVersion;
    }

    public void setBleFwVersion(String ble_fw_version) {
        this.mBleFwVersion = ble_fw_version;
    }

    public String getBleBootLoaderVersion() {
        return mBleBootLoaderVersion;
    }

    public void setBleBootLoaderVersion(String ble_bl_version) {
        this.mBleBootLoaderVersion = ble_bl_version;
    }

    public String getGpsFwVersion() {
        return mGpsFwVersion;
    }

    public void setGpsFwVersion(String gps_fw_version) {
        this.mGpsFwVersion = gps_fw_version;
    }

    public String getGpsEpoVersion() {
        return mGpsEpoVersion;
    }

    public void setGpsEpoVersion(String gps_epo_version) {
        this.mGpsEpoVersion = gps_epo_version;
    }

    public String getTouchFwVersion() {
        return mTouchFwVersion;
    }

    public void setTouchFwVersion(String touch_fw_version) {
        this.mTouchFwVersion = touch_fw_version;
    }

    public String getTouchCfgVersion() {
        return mTouchCfgVersion;
    }

    public void setTouchCfgVersion(String touch_cfg_version) {
        this.mTouchCfgVersion = touch_cfg_version;
    }

    public String getFontPackageVersion() {
        return mFontPackageVersion;
    }

    public void setFontPackageVersion(String font_pkg_version) {
        this.mFontPackageVersion = font_pkg_version;
    }

    public int getDisplayLanguage() {
        return mDisplayLanguage;
    }

    public void setDisplayLanguage(int display_language) {
        this.mDisplayLanguage = display_language;
    }

    /**
     * The copy constructor relies on each getter returning its field unchanged. A getter that
     * transformed its value would also change every copy.
     */
    public int getHrMeasurementSwitch() {
        return this.mHrMeasurementSwitch;
    }

    public void setHrMeasurementSwitch(int mHrMeasurementSwitch) {
        this.mHrMeasurementSwitch = mHrMeasurementSwitch;
    }

    public int getHrMeasurementPeriod() {
        return mHrMeasurementPeriod;
    }

    public void setHrMeasurementPeriod(int hr_period) {
        this.mHrMeasurementPeriod = hr_period;
    }

    public int getO2MeasurementSwitch() {
        return this.mO2MeasurementSwitch;
    }

    public void setO2MeasurementSwitch(int mO2MeasurementSwitch) {
        this.mO2MeasurementSwitch = mO2MeasurementSwitch;
    }

    public int getO2MeasurementPeriod() {
        return mO2MeasurementPeriod;
    }

    public void setO2MeasurementPeriod(int o2_period) {
        this.mO2MeasurementPeriod = o2_period;
    }

    public int getBpMeasurementSwitch() {
        return this.mBpMeasurementSwitch;
    }

    public void setBpMeasurementSwitch(int mBpMeasurementSwitch) {
        this.mBpMeasurementSwitch = mBpMeasurementSwitch;
    }

    public int getBpMeasurementPeriod() {
        return mBpMeasurementPeriod;
    }

    public void setBpMeasurementPeriod(int bp_period) {
        this.mBpMeasurementPeriod = bp_period;
    }

    public int getDisplayTimeOffset() {
        return mDisplayTimeOffset;
    }

    public void setDisplayTimeOffset(int display_time_offset) {
        this.mDisplayTimeOffset = display_time_offset;
    }

    public int getNotifyVibration() {
        return mNotifyVibration;
    }

    public void setNotifyVibration(int notify_vibration) {
        this.mNotifyVibration = notify_vibration;
    }

    public int getTimeToMoveReminder() {
        return mTimeToMoveReminder;
    }

    public void setTimeToMoveReminder(int time_to_move_reminder) {
        this.mTimeToMoveReminder = time_to_move_reminder;
    }

    public int getCallNotify() {
        return mCallNotify;
    }

    public void setCallNotify(int call_notify) {
        this.mCallNotify = call_notify;
    }

    public int getMessageNotify() {
        return mMessageNotify;
    }

    public void setMessageNotify(int message_notify) {
        this.mMessageNotify = message_notify;
    }

    public int getStepReachedNotify() {
        return mStepReachedNotify;
    }

    public void setStepReachedNotify(int step_reached_notify) {
        this.mStepReachedNotify = step_reached_notify;
    }

    public int getCaloriesReachedNotify() {
        return mCaloriesReachedNotify;
    }

    public void setCaloriesReachedNotify(int calories_reached_notify) {
        this.mCaloriesReachedNotify = calories_reached_notify;
    }

    /**
     * The copy constructor reads these four single-line getters to carry the band limits over.
     */
    public int getBpSysRangeMax() { return this.mBpSysRangeMax; }

    public void setBpSysRangeMax(int bp_sys_range_max) {
        this.mBpSysRangeMax = bp_sys_range_max;
    }

    public int getBpSysRangeMin() { return this.mBpSysRangeMin; }

    public void setBpSysRangeMin(int bp_sys_range_min) {
        this.mBpSysRangeMin = bp_sys_range_min;
    }

    public int getBpDiaRangeMax() { return this.mBpDiaRangeMax; }

    public void setBpDiaRangeMax(int bp_dia_range_max) {
        this.mBpDiaRangeMax = bp_dia_range_max;
    }

    public int getBpDiaRangeMin() { return this.mBpDiaRangeMin; }

    public void setBpDiaRangeMin(int bp_dia_range_min) {
        this.mBpDiaRangeMin = bp_dia_range_min;
    }

    /**
     * Can return null when null was passed to setFaceIDs or to the positional constructor.
     */
    public String getFaceIDs() {
        return mFaceIDs;
    }

    public void setFaceIDs(String face_ids) {
        this.mFaceIDs = face_ids;
    }

}
