/*
 * Exposes one day's step, calorie and distance history to UI code through the DbDataToUI_Today
 * contract. Every call is forwarded to a single DbData02ToUI_Base_HistoryToday that the
 * three-argument constructor builds from a context, user id and access time. All getters share
 * that object, so they answer for that user and time. The two totals are narrowed to int here,
 * while distance, the arrays and the maps pass through unchanged.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_HistoryToday;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Today;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.LinkedHashMap;

public class DbData02ToUI_HistoryToday extends DbDataToUI_Today{

    private static final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_HistoryToday.class.getSimpleName();
    /**
     * Only the three-argument constructor sets this field, and the no-argument constructor leaves
     * it null. The getters therefore need an instance built with a context, user id and access
     * time.
     */
    private DbData02ToUI_Base_HistoryToday mBaseToday;

    public DbData02ToUI_HistoryToday() {
        super();
    }

    public DbData02ToUI_HistoryToday(Context context, String userId, long access_data_time) {
        this.mBaseToday = new DbData02ToUI_Base_HistoryToday(context, userId, access_data_time);
    }

    @Override
    public double[] getTodayTotalArraySteps() {
        return mBaseToday.getTodayTotalArraySteps();
    }

    @Override
    public double[] getArraySteps() {
        return mBaseToday.getArraySteps();
    }

    @Override
    public double[] getArrayCalorie() {
        return mBaseToday.getArrayCalorie();
    }

    @Override
    public double[] getArrayDistance() {
        return mBaseToday.getArrayDistance();
    }

    @Override
    public double[] getArrayStepsForGraph() {
        return mBaseToday.getArrayStepsForGraph();
    }

    @Override
    public double[] getArrayCalorieForGraph() {
        return mBaseToday.getArrayCalorieForGraph();
    }

    @Override
    public double[] getArrayDistanceForGraph() {
        return mBaseToday.getArrayDistanceForGraph();
    }

    @Override
    public int getTotalSteps() {
        // A Java cast narrows the delegate's total, dropping any fractional part toward zero. For
        // example, 1234.9 steps would come back as 1234.
        return (int) mBaseToday.getTotalSteps();
    }

    @Override
    public int getTotalCalories() {
        // Reads getTotalCalorie from the delegate and narrows it like the step total, so 512.7
        // would become 512.
        return (int) mBaseToday.getTotalCalorie();
    }

    @Override
    public double getTotalDistance() {
        // Unlike the step and calorie totals, distance keeps its fractional part.
        return mBaseToday.getTotalDistance();
    }

    @Override
    public LinkedHashMap<String, Double> getMapTimeAndStep() {
        return mBaseToday.getMapTimeAndStep();
    }

    @Override
    public LinkedHashMap<String, Double> getMapTimeAndCalorie() {
        return mBaseToday.getMapTimeAndCalorie();
    }

    @Override
    public LinkedHashMap<String, Double> getMapTimeAndDistance() {
        return mBaseToday.getMapTimeAndDistance();
    }
}
