/*
 * Declares a base class for weekly blood-pressure data whose array getter returns null and whose
 * integer averages return 0 unless a subclass overrides them.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;

public abstract class DbDataToUI_Weekly_BloodPressure {

    //data array
    public DbDataInfo_WeeklyBloodPressure[] getArray(){ return null; }

    public int getSystolicAvg() { return 0; };
    public int getDiastolicAvg() { return 0; };
    public int getHeartRateAvg() { return 0; };
}
