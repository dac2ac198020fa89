/*
 * Draws a daily sleep chart as a custom view. setData copies heart-rate samples and per-sample
 * type codes and records their range. calculatePoints then turns them into paths whose origin is
 * the bottom-left of the plot, with upward positions as negative y. Comfort, light and awake
 * samples become fixed-height bands behind the heart-rate line and its filled area. On draw, paths
 * and paints are built lazily because they depend on the background view's size, which is zero
 * before layout. The canvas is then translated to the plot origin, and the bands, line, time
 * labels and y-axis labels are drawn.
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
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

public class DailySleepMutiBarChart extends BasicChart {
    private static final String TAG = DailySleepChart.class.getSimpleName();

    /**
     * Codes matched against the dataTypes passed to setData; only the comfort, light and awake
     * codes produce a band, and any other value, including the -1 codes, leaves that sample
     * without one.
     */
    public static final int DATATYPE_INTERRUPT = -1;
    public static final int DATATYPE_NORMAL = -1;
    public static final int DATATYPE_AWAKE = 1;
    public static final int DATATYPE_REM = 8;
    public static final int DATATYPE_LIGHT = 9;
    public static final int DATATYPE_COMFORT = 10;

    private Paint mComfortAreaPaint = null;
    private Paint mLightAreaPaint = null;
    private Paint mAwakeAreaPaint = null;
    private Paint mDataAreaPaint = null;
    private Paint mDataLinePaint = null;
    private Paint mTimeTextPaint = null;

    private Path mComfortAreaPath = null;
    private Path mLightAreaPath = null;
    private Path mAwakeAreaPath = null;
    private Path mDataAreaPath = null;
    private Path mDataLinePath = null;

    private float[] mDataArray = null;
    private int[] mDataTypeArray = null;
    /**
     * Updated only by setData; calculatePoints runs only once max is not below min, which holds
     * after at least one sample has been seen.
     */
    private float mMaxData = Float.MIN_VALUE;
    private float mMinData = Float.MAX_VALUE;

    private String mLeftTimeString = "??:??";
    private String mMiddleTimeString = "??:??";
    private String mRightTimeString = "??:??";
    /**
     * Y-axis labels: calculatePoints fills indices 0 to 6, and drawing starts at index 1 and skips
     * null entries.
     */
    private String[] mValueStrings = new String[8];

    public DailySleepMutiBarChart(Context context){
        super(context);
        initDefaultSetting();
    }

    public DailySleepMutiBarChart(Context context, AttributeSet attrs){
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
     * Gradients run from y=0 to -height to match the translated canvas, where the baseline is y=0
     * and the top is -height. Stroke width is 1.5 px per 720 px of width, and text size is 50 px
     * per 720 px of height; with a zero size the paints stay null.
     */
    private void initPaint(){
        int subviewWidth = getBgView().getWidth();
        int subviewHeight = getBgView().getHeight();

        if(subviewWidth>0 && subviewHeight>0){
            mComfortAreaPaint = new Paint();
            mComfortAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mComfortAreaPaint.setShader(new LinearGradient(0, 0, 0, -subviewHeight, Color.parseColor("#8001D2FF"), Color.parseColor("#80011DFF"), Shader.TileMode.CLAMP));

            mLightAreaPaint = new Paint();
            mLightAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mLightAreaPaint.setShader(new LinearGradient(0, 0, 0, -subviewHeight, Color.parseColor("#8001DFAD"), Color.parseColor("#8001F132"), Shader.TileMode.CLAMP));

            mAwakeAreaPaint = new Paint();
            mAwakeAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mAwakeAreaPaint.setShader(new LinearGradient(0, 0, 0, -subviewHeight, Color.parseColor("#80914138"), Color.parseColor("#FF91F6C1"), Shader.TileMode.CLAMP));

            mDataAreaPaint = new Paint();
            mDataAreaPaint.setShader(new LinearGradient(0, 0, 0, -subviewHeight, Color.parseColor("#00DAE2FF"), Color.parseColor("#808C3227"), Shader.TileMode.CLAMP));

            mDataLinePaint = new Paint();
            mDataLinePaint.setStyle(Paint.Style.STROKE);
            mDataLinePaint.setStrokeWidth(subviewWidth*(1.5f)/720f);
            mDataLinePaint.setAntiAlias(true);
            mDataLinePaint.setARGB(255, 255, 255, 255);

            mTimeTextPaint = new Paint();
            mTimeTextPaint.setTextSize(subviewHeight * 50f/720f);
            mTimeTextPaint.setAntiAlias(true);
            mTimeTextPaint.setARGB(255, 255, 255, 255);

        }else{
            LogHelper.w(TAG, "[initPaint] Wrong dimension.");
        }
    }

    /**
     * Paths are built on the first draw if setData ran before layout; if calculatePoints still
     * cannot build them, only a warning is logged.
     */
    private void drawChart(Canvas canvas){
        if(mComfortAreaPath==null ||
           mLightAreaPath==null ||
           mAwakeAreaPath==null ||
           mDataAreaPath==null ||
           mDataLinePath==null ){
            // re-calculation the points
            calculatePoints();
        }

        if(mComfortAreaPath!=null &&
           mLightAreaPath!=null &&
           mAwakeAreaPath!=null &&
           mDataAreaPath!=null &&
           mDataLinePath!=null ){

            // refresh paint
            if( mComfortAreaPaint==null ||
                mLightAreaPaint==null ||
                mAwakeAreaPaint==null ){
                initPaint();
            }

            int entireWidth = getBgView().getWidth();
            // The plot takes the right 8/9 of the width, leaving the left 1/9 for y labels; for
            // example, a 900 px view gives an 800 px plot starting at x=100.
            int subviewWidth = (entireWidth*8/9);
            int subviewHeight = getBgView().getHeight();
            int startX = entireWidth - subviewWidth;

            // modify canvas
            canvas.save();
            // The background view is hidden so only the drawable painted below fills the plot
            // area.
            getBgView().setVisibility(View.INVISIBLE);

            Drawable bg = getResources().getDrawable(R.drawable.chart_bg);
            bg.setBounds(startX, 0, entireWidth,subviewHeight);
            bg.draw(canvas);

            // Moves the origin to the plot's bottom-left so the negative-y paths from
            // calculatePoints land inside the plot.
            canvas.translate(startX, subviewHeight);


            // draw paths (areas)
            canvas.drawPath(mComfortAreaPath, mComfortAreaPaint);
            canvas.drawPath(mLightAreaPath, mLightAreaPaint);
            canvas.drawPath(mAwakeAreaPath, mAwakeAreaPaint);
            canvas.drawPath(mDataAreaPath, mDataAreaPaint);
            canvas.drawPath(mDataLinePath, mDataLinePaint);

            // draw time
            canvas.drawText(mLeftTimeString, 0, subviewHeight * 50f/720f, mTimeTextPaint);
            canvas.drawText(mMiddleTimeString, ((subviewWidth)/2)-(mTimeTextPaint.measureText(mMiddleTimeString)/2), subviewHeight * 50f/720f, mTimeTextPaint);
            canvas.drawText(mRightTimeString, (subviewWidth-mTimeTextPaint.measureText(mRightTimeString)), subviewHeight * 50f/720f, mTimeTextPaint);

            if(mValueStrings != null && 1 < mValueStrings.length){
                Paint mPaintTag = new Paint();
                mPaintTag.setTextSize(subviewHeight * 50f/720f);
                mPaintTag.setAntiAlias(true);
                mPaintTag.setARGB(255, 255, 255, 255);

                // Label i sits i sevenths up, lowered by half the text size to centre it on its
                // gridline; with a height of 700, label 3 is at -300 + 24.3 = -275.7.
                float distance = subviewHeight*1/7f;
                float y = Float.MIN_VALUE;
                // draw y axis value
                for(int i=1; i<mValueStrings.length; i++){
                    if(mValueStrings[i] != null){
                        // Index 7 would be placed one text size below the top so its text stays
                        // inside the plot.
                        if(7 == i) {
                            y = (subviewHeight * 50f / 720f) - subviewHeight;
                        }else if( 7 < i){
                            y = Float.MIN_VALUE;
                        }else {
                            y = -distance * i + (subviewHeight * 50f / 720f) / 2.0f;
                        }
                        // A negative x of the text's own width right-aligns each label against the
                        // plot's left edge, in the 1/9 margin.
                        float x = -(mPaintTag.measureText(mValueStrings[i]));
                        canvas.drawText(mValueStrings[i], x, y, mPaintTag);
                    }
                }
            }else {
                LogHelper.w(TAG, "[drawChart] Unhandled ValueStrings.");
            }
            // Undoes the translate so later drawing on this canvas uses view coordinates again.
            canvas.restore();
        }else{
            LogHelper.w(TAG, "[drawChart] Wrong path.");
        }
    }

    /**
     * Needs at least two samples and a laid-out view; otherwise the existing paths are left as
     * they were.
     */
    private void calculatePoints(){
        if(mDataArray!=null && mDataArray.length>=2 && !(mMaxData < mMinData)){
            float widthPerElement;
            float heightPerElement;

            int entireWidth = getBgView().getWidth();
            int subviewWidth = entireWidth*8/9;
            int subviewHeight = getBgView().getHeight();
            float chartMaxData = 0f;
            float chartMinData = 0.0f;

            if(subviewWidth>0 && subviewHeight>0){
                // decide the chart 0 and MaxData
                chartMaxData = getChartMaxData(mMaxData);

                // chartMaxData is always a multiple of 70, so dividing by 7 is exact; for example,
                // 140 gives 0, 20, 40, and so on up to 120.
                for(int i=0; i<mValueStrings.length && i<7; i++){
                    mValueStrings[i] = String.format("%d", ((int)(chartMaxData/7f)*i));
                }

                // Samples are spaced evenly, with the first at x=0 and the last at subviewWidth;
                // 30 samples over 800 px gives about 27.6 px each.
                widthPerElement = subviewWidth*(1f)/(mDataArray.length - 1);
                // chartMinData is 0, so this is pixels per unit of value; 700 px over 140 gives 5
                // px per unit.
                heightPerElement = subviewHeight*(1f)/(chartMaxData - chartMinData);

                float halfWidthPerElement = widthPerElement / 2;
                mComfortAreaPath = new Path();
                mLightAreaPath = new Path();
                mAwakeAreaPath = new Path();
                Path subPath = null;
                float ratio = 1f;
                // Each typed sample gets a rectangle spanning half a step either side of its x,
                // clipped to 0 and subviewWidth at the ends. Neighbouring samples of the same type
                // therefore touch and form one band in the same path.
                for(int i=0; i<mDataTypeArray.length; i++){
                    // types without a bar are skipped
                    subPath = null;
                    if(DATATYPE_COMFORT == mDataTypeArray[i]){
                        subPath = mComfortAreaPath;
                        ratio = 1f;
                    }else if(DATATYPE_LIGHT == mDataTypeArray[i]){
                        subPath = mLightAreaPath;
                        ratio = 4f/7f;
                    }else if(DATATYPE_AWAKE == mDataTypeArray[i]){
                        subPath = mAwakeAreaPath;
                        ratio = 1f/7f;
                    }
                    if(subPath != null) {
                        float startX = (i == 0 ? 0.0f : (i * widthPerElement - halfWidthPerElement));
                        float endX = (mDataTypeArray.length - 1 == i ? subviewWidth : (i * widthPerElement + halfWidthPerElement));
                        subPath.moveTo(startX, 0f);
                        subPath.lineTo(endX, 0f);
                        // Band height depends only on the type, not the data: comfort is full
                        // height, light is 4/7 and awake is 1/7.
                        subPath.lineTo(endX, -subviewHeight * ratio);
                        subPath.lineTo(startX, -subviewHeight * ratio);
                        subPath.lineTo(startX, 0f);
                    }
                }

                mDataLinePath = new Path();
                // Each point's y is -value times the scale; with a 700 px height and a max of 140,
                // a value of 70 lands at -350, halfway up.
                mDataLinePath.moveTo(0.0f, -heightPerElement*(mDataArray[0]-chartMinData));

                for(int i=1; i<mDataArray.length; i++){
                    if(i!=mDataArray.length-1) {
                        mDataLinePath.lineTo(i*widthPerElement, -heightPerElement*(mDataArray[i]-chartMinData));
                    }else{// i == mDataArray.length-1
                        // The last point uses subviewWidth directly, so the line ends exactly at
                        // the plot's right edge, like the bands.
                        mDataLinePath.lineTo(subviewWidth, -heightPerElement*(mDataArray[i]-chartMinData));
                    }

                }

                // The area copies the line, then drops to the baseline at both ends and closes, so
                // the fill sits under the curve.
                mDataAreaPath = new Path(mDataLinePath);
                mDataAreaPath.lineTo(subviewWidth, 0);
                mDataAreaPath.lineTo(0.0f, 0);
                mDataAreaPath.close();// close the path for area fill
            }
        }
    }

    /**
     * Rounds the maximum up to a multiple of 70, or 350 above 700, with headroom: one step below
     * four steps, otherwise a quarter of the step count. Examples: 300 gives 4 steps, then
     * (4+1)*70 = 350; 650 gives 9, then 11*70 = 770; 900 gives 2, then 3*350 = 1050. The result is
     * always greater than the input.
     */
    private int getChartMaxData(float maxData){
        int chartMaxData = 0;
        if( maxData <= 140 ){
            chartMaxData = 140;
        }else if ( maxData <= 700 ){
            int minCurveCount = (int)(maxData / 70);
            chartMaxData = (minCurveCount + (minCurveCount >= 4 ? minCurveCount / 4: 1)) * 70;
        }else{
            int minCurveCount = (int)(maxData / 350);
            chartMaxData = (minCurveCount + (minCurveCount >= 4 ? minCurveCount / 4: 1)) * 350;
        }
        return chartMaxData;
    }

    //************************** Public Functions (Basic Setting) **************************

    public void setTestData(){
        // Builds 30 samples with values from 70 to 134 (65*random is 0 to 64 after the int cast).
        // Samples 8 to 16 are comfort; the rest get -1 codes, which draw no band.
        int[] heartRates = new int[30];
        int[] dataTypes = new int[heartRates.length];
        for(int i=0; i<heartRates.length; i++){
            heartRates[i] = 70+(int)(65*Math.random());
            if( 8<=i && i<=16 ){
                dataTypes[i] = DATATYPE_COMFORT;
            }else if(27==i || 28==i){
                dataTypes[i] = DATATYPE_INTERRUPT;
            }else{
                dataTypes[i] = DATATYPE_NORMAL;
            }
        }
        setData(heartRates, dataTypes);
    }

    public void setData(@NonNull int[] heartRates, @NonNull int[] dataTypes){
        // Rejected input logs a warning and keeps the previous data and paths.
        if(heartRates==null || heartRates.length<2 || heartRates.length!=dataTypes.length) {
            LogHelper.w(TAG, "[setData] Unsupported data.");
            return;
        }else{
            // Values are copied element by element into new arrays, so later changes to the
            // caller's arrays do not reach the chart.
            mDataArray = new float[heartRates.length];
            mDataTypeArray = new int[dataTypes.length];
            mMaxData = Float.MIN_VALUE;
            mMinData = Float.MAX_VALUE;
            for(int i=0;i<mDataArray.length; i++){
                mDataArray[i] = heartRates[i];
                mDataTypeArray[i] = dataTypes[i];
                // mMaxData and mMinData are reset above, so the range follows only the current
                // data.
                if(mMaxData < heartRates[i]){
                    mMaxData = heartRates[i];
                }
                if(heartRates[i] < mMinData){
                    mMinData = heartRates[i];
                }
            }
            // If the view has no size yet, calculatePoints does nothing and the paths are built on
            // a later draw instead.
            calculatePoints();
        }
    }

    /**
     * Null becomes an empty string; the new labels appear on the next draw.
     */
    public void setTimeString(@NonNull String leftTimeString, @NonNull String middleTimeString, @NonNull String rightTimeString){
        mLeftTimeString = leftTimeString==null ? "" : leftTimeString;
        mMiddleTimeString = middleTimeString==null ? "" : middleTimeString;
        mRightTimeString = rightTimeString==null ? "" : rightTimeString;
    }
}
