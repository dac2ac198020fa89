/*
 * Holds one day's exercise times by zone, plus the total, keyed by month and day.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly;

public class DbDataInfo_WeeklyExercise {

    public int mAerobaticTimeInt;
    public int mAnaerobicTimeInt;
    public int mExerciseTime;
    public int mNormalTimeInt;
    public int mMonth;
    public int mDay;

    /**
     * Sets only the aerobic and total times; normal and anaerobic times stay 0.
     */
    public DbDataInfo_WeeklyExercise(int aerobaticTime, int mExerciseTime, int mMonth, int mDay) {
        this.mAerobaticTimeInt = aerobaticTime;
        this.mExerciseTime = mExerciseTime;
        this.mMonth = mMonth;
        this.mDay = mDay;
    }

    /**
     * In the full form the arguments run normal, aerobic, anaerobic, total, month, day.
     */
    public DbDataInfo_WeeklyExercise(int normalTime, int aerobaticTime, int anaerobicTime, int mExerciseTime, int mMonth, int mDay) {
        this.mNormalTimeInt = normalTime;
        this.mAerobaticTimeInt = aerobaticTime;
        this.mAnaerobicTimeInt = anaerobicTime;
        this.mExerciseTime = mExerciseTime;
        this.mMonth = mMonth;
        this.mDay = mDay;
    }
}
