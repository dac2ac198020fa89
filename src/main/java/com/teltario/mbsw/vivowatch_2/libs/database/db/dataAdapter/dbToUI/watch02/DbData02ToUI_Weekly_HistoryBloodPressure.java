/*
 * Forwards weekly blood-pressure averages and entry records from a
 * DbData02ToUI_Base_Weekly_HistoryBloodPressure to meet the DbDataToUI_Weekly_BloodPressure
 * contract. That delegate is built from a context, user id and array of access times, and this
 * class does no computing of its own.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_Weekly_HistoryBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_BloodPressure;

public class DbData02ToUI_Weekly_HistoryBloodPressure extends DbDataToUI_Weekly_BloodPressure{

    /**
     * Only the three-argument constructor assigns this field, and the no-argument one leaves it
     * null. The getters rely on an instance built the first way.
     */
    private DbData02ToUI_Base_Weekly_HistoryBloodPressure mWeekBp;

    public DbData02ToUI_Weekly_HistoryBloodPressure() {}

    public DbData02ToUI_Weekly_HistoryBloodPressure(Context context, String userId, long[] array_access_data_time) {
        this.mWeekBp = new DbData02ToUI_Base_Weekly_HistoryBloodPressure(context, userId, array_access_data_time);
    }

    @Override
    public int getSystolicAvg() {
        return mWeekBp.getSystolicAvg();
    }

    @Override
    public int getDiastolicAvg() {
        return mWeekBp.getDiastolicAvg();
    }

    @Override
    public int getHeartRateAvg() {
        return mWeekBp.getHeartRateAvg();
    }

    @Override
    public DbDataInfo_WeeklyBloodPressure[] getArray() {
        return mWeekBp.getArray();
    }
}
