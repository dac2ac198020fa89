/*
 * Declares a base class for weekly sleep totals, averages and records, where each getter returns 0
 * or null by default.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklySleep;

public abstract class DbDataToUI_Weekly_Sleep {

    public DbDataToUI_Weekly_Sleep() {}
    /**
     * Ignores both the Context and middleTime and stores nothing, so a subclass that uses them has
     * to keep them itself.
     */
    public DbDataToUI_Weekly_Sleep(Context c, long middleTime) {}

    //method for data
    public int getTotalSleepTimeInt() {return 0;}
    public String getTotalSleepTimeString() {return null;}

    public int getAvgTimeInt() {return 0;}

    public float getAvgDeepSleepPercent() {return 0;}

    public float getAvgLightSleepPercent() {return 0;}

    public int getAvgPulse() {return 0;}

    public int getAvgFlip() {return 0;}

    //data array
    public DbDataInfo_WeeklySleep[] getArray(){ return null; }



}
