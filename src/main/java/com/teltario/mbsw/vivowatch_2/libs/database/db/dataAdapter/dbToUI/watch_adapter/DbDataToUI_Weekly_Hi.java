/*
 * Declares a base class whose only getter, for weekly Hi records, returns null unless overridden.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHi;

public abstract class DbDataToUI_Weekly_Hi {

    //data array
    public DbDataInfo_WeeklyHi[] getArray(){ return null; }

}
