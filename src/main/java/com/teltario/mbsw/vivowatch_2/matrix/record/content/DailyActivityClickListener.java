/*
 * Bundles the values of one exercise row at construction and, on each click, passes them with the
 * clicked view to the fragment's onExerciseItemClick.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.view.View;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Exercise;

public final class DailyActivityClickListener implements View.OnClickListener {
    public final DailyActivityContentFragment fragment;
    public final double firstValue;
    public final double secondValue;
    public final int index;
    public final DbDataInfo_Exercise exercise;

    /**
     * All fields are final, so one listener stays tied to one row's values; a row that shows
     * different values needs a new listener.
     */
    public DailyActivityClickListener(DailyActivityContentFragment fragment, double firstValue, double secondValue, int index, DbDataInfo_Exercise exercise) {
        this.fragment = fragment;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.index = index;
        this.exercise = exercise;
    }

    @Override
    public final void onClick(View view) {
        fragment.onExerciseItemClick(firstValue, secondValue, index, exercise, view);
    }
}
// end of com/teltario/mbsw/vivowatch_2/matrix/record/content/DailyActivityClickListener.java
