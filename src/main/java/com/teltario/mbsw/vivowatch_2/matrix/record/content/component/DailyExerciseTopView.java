/*
 * Builds a three-column row in code. Each column is a vertical cell with a large white value above
 * a white name label, and the cells share the width equally. The names are fixed at construction,
 * and only the values change, through setData.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;

/**
 * Summary row above one daily exercise period chart: aerobic ratio, anaerobic ratio and exercise time, each over its name.
 */
public class DailyExerciseTopView extends LinearLayout {
    /**
     * Value views in column order: aerobic, anaerobic, exercise time. setData writes them by this
     * index.
     */
    private final TextView[] mValues = new TextView[3];

    public DailyExerciseTopView(Context context) {
        this(context, null);
    }

    /** The form a layout inflates. */
    public DailyExerciseTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int[] names = {R.string.record_unit_aerobic, R.string.record_unit_anaerobic, R.string.record_title_exercise_time};
        for (int i = 0; i < names.length; i++) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            mValues[i] = new TextView(context);
            mValues[i].setTextColor(getResources().getColor(R.color.white));
            // A one-argument setTextSize is in sp, so this is 20sp.
            mValues[i].setTextSize(20f);
            TextView name = new TextView(context);
            name.setText(names[i]);
            name.setTextColor(getResources().getColor(R.color.white));
            cell.addView(mValues[i]);
            cell.addView(name);
            // Zero width with weight 1 splits the row into equal thirds, whatever the length of
            // each cell's text.
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setData(String first, String second, String time) {
        // The strings are shown as given, so any formatting or units come from the caller. A null
        // clears the value.
        mValues[0].setText(first);
        mValues[1].setText(second);
        mValues[2].setText(time);
    }
}
