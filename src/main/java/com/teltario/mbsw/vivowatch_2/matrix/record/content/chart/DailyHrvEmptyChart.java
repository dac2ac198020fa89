/*
 * Placeholder for the HRV chart: it has no drawing logic and only sets a 3, 2 dimension ratio and
 * a fixed empty-state drawable on FixedRatioRectangle at construction.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.widget.FixedRatioRectangle;

public class DailyHrvEmptyChart extends FixedRatioRectangle {

    private static final String TAG = DailyHrvEmptyChart.class.getSimpleName();

    public DailyHrvEmptyChart(Context context) {
        super(context);
        initDefaultSetting();
    }

    public DailyHrvEmptyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultSetting();
    }

    private void initDefaultSetting(){
        setDimensionRatio(3, 2);
        // Same setup as the other empty charts, differing only in the background drawable.
        setBackgroundResource(R.drawable.ico_empty_destress);
    }
}
