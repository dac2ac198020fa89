/*
 * One person's health summary: blood-pressure, HRV and heart-rate extremes and averages, step
 * count, and sleep and deep-sleep durations, each with a last-seven average beside it. It has only
 * public fields and implements Serializable, so it can be written out as a whole.
 */
package com.teltario.mbsw.vivowatch_2.libs.database;

import java.io.Serializable;

public class FamilyPersonal implements Serializable {
    /**
     * The String fields start as empty strings rather than null, but sleep values are kept as
     * text, not numbers.
     */
    public String mTime = "";
    public int mSystolicMax;
    public int mSystolicAvg;
    public int mDiastolicWhenSystolicMax;
    public int mDiastolicAvg;
    public int mSystolicLastSevenAvg;
    public int mDiastolicLastSevenAvg;
    public int mHrvMax;
    public int mHrvAvg;
    public int mHrvMin;
    public int mHrvLastSevenAvg;
    public int mHeartRateMax;
    public int mHeartRateAvg;
    public int mHeartRateMin;
    public int mHeartRateLastSevenAvg;
    public int mStep;
    public int mStepLastSevenAvg;
    public String mWatchModel = "";

    public String mSleepTime = "";
    public String mSleepTimeLastSevenAvg = "";

    public String mDeepSleepTime = "";
    public String mDeepSleepTimeLastSevenAvg = "";

}
