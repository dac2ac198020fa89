/*
 * Placeholder for the sleep chart: it has no drawing logic and only sets a 3, 2 dimension ratio
 * and a fixed empty-state drawable on FixedRatioRectangle at construction.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.widget.FixedRatioRectangle;

public class DailySleepEmptyChart extends FixedRatioRectangle {

    private static final String TAG = DailySleepEmptyChart.class.getSimpleName();

    public DailySleepEmptyChart(Context context) {
        super(context);
        initDefaultSetting();
    }

    public DailySleepEmptyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultSetting();
    }

    private void initDefaultSetting(){
        setDimensionRatio(3, 2);
        // Applied in both constructors, so the view looks the same whether it is inflated from XML
        // or built in code.
        setBackgroundResource(R.drawable.chart_bg_empty_sleep);
    }
}
