/*
 * Renders a chart X axis whose labels come from a fixed count given at construction instead of the
 * library's own spacing. computeAxis narrows min and max to the visible values when the chart is
 * zoomed in. computeAxisValues then spreads the labels evenly over that range and fills the entry,
 * centered-entry and decimal fields that the base renderer draws from. With forced labels the
 * count is exact; otherwise only multiples of the spacing that fall inside the range are kept.
 */
package com.teltario.mbsw.vivowatch_2.utils.chart;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomXAxisRendererHorizontalLineChart extends XAxisRenderer {

    /**
     * Number of labels wanted across the range; zero yields an empty axis.
     */
    int mLabelCount;

    public CustomXAxisRendererHorizontalLineChart(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, int labelCount) {
        super(viewPortHandler, xAxis, trans);
        mLabelCount = labelCount;
    }

    @Override
    public void computeAxis(float min, float max, boolean inverted) {

        // When zoomed in on X and the content area is wider than 10 pixels, the range comes from
        // the values at the left and right content edges instead of the given bounds. An inverted
        // axis swaps which edge supplies min.
        if (mViewPortHandler.contentWidth() > 10.0f && !mViewPortHandler.isFullyZoomedOutX()) {

            MPPointD p1 = mTrans.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop());
            MPPointD p2 = mTrans.getValuesByTouchPoint(mViewPortHandler.contentRight(), mViewPortHandler.contentTop());

            if (!inverted) {

                min = (float) p1.x;
                max = (float) p2.x;
            } else {

                min = (float) p2.x;
                max = (float) p1.x;
            }

            // The points come from the library's object pool, so they are handed back once read.
            MPPointD.recycleInstance(p1);
            MPPointD.recycleInstance(p2);
        }
        computeAxisValues(min, max);
    }
    
    @Override
    protected void computeAxisValues(float min, float max) {
        // Uses the fixed label count given in the constructor
        int labelCount = mLabelCount;
        double range = Math.abs(max - min);

        // A zero count, or an empty or infinite range, leaves the axis with no entries.
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            mAxis.mEntries = new float[]{};
            mAxis.mCenteredEntries = new float[]{};
            mAxis.mEntryCount = 0;
            return;
        }

        double rawInterval = range / labelCount;
        double interval = Utils.roundToNextSignificant(rawInterval);
        
        // If granularity is enabled, then do not allow the interval to go below
        // specified granularity.
        if (mAxis.isGranularityEnabled())
            interval = interval < mAxis.getGranularity() ? mAxis.getGranularity() : interval;
        
        double intervalMagnitude = Utils.roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        
        if (intervalSigDigit > 5) {
            Math.floor(10 * intervalMagnitude);
        }
        
        boolean centeringEnabled = mAxis.isCenterAxisLabelsEnabled();
        int n = centeringEnabled ? 1 : 0;
        
        // Labels are spread evenly over the range using the fixed label count
        interval = (float) range / (labelCount - 1);
        
        // force label count
        if (mAxis.isForceLabelsEnabled())
        {
            // Forced mode starts at min and steps by range/(count-1), so both ends get a label:
            // min 0, max 60 and count 7 give interval 10 and entries 0, 10, ..., 60.
            mAxis.mEntryCount = labelCount;

            // The array is only ever grown, so it can be longer than mEntryCount; readers must
            // stop at mEntryCount.
            if (mAxis.mEntries.length < labelCount)
            {
                mAxis.mEntries = new float[labelCount];
            }
            
            float v = min;

            for (int i = 0; i < labelCount; i++)
            {
                mAxis.mEntries[i] = v;
                v += interval;
            }
            
            // no forced count
        } else
        {
            // Unforced mode keeps only multiples of the spacing: min 3, max 63 and count 7 give
            // interval 10, first 10 and last 60, which makes six labels from 10 to 60.
            double first = interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval;
            
            // Centering starts one step lower, and n already counts one extra entry, so the
            // example above yields eight entries, 0 to 70, before the half-step offset.
            if (centeringEnabled)
            {
                first -= interval;
            }
            
            // nextUp raises the end slightly, so a last multiple hit exactly, such as 60, is not
            // lost to rounding in the counting loop.
            double last = interval == 0.0 ? 0.0 : Utils.nextUp(Math.floor(max / interval) * interval);  
            
            if (interval != 0.0)
            {
                for (double f = first; f <= last; f += interval)
                {
                    ++n;
                }
            }
            labelCount = n;
            mAxis.mEntryCount = labelCount;

            if (mAxis.mEntries.length < labelCount)
            {
                // Ensure entries can hold at least labelCount elements.
                mAxis.mEntries = new float[labelCount];
            }

            double f = first;
            for (int i = 0; i < n; i++)
            {
                if (f == 0.0) // Fix for negative zero case (Where value == -0.0, and 0.0 == -0.0)
                {
                    f = 0.0;
                }

                mAxis.mEntries[i] = (float) f;
                f += interval;
            }
        }
        
        // set decimals
        if (interval < 1) 
        {
            // Decimals follow the spacing: an interval of 0.25 gives ceil(0.60) = 1 decimal, and
            // 0.05 gives 2.
            mAxis.mDecimals = (int) Math.ceil(-Math.log10(interval));
        } 
        else 
        {
            mAxis.mDecimals = 0;
        }
        
        if (centeringEnabled)
        {
            if (mAxis.mCenteredEntries.length < labelCount)
            {
                mAxis.mCenteredEntries = new float[labelCount];
            }
            
            // Centered labels sit half a step after each entry, for example 5, 15, ... for an
            // interval of 10.
            float offset = (float) interval / 2f;
            
            for (int i = 0; i < labelCount; i++)
            {
                mAxis.mCenteredEntries[i] = mAxis.mEntries[i] + offset;
            }
        }
    }

}
