/*
 * Gives UI code a week's average heart rate and its heart-rate records. Both come from a
 * DbData02ToUI_Base_Weekly_HistoryHeartRate made from a context, user id and array of access
 * times.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_Weekly_HistoryHeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_HeartRate;

public class DbData02ToUI_Weekly_HistoryHeartRate extends DbDataToUI_Weekly_HeartRate{
    /**
     * Assigned only in the three-argument constructor. Both getters read it, so they need an
     * instance built that way.
     */
    private DbData02ToUI_Base_Weekly_HistoryHeartRate mWeekHeartRate;

    public DbData02ToUI_Weekly_HistoryHeartRate() {
        super();
    }

    public DbData02ToUI_Weekly_HistoryHeartRate(Context context, String userId, long[] array_access_data_time) {
        this.mWeekHeartRate = new DbData02ToUI_Base_Weekly_HistoryHeartRate(context, userId, array_access_data_time);
    }

    @Override
    public int getHeartRateAvg() {
        return mWeekHeartRate.getHeartRateAvg();
    }

    @Override
    public DbDataInfo_WeeklyHeartRate[] getArray() {
        return mWeekHeartRate.getArray();
    }
}
