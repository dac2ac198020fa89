/*
 * Lets UI code read weekly GPS records through DbDataToUI_Weekly_GPS by wrapping a
 * DbData02ToUI_Base_Weekly_HistoryGPS. Unlike most weekly adapters here, it is keyed by a single
 * long for the week rather than an array of times.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyGPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_Weekly_HistoryGPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_GPS;

public class DbData02ToUI_Weekly_HistoryGPS extends DbDataToUI_Weekly_GPS {

    /**
     * Set only by the three-argument constructor and read by the one getter.
     */
    DbData02ToUI_Base_Weekly_HistoryGPS mWeekGpsBase;

    public DbData02ToUI_Weekly_HistoryGPS() {
        super();
    }

    public DbData02ToUI_Weekly_HistoryGPS(Context context, String userId, long access_week) {
        this.mWeekGpsBase = new DbData02ToUI_Base_Weekly_HistoryGPS(context, userId, access_week);
    }

    @Override
    public DbDataInfo_WeeklyGPS[] getArray() {
        return mWeekGpsBase.getArray();
    }
}
