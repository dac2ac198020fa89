/*
 * Exposes weekly totals and averages for steps, calories and distance, plus per-entry records, by
 * forwarding to a DbData02ToUI_Base_Weekly_HistoryToday. That delegate is built from a context,
 * user id and array of access times. Step and calorie figures are int, while distance figures stay
 * double.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyToday;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_Weekly_HistoryToday;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Today;

public class DbData02ToUI_Weekly_HistoryToday extends DbDataToUI_Weekly_Today{

    /**
     * Assigned only by the three-argument constructor and read by all seven getters.
     */
    private DbData02ToUI_Base_Weekly_HistoryToday mWeekTodayBase;

    public DbData02ToUI_Weekly_HistoryToday() {
        super();
    }

    public DbData02ToUI_Weekly_HistoryToday(Context context, String userId, long[] array_access_today_time) {
        this.mWeekTodayBase = new DbData02ToUI_Base_Weekly_HistoryToday(context, userId, array_access_today_time);
    }

    @Override
    public int getSumCalories() {
        return mWeekTodayBase.getSumCalories();
    }

    @Override
    public int getSumSteps() {
        return mWeekTodayBase.getSumSteps();
    }

    @Override
    public double getSumDistance() {
        return mWeekTodayBase.getSumDistance();
    }

    @Override
    public int getWeeklyAvgStep() {
        return mWeekTodayBase.getWeeklyAvgStep();
    }

    @Override
    public int getWeeklyAvgCalorie() {
        return mWeekTodayBase.getWeeklyAvgCalorie();
    }

    @Override
    public double getWeeklyAvgDistance() {
        return mWeekTodayBase.getWeeklyAvgDistance();
    }

    @Override
    public DbDataInfo_WeeklyToday[] getTimeArray() {
        return mWeekTodayBase.getTimeArray();
    }
}
