/*
 * Draws a line chart of per-sample values onto a BasicChart. setData copies the samples and tracks
 * their minimum and maximum. calculatePoints then turns them into four paths scaled to the
 * background view's size, and onDraw renders them with paints that initPaint builds lazily. Paths
 * and paints stay null until the view has a positive size, so drawChart retries both on each draw
 * until they exist. Two threshold bands, derived from the profile age in the constructor or set
 * through setThreshold, are filled behind the data. The left ninth of the width is a margin for
 * y-axis labels.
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
import android.util.AttributeSet;
import android.view.View;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

public class DailyExerciseChart extends BasicChart {

    private static final String TAG = DailyExerciseChart.class.getSimpleName();

    private Paint mDarkAreaPaint = null;

    private Paint mLightAreaPaint = null;

    private Paint mDataAreaPaint = null;

    private Paint mDataLinePaint = null;

    private Paint mTimeTextPaint = null;


    private Path mDarkAreaPath = null;

    private Path mLightAreaPath = null;

    private Path mDataAreaPath = null;

    private Path mDataLinePath = null;

    /**
     * Private copy of the last accepted samples; stays null until setData receives at least two
     * values.
     */
    private float[] mDataArray = null;

    /**
     * Sentinels: while no data has been set, max is below min, which calculatePoints treats as
     * "nothing to draw".
     */
    private float mMaxData = Float.MIN_VALUE;

    private float mMinData = Float.MAX_VALUE;

    /**
     * Defaults that the constructor's age-based setThreshold replaces whenever it produces
     * positive, ordered values.
     */
    private float mAnaerobicValue = 130.0f;

    private float mAerobicValue = 110.0f;

    private String mLeftTimeString = "??:??";

    private String mMiddleTimeString = "??:??";

    private String mRightTimeString = "??:??";

    /**
     * Y-axis labels; calculatePoints fills indexes 0 to 6, and drawChart draws from index 1
     * upward.
     */
    private String[] mValueStrings = new String[8];



    public DailyExerciseChart(Context context) {
        super(context);
        // Runs after the superclass constructor, so the UserConfigs lookup uses the view's
        // context.
        initDefaultSetting();
    }

    public DailyExerciseChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultSetting();
    }


    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        drawChart(canvas);
    }


    private void initDefaultSetting(){
        setThreshold();
    }



    /**
     * Sizes scale against a 720-pixel reference; with a zero-sized background view nothing is
     * built and drawChart calls this again on the next draw.
     */
    private void initPaint(){
        int chartWidth = getBgView().getWidth();
        int chartHeight = getBgView().getHeight();
        if(chartWidth > 0 && chartHeight > 0) {
            mDarkAreaPaint = new Paint();
            mDarkAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mDarkAreaPaint.setColor(0xFF5B9E00);
            mLightAreaPaint = new Paint();
            mLightAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mLightAreaPaint.setColor(0xFF006F3B);
            mDataAreaPaint = new Paint();
            // Gradient runs from the baseline (y 0) up to the chart top (y -chartHeight), matching
            // the translated canvas used in drawChart.
            mDataAreaPaint.setShader(new LinearGradient(0, 0, 0, -chartHeight, Color.parseColor("#00DAE2FF"), Color.parseColor("#FF91F6C1"), Shader.TileMode.CLAMP));
            mDataLinePaint = new Paint();
            mDataLinePaint.setStyle(Paint.Style.STROKE);
            // Example: a 720-pixel-wide view gives a 1.5-pixel stroke, a 1440-pixel view gives 3.
            mDataLinePaint.setStrokeWidth( chartWidth * 1.5f / 720.0f );
            mDataLinePaint.setAntiAlias(true);
            mDataLinePaint.setARGB(255, 255, 255, 255);
            mTimeTextPaint = new Paint();
            mTimeTextPaint.setTextSize( chartHeight * 50.0f / 720.0f );
            mTimeTextPaint.setAntiAlias(true);
            mTimeTextPaint.setARGB(255, 255, 255, 255);
        } else {
            LogHelper.w(TAG, "[initPaint] Wrong dimension.");
        }
    }


    /**
     * Paths are built lazily here only when missing; after that, only setData rebuilds them.
     */
    private void drawChart(Canvas canvas){
        if( mDarkAreaPath == null || mLightAreaPath == null || mDataAreaPath == null || mDataLinePath == null ){
            calculatePoints();
        }
        if( mDarkAreaPath != null && mLightAreaPath != null && mDataAreaPath != null && mDataLinePath != null ){
            if( mDarkAreaPaint == null || mLightAreaPaint == null ){
                initPaint();
            }
            int totalWidth = getBgView().getWidth();
            // Example: a 900-pixel view gives an 800-pixel chart and a 100-pixel left margin.
            int chartWidth = totalWidth * 8 / 9;
            int chartHeight = getBgView().getHeight();

            int leftWidth = totalWidth - chartWidth;

            canvas.save();
            // Moves the origin to the chart's bottom-left corner, so every path uses negative y
            // for "up".
            canvas.translate(leftWidth, chartHeight);
            canvas.drawPath(mDarkAreaPath, mDarkAreaPaint);
            canvas.drawPath(mLightAreaPath, mLightAreaPaint);
            canvas.drawPath(mDataAreaPath, mDataAreaPaint);

            // The background view is hidden and its drawable is painted here instead, so it lies
            // above the band and gradient fills but below the data line.
            getBgView().setVisibility(View.INVISIBLE);

            Drawable bg = this.getResources().getDrawable(R.drawable.chart_bg);
            bg.setBounds(0, -chartHeight, chartWidth, 0) ;
            bg.draw(canvas);


            canvas.drawPath(mDataLinePath,mDataLinePaint);


            // Time labels use a baseline one text height below the chart's bottom edge; the middle
            // one is centred and the right one ends at the chart's right edge.
            canvas.drawText(mLeftTimeString, 0, chartHeight * 50.0f / 720.0f, mTimeTextPaint);
            canvas.drawText(mMiddleTimeString, chartWidth /2 - mTimeTextPaint.measureText(mMiddleTimeString) / 2, chartHeight * 50.0f / 720.0f, mTimeTextPaint);
            canvas.drawText(mRightTimeString, chartWidth - mTimeTextPaint.measureText(mRightTimeString), chartHeight * 50.0f / 720.0f, mTimeTextPaint);

            if( mValueStrings != null && 1 < mValueStrings.length ){
                Paint timeTextPaint = new Paint();
                timeTextPaint.setTextSize( chartHeight * 50.0f / 720.0f );
                timeTextPaint.setAntiAlias(true);
                timeTextPaint.setARGB(255, 255, 255, 255);

                // Seven equal rows. Example: a 720-pixel height gives 102.9 pixels per row, and
                // label i sits at -102.9*i plus half the text size.
                float timeTextUnitY = chartHeight * 1.0f / 7.0f;
                for( int i=1; i<mValueStrings.length; ++i){
                    if(mValueStrings[i] != null){
                        float timeTextY;
                        if( 7 == i ){
                            timeTextY = chartHeight * 50.0f / 720.0f - chartHeight;
                        } else if (7 < i)
                            timeTextY = Float.MIN_VALUE;
                        else{
                            timeTextY = - timeTextUnitY * i + chartHeight * 50.0f / 720.0f / 2;
                        }
                        // Negative x right-aligns each label against the chart's left edge, inside
                        // the margin.
                        float timeTextX = -timeTextPaint.measureText(mValueStrings[i]);
                        canvas.drawText(mValueStrings[i], timeTextX, timeTextY, timeTextPaint);
                    }
                }
            } else {
                LogHelper.w(TAG, "[drawChart] Unhandled ValueStrings.");
            }

            canvas.restore();
        } else {
            LogHelper.w(TAG, "[drawChart] Wrong path.");
        }
    }



    /**
     * Converts mDataArray into paths. It returns early, leaving the old paths in place, when there
     * are fewer than two samples, no tracked range or no layout size yet.
     */
    private void calculatePoints(){

        if( mDataArray == null || 2 > mDataArray.length
                || mMaxData < mMinData ){
            return;
        }

        int totalWidth = getBgView().getWidth();
        int chartWidth = totalWidth * 8 / 9;
        int chartHeight = getBgView().getHeight();

        if( !(chartWidth > 0 && chartHeight > 0) ){
            return;
        }

        // The y-axis always starts at 0 and ends at a rounded-up maximum from getChartMaxData.
        float chartMaxData = getChartMaxData(mMaxData);

        for(int i=0; i<mValueStrings.length && i<7; ++i){
            // Example: a maximum of 140 gives a step of 20, so the labels are 0, 20, … 120.
            mValueStrings[i] = String.format("%d", (int)(chartMaxData / 7) * i);
        }


        // Example: 30 samples across 800 pixels put one sample every 27.59 pixels.
        float unitWidth = chartWidth * 1.0f / (float)(mDataArray.length-1);
        float unitHeight = chartHeight * 1.0f / (float)( chartMaxData - 0 );

        mDarkAreaPath = new Path();
        // Dark band: from the anaerobic threshold up to the top of the chart.
        mDarkAreaPath.moveTo(0, -unitHeight * (mAnaerobicValue - 0));
        mDarkAreaPath.lineTo(chartWidth, -unitHeight * (mAnaerobicValue - 0));
        mDarkAreaPath.lineTo(chartWidth, -chartHeight);
        mDarkAreaPath.lineTo(0, -chartHeight);
        mDarkAreaPath.close();

        mLightAreaPath = new Path();
        // Light band: between the aerobic and anaerobic thresholds.
        mLightAreaPath.moveTo(0, -unitHeight * (mAerobicValue - 0));
        mLightAreaPath.lineTo(chartWidth, -unitHeight * (mAerobicValue - 0));
        mLightAreaPath.lineTo(chartWidth, -unitHeight * (mAnaerobicValue - 0));
        mLightAreaPath.lineTo(0, -unitHeight * (mAnaerobicValue - 0));
        mLightAreaPath.close();

        mDataLinePath = new Path();
        mDataLinePath.moveTo(0, -unitHeight * (mDataArray[0]-0));
        for( int i=1; i<mDataArray.length; ++i ){
            if( i != mDataArray.length-1 ){
                mDataLinePath.lineTo(unitWidth * i, -unitHeight * (mDataArray[i] - 0));
            } else {
                // The last point is pinned to chartWidth so that float rounding of unitWidth*i
                // cannot leave a gap at the right edge.
                mDataLinePath.lineTo(chartWidth, -unitHeight * (mDataArray[i] - 0));
            }
        }

        // Copies the line and closes it along the baseline, so the gradient fills the area under
        // the curve.
        mDataAreaPath = new Path( mDataLinePath );
        mDataAreaPath.lineTo(chartWidth, 0);
        mDataAreaPath.lineTo(0, 0);
        mDataAreaPath.close();
    }

    /**
     * Returns an axis maximum that is at least 140 and is a multiple of 70 up to 700, or a
     * multiple of 350 above that, with headroom over the data.
     */
    private int getChartMaxData( float highMaxData ){
        int chartMaxData;
        if( highMaxData <= 140 ){
            chartMaxData = 140;
        } else if( highMaxData <= 700 ){
            chartMaxData = (int)(highMaxData / 70);
            // Adds a quarter of the steps (at least one). Examples: 200 gives 2 steps plus 1,
            // which is 210; 300 gives 4 plus 1, which is 350.
            chartMaxData = (chartMaxData + (chartMaxData >= 4 ? chartMaxData / 4 : 1)) * 70;
        } else {
            chartMaxData = (int)(highMaxData / 350);
            chartMaxData = (chartMaxData + (chartMaxData >= 4 ? chartMaxData / 4 : 1)) * 350;
        }
        return chartMaxData;
    }

    private void setThreshold02(){
        UserConfigs uc = UserConfigs.getInstance(getContext());
        // Example: age 40 gives a base of 180.1, so the bands are 126.07 and 153.09.
        float baseBPM = 206.9f - 0.67f * uc.getUserProfileAge();
        float aerobicValue = baseBPM * 0.7f;
        float anaerobicValue = baseBPM * 0.85f;
        setThreshold(aerobicValue, anaerobicValue);
    }
    private void setThreshold(){
        UserConfigs uc = UserConfigs.getInstance(getContext());
        int userAge = uc.getUserProfileAge();
        // The integer division drops half-years: ages 40 and 41 both give a base of 185, so the
        // bands are 111 and 148.
        float baseBPM = 205 - userAge/2;
        float aerobicValue = baseBPM * 0.6f;
        float anaerobicValue = baseBPM * 0.8f;
        setThreshold(aerobicValue, anaerobicValue);
    }

    public void setThreshold(float aerobicValue, float anaerobicValue){
        // Invalid pairs are logged and ignored, so the previous thresholds stay; equal values are
        // accepted.
        if( aerobicValue <= 0 || anaerobicValue <= 0 || anaerobicValue < aerobicValue ){
            LogHelper.w(TAG, "[setThreshold] Wrong args.");
        } else {
            mAnaerobicValue = anaerobicValue;
            mAerobicValue = aerobicValue;
        }
    }




    public void setTestData(){
        float[] data = new float[30];
        for( int i=0; i<data.length; ++i ){
            // Each value is a whole number from 70 to 134.
            data[i] = (int)(Math.random() * 65) + 70;
        }

        setData(data);
    }


    public void setData(@NonNull float[] dataArray){

        // Rejected input leaves the previous data and paths untouched.
        if( dataArray == null || 2 > dataArray.length ){
            LogHelper.w(TAG, "[setData] Unsupported data.");
            return;
        }
        
        mDataArray = new float[dataArray.length];
        // Resets the sentinels so that the range reflects only the new samples.
        mMaxData = Float.MIN_VALUE;
        mMinData = Float.MAX_VALUE;

        for( int i=0; i<mDataArray.length; ++i ){
            mDataArray[i] = dataArray[i];

            if( mMaxData < dataArray[i] ){
                mMaxData = dataArray[i];
            }
            if( dataArray[i] < mMinData ){
                mMinData = dataArray[i];
            }
        }

        // Rebuilds the paths immediately if the view is already laid out; otherwise drawChart
        // builds them on the first sized draw.
        calculatePoints();
    }


    public void setTimeString(@NonNull String left, @NonNull String middle, @NonNull String right){
        // Null arguments become empty strings, so drawText and measureText always receive a
        // string.
        mLeftTimeString = (left == null) ? "" : left;
        mMiddleTimeString = (middle == null) ? "" : middle;
        mRightTimeString = (right == null) ? "" : right;
    }



}
