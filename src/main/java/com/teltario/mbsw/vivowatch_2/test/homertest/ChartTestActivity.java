/*
 * Test screen that starts two frame animations and stacks four chart views, each filled with its
 * own built-in test data, into one vertical container. A grey separator view follows each chart,
 * and every chart and separator shares one layout-params object.
 */
package com.teltario.mbsw.vivowatch_2.test.homertest;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.DailyExerciseChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.DailySleepChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalBarChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalLineChart;

public class ChartTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_chart);

        // Set animation.
        ImageView logo = (ImageView)findViewById(R.id.logo);
        // The cast requires the ImageView's background in the layout to be an AnimationDrawable;
        // any other drawable throws ClassCastException here.
        AnimationDrawable logoAnimation = (AnimationDrawable) logo.getBackground();
        logoAnimation.start();

        ImageView logo02 = (ImageView)findViewById(R.id.logo_2);
        AnimationDrawable logoAnimation02 = (AnimationDrawable) logo02.getBackground();
        logoAnimation02.start();

        // Draw chart.
        LinearLayout chartContainer = (LinearLayout)findViewById(R.id.LinearLayout_defaultChart);

        // One params instance is reused for every chart and separator: full width, with height
        // taken from the content.
        LinearLayout.LayoutParams barChartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Daily exercise chart.
        DailyExerciseChart exeChart = new DailyExerciseChart(this);
        exeChart.setLayoutParams(barChartParams);
        View sepView = new View(this);
        // Each separator is at least 30 px tall, and its background 0x88888888 has alpha byte
        // 0x88, which makes it partly see-through.
        sepView.setMinimumHeight(30);
        sepView.setBackgroundColor(0x88888888);
        sepView.setLayoutParams(barChartParams);

        chartContainer.addView(exeChart);
        chartContainer.addView(sepView);

        // Test data is set after the chart has been added to the container, and each chart below
        // repeats the same add-then-fill order.
        exeChart.setTestData();

        // Daily sleep chart.
        DailySleepChart sleepChart = new DailySleepChart(this);
        sleepChart.setLayoutParams(barChartParams);
        View sepView1 = new View(this);
        sepView1.setMinimumHeight(30);
        sepView1.setBackgroundColor(0x88888888);
        sepView1.setLayoutParams(barChartParams);

        chartContainer.addView(sleepChart);
        chartContainer.addView(sepView1);

        sleepChart.setTestData();

        // Weekly bar chart.
        NormalBarChart weeklyNormalChart = new NormalBarChart(this);
        weeklyNormalChart.setLayoutParams(barChartParams);
        View sepView2 = new View(this);
        sepView2.setMinimumHeight(30);
        sepView2.setBackgroundColor(0x88888888);
        sepView2.setLayoutParams(barChartParams);

        chartContainer.addView(weeklyNormalChart);
        chartContainer.addView(sepView2);

        weeklyNormalChart.setTestData();

        // Test for line chart.
        NormalLineChart normalLineChart = new NormalLineChart(this);
        normalLineChart.setLayoutParams(barChartParams);
        View sepView3 = new View(this);
        sepView3.setMinimumHeight(30);
        sepView3.setBackgroundColor(0x88888888);
        sepView3.setLayoutParams(barChartParams);

        chartContainer.addView(normalLineChart);
        chartContainer.addView(sepView3);

        normalLineChart.setTestData();
    }
}
