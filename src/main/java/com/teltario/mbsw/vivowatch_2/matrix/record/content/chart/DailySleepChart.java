/*
 * Draws a line chart with column highlights onto a BasicChart, and is marked @Deprecated. setData
 * copies integer samples, a same-length array of type codes and their minimum and maximum.
 * calculatePoints builds a data line, a gradient area under it and two sets of full-height columns
 * chosen by type code. drawChart builds any missing paths and paints lazily, then draws them from
 * the bottom-left corner of the background view. Unlike the exercise chart it has no label margin,
 * and the y-axis is fitted to the data range.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import androidx.annotation.NonNull;
import android.util.AttributeSet;

import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

@Deprecated
public class DailySleepChart extends BasicChart {

    private static final String TAG = DailySleepChart.class.getSimpleName();

    /**
     * Type codes for mDataTypeArray: NORMAL and any unknown code draw no column, COMFORT columns
     * go to the dark path and INTERRUPT columns to the light path.
     */
    public static final int DATATYPE_NORMAL = 0x01;

    public static final int DATATYPE_COMFORT = 0x02;

    public static final int DATATYPE_INTERRUPT = 0x03;


    private Paint mDarkAreaPaint = null;

    private Paint mLightAreaPaint = null;

    private Paint mDataAreaPaint = null;

    private Paint mDataLinePaint = null;

    private Paint mTimeTextPaint = null;


    private Path mDarkAreaPath = null;

    private Path mLightAreaPath = null;

    private Path mDataAreaPath = null;

    private Path mDataLinePath = null;

    private float[] mDataArray = null;

    /**
     * One type code per sample, always kept at the same length as mDataArray by setData.
     */
    private int[] mDataTypeArray = null;

    /**
     * Sentinels: while no data has been set, max is below min, which calculatePoints treats as
     * "nothing to draw".
     */
    private float mMaxData = Float.MIN_VALUE;

    private float mMinData = Float.MAX_VALUE;

    private String mLeftTimeString = "??:??";

    private String mMiddleTimeString = "??:??";

    private String mRightTimeString = "??:??";

    public DailySleepChart(Context context) {
        super(context);
        initDefaultSetting();
    }

    public DailySleepChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultSetting();
    }


    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        drawChart(canvas);
    }


    private void initDefaultSetting(){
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
            mDarkAreaPaint.setARGB(255, 0, 58, 123);
            mLightAreaPaint = new Paint();
            mLightAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mLightAreaPaint.setARGB(255, 0, 157, 212);
            mDataAreaPaint = new Paint();
            mDataAreaPaint.setShader(new LinearGradient(0, 0, 0, -chartHeight, Color.parseColor("#00DAE2FF"), Color.parseColor("#FF91F6C1"), Shader.TileMode.CLAMP));
            mDataLinePaint = new Paint();
            mDataLinePaint.setStyle(Paint.Style.STROKE);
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
     * Paths are built lazily only when missing; after that, only setData rebuilds them.
     */
    private void drawChart(Canvas canvas){
        if( mDarkAreaPath == null || mLightAreaPath == null || mDataAreaPath == null || mDataLinePath == null ){
            calculatePoints();
        }
        if( mDarkAreaPath != null && mLightAreaPath != null && mDataAreaPath != null && mDataLinePath != null ){
            if( mDarkAreaPaint == null || mLightAreaPaint == null ){
                initPaint();
            }
            int chartWidth = getBgView().getWidth();
            int chartHeight = getBgView().getHeight();

            canvas.save();
            // The chart spans the full width, so only y is shifted, putting the origin at the
            // bottom-left corner.
            canvas.translate(0, chartHeight);
            canvas.drawPath(mDarkAreaPath, mDarkAreaPaint);
            canvas.drawPath(mLightAreaPath, mLightAreaPaint);
            canvas.drawPath(mDataAreaPath, mDataAreaPaint);
            // Draw order puts the columns at the back, then the gradient fill, then the line on
            // top.
            canvas.drawPath(mDataLinePath,mDataLinePaint);
            // Time labels use a baseline one text height below the chart's bottom edge; the middle
            // one is centred and the right one ends at the right edge.
            canvas.drawText(mLeftTimeString, 0, chartHeight * 50.0f / 720.0f, mTimeTextPaint);
            canvas.drawText(mMiddleTimeString, chartWidth /2 - mTimeTextPaint.measureText(mMiddleTimeString) / 2, chartHeight * 50.0f / 720.0f, mTimeTextPaint);
            canvas.drawText(mRightTimeString, chartWidth - mTimeTextPaint.measureText(mRightTimeString), chartHeight * 50.0f / 720.0f, mTimeTextPaint);
            canvas.restore();
        } else {
            LogHelper.w(TAG, "[drawChart] Wrong path.");
        }
    }



    /**
     * Converts the samples into paths. It returns early, leaving the old paths in place, when
     * there are fewer than two samples, no tracked range or no layout size yet.
     */
    private void calculatePoints(){

        if( mDataArray == null || 2 > mDataArray.length
                || mMaxData < mMinData ){
            return;
        }

        int chartWidth = getBgView().getWidth();
        int chartHeight = getBgView().getHeight();

        if( !(chartWidth > 0 && chartHeight > 0) ){
            return;
        }

        // Padding above and below the data. Example: min 70 and max 130 give (60+10)/10 = 7, so
        // the axis runs from 63 to 137.
        float chartDataShift = (mMaxData - mMinData + 10) / 10;
        float chartMinData;
        // The lower bound is clamped at 0. Example: min 5 with a shift of 7 gives an axis starting
        // at 0 rather than -2.
        if( mMinData - chartDataShift < 0 ){
            chartMinData = 0;
        } else {
            chartMinData = mMinData - chartDataShift;
        }
        float chartMaxData = mMaxData + chartDataShift;


        float unitWidth = chartWidth * 1.0f / (float)(mDataArray.length-1);
        float unitHeight = chartHeight * 1.0f / (float)( chartMaxData - chartMinData );

        // Each column is one unit wide and centred on its sample, so the first and last columns
        // extend half a unit past the chart edges.
        float halfUnitWidth = unitWidth / 2;


        mDarkAreaPath = new Path();
        mLightAreaPath = new Path();


        // Many columns can be added to the same path as separate closed subpaths, so a run of
        // equal codes shows as one wide block.
        for( int i=0; i<mDataTypeArray.length; ++i ){
            Path tmpPath = null;
            if( DATATYPE_COMFORT == mDataTypeArray[i] ){
                tmpPath = mDarkAreaPath;
            } else if( DATATYPE_INTERRUPT == mDataTypeArray[i] ){
                tmpPath = mLightAreaPath;
            } else {
                continue;
            }
            if( tmpPath != null ) {
                tmpPath.moveTo(unitWidth * i -halfUnitWidth , 0);
                tmpPath.lineTo(unitWidth * i + halfUnitWidth, 0);
                tmpPath.lineTo(unitWidth * i + halfUnitWidth, -chartHeight);
                tmpPath.lineTo(unitWidth * i - halfUnitWidth, -chartHeight);
                tmpPath.lineTo(unitWidth * i - halfUnitWidth, 0);
            }
        }

        mDataLinePath = new Path();
        mDataLinePath.moveTo(0, -unitHeight * (mDataArray[0]-chartMinData));
        for( int i=1; i<mDataArray.length; ++i ){
            if( i != mDataArray.length-1 ){
                mDataLinePath.lineTo(unitWidth * i, -unitHeight * (mDataArray[i] - chartMinData));
            } else {
                // The last point is pinned to chartWidth so that float rounding of unitWidth*i
                // cannot leave a gap at the right edge.
                mDataLinePath.lineTo(chartWidth, -unitHeight * (mDataArray[i] - chartMinData));
            }
        }

        // Copies the line and closes it along the baseline, so the gradient fills the area under
        // the curve.
        mDataAreaPath = new Path( mDataLinePath );
        mDataAreaPath.lineTo(chartWidth, 0);
        mDataAreaPath.lineTo(0, 0);
        mDataAreaPath.close();
    }



    public void setTestData(){
        int[] data = new int[30];
        int[] data02 = new int[data.length];
        for( int i=0; i<data.length; ++i ){
            // Values run from 70 to 134; samples 8–16 are marked comfort and samples 27–28
            // interrupt.
            data[i] = (int)(Math.random() * 65) + 70;

            if( 8 <= i && i <= 16 ){
                data02[i] = DATATYPE_COMFORT;
            } else if( 27 == i || 28 == i ) {
                data02[i] = DATATYPE_INTERRUPT;
            } else {
                data02[i] = DATATYPE_NORMAL;
            }
        }

        setData(data, data02);
    }


    public void setData(@NonNull int[] dataArray, @NonNull int[] dataTypeArray){

        // Rejected input leaves the previous data and paths untouched; the two arrays must have
        // equal lengths because calculatePoints indexes both by the same position.
        if( dataArray == null || 2 > dataArray.length
                || dataArray.length != dataTypeArray.length
                ){
            LogHelper.w(TAG, "[setData] Unsupported data.");
            return;
        }
        
        mDataArray = new float[dataArray.length];
        mDataTypeArray = new int[dataTypeArray.length];
        // Resets the sentinels so that the range reflects only the new samples; the integers widen
        // to float as they are copied.
        mMaxData = Float.MIN_VALUE;
        mMinData = Float.MAX_VALUE;

        for( int i=0; i<mDataArray.length; ++i ){
            mDataArray[i] = dataArray[i];
            mDataTypeArray[i] = dataTypeArray[i];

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
