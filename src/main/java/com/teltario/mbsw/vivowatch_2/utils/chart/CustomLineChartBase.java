package com.teltario.mbsw.vivowatch_2.utils.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Line chart used for the ECG and PTT traces; the screens give it their own axis renderers.
 */
public class CustomLineChartBase extends LineChart {
    public CustomLineChartBase(Context context) {
        super(context);
    }

    public CustomLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
