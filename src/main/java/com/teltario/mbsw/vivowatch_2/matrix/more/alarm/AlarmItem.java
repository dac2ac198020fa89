/*
 * Holds one alarm's hour, minute and weekday bitmask as public fields.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.alarm;

public class AlarmItem {
    public int mHour, mMin, mWeekStatus;
    public AlarmItem(int hour, int min, int weekstatus){
        mHour = hour;
        mMin = min;
        mWeekStatus = weekstatus;
    }
}
