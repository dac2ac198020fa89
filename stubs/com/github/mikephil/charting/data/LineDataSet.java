/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private List<Integer> mCircleColors = new ArrayList<>();
    /**
     * The real class starts at radius 8 and width 2.5 and converts set values from dp to pixels;
     * these fields keep raw values.
     */
    private float mCircleRadius = 4f;
    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
        mCircleColors.add(getColor());
    }

    public void setCircleColor(int color) { mCircleColors.clear(); mCircleColors.add(color); }
    public void setCircleColors(List<Integer> colors) { mCircleColors = new ArrayList<>(colors); }
    public void setCircleColors(int... colors) { mCircleColors.clear(); for (int c : colors) mCircleColors.add(c); }
    public int getCircleColor(int index) { return mCircleColors.get(index % mCircleColors.size()); }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public float getCircleRadius() { return mCircleRadius; }
    public void setLineWidth(float width) { mLineWidth = width; }
    public float getLineWidth() { return mLineWidth; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public boolean isDrawCirclesEnabled() { return mDrawCircles; }
    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }
    public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }
}
