/*
 * Draws a bar chart with one bar per entry: a lower segment from zero to the first value and, when
 * a second array is given, an upper segment stacked from the first value up to the second. setData
 * copies the arrays and tracks their largest and smallest valid values, then calculatePoints turns
 * them into Path objects and axis labels sized to the background view that BasicChart supplies.
 * onDraw then paints the background, both gradient-filled segments, the time labels under the
 * chart and the value labels in the left margin. The path and label fields carry state between
 * these two phases, and if the view had no size when data arrived, the first draw builds them
 * instead.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

public class DailyBloodPressureBarChart extends BasicChart {

    private static final String TAG = DailyBloodPressureBarChart.class.getSimpleName();

    /**
     * Marks entries to skip: such an entry gets no bar and is left out of the max and min.
     * Float.MIN_VALUE is the smallest positive float, so a real reading of zero is not treated as
     * ignored.
     */
    public static final float IGNORE_DATA = Float.MIN_VALUE;

    private boolean mIsBgViewEnabled = true;
    private boolean mIsTimeStringsEnabled = true;
    private boolean mIsValueStringsEnabled = true;

    private int mLongBarColor0 = Color.parseColor("#FF2AD7E8");
    private int mLongBarColor1 = Color.parseColor("#FF8CEA58");
    private int mShortBarColor0 = Color.parseColor("#FF2055E4");
    private int mShortBarColor1 = Color.parseColor("#FFEA58E8");

    /**
     * Per-entry shapes in chart coordinates, where y is zero at the chart bottom and negative
     * going up; a null slot means no bar for that entry.
     */
    private Path[] mLongAreaPath = null;
    private Path[] mShortAreaPath = null;
    /**
     * Signed heights, negative going up, that set each segment's gradient span: the short height
     * is the top of the lower segment and the long height is the extra length of the upper one.
     */
    private float[] mLongDataHeight = null;
    private float[] mShortDataheight = null;

    private float[] mDataArray01 = null;
    private float[] mDataArray02 = null;
    /**
     * These start inverted, so max stays below min until a valid value is seen; calculatePoints
     * uses that to skip entries that are all IGNORE_DATA. setData never resets them, so they keep
     * the extremes of all data set so far.
     */
    private float mMaxData = Float.MIN_VALUE;
    private float mMinData = Float.MAX_VALUE;

    private String[] mTimeStrings = null;
    /**
     * Seven y-axis labels: calculatePoints fills indices 0 to 6, but drawChart starts at 1, so the
     * zero label is not drawn.
     */
    private String[] mValueStrings = new String[7];

    public DailyBloodPressureBarChart(Context context) {
        super(context);
        initDefaultSetting();
    }

    public DailyBloodPressureBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultSetting();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    private void initDefaultSetting() {

    }

    private void drawChart(Canvas canvas) {
        // The paths are still null when setData ran before layout gave the view a size, so the
        // first draw that can measure the view builds them here.
        if (mShortAreaPath == null) {
            calculatePoints();
        }

        // The background view only supplies the chart size. Its content is painted here in the
        // right eight ninths, leaving the left ninth (startDrawPoint wide) for the value labels; a
        // width of 900 gives chartWidth 800 and a 100 px margin.
        getBgView().setVisibility(View.INVISIBLE);
        int viewWidth = getBgView().getWidth();
        int chartWidth = viewWidth * 8 / 9;
        int chartHeight = getBgView().getHeight();
        int startDrawPoint = (viewWidth - chartWidth);

        // After the translate below, the origin is the chart's bottom-left corner, so bar and
        // label y values are negative going up; restore at the end undoes this.
        canvas.save();
        // draw background view
        if (mIsBgViewEnabled) {
            Drawable bgChart = getResources().getDrawable(R.drawable.chart_bg);
            bgChart.setBounds(startDrawPoint, 0, viewWidth, chartHeight);
            bgChart.draw(canvas);
        }

        // draw chart
        canvas.translate(startDrawPoint, chartHeight);


        // Upper segments are drawn first, with a gradient that runs from the top of the lower
        // segment to the top of the upper one.
        if (mLongAreaPath != null) {
            for (int idx = 0; idx < mLongAreaPath.length; idx++) {
                if (mLongAreaPath[idx] != null) {
                    Paint tmpPaint = new Paint();
                    tmpPaint.setShader(new LinearGradient(
                            0, mShortDataheight[idx], 0, mShortDataheight[idx] + mLongDataHeight[idx],
                            mLongBarColor0, mLongBarColor1,
                            Shader.TileMode.CLAMP));
                    canvas.drawPath(mLongAreaPath[idx], tmpPaint);
                }
            }
        }

        if (mShortAreaPath != null) {
            for (int idx = 0; idx < mShortAreaPath.length; idx++) {
                if (mShortAreaPath[idx] != null) {
                    Paint tmpPaint = new Paint();
                    // The lower segment's gradient runs from the baseline at 0 to the bar top.
                    tmpPaint.setShader(new LinearGradient(
                            0, 0, 0, mShortDataheight[idx],
                            mShortBarColor0, mShortBarColor1,
                            Shader.TileMode.CLAMP));
                    canvas.drawPath(mShortAreaPath[idx], tmpPaint);
                }
            }
        }

        // draw timeStrings
        if (true == mIsTimeStringsEnabled) {
            if (mTimeStrings != null && 1 < mTimeStrings.length) {
                Paint timeTextPaint = new Paint();
                // Text size scales with chart height: a 720 px chart gives 50 px text.
                timeTextPaint.setTextSize(chartHeight * 50f / 720);
                timeTextPaint.setAntiAlias(true);
                timeTextPaint.setARGB(0xff, 0xff, 0xff, 0xff);
                // Labels are spread evenly over the chart width: the first is left-aligned at 0,
                // the last right-aligned at chartWidth, and the rest centred on idx * unitX. With
                // five labels and chartWidth 800, the third centres at 400; y = textSize puts the
                // baseline one text height below the chart bottom.
                float unitX = chartWidth * 1f / (mTimeStrings.length - 1);
                float textSize = chartHeight * 50f / 720; // text size
                float drawPointX = 0;
                float drawPointY = textSize;
                for (int idx = 0; idx < mTimeStrings.length; idx++) {
                    if (mTimeStrings[idx] != null) {
                        if (idx == 0) {
                            drawPointX = 0;
                        } else if ((mTimeStrings.length - 1) == idx) {
                            drawPointX = chartWidth - timeTextPaint.measureText(mTimeStrings[idx]);
                        } else {
                            drawPointX = idx * unitX - timeTextPaint.measureText(mTimeStrings[idx]) / 2;
                        }
                        canvas.drawText(mTimeStrings[idx], drawPointX, drawPointY, timeTextPaint);
                    }
                }
            } else if (mTimeStrings != null && mTimeStrings.length <= 1) {
                LogHelper.w(TAG, "[drawChart] TimeStrings.length <= 1.");
            }
        }

        // draw ValueStrings
        if (true == mIsValueStringsEnabled) {
            if (mValueStrings != null && 1 < mValueStrings.length) {
                Paint timeTextPaint = new Paint();
                timeTextPaint.setTextSize(chartHeight * 50f / 720);
                timeTextPaint.setAntiAlias(true);
                timeTextPaint.setARGB(0xff, 0xff, 0xff, 0xff);
                // Label idx sits at idx * chartHeight / 7, which matches the bar scale because
                // calculatePoints gives it the value maxData / 7 * idx. A height of 700 puts label
                // 3 at -300, moved down half a text height to centre it, and right-aligned so it
                // ends at x = 0.
                float unitY = chartHeight * 1f / 7;
                float textSize = chartHeight * 50f / 720;
                float drawPointX = 0;
                float drawPointY = 0;
                for (int idx = 1; idx < mValueStrings.length; idx++) {
                    if (mValueStrings[idx] != null) {
                        if (7 ==  idx) {
                            drawPointY = textSize - chartHeight;
                        } else if (7 < idx) {
                            drawPointY = Float.MIN_VALUE;
                        } else {
                            drawPointY = -unitY * idx + textSize / 2;
                        }
                        drawPointX = -timeTextPaint.measureText(mValueStrings[idx]);
                        canvas.drawText(mValueStrings[idx], drawPointX, drawPointY, timeTextPaint);
                    }
                }
            } else {
                LogHelper.w(TAG, "[drawChart] Unhandled ValueStrings.");
            }
        }

        canvas.restore();

    }

    private void calculatePoints() {

        // There is nothing to build without data, or when every entry is IGNORE_DATA and max is
        // still below min.
        if (mDataArray01 == null || mDataArray01.length <= 0) return;
        if (mMaxData < mMinData) return;

        int viewWidth = getBgView().getWidth();
        int chartWidth = viewWidth * 8 / 9;
        int chartHeight = getBgView().getHeight();
        int startDrawPoint = (viewWidth - chartWidth);
        // A zero size means layout has not happened yet; the paths stay null and drawChart calls
        // this again.
        if (chartWidth > 0 && chartHeight > 0) {

            // The y axis starts at 0, not at the data minimum, and ends at a rounded-up scale.
            float maxData = getChartMaxData(mMaxData);
            float minData = 0;

            int idx = 0;
            // Labels step by the integer part of maxData / 7, so a scale of 140 gives 0, 20, ...,
            // 120.
            for (idx = 0; idx < mValueStrings.length && idx < 7; idx++) {
                mValueStrings[idx] = String.format("%d", (int) (maxData / 7) * idx);
            }

            // Entries are centred at (idx + 1) * unitX across n + 1 gaps, and each bar is two
            // thirds of a gap wide. With chartWidth 800 and 7 entries, unitX is 100 and bar 0
            // spans about 66.7 to 133.3.
            float unitX = chartWidth * 1f / (mDataArray01.length + 1);
            // With a height of 700 and a scale of 140, a value of 80 rises 400 px.
            float unitY = chartHeight * 1f / (maxData - minData);
            float dataWidth = unitX / 3;

            if (mDataArray02 != null) {
                mLongAreaPath = new Path[mDataArray02.length];
                mLongDataHeight = new float[mDataArray02.length];
            } else {
                mLongAreaPath = null;
                mLongDataHeight = null;
            }

            mShortAreaPath = new Path[mDataArray01.length];
            mShortDataheight = new float[mDataArray01.length];
            for (idx = 0; idx < mDataArray01.length; idx++) {
                float dataPoint01 = (idx + 1) * unitX - dataWidth;
                float dataPoint02 = (idx + 1) * unitX + dataWidth;
                if (IGNORE_DATA != mDataArray01[idx]) {
                    mShortAreaPath[idx] = new Path();
                    mShortAreaPath[idx].moveTo(dataPoint01, 0);
                    mShortAreaPath[idx].lineTo(dataPoint02, 0);
                    mShortAreaPath[idx].lineTo(dataPoint02, -unitY * (mDataArray01[idx] - minData));
                    mShortAreaPath[idx].lineTo(dataPoint01, -unitY * (mDataArray01[idx] - minData));
                    mShortAreaPath[idx].lineTo(dataPoint01, 0);
                    mShortDataheight[idx] = -unitY * (mDataArray01[idx] - minData);

                    // An upper segment is built only where a lower one exists and spans from the
                    // first value to the second; setData has already raised any second value below
                    // the first, so the top is never under the bottom.
                    if (mDataArray02 != null && mDataArray02.length > idx && IGNORE_DATA != mDataArray02[idx]) {
                        mLongAreaPath[idx] = new Path();
                        mLongAreaPath[idx].moveTo(dataPoint01, -unitY * (mDataArray01[idx] - minData));
                        mLongAreaPath[idx].lineTo(dataPoint02, -unitY * (mDataArray01[idx] - minData));
                        mLongAreaPath[idx].lineTo(dataPoint02, -unitY * (mDataArray02[idx] - minData));
                        mLongAreaPath[idx].lineTo(dataPoint01, -unitY * (mDataArray02[idx] - minData));
                        mLongAreaPath[idx].lineTo(dataPoint01, -unitY * (mDataArray01[idx] - minData));
                        mLongDataHeight[idx] = -unitY * (mDataArray02[idx] - mDataArray01[idx]);
                    }
                }
            }

        }
    }

    private int getChartMaxData(float highMaxData) {
        int tempChartMaxData = 0;
        // Rounds up to whole steps of 70 (up to 700) or 350 (above), adding one step, or a quarter
        // of the steps when there are four or more. For example, 200 gives 210, 500 gives 560 and
        // 1000 gives 1050, and anything up to 140 gives 140; both step sizes divide by 7, so the
        // labels land on whole numbers.
        if (highMaxData <= 140) {
            tempChartMaxData = 140;
        } else if (highMaxData <= 700) {
            tempChartMaxData = (int) (highMaxData / 70);
            tempChartMaxData += (tempChartMaxData >= 4 ? tempChartMaxData / 4 : 1);
            tempChartMaxData *= 70;
        } else {
            tempChartMaxData = (int) (highMaxData / 350);
            tempChartMaxData += (tempChartMaxData >= 4 ? tempChartMaxData / 4 : 1);
            tempChartMaxData *= 350;
        }
        return tempChartMaxData;
    }

    /**
     * Sets only the lower segment colours; the upper ones keep their values.
     */
    public void setBarShaderColor(int color0, int color1) {
        mShortBarColor0 = color0;
        mShortBarColor1 = color1;
    }

    public void setBarShaderColor(int shortColor0, int shortColor1, int longColor0, int longColor1) {
        mShortBarColor0 = shortColor0;
        mShortBarColor1 = shortColor1;
        mLongBarColor0 = longColor0;
        mLongBarColor1 = longColor1;
    }

    public void setData(@NonNull float[] dataArray01) {
        setData(dataArray01, null);
    }

    public void setData(@NonNull float[] dataArray01, @Nullable float[] dataArray02) {
        // Data is taken only when the first array is non-empty and the second is absent or the
        // same length; otherwise a warning is logged and the previous data stays.
        if (dataArray01 != null && dataArray01.length > 0) {
            if (dataArray02 == null || (dataArray01.length == dataArray02.length)) {
                mDataArray01 = new float[dataArray01.length];
                for (int idx = 0; idx < mDataArray01.length; idx++) {
                    mDataArray01[idx] = dataArray01[idx];
                    if (IGNORE_DATA != dataArray01[idx]) {
                        if (mMaxData < dataArray01[idx]) mMaxData = dataArray01[idx];
                        if (dataArray01[idx] < mMinData) mMinData = dataArray01[idx];
                    }
                }

                if (dataArray02 != null) {
                    mDataArray02 = new float[dataArray02.length];
                    for (int idx = 0; idx < mDataArray02.length; idx++) {
                        mDataArray02[idx] = dataArray02[idx];
                        if (IGNORE_DATA != dataArray02[idx]) {
                            // A second value below the first is raised to it, which gives a
                            // zero-height upper segment; the first value already covers it in
                            // mMaxData.
                            if (mDataArray02[idx] < mDataArray01[idx]) {
                                mDataArray02[idx] = mDataArray01[idx];
                            } else {
                                if (mMaxData < mDataArray02[idx]) mMaxData = mDataArray02[idx];
                            }
                        }
                    }
                } else {
                    mDataArray02 = null;
                }

                // Builds the paths now if the view has a size; otherwise the next draw builds
                // them.
                calculatePoints();

            } else {
                LogHelper.w(TAG, "[setData] Unsupported data.");
            }
        } else {
            LogHelper.w(TAG, "[setData] Unsupported data.");
        }
    }

    /**
     * The array is stored as given, not copied; fewer than two labels are only reported when
     * drawing.
     */
    public void setTimeStrings(@NonNull String[] timeStrings) {
        mTimeStrings = timeStrings;
    }

    public void setTestData() {
        // Random sample data: lower values from 30 to 79, and upper values 20 to 89 above them.
        float[] shortData = new float[7];
        float[] longData = new float[7];
        for (int idx = 0; idx < shortData.length; idx++) {
            shortData[idx] = (int)(Math.random() * 50) + 30;
            longData[idx] = shortData[idx] + 20 + (int)(Math.random() * 70);
        }
        setData(shortData, longData);
    }

    public void enableBackgroundView(boolean enable) {
        mIsBgViewEnabled = enable;
    }

    public void enableTimeStrings(boolean enable) {
        mIsTimeStringsEnabled = enable;
    }

    public void enableValueStrings(boolean enable) {
        mIsValueStringsEnabled = enable;
    }

    /**
     * Replaces the tracked maximum before rebuilding, but calculatePoints still rounds it up
     * through getChartMaxData, and the next setData can raise it again.
     */
    public void setMaxData(float data) {
        mMaxData = data;
        calculatePoints();
    }

    public float getMaxData() {
        return mMaxData;
    }
}
