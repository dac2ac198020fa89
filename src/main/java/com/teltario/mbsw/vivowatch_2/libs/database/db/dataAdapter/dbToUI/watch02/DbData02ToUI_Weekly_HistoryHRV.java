/*
 * Forwards the weekly HRV average, average score and entry records from a
 * DbData02ToUI_Base_Weekly_HistoryHRV to fulfil DbDataToUI_Weekly_HRV. The delegate is built with
 * a context, user id and array of access times, and this class adds no logic of its own.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_Weekly_HistoryHRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_HRV;

public class DbData02ToUI_Weekly_HistoryHRV extends DbDataToUI_Weekly_HRV {

    /**
     * Only the three-argument constructor assigns this delegate, and every getter reads it.
     */
    private DbData02ToUI_Base_Weekly_HistoryHRV mWeekHRV;

    public DbData02ToUI_Weekly_HistoryHRV() {
        super();
    }

    public DbData02ToUI_Weekly_HistoryHRV(Context context, String userId, long[] array_access_data_time) {
        this.mWeekHRV = new DbData02ToUI_Base_Weekly_HistoryHRV(context, userId, array_access_data_time);
    }

    @Override
    public int getWeeklyAvgHRV() {
        return mWeekHRV.getWeeklyAvgHRV();
    }

    @Override
    public int getWeeklyAvgScore() {
        return mWeekHRV.getWeeklyAvgScore();
    }

    @Override
    public DbDataInfo_WeeklyHRV[] getArray() {
        return mWeekHRV.getArray();
    }
}
