/*
 * Answers the DbDataToUI_Exercise interface for one history day by forwarding each getter to a
 * DbData02ToUI_Base_HistoryExercise. That delegate is built from a context, a date key and a query
 * time. The list of exercises, the total time as a number and as text, the steps and the calories
 * are all the delegate's values, with no conversion here.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_HistoryExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Exercise;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;

public class DbData02ToUI_HistoryExercise extends DbDataToUI_Exercise {
    private final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_HistoryExercise.class.getSimpleName();
    DbData02ToUI_Base_HistoryExercise mBaseExercise;

    /**
     * This is the only constructor, so mBaseExercise is set whenever construction succeeds.
     */
    public DbData02ToUI_HistoryExercise(Context context, String strDateKey, long queryTime) {
        mBaseExercise = new DbData02ToUI_Base_HistoryExercise(context, strDateKey, queryTime);
    }


    @Override
    public ArrayList getDayExerciseList() {
        return mBaseExercise.getDayExerciseList();
    }

    @Override
    public int getDayTotalExerciseTime() {
        return mBaseExercise.getDayTotalExerciseTime();
    }

    @Override
    public String getStrDayTotalExerciseTime() {
        return mBaseExercise.getStrDayTotalExerciseTime();
    }

    @Override
    public int getDayTotalExerciseStep() {
        return mBaseExercise.getDayTotalExerciseStep();
    }

    @Override
    public int getDayTotalExerciseCalorie() {
        return mBaseExercise.getDayTotalExerciseCalorie();
    }
}
