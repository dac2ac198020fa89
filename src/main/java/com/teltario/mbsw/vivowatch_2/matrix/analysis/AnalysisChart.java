/*
 * Draws a combined line-and-bar chart over a BasicChart view. setData copies and range-checks up
 * to four float series, calculatePoints turns them into Paths and point arrays in chart
 * coordinates, and onDraw paints those cached shapes. The line series occupy the upper half of the
 * background view's height and the bar series the lower half, both measured upward from a canvas
 * origin moved to that view's bottom edge. Shapes are built only once the background view has a
 * positive size, and drawChart rebuilds them while key paths are still null, so data set before
 * layout still appears. Low series are optional and are clamped so they never exceed their high
 * series.
 */
package com.teltario.mbsw.vivowatch_2.matrix.analysis;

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
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.BasicChart;

@Deprecated
public class AnalysisChart extends BasicChart
{
    private static final String TAG = AnalysisChart.class.getSimpleName();

    /**
     * Stroke and dot colours of the high and low line series; the low line and its dots share one
     * colour.
     */
    private int mHighLineColor  = Color.parseColor("#FFFFFFFF");    // FFFFFF, white
    private int mLowLineColor   = Color.parseColor("#FF91F6C1");  // 91F6C1, light green

    /**
     * End colours of the vertical gradient under the high line: fully transparent at the chart's
     * bottom edge, reaching opaque one and a half chart heights higher.
     */
    private int mLineAreaColor0     = Color.parseColor("#00DAE2FF");    // DAE2FF, transparent
    private int mLineAreaColor1     = Color.parseColor("#FF91F6C1");    // 91F6C1, light green

    /**
     * Bottom and top gradient colours of the bars; each gradient runs from the canvas origin to
     * that bar's own top, so low bars show the full range while high bars, which start at the low
     * bar's top, show only the part above it.
     */
    private int mHighBarColor0      = Color.parseColor("#FF2AD7E8"); // 2AD7E8
    private int mHighBarColor1      = Color.parseColor("#FF8CEA58"); // 8CEA58
    private int mLowBarColor0       = Color.parseColor("#FF2A8FE8"); // 2A8FE8
    private int mLowBarColor1       = Color.parseColor("#FFEA58E8"); // EA58E8

    /**
     * Closed region between the high line and the chart's bottom edge, filled with the line-area
     * gradient.
     */
    private Path mLineArea = null;

    /**
     * Line paths and their vertices in translated canvas coordinates, where y is zero at the chart
     * bottom and negative upward; the vertices are drawn as dots.
     */
    private Path mHighLinePath = null;
    private Path mLowLinePath  = null;
    private FloatPoint[] mHighLinePointArray = null;
    private FloatPoint[] mLowLinePointArray  = null;

    /**
     * One path and one top y per bar; each stored height is the end point of that bar's gradient
     * when it is painted.
     */
    private Path[] mHighBarArea = null;
    private Path[] mLowBarArea  = null;
    private float[] mHighBarHeight = null;
    private float[] mLowBarHeight  = null;

    /**
     * Copies of the last accepted input series; calculatePoints reads only these, so later changes
     * to the caller's arrays have no effect.
     */
    private float[] mHighLineDataArray = null;
    private float[] mLowLineDataArray  = null;
    private float[] mHighBarDataArray  = null;
    private float[] mLowBarDataArray   = null;

    /**
     * These are sentinels: until a setter runs, max < min, and calculatePoints rejects that. Each
     * setter resets its range to these sentinels before widening it over the new data, so a second
     * setData uses only the new range.
     */
    private float mLineMaxData = -Float.MAX_VALUE;
    private float mLineMinData = Float.MAX_VALUE;
    private float mBarMaxData  = -Float.MAX_VALUE;
    private float mBarMinData  = Float.MAX_VALUE;

    /**
     * Both constructors finish with the same default setup, so charts built in code and from XML
     * get the same dimension ratio.
     */
    public AnalysisChart(Context context) {
        super(context);
        initDefaultSetting();
    }

    public AnalysisChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultSetting();
    }

    /**
     * BasicChart draws first, then this chart's shapes are painted over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    //
    // Basic Functions
    //
    private void initDefaultSetting()
    {
        setDimensionRatio(6, 5);           // 6:5
    }

    /**
     * Paints in a fixed order (line area, chart_bg drawable, both lines, their dots, low bars,
     * high bars), so later items cover earlier ones. Geometry is rebuilt here when calculatePoints
     * had returned early, for example because setData ran before layout gave the background view a
     * size.
     */
    private void drawChart(Canvas canvas)
    {
        if ((null == mLineArea) || (null == mHighLinePath) || (null == mHighBarArea)) {
            calculatePoints();
        }

        // Simulate two layer, so we set background ImageView invisible
        getBgView().setVisibility(View.INVISIBLE);

        // Basic data
        int chartWidth  = getBgView().getWidth();
        int chartHeight = getBgView().getHeight();

        // Define the Paint
        // Area
        Paint areaPaint = new Paint();
        // The gradient runs from y 0 to -1.5 chart heights; with chartHeight 400 that is 0 to
        // -600, so at the chart top (-400) the colour is only two thirds of the way to opaque.
        areaPaint.setShader(new LinearGradient(0, 0, 0, -chartHeight*3/2, mLineAreaColor0, mLineAreaColor1, Shader.TileMode.CLAMP));
        Paint paint2 = new Paint();
        // Line
        Paint linePaint = new Paint();  // High line
        linePaint.setStyle(Paint.Style.STROKE);        // Style: Stroke
        // Stroke widths scale from a 720 px reference width: at 1080 px the line is 2.25 px and
        // the dot outline 11.25 px.
        linePaint.setStrokeWidth(1.5f * chartWidth / 720);                   // Width: 1.5px at 720px chart width
        linePaint.setAntiAlias(true);                  // Anti-alias
        linePaint.setColor(mHighLineColor);               // Color: High line color
        // Dot paints copy the line paint to keep its colour and anti-aliasing, then switch to
        // filled with a thicker outline around the radius-3 circle.
        Paint highPointPaint = new Paint(linePaint);
        highPointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highPointPaint.setStrokeWidth(7.5f * chartWidth / 720);
        Paint lowLinePaint = new Paint(linePaint);      // Low line
        lowLinePaint.setColor(mLowLineColor);
        Paint lowPointPaint = new Paint(highPointPaint);
        lowPointPaint.setColor(mLowLineColor);

        // Move to chart's left-bottom
        canvas.save();
        // The offset (viewHeight - chartHeight)/2 + chartHeight is the bottom of a chart box
        // centred vertically in this view: view height 600 and chart height 500 put the origin at
        // 550. From here on, negative y is upward.
        canvas.translate(0, (getHeight()-chartHeight)/2+chartHeight);

        if (null != mLineArea) canvas.drawPath(mLineArea, areaPaint);
        // The background drawable is painted by hand between the area fill and the lines, which is
        // why the background view is hidden: the fill sits under the background image while the
        // lines and bars sit over it.
        Drawable bgDrawable = getResources().getDrawable(R.drawable.chart_bg);
        bgDrawable.setBounds(0, -chartHeight, chartWidth, 0);
        bgDrawable.draw(canvas);
        if (null != mHighLinePath) canvas.drawPath(mHighLinePath, linePaint);
        if (null != mLowLinePath) canvas.drawPath(mLowLinePath, lowLinePaint);
        // Dots reuse the vertex objects stored by calculatePoints, so they land exactly on the
        // line corners.
        if (null != mHighLinePointArray) for (FloatPoint point : mHighLinePointArray) canvas.drawCircle(point.x, point.y, 3, highPointPaint);
        if (null != mLowLinePointArray)  for (FloatPoint point : mLowLinePointArray)  canvas.drawCircle(point.x, point.y, 3, lowPointPaint);
        if (null != mLowBarArea) {
            for(int index=0; index<mLowBarArea.length; index++) {
                if (null != mLowBarArea[index]) {
                    Paint barPaint = new Paint();
                    // Each bar needs its own shader because the gradient end is that bar's stored
                    // height; null entries are skipped.
                    barPaint.setShader(new LinearGradient(0, 0, 0, mLowBarHeight[index], mLowBarColor0, mLowBarColor1, Shader.TileMode.CLAMP));
                    canvas.drawPath(mLowBarArea[index], barPaint);
                }
            }
        }
        if (null != mHighBarArea) {
            for(int index=0; index<mHighBarArea.length; index++) {
                if (null != mHighBarArea[index]) {
                    Paint barPaint = new Paint();
                    barPaint.setShader(new LinearGradient(0, 0, 0, mHighBarHeight[index], mHighBarColor0, mHighBarColor1, Shader.TileMode.CLAMP));
                    canvas.drawPath(mHighBarArea[index], barPaint);
                }
            }
        }

        // Restore canvas matrix
        canvas.restore();
    }

    //
    // Set Functions
    //
    private void calculatePoints()
    {
        // Check data
        if ((null == mHighLineDataArray) || (mHighLineDataArray.length < 3)) return;
        // calculatePoints returns and leaves the old shapes as they are when fewer than three line
        // values or no bar values are stored, or when a range still holds its sentinels.
        if ((null == mHighBarDataArray)  || (mHighBarDataArray.length < 1)) return;
        if ((mLineMaxData < mLineMinData) || (mBarMaxData < mBarMinData)) {
            LogHelper.w(TAG, "[calculatePoints] Wrong Max/Min data.");
            return;
        }

        // Basic data
        int chartWidth  = getBgView().getWidth();
        int chartHeight = getBgView().getHeight();
        // Before layout the size is zero and every unit size below would be zero too; drawChart
        // retries on a later draw.
        if((chartWidth <= 0) || (chartHeight <= 0)) return; // Just in case
        // Each series type gets half the chart height: lines lie between -realHeight and
        // -chartHeight, bars between 0 and -realHeight.
        int realHeight = chartHeight/2;                // because canvas.translate()

        // Line data handler
        float lineDataDiff = mLineMaxData - mLineMinData;
        // Margins grow with the spread plus 10, so even a flat series gets a visible range.
        // Example: min 60 and max 100 give diff 40, a top of 100 + 50/8 = 106.25 and a bottom of
        // 60 - 50/10 = 55. With realHeight 300, one data unit is 300 / 51.25 ≈ 5.85 px, and the
        // value 100 maps to y = -300 - 45 × 5.85 ≈ -563.
        float lineChartMaxData = mLineMaxData + (10.0f + lineDataDiff)/8;    // Add top margin
        float lineChartMinData = mLineMinData - (10.0f + lineDataDiff)/10;   // Add bottom margin
        // Dividing by n + 1 leaves one empty slot at each end: with 7 values at width 720 the
        // points sit at x = 90, 180, …, 630.
        float lineUnitWidth    = chartWidth * 1.0f / (mHighLineDataArray.length + 1);                // Reserve more margin
        float lineUnitHeight   = realHeight * 1.0f / (lineChartMaxData - lineChartMinData);

        // Bar data handler
        float barDataDiff = mBarMaxData - mBarMinData;
        float barChartMaxData = mBarMaxData + (10.0f + barDataDiff)/8;       // Add top margin
        float barChartMinData = mBarMinData - (10.0f + barDataDiff)/10;      // Add bottom margin
        float barUnitWidth  = chartWidth * 1.0f / (mHighBarDataArray.length + 1);             // Reserve more margin
        float barUnitHeight = realHeight * 1.0f / (barChartMaxData - barChartMinData);
        // Bars are centred on (i + 1) × barUnitWidth and are 4/9 of a slot wide: with 7 bars at
        // width 720 the slot is 90 and each bar spans 40 px.
        float barWidth = 2.0f * barUnitWidth / 9;      // Half width of a bar

        // Create data array
        mHighLinePointArray = new FloatPoint[mHighLineDataArray.length];
        // The low vertex array exists only when low data is stored, and it matches the high length
        // because setLineData rejects unequal lengths.
        mLowLinePointArray  = (null == mLowLineDataArray) ? null : new FloatPoint[mLowLineDataArray.length];

        // Line Path
        FloatPoint endPoint = new FloatPoint(chartWidth, -realHeight);  // Point for area end
        // High Line
        mHighLinePath = new Path();
        // The line enters at the left edge at half the first value's rise above the midline, so it
        // slopes up to the first vertex.
        mHighLinePath.moveTo(0, -realHeight - (mHighLineDataArray[0] - lineChartMinData) * lineUnitHeight / 2);
        for(int index=0; index<mHighLineDataArray.length; index++) {
            // Line path
            endPoint = new FloatPoint((index+1)*lineUnitWidth,
                                      -realHeight - (mHighLineDataArray[index] - lineChartMinData)*lineUnitHeight);
            // The same object serves as the path vertex and as the dot position.
            mHighLinePointArray[index] = endPoint;
            mHighLinePath.lineTo(endPoint.x, endPoint.y);
        }
        // After the loop endPoint holds the last vertex, so the line leaves the right edge halfway
        // between that vertex and the midline; the loop always runs at least three times.
        mHighLinePath.lineTo(chartWidth, (-realHeight+endPoint.y)/2);   // TODO, use default lineChartMinData instead

        // Area Path
        mLineArea = new Path(mHighLinePath);
        // Extending a copy of the finished line down to y 0 at both edges and closing it fills
        // everything under the high line, including behind the bar half.
        mLineArea.lineTo(chartWidth, 0);
        mLineArea.lineTo(0, 0);
        mLineArea.close();

        // Low Line
        if ((null != mLowLineDataArray) && (mLowLineDataArray.length == mHighLineDataArray.length)) {
            // The low line starts and ends on the midline (y = -realHeight), not at half-height
            // ends like the high line.
            mLowLinePath = new Path();
            mLowLinePath.moveTo(0, -realHeight);                // TODO, use default lineChartMinData instead
            for(int index=0; index<mLowLineDataArray.length; index++) {
                // Low line path
                endPoint = new FloatPoint((index+1)*lineUnitWidth,
                                          -realHeight - (mLowLineDataArray[index] - lineChartMinData)*lineUnitHeight);
                mLowLinePointArray[index] = endPoint;
                mLowLinePath.lineTo(endPoint.x, endPoint.y);
            }
            mLowLinePath.lineTo(chartWidth, -realHeight);    // TODO, use default lineChartMinData instead
        }

        // Create bar array
        mHighBarArea = new Path[mHighBarDataArray.length];
        mHighBarHeight = new float[mHighBarDataArray.length];
        // The low bar arrays are reallocated only when low bar data is stored.
        if (null != mLowBarDataArray) {
            mLowBarArea = new Path[mLowBarDataArray.length];
            mLowBarHeight = new float[mLowBarDataArray.length];
        }

        // Bar Path
        for(int index=0; index<mHighBarDataArray.length; index++) {
            // start and end are the bar's left and right x, shared by its low and high parts.
            float start = (index+1) * barUnitWidth - barWidth;
            float end   = (index+1) * barUnitWidth + barWidth;

            // Low bar
            float barBottom = 0; // X-axis
            // Without a low value the high bar rises from the x-axis; with one, the low bar fills
            // 0 to barBottom and the high bar is stacked on top of it.
            if((null != mLowBarDataArray) && (index < mLowBarDataArray.length)) {
                // Since barChartMinData lies below every value, even the smallest value gets a bar
                // (10 + diff)/10 data units tall; for a bar range of 20..60 that is 5 units.
                barBottom = -barUnitHeight * (mLowBarDataArray[index] - barChartMinData); // TODO, use default lineChartMinData instead
                mLowBarHeight[index] = barBottom;
                mLowBarArea[index] = new Path();
                mLowBarArea[index].moveTo(start, 0);
                mLowBarArea[index].lineTo(end, 0);
                mLowBarArea[index].lineTo(end, barBottom);
                mLowBarArea[index].lineTo(start, barBottom);
                mLowBarArea[index].lineTo(start, 0);
            }

            // High bar
            float barTop = -barUnitHeight * (mHighBarDataArray[index] - barChartMinData);    // TODO, use default lineChartMinData instead
            mHighBarHeight[index] = barTop;
            mHighBarArea[index] = new Path();
            mHighBarArea[index].moveTo(start, barBottom);
            mHighBarArea[index].lineTo(end, barBottom);
            mHighBarArea[index].lineTo(end, barTop);
            mHighBarArea[index].lineTo(start, barTop);
            mHighBarArea[index].lineTo(start, barBottom);

        }
    }

    /**
     * Needs at least three high values and, if given, a low series of the same length; otherwise
     * it logs and keeps the previous data. Low values above their high value are lowered to it, so
     * only high values can raise the maximum while low values can still lower the minimum.
     * Example: high {80, 90, 70} with low {60, 95, 50} stores low {60, 90, 50} and a range of
     * 50..90.
     */
    private void setLineData(@NonNull float[] highLineDataArray, @Nullable float[] lowLineDataArray)
    {
        if ((null == highLineDataArray) || (highLineDataArray.length < 3)) {
            LogHelper.w(TAG, "[setLineData] Unsupported data.");
            return;
        } else if ((null != lowLineDataArray) && (highLineDataArray.length != lowLineDataArray.length)) {
            LogHelper.w(TAG, "[setLineData] Unsupported data.");
            return;
        }

        // Copy data
        // High data
        mLineMaxData = -Float.MAX_VALUE;
        mLineMinData = Float.MAX_VALUE;
        mHighLineDataArray = new float[highLineDataArray.length];
        for(int index=0; index<mHighLineDataArray.length; index++) {
            mHighLineDataArray[index] = highLineDataArray[index];
            // Check Max/Min
            if (mLineMaxData < highLineDataArray[index]) mLineMaxData = highLineDataArray[index];
            if (highLineDataArray[index] < mLineMinData) mLineMinData = highLineDataArray[index];
        }
        // Low data. Make sure highData[i] >= lowData[i].
        mLowLineDataArray = null;
        if (null != lowLineDataArray) {
            mLowLineDataArray = new float[lowLineDataArray.length];
            for(int index=0; index<mLowLineDataArray.length; index++) {
                mLowLineDataArray[index] = lowLineDataArray[index];
                // A clamped value equals its high value, which already lies inside the range, so
                // only unclamped values need the minimum check.
                if (mHighLineDataArray[index] < mLowLineDataArray[index]) {
                    mLowLineDataArray[index] = mHighLineDataArray[index];
                } else if (mLowLineDataArray[index] < mLineMinData) {
                    mLineMinData = mLowLineDataArray[index];
                }
            }
        }
    }

    /**
     * Same checks, copying and clamping as setLineData for the bar series, except that one high
     * value is enough; mLowBarDataArray is replaced only when a low series is passed.
     */
    private void setBarData(@NonNull float[] highBarDataArray, @Nullable float[] lowBarDataArray)
    {
        if((null == highBarDataArray) || (highBarDataArray.length < 1)) {
            LogHelper.w(TAG, "[setBaeData] Unsupported data.");
            return;
        } else if ((null != lowBarDataArray) && (highBarDataArray.length != lowBarDataArray.length)) {
            LogHelper.w(TAG, "[setBaeData] Unsupported data.");
            return;
        }

        // Copy data
        // High data
        mBarMaxData = -Float.MAX_VALUE;
        mBarMinData = Float.MAX_VALUE;
        mHighBarDataArray = new float[highBarDataArray.length];
        for(int index=0; index<mHighBarDataArray.length; index++) {
            mHighBarDataArray[index] = highBarDataArray[index];
            if (mBarMaxData < highBarDataArray[index]) mBarMaxData = highBarDataArray[index];
            if (highBarDataArray[index] < mBarMinData) mBarMinData = highBarDataArray[index];
        }
        // Low data. Make sure highData[i] >= lowData[i].
        if (null != lowBarDataArray) {
            mLowBarDataArray = new float[lowBarDataArray.length];
            for(int index=0; index<mLowBarDataArray.length; index++) {
                mLowBarDataArray[index] = lowBarDataArray[index];
                if (mHighBarDataArray[index] < mLowBarDataArray[index]) {
                    mLowBarDataArray[index] = mHighBarDataArray[index];
                } else if (mLowBarDataArray[index] < mBarMinData) {
                    mBarMinData = mLowBarDataArray[index];
                }
            }
        }
    }

    //
    // Public Functions
    //
    public void setText(String strTitle, String strDays,
                        String strLineName, String strBarName)
    {
        // TODO
    }

    /**
     * Line data must be stored before bar data, and both before calculatePoints, which reads both
     * series and their ranges. If a setter rejects its input, the previously stored series for
     * that part is kept and still drawn.
     */
    public void setData(@NonNull float[] highLineDataArray, @Nullable float[] lowLineDataArray,
                        @NonNull float[] highBarDataArray, @Nullable float[] lowBarDataArray)
    {
        setLineData(highLineDataArray, lowLineDataArray);
        setBarData(highBarDataArray, lowBarDataArray);
        calculatePoints();
    }

    /**
     * Creates seven random whole-number samples: low values in 30..79 and high values 20..89 above
     * them, so high lies in 50..168. The same arrays feed the line and bar setters, which copy
     * them. calculatePoints is not called here, so geometry is built on the next draw if the key
     * paths are still null.
     */
    public void setTestData(boolean bHaveLowLine, boolean bHaveLowBar)
    {
        // Create test data
        float[] highData   = new float[7];
        float[] lowData    = new float[highData.length];

        for (int index = 0; index < highData.length; index++) {
            lowData[index]  = (int) (50 * Math.random()) + 30;
            highData[index] = lowData[index] + 20 + (int) (70 * Math.random());
        }
        setLineData(highData, bHaveLowLine ? lowData : null);

        float[] highBarData = highData;
        float[] lowBarData  = lowData;
        if (!bHaveLowBar) lowBarData = null;
        setBarData(highBarData, lowBarData);
    }

    /**
     * Mutable x/y pair in translated canvas coordinates, kept for drawing the line dots.
     */
    private static class FloatPoint {
        public FloatPoint(float x, float y) { this.x = x; this.y = y; }
        public float x;
        public float y;
    }
}
