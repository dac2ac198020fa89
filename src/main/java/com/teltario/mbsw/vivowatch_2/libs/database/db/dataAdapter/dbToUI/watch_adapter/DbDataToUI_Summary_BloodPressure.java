/*
 * Declares a base class for summarised blood-pressure data: an array of weekly records, hypo and
 * hyper counts, and integer averages, each returning null or 0 until a subclass overrides it.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;

public abstract class DbDataToUI_Summary_BloodPressure {

    //data array
    public DbDataInfo_WeeklyBloodPressure[] getArray(){ return null; }

    public int getSummaryHypo() { return 0; };
    public int getSummaryHyper() { return 0; };

    public int getSystolicAvg() { return 0; };
    public int getDiastolicAvg() { return 0; };
    public int getHeartRateAvg() { return 0; };
}
