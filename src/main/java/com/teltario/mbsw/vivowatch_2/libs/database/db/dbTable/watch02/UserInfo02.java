/*
 * Holds one user's profile for a device, with defaults that apply until a setter or the full
 * constructor replaces them. Each setter and the constructor store the value as given, with no
 * range or null check.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

public class UserInfo02 {
    /**
     * Starts as an empty string, so getDeviceId() returns non-null unless null is passed to the
     * constructor or to setDeviceId().
     */
    private String mDeviceId = "";

    private int mGender = 1; // 0:Female 1:male

    /**
     * Packed as one int, e.g. 1 Jan 1989 is 1989 * 10000 + 1 * 100 + 1 = 19890101.
     */
    private int mBirthday = 19890101; // yyyymmdd
    private float mHeight = 170; // cm
    private float mWeight = 65; // kg

    private int mHand = 0; // 0:left 1:right
    private int mMaxHeartRate = 10; // rate
    private int mTargetSteps = 8000; // steps : default 8000 steps
    private int mTargetCalories = 400; // calories : default 400 Cal


    /**
     * Keeps every field default: gender 1, birthday 19890101, height 170, weight 65, hand 0, max
     * heart rate 10, 8000 steps and 400 calories.
     */
    public UserInfo02() {
    }

    /**
     * Replaces every field, so no default survives; gender, hand and birthday have to arrive
     * already in the encodings the field comments give.
     */
    public UserInfo02(String iDeviceId, int iGender, int iBirthday, float iHeight, float iWeight, int iHand,
                      int iMaxHeartRate, int iTargetSteps, int iTargetCalories) {
        mDeviceId = iDeviceId;
        mGender = iGender;
        mBirthday = iBirthday;
        mHeight = iHeight;
        mWeight = iWeight;
        mHand = iHand;
        mMaxHeartRate = iMaxHeartRate;
        mTargetSteps = iTargetSteps;
        mTargetCalories = iTargetCalories;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String iDeviceId) {
        mDeviceId = iDeviceId;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int iGender) {
        this.mGender = iGender;
    }

    public int getBirthday() {
        return mBirthday;
    }

    public void setBirthday(int iBirthday) {
        this.mBirthday = iBirthday;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float iHeight) {
        this.mHeight = iHeight;
    }

    public float getWeight() {
        return mWeight;
    }

    public void setWeight(float iWeight) {
        this.mWeight = iWeight;
    }

    public int getHand() {
        return mHand;
    }

    public void setHand(int iHand) {
        this.mHand = iHand;
    }

    public int getMaxHeartRate() {
        return mMaxHeartRate;
    }

    public void setMaxHeartRate(int iMaxHeartRate) {
        this.mMaxHeartRate = iMaxHeartRate;
    }

    public int getTargetSteps() {
        return mTargetSteps;
    }

    public void setTargetSteps(int iSteps) {
        mTargetSteps = iSteps;
    }

    public int getTargetCalories() {
        return mTargetCalories;
    }

    public void setTargetCalories(int iCalories) {
        mTargetCalories = iCalories;
    }

}
