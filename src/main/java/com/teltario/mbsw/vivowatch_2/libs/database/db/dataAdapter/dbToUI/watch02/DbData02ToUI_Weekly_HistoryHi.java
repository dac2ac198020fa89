/*
 * Adapts a DbData02ToUI_Base_Weekly_HistoryHi to DbDataToUI_Weekly_Hi. Like the GPS adapter, it is
 * keyed by a single long for the week, and its only getter returns the base object's array.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_Weekly_HistoryHi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Hi;

public class DbData02ToUI_Weekly_HistoryHi extends DbDataToUI_Weekly_Hi {
    /**
     * Package-private, and set only by the three-argument constructor.
     */
    DbData02ToUI_Base_Weekly_HistoryHi mWeekHiBase;

    public DbData02ToUI_Weekly_HistoryHi() {
        super();
    }

    public DbData02ToUI_Weekly_HistoryHi(Context context, String userId, long access_week) {
        this.mWeekHiBase = new DbData02ToUI_Base_Weekly_HistoryHi(context, userId, access_week);
    }

    @Override
    public DbDataInfo_WeeklyHi[] getArray() {
        return mWeekHiBase.getArray();
    }
}
