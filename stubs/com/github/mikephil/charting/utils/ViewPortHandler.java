/* Stand-in for the MPAndroidChart charting library (not served here): only the members this app calls, written for this project. */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The chart's content rectangle and its horizontal zoom. */
public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();
    protected float mChartWidth, mChartHeight;
    private float mScaleX = 1f, mScaleY = 1f;

    public void setChartDimens(float width, float height) { mChartWidth = width; mChartHeight = height; }
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public RectF getContentRect() { return mContentRect; }
    public float contentLeft() { return mContentRect.left; }
    public float contentRight() { return mContentRect.right; }
    public float contentTop() { return mContentRect.top; }
    public float contentBottom() { return mContentRect.bottom; }
    public float contentWidth() { return mContentRect.width(); }
    public float contentHeight() { return mContentRect.height(); }
    public float getChartWidth() { return mChartWidth; }
    public float getChartHeight() { return mChartHeight; }

    public float getScaleX() { return mScaleX; }
    public float getScaleY() { return mScaleY; }
    /**
     * This stub changes the scales at once and keeps each at 1 or more, while MPAndroidChart's
     * zoom only returns a matrix for the caller to apply.
     */
    public void zoom(float scaleX, float scaleY) { mScaleX = Math.max(1f, mScaleX * scaleX); mScaleY = Math.max(1f, mScaleY * scaleY); }
    public boolean isFullyZoomedOutX() { return mScaleX <= 1f; }
}
