/*
 * Serves a week of exercise figures to UI code by delegating to a
 * DbData02ToUI_Base_Weekly_Exercise, which is created from a context, user id and array of access
 * times. Sums, the aerobic, anaerobic and normal percentages, total and average times, total time
 * as text, and the time records all come straight from that one object. Any rounding or formatting
 * of these values happens there.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_Weekly_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Exercise;

public class DbData02ToUI_Weekly_HistoryExercise extends DbDataToUI_Weekly_Exercise{

    /**
     * This package-private delegate is set only by the three-argument constructor. An instance
     * from the empty constructor has none, so the getters need the other constructor.
     */
    DbData02ToUI_Base_Weekly_Exercise mWeekExercise;

    public DbData02ToUI_Weekly_HistoryExercise() {
        super();
    }

    public DbData02ToUI_Weekly_HistoryExercise(Context context, String userId, long[] array_access_data_time) {
        this.mWeekExercise = new DbData02ToUI_Base_Weekly_Exercise(context, userId, array_access_data_time);
    }

    @Override
    public int getSumCalories() {
        return mWeekExercise.getSumCalories();
    }

    @Override
    public int getSumSteps() {
        return mWeekExercise.getSumSteps();
    }

    @Override
    public int getAerobicPercent() {
        return mWeekExercise.getAerobicPercent();
    }

    @Override
    public int getAnaerobicPercent() {
        return mWeekExercise.getAnaerobicPercent();
    }

    @Override
    public int getNormalPercent() {
        return mWeekExercise.getNormalPercent();
    }

    @Override
    public int getTotalTimeInt() {
        return mWeekExercise.getTotalTimeInt();
    }

    @Override
    public int getAvgTimeInt() {
        return mWeekExercise.getAvgTimeInt();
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
