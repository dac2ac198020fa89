/*
 * Holds one immutable chart point: a float value and its time in epoch milliseconds.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.chart;

import java.util.Calendar;

public class ChartData {
    private final float mData;
    private final long mTimeInMillis;

    public ChartData(float data, long timeInMills) {
        mData = data;
        mTimeInMillis = timeInMills;
    }

    public float getData() {
        return mData;
    }

    public long getTimeInMillis() {
        return mTimeInMillis;
    }

    /**
     * Builds a new Calendar in the default time zone on each call, so callers may change it
     * freely.
     */
    public Calendar getTimeInCalendar() {
        Calendar ret = Calendar.getInstance();
        ret.setTimeInMillis(mTimeInMillis);
        return ret;
    }
}
