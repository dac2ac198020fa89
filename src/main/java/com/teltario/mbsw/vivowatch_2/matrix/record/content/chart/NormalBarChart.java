/*
 * Draws a bar chart into a Canvas where each slot has a short bar rising from zero to a first
 * value and, optionally, a long bar stacked from that value up to a second value, each filled with
 * a vertical two-colour gradient. setData copies the arrays, tracks the largest and smallest
 * usable values and calls calculatePoints, which turns them into Path outlines and gradient end
 * heights held in fields. onDraw then paints those paths, a background drawable, time labels under
 * the chart and value labels to its left. Sizes come from getBgView, so paths cannot be built
 * until that view has been laid out, and drawChart retries the calculation while no short paths
 * exist.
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

public class NormalBarChart extends BasicChart {

    /**
     * Sentinel compared with == against each data entry: a matching entry gets no bar and is left
     * out of the max and min tracking.
     */
    public static final float IGNORE_DATA = Float.MIN_VALUE;                // 1.4 * 10^-45.

    private static final String TAG = NormalBarChart.class.getSimpleName();

    private boolean mIsBgViewEnabled = true;
    private boolean mIsTimeStringsEnabled = true;
    private boolean mIsValueStringsEnabled = true;

    private float mBarWidthRatio = 1.0f;

    private float mBarShiftX = 0.0f;

    private int mLongBarColor0 = Color.parseColor("#FF2AD7E8");
    private int mLongBarColor1 = Color.parseColor("#FF8CEA58");

    private int mShortBarColor0 = Color.parseColor("#FF2055E4");
    private int mShortBarColor1 = Color.parseColor("#FFEA58E8");

    private Path[] mLongAreaPath = null;
    private Path[] mShortAreaPath = null;
    private float[] mLongDataHeight = null;
    private float[] mShortDataHeight = null;

    private float[] mDataArray01 = null;
    private float[] mDataArray02 = null;

    /**
     * Starts above mMinData's start value, so max < min means no usable value has been seen;
     * calculatePoints uses that test to skip building paths.
     */
    private float mMaxData = Float.MIN_VALUE;
    private float mMinData = Float.MAX_VALUE;

    private String[] mTimeStrings = null;
    /**
     * Seven value-axis labels, filled by calculatePoints; index 0 holds the zero label, which
     * drawChart never draws.
     */
    private String[] mValueStrings = new String[7];

    public NormalBarChart(Context context) {
        super(context);
        initDefaultSetting();
    }

    public NormalBarChart(Context context, AttributeSet attrs) {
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

    /**
     * Works in a translated frame whose origin is the bottom-left of the chart area, so bar
     * heights are negative y values and labels drawn at negative x land in the reserved left
     * column.
     */
    private void drawChart(Canvas canvas) {

        // setData may run before layout, when calculatePoints returns without building paths; this
        // retries once sizes are known.
        if(null == mShortAreaPath) {
            calculatePoints();
        }

        getBgView().setVisibility(View.INVISIBLE);

        final int TOTAL_WIDTH_RATIO_FOR_CHART = 8;
        final int TOTAL_WIDTH_RATIO = 9;
        // The chart takes the right 8/9 of the view's width and the left 1/9 holds value labels;
        // for a width of 900 the chart is 800 wide and starts at x = 100.
        final int WHOLE_CHART_WIDTH = getBgView().getWidth() * TOTAL_WIDTH_RATIO_FOR_CHART / TOTAL_WIDTH_RATIO;
        final int WHOLE_CHART_HEIGHT = getBgView().getHeight();
        final int CHART_ORGANE_X = getBgView().getWidth() - WHOLE_CHART_WIDTH;

        // Balances the translate below, so later drawing in onDraw is not shifted.
        canvas.save();

        // Background drawable
        if(true == mIsBgViewEnabled) {
            Drawable bgDrawable = getResources().getDrawable(R.drawable.chart_bg);
            bgDrawable.setBounds(CHART_ORGANE_X, 0, getBgView().getWidth(), WHOLE_CHART_HEIGHT);
            bgDrawable.draw(canvas);
        }

        // Origin
        canvas.translate(CHART_ORGANE_X, WHOLE_CHART_HEIGHT);

        // Draw path
        if(null != mLongAreaPath) {
            for(int i = 0; i < mLongAreaPath.length; ++i) {
                if(null != mLongAreaPath[i]) {
                    Paint tmpPaint = new Paint();
                    // Gradient runs from the top of the short bar to the top of the long bar, so
                    // colour 0 sits where the long bar starts and colour 1 at its peak.
                    tmpPaint.setShader(new LinearGradient(0, mShortDataHeight[i], 0, mLongDataHeight[i],
                            mLongBarColor0, mLongBarColor1, Shader.TileMode.CLAMP));
                    canvas.drawPath(mLongAreaPath[i], tmpPaint);
                }
            }
        }
        if(null != mShortAreaPath) {
            for(int i = 0; i < mShortAreaPath.length; ++i) {
                if(null != mShortAreaPath[i]) {
                    Paint tmpPaint = new Paint();
                    tmpPaint.setShader(new LinearGradient(0, 0, 0, mShortDataHeight[i],
                            mShortBarColor0, mShortBarColor1, Shader.TileMode.CLAMP));
                    canvas.drawPath(mShortAreaPath[i], tmpPaint);
                }
            }
        }

        // TimeStrings
        if(true == mIsTimeStringsEnabled) {
            if(null != mTimeStrings && 1 < mTimeStrings.length) {
                final float TS_TEXT_SIZE = WHOLE_CHART_HEIGHT * 50.0f / 720.0f;
                Paint timeTextPaint = new Paint();
                timeTextPaint.setTextSize(TS_TEXT_SIZE);
                timeTextPaint.setAntiAlias(true);
                timeTextPaint.setARGB(255, 255, 255, 255);
                float timeTextUnitX = WHOLE_CHART_WIDTH * 1.0f / (mTimeStrings.length - 1);
                // Positive y in the translated frame, so the label baseline sits one text size
                // below the chart's bottom edge.
                float timeTextY = WHOLE_CHART_HEIGHT * 50.0f / 720.0f;
                for(int i = 0; i < mTimeStrings.length; ++i) {
                    if(null == mTimeStrings[i]) {
                        continue;
                    }
                    float timeTextX;
                    // The first label is left-aligned at 0, the last right-aligned to the chart's
                    // width, and the rest centred on i times width / (count - 1).
                    if(0 == i) {
                        timeTextX = 0.0f;
                    } else if(mTimeStrings.length - 1 == i) {
                        timeTextX = WHOLE_CHART_WIDTH - timeTextPaint.measureText(mTimeStrings[i]);
                    } else {
                        timeTextX = i * timeTextUnitX - timeTextPaint.measureText(mTimeStrings[i]) / 2.0f;
                    }
                    canvas.drawText(mTimeStrings[i], timeTextX, timeTextY, timeTextPaint);
                }
            } else if(null != mTimeStrings && mTimeStrings.length <= 1) {
                LogHelper.w(TAG, "[drawChart] TimeStrings.length <= 1.");
            } else {
                LogHelper.w(TAG, "[drawChart] Unhandled TimeStrings.");
            }
        }

        // ValueStrings
        if(true == mIsValueStringsEnabled) {
            if(null != mValueStrings && 1 < mValueStrings.length) {
                final float VS_TEXT_SIZE = WHOLE_CHART_HEIGHT * 50.0f / 720.0f;
                Paint timeTextPaint = new Paint();
                timeTextPaint.setTextSize(VS_TEXT_SIZE);
                timeTextPaint.setAntiAlias(true);
                timeTextPaint.setARGB(255, 255, 255, 255);
                // Splits the height into seven bands to match the seven labels built in
                // calculatePoints.
                float timeTextUnitY = WHOLE_CHART_HEIGHT * 1.0f / (7);
                float timeTextX;
                float timeTextY;
                for(int i = 1; i < mValueStrings.length; ++i) {
                    if(null == mValueStrings[i]) {
                        continue;
                    }
                    if(7 == i) {
                        timeTextY = WHOLE_CHART_HEIGHT * 50.0f / 720.0f - WHOLE_CHART_HEIGHT;
                    }else if(7 < i) {
                        timeTextY = Float.MIN_VALUE;
                    }else {
                        // Places label i on the line i/7 up the chart, pushed down by half the
                        // text size so the text sits roughly centred on that line; with height 720
                        // that is 50 / 2 = 25 pixels.
                        timeTextY = - timeTextUnitY * i + WHOLE_CHART_HEIGHT * 50.0f / 720.0f / 2.0f;                 // Adjust the baseline
                    }
                    // Right-aligns each label so it ends exactly at the chart's left edge.
                    timeTextX = -timeTextPaint.measureText(mValueStrings[i]);
                    canvas.drawText(mValueStrings[i], timeTextX, timeTextY, timeTextPaint);
                }
            }else {
                LogHelper.w(TAG, "[drawChart] Unhandled ValueStrings.");
            }
        }

        canvas.restore();

    }

    private void calculatePoints() {
        // Skips work when there is no data or when every entry was IGNORE_DATA, leaving the
        // previous path arrays in place.
        if(null == mDataArray01 || 0 >= mDataArray01.length || mMaxData < mMinData) {
            return;
        }

        // Calculate the point of the path
        final int TOTAL_WIDTH_RATIO_FOR_CHART = 8;
        final int TOTAL_WIDTH_RATIO = 9;
        final int WHOLE_CHART_WIDTH = getBgView().getWidth() * TOTAL_WIDTH_RATIO_FOR_CHART / TOTAL_WIDTH_RATIO;
        final int WHOLE_CHART_HEIGHT = getBgView().getHeight();

        if(0 >= WHOLE_CHART_WIDTH || 0 >= WHOLE_CHART_HEIGHT) {
            return;
        }

        final float CHART_MAX_DATA = getChartMaxData(mMaxData);
        final float CHART_MIN_DATA = 0.0f;
        for(int i = 0; i < mValueStrings.length && i < 7; ++i) {
            // Labels step by the truncated seventh of the rounded maximum: a maximum of 140 gives
            // 0, 20, 40 up to 120.
            mValueStrings[i] = String.format("%d", (int)(CHART_MAX_DATA / 7.0f) * i);
        }

        // Dividing by count + 1 puts bar i's centre at (i + 1) periods, leaving a full period at
        // each end; with a chart width of 640 and 7 values the period is 80.
        final float PERIOD_WIDTH = WHOLE_CHART_WIDTH * 1.0f / (mDataArray01.length + 1);
        final float PERIOD_HEIGHT = WHOLE_CHART_HEIGHT * 1.0f / (CHART_MAX_DATA - CHART_MIN_DATA);

        // This is half the bar width, so at ratio 1 a bar spans 4/9 of a period; with period 80 it
        // is about 17.8 and the first bar runs from about 62.2 to 97.8.
        float dataWidth  = mBarWidthRatio * PERIOD_WIDTH * 2.0f / 9.0f;

        if(null != mDataArray02) {
            mLongAreaPath = new Path[mDataArray02.length];
            mLongDataHeight = new float[mDataArray02.length];
        }
        mShortAreaPath = new Path[mDataArray01.length];
        mShortDataHeight = new float[mDataArray01.length];
        for(int i = 0; i < mDataArray01.length; ++i) {
            // The shift moves the bar by mBarShiftX whole bar widths, which lets two charts lay
            // bars side by side.
            float barX1 = (i + 1) * PERIOD_WIDTH - dataWidth + 2.0f* dataWidth * mBarShiftX;
            float barX2 = (i + 1) * PERIOD_WIDTH + dataWidth + 2.0f* dataWidth * mBarShiftX;
            // Ignored slots keep null paths; drawChart skips null entries, and no long bar is
            // built for that slot either.
            if (IGNORE_DATA == mDataArray01[i]) {
                continue;
            }
            /* short */
            mShortAreaPath[i] = new Path();
            mShortAreaPath[i].moveTo(barX1, 0.0f);
            mShortAreaPath[i].lineTo(barX2, 0.0f);
            mShortAreaPath[i].lineTo(barX2, - PERIOD_HEIGHT * (mDataArray01[i] - CHART_MIN_DATA));
            mShortAreaPath[i].lineTo(barX1, - PERIOD_HEIGHT * (mDataArray01[i] - CHART_MIN_DATA));
            mShortAreaPath[i].lineTo(barX1, 0.0f);
            mShortDataHeight[i] = - PERIOD_HEIGHT * (mDataArray01[i] - CHART_MIN_DATA);
            /* long */
            if(null != mDataArray02 && mDataArray02.length > i && IGNORE_DATA != mDataArray02[i]) {
                mLongAreaPath[i] = new Path();
                mLongAreaPath[i].moveTo(barX1, - PERIOD_HEIGHT * (mDataArray01[i] - CHART_MIN_DATA));
                mLongAreaPath[i].lineTo(barX2, - PERIOD_HEIGHT * (mDataArray01[i] - CHART_MIN_DATA));
                mLongAreaPath[i].lineTo(barX2, - PERIOD_HEIGHT * (mDataArray02[i] - CHART_MIN_DATA));
                mLongAreaPath[i].lineTo(barX1, - PERIOD_HEIGHT * (mDataArray02[i] - CHART_MIN_DATA));
                mLongAreaPath[i].lineTo(barX1, - PERIOD_HEIGHT * (mDataArray01[i] - CHART_MIN_DATA));
                mLongDataHeight[i] = - PERIOD_HEIGHT * (mDataArray02[i] - CHART_MIN_DATA);
            }
        }
    }

    /**
     * Rounds the maximum up to a tidy scale top: values up to 140 give 140; up to 700 use steps of
     * 70, for example 300 gives 4 steps, plus 1, which is 350; above 700 steps of 350 are used,
     * for example 1000 gives 2 plus 1, which is 1050. From four steps up, a quarter of the count
     * is added as headroom, so 700 gives 10 + 2 = 12 steps, or 840.
     */
    private int getChartMaxData(float highMaxData) {
        int tempChartMaxData;
        if(highMaxData <= 140.0f) {
            tempChartMaxData = 140;
        }else if(highMaxData <=  700.0f) {
            tempChartMaxData = (int)(highMaxData / 70.0f);
            tempChartMaxData += ((tempChartMaxData >= 4)? tempChartMaxData / 4 : 1);
            tempChartMaxData *= 70;
        }else {
            tempChartMaxData = (int)(highMaxData / 350.0f);
            tempChartMaxData += ((tempChartMaxData >= 4)? tempChartMaxData / 4 : 1);
            tempChartMaxData *= 350;
        }
        return tempChartMaxData;
    }

    /**
     * Set the gradient color of the bar.
     * @param color0    The smaller value color.
     * @param color1    The bigger value color.
     */
    public void setBarShaderColor(int color0, int color1) {
        mShortBarColor0 = color0;
        mShortBarColor1 = color1;
    }

    /**
     * Set the gradient color of the bar.
     * @param color0A   The smaller value color.
     * @param color1A   The bigger value color.
     * @param color0B   The smaller value color.
     * @param color1B   The bigger value color.
     */
    public void setBarShaderColor(int color0A, int color1A, int color0B, int color1B) {
        // The A pair colours the short bars and the B pair the long bars; the two-argument
        // overload changes only the short bars.
        mShortBarColor0 = color0A;
        mShortBarColor1 = color1A;
        mLongBarColor0 = color0B;
        mLongBarColor1 = color1B;
    }

    public void setData(@NonNull float[] dataArray) {
        setData(dataArray, null);
    }

    public void setData(@NonNull float[] dataArray01, @Nullable float[] dataArray02) {
        // Both arrays must have the same length when the second is given, because bars are paired
        // by index.
        if(null == dataArray01 || 0 >= dataArray01.length || (null != dataArray02 && dataArray01.length != dataArray02.length)) {
            LogHelper.w(TAG, "[setData] Unsupported data.");
            return;
        }
        // Copies the values, so later changes to the caller's array do not reach the chart.
        // mMaxData and mMinData are only widened here, never reset.
        mDataArray01 = new float[dataArray01.length];
        for(int i = 0; i < mDataArray01.length; i++) {
            mDataArray01[i] = dataArray01[i];
            if(IGNORE_DATA != dataArray01[i]) {
                if(mMaxData < dataArray01[i]) {
                    mMaxData = dataArray01[i];
                }
                if(dataArray01[i] < mMinData) {
                    mMinData = dataArray01[i];
                }
            }
        }
        if(null != dataArray02) {
            mDataArray02 = new float[dataArray02.length];
            for(int i = 0; i < mDataArray02.length; i++) {
                mDataArray02[i] = dataArray02[i];
                if(IGNORE_DATA != dataArray02[i]) {
                    // A long value below its short value is raised to it, so that long bar gets
                    // zero height; the maximum is updated only for values that were not raised.
                    if(mDataArray02[i] < mDataArray01[i]) {
                        mDataArray02[i] = mDataArray01[i];
                    }else if(mMaxData < mDataArray02[i]) {
                        mMaxData = mDataArray02[i];
                    }
                }
            }
        } else {
            mDataArray02 = null;
            // Drops old long paths so drawChart does not paint long bars from an earlier data set.
            mLongAreaPath = null;
        }
        calculatePoints();
    }

    public void setTimeStrings(@NonNull String[] timeStrings) {
        // Keeps the array as given; its length sets label spacing on its own, independent of the
        // bar count.
        mTimeStrings = timeStrings;
    }

    public void setTestData() {

        final float testRatio = 50.0f;

        float[] testData = new float[7];
        float[] testData02 = new float[7];
        for(int i = 0; i < testData.length; ++i) {
            // Short values are whole numbers from 30 to 79, and long values sit 20 to 89 above
            // them.
            testData[i] = (int)(Math.random() * testRatio) + 30;
            testData02[i] = testData[i] + 20.0f + (int)(Math.random() * 70.0);
        }
        setData(testData, testData02);
    }

    public void enableBackgroundView(boolean isEnabled) {
        mIsBgViewEnabled = isEnabled;
    }

    public void enableTimeStrings(boolean isEnabled) {
        mIsTimeStringsEnabled = isEnabled;
    }

    public void enableValueStrings(boolean isEnabled) {
        mIsValueStringsEnabled = isEnabled;
    }

    public void setBarWidthRatio(float widthRatio) {
        // Only stored; the bar width changes at the next calculatePoints, which setData or
        // setMaxData runs.
        mBarWidthRatio = widthRatio;
    }

    public void setBarShiftX(float shiftX) {
        mBarShiftX = shiftX;
    }

    public void setMaxData(float maxData) {
        // Replaces the tracked maximum; calculatePoints still rounds it with getChartMaxData
        // before scaling the bars.
        mMaxData = maxData;
        calculatePoints();
    }

    public float getMaxData() {
        return mMaxData;
    }

}
