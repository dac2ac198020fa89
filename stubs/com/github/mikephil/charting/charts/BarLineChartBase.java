/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Chart with x axis, left and right y axes; draws line, bar, candle and scatter sets plainly. */
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<?>> extends Chart<T> {
    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    protected YAxisRenderer mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
    protected YAxisRenderer mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
    protected boolean mScaleEnabled = true, mDoubleTapToZoom = true, mDrawBorders;
    protected int mBorderColor = Color.BLACK;
    private float[] mFixedOffsets;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) { super(context); }
    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public YAxis getAxis(YAxis.AxisDependency axis) { return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight; }
    public Transformer getTransformer(YAxis.AxisDependency which) { return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer; }
    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }
    public void setRendererLeftYAxis(YAxisRenderer renderer) { mAxisRendererLeft = renderer; }
    public void setRendererRightYAxis(YAxisRenderer renderer) { mAxisRendererRight = renderer; }
    /**
     * This stub only stores the flag and handles no touch gestures, unlike MPAndroidChart, where
     * it turns pinch zoom on both axes on or off; the same holds for double-tap zoom below.
     */
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public boolean isScaleEnabled() { return mScaleEnabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoom = enabled; }
    public boolean isDoubleTapToZoomEnabled() { return mDoubleTapToZoom; }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }
    public void setBorderColor(int color) { mBorderColor = color; }
    /** Multiplies the current zoom; the view stays anchored at its left and top edge. */
    public void zoom(float scaleX, float scaleY, float x, float y) { mViewPortHandler.zoom(scaleX, scaleY); invalidate(); }
    public void setViewPortOffsets(float left, float top, float right, float bottom) { mFixedOffsets = new float[]{left, top, right, bottom}; }

    /** The data objects to draw, in drawing order. */
    protected List<? extends ChartData<?>> drawnData() { return Collections.singletonList(mData); }

    private float barHalfWidth() {
        for (ChartData<?> d : drawnData()) if (d instanceof BarData) return ((BarData) d).getBarWidth() / 2f;
        return 0f;
    }

    private float[] yRange(YAxis.AxisDependency dep) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ChartData<?> d : drawnData()) {
            for (IDataSet<?> s : d.getDataSets()) {
                if (s.getEntryCount() == 0 || s.getAxisDependency() != dep) continue;
                min = Math.min(min, s.getYMin());
                max = Math.max(max, s.getYMax());
            }
        }
        return min > max ? null : new float[]{min, max};
    }

    private void calcMinMax() {
        float half = barHalfWidth();
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        float[] left = yRange(YAxis.AxisDependency.LEFT), right = yRange(YAxis.AxisDependency.RIGHT);
        if (left == null) left = right;
        if (right == null) right = left;
        mAxisLeft.calculate(left[0], left[1]);
        mAxisRight.calculate(right[0], right[1]);
    }

    /**
     * The width is estimated from the axis maximum's label plus one extra digit, unlike
     * MPAndroidChart, which measures the longest label the axis will draw.
     */
    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled() || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) return 0f;
        mPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        String longest = String.valueOf(Math.round(axis.getAxisMaximum()));
        if (axis.getValueFormatter() != null) longest = axis.getValueFormatter().getFormattedValue(axis.getAxisMaximum(), axis);
        return mPaint.measureText(longest + "0") + 8f;
    }

    /** Height of the legend's rows, laid out from the given left edge across the view's width. */
    private float legendHeight(float left) {
        if (!mLegend.isEnabled()) return 0f;
        float textSize = Utils.convertDpToPixel(mLegend.getTextSize());
        return textSize * (1.3f * legend(null, left, 0f) + 0.7f);
    }

    private void calculateOffsets() {
        if (mFixedOffsets != null) {
            mViewPortHandler.restrainViewPort(mFixedOffsets[0], mFixedOffsets[1], mFixedOffsets[2], mFixedOffsets[3]);
            return;
        }
        float xLabel = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? Utils.convertDpToPixel(mXAxis.getTextSize()) * 1.6f : 0f;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        boolean bottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        float pad = Utils.convertDpToPixel(5f);
        float left = mExtraLeft + Math.max(pad, labelWidth(mAxisLeft));
        mViewPortHandler.restrainViewPort(
                left,
                mExtraTop + pad + (top ? xLabel : 0f),
                mExtraRight + Math.max(pad, labelWidth(mAxisRight)),
                mExtraBottom + pad + (bottom ? xLabel : 0f) + legendHeight(left));
    }

    @Override
    protected void drawChart(Canvas canvas) {
        calcMinMax();
        calculateOffsets();
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum(),
                mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMinimum(), mAxisLeft.isInverted());
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum(),
                mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum(), mAxisRight.getAxisMinimum(), mAxisRight.isInverted());
        mXAxisRenderer.computeAxis(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(), false);
        mAxisRendererLeft.computeAxis(mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum(), mAxisLeft.isInverted());
        mAxisRendererRight.computeAxis(mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum(), mAxisRight.isInverted());

        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBorderColor);
            canvas.drawRect(mViewPortHandler.getContentRect(), mPaint);
        }

        int save = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        for (ChartData<?> d : drawnData()) {
            for (IDataSet<?> s : d.getDataSets()) {
                if (s.isVisible() && s.getEntryCount() > 0) drawDataSet(canvas, d, s);
            }
        }
        canvas.restoreToCount(save);

        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        // The legend is always drawn in rows below the content, starting at its left edge, unlike
        // MPAndroidChart, which places it by the legend's alignment and orientation settings.
        if (mLegend.isEnabled()) legend(canvas, mViewPortHandler.contentLeft(), getHeight() - legendHeight(mViewPortHandler.contentLeft()));
    }

    /**
     * Only lines, circles, bars, candles and scatter shapes are drawn here; value labels, fills,
     * highlights and cubic or stepped line modes are not drawn, unlike MPAndroidChart.
     */
    private void drawDataSet(Canvas c, ChartData<?> data, IDataSet<?> set) {
        Transformer t = getTransformer(set.getAxisDependency());
        mPaint.setPathEffect(null);
        if (set instanceof LineDataSet) {
            LineDataSet s = (LineDataSet) set;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Utils.convertDpToPixel(s.getLineWidth()));
            mPaint.setColor(s.getColor());
            for (int i = 1; i < s.getEntryCount(); i++) {
                Entry a = s.getEntryForIndex(i - 1), b = s.getEntryForIndex(i);
                c.drawLine(t.pixelX(a.getX()), t.pixelY(a.getY()), t.pixelX(b.getX()), t.pixelY(b.getY()), mPaint);
            }
            if (s.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                float r = Utils.convertDpToPixel(s.getCircleRadius());
                for (int i = 0; i < s.getEntryCount(); i++) {
                    Entry e = s.getEntryForIndex(i);
                    mPaint.setColor(s.getCircleColor(i));
                    c.drawCircle(t.pixelX(e.getX()), t.pixelY(e.getY()), r, mPaint);
                    if (s.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(Color.WHITE);
                        c.drawCircle(t.pixelX(e.getX()), t.pixelY(e.getY()), r / 2f, mPaint);
                    }
                }
            }
        } else if (set instanceof BarDataSet) {
            BarDataSet s = (BarDataSet) set;
            float half = ((BarData) data).getBarWidth() / 2f;
            for (int i = 0; i < s.getEntryCount(); i++) {
                Entry e = s.getEntryForIndex(i);
                RectF r = new RectF(t.pixelX(e.getX() - half), t.pixelY(Math.max(e.getY(), 0f)), t.pixelX(e.getX() + half), t.pixelY(Math.min(e.getY(), 0f)));
                r.sort();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(s.getColor(i));
                c.drawRect(r, mPaint);
                if (s.getBarBorderWidth() > 0f) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(Utils.convertDpToPixel(s.getBarBorderWidth()));
                    mPaint.setColor(s.getBarBorderColor());
                    c.drawRect(r, mPaint);
                }
            }
        } else if (set instanceof CandleDataSet) {
            CandleDataSet s = (CandleDataSet) set;
            for (int i = 0; i < s.getEntryCount(); i++) {
                CandleEntry e = s.getEntryForIndex(i);
                float x = t.pixelX(e.getX());
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(s.getShadowColor());
                mPaint.setStrokeWidth(Utils.convertDpToPixel(s.getShadowWidth()));
                c.drawLine(x, t.pixelY(e.getHigh()), x, t.pixelY(e.getLow()), mPaint);
                mPaint.setColor(s.getColor(i));
                // The candle body is drawn as a line of the shadow width in the set's color,
                // unlike MPAndroidChart, which draws a box whose color depends on whether the
                // close rose or fell.
                c.drawLine(x, t.pixelY(e.getOpen()), x, t.pixelY(e.getClose()), mPaint);
            }
        } else if (set instanceof ScatterDataSet) {
            ScatterDataSet s = (ScatterDataSet) set;
            float size = Utils.convertDpToPixel(s.getScatterShapeSize());
            for (int i = 0; i < s.getEntryCount(); i++) {
                Entry e = s.getEntryForIndex(i);
                float x = t.pixelX(e.getX()), y = t.pixelY(e.getY());
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(s.getColor(i));
                if (s.getShapeRenderer() != null) {
                    s.getShapeRenderer().renderShape(c, s, mViewPortHandler, x, y, mPaint);
                } else if (s.getScatterShape() == ScatterChart.ScatterShape.CIRCLE) {
                    c.drawCircle(x, y, size / 2f, mPaint);
                } else {
                    c.drawRect(x - size / 2f, y - size / 2f, x + size / 2f, y + size / 2f, mPaint);
                }
            }
        }
    }

    /** The legend entries: the custom ones, else one per labelled data set. */
    public List<LegendEntry> legendEntries() {
        if (mLegend.getCustom() != null) return mLegend.getCustom();
        List<LegendEntry> list = new ArrayList<>();
        for (ChartData<?> d : drawnData()) {
            for (IDataSet<?> s : d.getDataSets()) {
                if (s.getLabel() != null && !s.getLabel().isEmpty()) {
                    list.add(new LegendEntry(s.getLabel(), mLegend.getForm(), 8f, 3f, null, s.getColor()));
                }
            }
        }
        return list;
    }

    /**
     * Lays out the legend in rows below the given top edge (clear of the axis labels above it),
     * drawing it when c is not null; returns the number of rows.
     */
    private int legend(Canvas c, float left, float top) {
        float textSize = Utils.convertDpToPixel(mLegend.getTextSize());
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        float x = left;
        float y = top + textSize;
        int rows = 1;
        for (LegendEntry e : legendEntries()) {
            float form = Utils.convertDpToPixel(Float.isNaN(e.formSize) ? 8f : e.formSize);
            float w = form + 6f + (e.label == null ? 0f : mPaint.measureText(e.label)) + 16f;
            if (mLegend.isWordWrapEnabled() && x + w > getWidth() && x > left) {
                x = left;
                y += textSize * 1.3f;
                rows++;
            }
            if (c == null) {
                x += w;
                continue;
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(e.formColor);
            float cy = y - textSize / 3f;
            if (e.form == Legend.LegendForm.CIRCLE) c.drawCircle(x + form / 2f, cy, form / 2f, mPaint);
            else if (e.form == Legend.LegendForm.LINE) c.drawRect(x, cy - 1.5f, x + form, cy + 1.5f, mPaint);
            else if (e.form != Legend.LegendForm.NONE && e.form != Legend.LegendForm.EMPTY) c.drawRect(x, cy - form / 2f, x + form, cy + form / 2f, mPaint);
            if (e.label != null) {
                mPaint.setColor(mLegend.getTextColor());
                c.drawText(e.label, x + form + 6f, y, mPaint);
            }
            x += w;
        }
        return rows;
    }
}
