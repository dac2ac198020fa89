package com.teltario.mbsw.vivowatch_2.utils.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Y axis of an ECG trace drawn as ECG paper: gridCount evenly spaced lines over the axis range,
 * every fifth one (from the first) drawn thicker.
 */
public class CustomYAxisRenderLineChartForECG extends YAxisRenderer {
    private final int mGridCount;

    public CustomYAxisRenderLineChartForECG(ViewPortHandler viewPortHandler, YAxis axis, Transformer trans, int gridCount) {
        super(viewPortHandler, axis, trans);
        mGridCount = gridCount;
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        if (mGridCount < 2 || max <= min) {
            mAxis.mEntries = new float[]{};
            mAxis.mEntryCount = 0;
            return;
        }
        float interval = (max - min) / (mGridCount - 1);
        mAxis.mEntries = new float[mGridCount];
        for (int i = 0; i < mGridCount; i++) {
            mAxis.mEntries[i] = min + i * interval;
        }
        mAxis.mCenteredEntries = mAxis.mEntries;
        mAxis.mEntryCount = mGridCount;
        mAxis.mDecimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mAxis.isEnabled() || !mAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mGridPaint.setColor(mAxis.getGridColor());
        mGridPaint.setPathEffect(null);
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            mGridPaint.setStrokeWidth(i % 5 == 0 ? 2f : 0.5f);
            float p = position(mAxis.mEntries[i]);
            c.drawLine(mViewPortHandler.contentLeft(), p, mViewPortHandler.contentRight(), p, mGridPaint);
        }
    }
}
