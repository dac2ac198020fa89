/*
 * Gives the UI the weekly totals, the weekly averages for steps, calories and distance, and the
 * time array. Each getter forwards to a base object created once from a context and a query time,
 * so all values come from that one object.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyToday;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base.DbData01ToUI_Base_Weekly_Today;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Today;

public class DbData01ToUI_Weekly_Today extends DbDataToUI_Weekly_Today {
    private DbData01ToUI_Base_Weekly_Today mWeekToday;

    /**
     * Leaves the delegate unset, so the getters below are usable only on instances from the
     * two-argument constructor.
     */
    public DbData01ToUI_Weekly_Today() {
        super();
    }

    public DbData01ToUI_Weekly_Today(Context context, long query_time) {
        mWeekToday = new DbData01ToUI_Base_Weekly_Today(context, query_time);
    }

    @Override
    public int getSumCalories() {
        return mWeekToday.getSumCalories();
    }

    @Override
    public int getSumSteps() {
        return mWeekToday.getSumSteps();
    }

    /**
     * Distance, both the total and the average, comes back as double, while steps and calories are
     * ints.
     */
    @Override
    public double getSumDistance() {
        return mWeekToday.getSumDistance();
    }

    @Override
    public int getWeeklyAvgStep() {
        return mWeekToday.getWeeklyAvgStep();
    }

    @Override
    public int getWeeklyAvgCalorie() {
        return mWeekToday.getWeeklyAvgCalorie();
    }

    @Override
    public double getWeeklyAvgDistance() {
        return mWeekToday.getWeeklyAvgDistance();
    }

    @Override
    public DbDataInfo_WeeklyToday[] getTimeArray() {
        return mWeekToday.getTimeArray();
    }
}
