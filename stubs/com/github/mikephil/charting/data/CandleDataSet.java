/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> implements ICandleDataSet {
    private int mShadowColor = -1;
    private float mShadowWidth = 3f;

    public CandleDataSet(List<CandleEntry> values, String label) { super(values, label); }

    public void setShadowColor(int color) { mShadowColor = color; }
    /** The shadow colour, or the set's colour where none was given. */
    public int getShadowColor() { return mShadowColor == -1 ? getColor() : mShadowColor; }
    public void setShadowWidth(float width) { mShadowWidth = width; }
    public float getShadowWidth() { return mShadowWidth; }

    @Override protected float low(CandleEntry e) { return Math.min(e.getLow(), Math.min(e.getOpen(), e.getClose())); }
    @Override protected float high(CandleEntry e) { return Math.max(e.getHigh(), Math.max(e.getOpen(), e.getClose())); }
}
