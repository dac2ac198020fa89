/*
 * One measurement record: time, mode, heart rate, blood-pressure time and values, date split into
 * separate year through minute fields, an HRV score, and ECG, PPG and ECG-test sample lists.
 */
package com.teltario.mbsw.vivowatch_2.libs.database;

import java.util.ArrayList;

public class PTTRecord {
    public long mTime;
    public int mMode;
    public int mHeartRate;
    public long mBPTime;
    public int mSystolic;
    public int mDiastolic;
    /**
     * The split date fields are stored apart from mTime, and nothing here keeps the two in step.
     */
    public int mYearTime;
    public int mMonthTime;
    public int mDayTime;
    public int mHourTime;
    public int mMinTime;
    public int mHrvScore;
    public ArrayList<Integer> mECGValue;
    public ArrayList<Integer> mPPGValue;
    public ArrayList<Float> mECGTestValue;

    /**
     * The constructor creates all three sample lists empty, so callers can add to them without a
     * null check.
     */
    public PTTRecord(){
        mECGValue = new ArrayList<Integer>();
        mPPGValue = new ArrayList<Integer>();
        mECGTestValue = new ArrayList<Float>();
    }
}
