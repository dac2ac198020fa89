/*
 * Declares a base class for weekly heart-rate records with three integer averages; each getter
 * yields null or 0 unless a subclass overrides it.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHeartRate;

public abstract class DbDataToUI_Weekly_HeartRate {

    //data array
    public DbDataInfo_WeeklyHeartRate[] getArray(){ return null; }

    public int getSystolicAvg() { return 0; };
    public int getDiastolicAvg() { return 0; };
    public int getHeartRateAvg() { return 0; };
}
