/*
 * Declares a base class for weekly HRV data: two integer averages that return 0 and a record array
 * that returns null by default.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHRV;

public abstract class DbDataToUI_Weekly_HRV {

    //method for data
    public int getWeeklyAvgHRV() {return 0;}

    public int getWeeklyAvgScore() {return 0;}


    //data array
    public DbDataInfo_WeeklyHRV[] getArray(){ return null; }



}
