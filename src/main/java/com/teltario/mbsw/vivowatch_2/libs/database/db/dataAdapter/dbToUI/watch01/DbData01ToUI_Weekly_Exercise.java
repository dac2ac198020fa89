/*
 * Presents the weekly exercise figures that the UI asks for by passing each getter straight to a
 * base object built from a context and a query time. That object does the work, and this class
 * only adapts it to the shared weekly-exercise adapter type.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base.DbData01ToUI_Base_Weekly_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Exercise;

public class DbData01ToUI_Weekly_Exercise extends DbDataToUI_Weekly_Exercise {
    private DbData01ToUI_Base_Weekly_Exercise mWeekExercise;

    /**
     * Leaves the delegate null, so the getters below work only on instances made with the
     * two-argument constructor.
     */
    public DbData01ToUI_Weekly_Exercise() {
        super();
    }

    public DbData01ToUI_Weekly_Exercise(Context context, long query_time) {
        mWeekExercise = new DbData01ToUI_Base_Weekly_Exercise(context, query_time);
    }

    @Override
    public int getSumCalories() {
        return mWeekExercise.getSumCalories();
    }

    @Override
    public int getSumSteps() {
        return mWeekExercise.getSumSteps();
    }

    /**
     * Maps the aerobic percentage onto the base object's getAerobaticPercent, as named there, and
     * the anaerobic one below likewise.
     */
    @Override
    public int getAerobicPercent() {
        return mWeekExercise.getAerobaticPercent();
    }

    @Override
    public int getAnaerobicPercent() {
        return mWeekExercise.getAnaerobaticPercent();
    }

    @Override
    public int getTotalTimeInt() {
        return mWeekExercise.getTotalTimeInt();
    }

    @Override
    public String getTotalTimeString() {
        return mWeekExercise.getTotalTimeString();
    }

    @Override
    public DbDataInfo_WeeklyExercise[] getTimeArray() {
        return mWeekExercise.getTimeArray();
    }
}
