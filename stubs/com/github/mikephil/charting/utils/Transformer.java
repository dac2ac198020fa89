/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.utils;

/** Maps values to pixels in the content rectangle, zoomed from its left/top edge. */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float mXMin, mXRange = 1f, mYMin, mYRange = 1f;
    private boolean mInverted;

    public Transformer(ViewPortHandler viewPortHandler) { mViewPortHandler = viewPortHandler; }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin, boolean inverted) {
        mXMin = xChartMin;
        mXRange = deltaX == 0f ? 1f : deltaX;
        mYMin = yChartMin;
        mYRange = deltaY == 0f ? 1f : deltaY;
        mInverted = inverted;
    }

    public float pixelX(float x) {
        return mViewPortHandler.contentLeft() + (x - mXMin) / mXRange * mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX();
    }

    public float pixelY(float y) {
        float f = (y - mYMin) / mYRange * mViewPortHandler.contentHeight() * mViewPortHandler.getScaleY();
        return mInverted ? mViewPortHandler.contentTop() + f : mViewPortHandler.contentBottom() - f;
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        double vx = mXMin + (x - mViewPortHandler.contentLeft()) / (mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX()) * mXRange;
        float fy = mInverted ? y - mViewPortHandler.contentTop() : mViewPortHandler.contentBottom() - y;
        double vy = mYMin + fy / (mViewPortHandler.contentHeight() * mViewPortHandler.getScaleY()) * mYRange;
        return MPPointD.getInstance(vx, vy);
    }
}
