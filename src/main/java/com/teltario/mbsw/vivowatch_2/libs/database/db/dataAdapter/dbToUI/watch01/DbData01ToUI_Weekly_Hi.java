/*
 * Serves the weekly array for the UI, typed by its name as heart-information data, by returning
 * what a base object built from a context and a query time produces.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base.DbData01ToUI_Base_Weekly_Hi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Hi;

public class DbData01ToUI_Weekly_Hi extends DbDataToUI_Weekly_Hi {
    private DbData01ToUI_Base_Weekly_Hi mWeekHi;

    /**
     * Leaves the delegate unset, so getArray works only after the two-argument constructor.
     */
    public DbData01ToUI_Weekly_Hi() {
        super();
    }

    public DbData01ToUI_Weekly_Hi(Context context, long query_time) {
        mWeekHi = new DbData01ToUI_Base_Weekly_Hi(context, query_time);
    }

    /*
        override function
     */
    @Override
    public DbDataInfo_WeeklyHi[] getArray() {
        return mWeekHi.getArray();
    }
}
