/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public float[] mEntries = new float[]{};
    public float[] mCenteredEntries = new float[]{};
    public int mEntryCount;
    public int mDecimals;

    protected IAxisValueFormatter mAxisValueFormatter;
    protected int mLabelCount = 6;
    protected boolean mForceLabels;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled;
    protected boolean mCenterAxisLabels;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawLabels = true;
    protected boolean mDrawAxisLine = true;
    protected float[] mGridDash;
    protected int mGridColor = 0xFFCCCCCC;
    protected int mAxisLineColor = 0xFF888888;
    protected float mAxisLineWidth = 1f;
    protected boolean mCustomMin, mCustomMax;
    public float mAxisMinimum, mAxisMaximum;

    public void setAxisMinimum(float min) { mCustomMin = true; mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mCustomMax = true; mAxisMaximum = max; }
    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public boolean isAxisMinCustom() { return mCustomMin; }
    public boolean isAxisMaxCustom() { return mCustomMax; }
    public void resetAxisMinimum() { mCustomMin = false; }
    public void resetAxisMaximum() { mCustomMax = false; }

    /** Range used when drawing: the custom bounds where set, else the data's. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomMin) mAxisMinimum = dataMin;
        if (!mCustomMax) mAxisMaximum = dataMax;
        // When both ends are equal, the real class widens both sides by 1 even if the minimum is
        // custom, and it pads data bounds by its space settings; this stub does neither.
        if (mAxisMaximum == mAxisMinimum) { mAxisMaximum += 1f; if (!mCustomMin) mAxisMinimum -= 1f; }
    }

    /**
     * The library caps the label count at 25, not 500.
     */
    public void setLabelCount(int count, boolean force) { mLabelCount = Math.max(2, Math.min(count, 500)); mForceLabels = force; }
    public void setLabelCount(int count) { setLabelCount(count, false); }
    public int getLabelCount() { return mLabelCount; }
    public boolean isForceLabelsEnabled() { return mForceLabels; }
    public void setGranularity(float g) { mGranularity = g; mGranularityEnabled = true; }
    public float getGranularity() { return mGranularity; }
    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }
    public boolean isGranularityEnabled() { return mGranularityEnabled; }
    public void setCenterAxisLabels(boolean enabled) { mCenterAxisLabels = enabled; }
    public boolean isCenterAxisLabelsEnabled() { return mCenterAxisLabels && mEntryCount > 0; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    /**
     * The phase is dropped here; the library keeps it in the dash effect.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { mGridDash = new float[]{lineLength, spaceLength}; }
    public boolean isGridDashedLineEnabled() { return mGridDash != null; }
    public float[] getGridDash() { return mGridDash; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void setAxisLineColor(int color) { mAxisLineColor = color; }
    public int getAxisLineColor() { return mAxisLineColor; }
    public void setAxisLineWidth(float width) { mAxisLineWidth = width; }
    public float getAxisLineWidth() { return mAxisLineWidth; }
    public void setValueFormatter(IAxisValueFormatter f) { mAxisValueFormatter = f; }
    /**
     * This can return null; the real getter creates a default formatter from mDecimals when none
     * is set.
     */
    public IAxisValueFormatter getValueFormatter() { return mAxisValueFormatter; }

    /** Label text of entry i: through the formatter, else the number with mDecimals places. */
    public String getFormattedLabel(int i) {
        if (i < 0 || i >= mEntries.length) return "";
        float v = mEntries[i];
        if (mAxisValueFormatter != null) return mAxisValueFormatter.getFormattedValue(v, this);
        return String.format(java.util.Locale.US, "%." + mDecimals + "f", v);
    }
}
