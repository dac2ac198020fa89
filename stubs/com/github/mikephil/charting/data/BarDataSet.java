/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private int mBarBorderColor;
    private float mBarBorderWidth;

    public BarDataSet(List<BarEntry> values, String label) { super(values, label); }

    public void setBarBorderColor(int color) { mBarBorderColor = color; }
    public int getBarBorderColor() { return mBarBorderColor; }
    public void setBarBorderWidth(float width) { mBarBorderWidth = width; }
    public float getBarBorderWidth() { return mBarBorderWidth; }

    @Override protected float low(BarEntry e) { return Math.min(0f, e.getY()); }
    @Override protected float high(BarEntry e) { return Math.max(0f, e.getY()); }
}
