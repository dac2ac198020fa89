/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Works out an axis' label positions and draws its grid lines, labels and line. */
public abstract class AxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected Transformer mTrans;
    protected AxisBase mAxis;
    protected final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans, AxisBase axis) {
        mViewPortHandler = viewPortHandler;
        mTrans = trans;
        mAxis = axis;
    }

    /** Whether this renderer runs along x (true) or y. */
    protected abstract boolean horizontal();

    public void computeAxis(float min, float max, boolean inverted) {
        // The real base follows the y zoom and flips the range for inverted axes. Here only a
        // horizontal axis follows zoom, and inverted is ignored.
        if (mViewPortHandler.contentWidth() > 10f && !mViewPortHandler.isFullyZoomedOutX() && horizontal()) {
            MPPointD p1 = mTrans.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop());
            MPPointD p2 = mTrans.getValuesByTouchPoint(mViewPortHandler.contentRight(), mViewPortHandler.contentTop());
            min = (float) p1.x;
            max = (float) p2.x;
        }
        computeAxisValues(min, max);
    }

    protected void computeAxisValues(float min, float max) {
        int labelCount = mAxis.getLabelCount();
        double range = Math.abs(max - min);
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            mAxis.mEntries = new float[]{};
            mAxis.mCenteredEntries = new float[]{};
            mAxis.mEntryCount = 0;
            return;
        }
        double interval;
        int n;
        double first;
        if (mAxis.isForceLabelsEnabled()) {
            interval = range / (labelCount - 1);
            n = labelCount;
            first = min;
        } else {
            // Unlike the library, an interval whose leading digit is above 5 is not raised to the
            // next power of ten, so 7 stays 7 rather than becoming 10.
            interval = Utils.roundToNextSignificant(range / labelCount);
            if (mAxis.isGranularityEnabled() && interval < mAxis.getGranularity()) interval = mAxis.getGranularity();
            first = Math.ceil(min / interval) * interval;
            double last = Utils.nextUp(Math.floor(max / interval) * interval);
            n = 0;
            for (double f = first; f <= last; f += interval) n++;
        }
        mAxis.mEntryCount = n;
        mAxis.mEntries = new float[n];
        for (int i = 0; i < n; i++) mAxis.mEntries[i] = (float) (first + i * interval);
        mAxis.mDecimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
        mAxis.mCenteredEntries = new float[n];
        for (int i = 0; i < n; i++) mAxis.mCenteredEntries[i] = mAxis.mEntries[i] + (float) interval / 2f;
    }

    protected float position(float value) {
        return horizontal() ? mTrans.pixelX(value) : mTrans.pixelY(value);
    }

    public void renderGridLines(Canvas c) {
        if (!mAxis.isEnabled() || !mAxis.isDrawGridLinesEnabled()) return;
        mGridPaint.setColor(mAxis.getGridColor());
        // The stroke is fixed at one pixel, while the real renderers use the axis' grid line
        // width.
        mGridPaint.setStrokeWidth(1f);
        float[] dash = mAxis.getGridDash();
        mGridPaint.setPathEffect(dash == null ? null : new DashPathEffect(dash, 0f));
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            float p = position(mAxis.mEntries[i]);
            if (horizontal()) {
                if (p < mViewPortHandler.contentLeft() - 1 || p > mViewPortHandler.contentRight() + 1) continue;
                c.drawLine(p, mViewPortHandler.contentTop(), p, mViewPortHandler.contentBottom(), mGridPaint);
            } else {
                c.drawLine(mViewPortHandler.contentLeft(), p, mViewPortHandler.contentRight(), p, mGridPaint);
            }
        }
    }

    public abstract void renderAxisLabels(Canvas c);

    public abstract void renderAxisLine(Canvas c);

    protected void prepareLabelPaint() {
        mLabelPaint.setColor(mAxis.getTextColor());
        mLabelPaint.setTextSize(Utils.convertDpToPixel(mAxis.getTextSize()));
    }
}
