/*
 * Declares a base class for weekly exercise totals, percentages and per-period records; each
 * getter returns 0 or null by default.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyExercise;

public abstract class DbDataToUI_Weekly_Exercise {

    public DbDataToUI_Weekly_Exercise() {}
    /**
     * Discards both the Context and endTime and stores nothing, so a subclass that needs them
     * keeps them itself.
     */
    public DbDataToUI_Weekly_Exercise(Context c, long endTime) {}

    //method for data
    public int getTotalTimeInt() {return 0;}
    public String getTotalTimeString() {return null;}

    public int getSumSteps() {return 0;}
    public int getSumCalories() {return 0;}

    public int getAnaerobicPercent() {return 0;}
    public int getAerobicPercent() {return 0;}
    public int getNormalPercent() {return 0;}

    public int getAvgTimeInt() {return 0;}

    //data array
    public DbDataInfo_WeeklyExercise[] getTimeArray(){ return null; }



}
