/*
 * Combines two or three existing chart views into one LinearLayout: it inflates a shared layout
 * into itself and puts each view into its own FrameLayout slot, in argument order.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

public class DailyBloodPressureMergeChart extends LinearLayout {

    private static final String LOG_TAG = DailyBloodPressureMergeChart.class.getSimpleName();

    public DailyBloodPressureMergeChart(Context context, View wrapChart1, View wrapChart2) {
        super(context);
        initialView(wrapChart1, wrapChart2);
    }

    public DailyBloodPressureMergeChart(Context context, View wrapChart1, View wrapChart2, View wrapChart3) {
        super(context);
        initialView(wrapChart1, wrapChart2, wrapChart3);
    }

    private void initialView(View wrapChart1, View wrapChart2) {
        // Any failure, such as a frame id missing from the layout or a view that already has a
        // parent, is caught and logged, which can leave only some of the views added.
        try {
            LayoutInflater.from(getContext()).inflate(R.layout.record_blood_pressure_chart, this);

            FrameLayout chartFrame1 = (FrameLayout) findViewById(R.id.framelayout_chart1);
            FrameLayout chartFrame2 = (FrameLayout) findViewById(R.id.framelayout_chart2);

            chartFrame1.addView(wrapChart1);
            chartFrame2.addView(wrapChart2);
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "[initialView] error = " + e.toString());
        }
    }

    private void initialView(View wrapChart1, View wrapChart2, View wrapChart3) {
        try {
            // Uses the same layout as the two-view form and also fills the third frame.
            LayoutInflater.from(getContext()).inflate(R.layout.record_blood_pressure_chart, this);

            FrameLayout chartFrame1 = (FrameLayout) findViewById(R.id.framelayout_chart1);
            FrameLayout chartFrame2 = (FrameLayout) findViewById(R.id.framelayout_chart2);
            FrameLayout chartFrame3 = (FrameLayout) findViewById(R.id.framelayout_chart3);

            chartFrame1.addView(wrapChart1);
            chartFrame2.addView(wrapChart2);
            chartFrame3.addView(wrapChart3);
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "[initialView] error = " + e.toString());
        }
    }
}
