/*
 * Holds one sleep period for the UI: header values, per-stage time totals and percentages,
 * per-sample heart-rate, sleep-mode and SpO2 arrays, and formatted time strings. It has no
 * methods, so its callers fill in every value.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo;

public class DbDataInfo_SleepPeriod {
    public int Tag = 162; // 0xA2
    public int Reserved1 = 0;
    public int StartMinute = 0;
    public int EndMinute = 0;
    public int TossCount = 0;
    public int CheckSum = 0;

    public long startTimeLong = 0;

    public int SleepTime = 0;
    public int ComfortTime = 0;
    public int LightTime = 0;
    public int AwakeTime = 0;
    public int RemTime = 0;
    public int InterruptTime = 0;
    public long DateLong = 0;
    public int DeepPercent = 0;;
    public int SleepPercent = 0;
    public int LightPercent = 0;
    /**
     * These arrays stay null until they are filled, so readers must check for null before using
     * them.
     */
    public int[] HRArray = null;
    public int[] SleepModeArray = null;
    public int[] ZeroFilterHRArray = null;
    public int[] ZeroFilterSleepModeArray = null;

    public int[] Spo2 = null;

    public long startTime = 0;
    public long endTime = 0;
    public String strSleepTime = "";
    public String strStartTime = "";
    public String strMiddleTime = "";
    public String strEndTime = "";
}
