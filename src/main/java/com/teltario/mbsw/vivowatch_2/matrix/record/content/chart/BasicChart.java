/*
 * A LinearLayout that inflates a chart layout into itself and keeps a width-to-height ratio, 18:13
 * by default. Both constructors run the same setup, which keeps a reference to the inflated
 * background view. During measuring, a side fixed by the parent keeps its size and the other side
 * is derived from the ratio. Both sizes then go to the superclass as exact sizes, so the children
 * lay out inside that box.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.widget.FixedRatioRectangle;

public class BasicChart extends LinearLayout {

    private static final String TAG = BasicChart.class.getSimpleName();

    private FixedRatioRectangle mBgView = null;

    /**
     * Ratio parts used in onMeasure, where only their proportion matters; setDimensionRatio
     * replaces them.
     */
    private int mWidthRatio = 18;
    private int mHeightRatio = 13;

    public BasicChart(Context context) {
        super(context);
        initDefaultSetting();
    }

    public BasicChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultSetting();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthModeIn = MeasureSpec.getMode(widthMeasureSpec);
        int heightModeIn = MeasureSpec.getMode(heightMeasureSpec);

        int widthValueIn = MeasureSpec.getSize(widthMeasureSpec);
        int heightValueIn = MeasureSpec.getSize(heightMeasureSpec);

        int widthOut = widthValueIn;
        int heightOut = heightValueIn;

        if (widthModeIn == MeasureSpec.EXACTLY) {
            widthOut = widthValueIn;
            if (heightModeIn == MeasureSpec.EXACTLY) {
                heightOut = heightValueIn;
            } else {
                // Width is fixed, so height follows from it: a 360 px width gives 360 * 13 / 18 =
                // 260 px, cut down when the parent caps the height lower.
                heightOut = (int)(1.0 * widthValueIn * mHeightRatio / mWidthRatio);
                if(heightModeIn == MeasureSpec.AT_MOST && heightValueIn < heightOut) {
                    heightOut = heightValueIn;
                }
            }
        } else if (widthModeIn == MeasureSpec.AT_MOST) {
            if (heightModeIn == MeasureSpec.EXACTLY) {
                heightOut = heightValueIn;
                // Height is fixed, so width follows from it, but it may not exceed the width
                // limit.
                widthOut = (int)(1.0 * heightValueIn * mWidthRatio / mHeightRatio);
                if(widthValueIn < widthOut) {
                    widthOut = widthValueIn;
                }
            } else if (heightModeIn == MeasureSpec.AT_MOST) {
                // Cross-multiplied to compare the box's shape with the ratio without dividing. A
                // 400 by 200 box is wider than 18:13 (5200 > 3600), so height stays 200 and width
                // becomes 276.
                if (widthValueIn * mHeightRatio > heightValueIn * mWidthRatio) {
                    widthOut = (int)(1.0 * heightValueIn * mWidthRatio / mHeightRatio);
                    heightOut = heightValueIn;
                } else {
                    widthOut = widthValueIn;
                    heightOut = (int)(1.0 * widthValueIn * mHeightRatio / mWidthRatio);
                }
            } else {
                widthOut = widthValueIn;
                heightOut = (int)(1.0 * widthValueIn * mHeightRatio / mWidthRatio);
            }
        } else {
            if (heightModeIn == MeasureSpec.UNSPECIFIED) {
                // With no bound on either side, the raw spec sizes are passed on unchanged.
                Log.w(TAG, "[onMeasure] Not supported Mode.");
                //TODO Not supported. Error handle?
            } else {
                // Width is unbounded, so it comes from the height, which keeps its spec size.
                widthOut = (int)(1.0 * heightValueIn * mWidthRatio / mHeightRatio);
            }
        }
        // Forcing EXACTLY on both sides makes the LinearLayout measure its children within the
        // computed box.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthOut, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightOut, MeasureSpec.EXACTLY));

        // Reads back the measured sizes; the values are not used further.
        try {
            int widthSelf = this.getWidth();
            int heightSelf = this.getHeight();

            int measuredWidthSelf = this.getMeasuredWidth();
            int measuredWidthAndStateSelf = this.getMeasuredWidthAndState();

            int measuredHeightSelf = this.getMeasuredHeight();
            int measuredHeightAndStateSelf = this.getMeasuredHeightAndState();

            int width = mBgView.getWidth();
            int height = mBgView.getHeight();

            int measuredWidth = mBgView.getMeasuredWidth();
            int measuredWidthAndState = mBgView.getMeasuredWidthAndState();

            int measuredHeight = mBgView.getMeasuredHeight();
            int measuredHeightAndState = mBgView.getMeasuredHeightAndState();

            int ratio = width / height;
        } catch (Exception t) {

        }
    }

    /**
     * Takes effect on the next measure pass, where both values are used as divisors.
     */
    public void setDimensionRatio(int widthRatio, int heightRatio) {
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
    }

    @Override
    public View getRootView() {
        return super.getRootView();
    }

    /**
     * Null when the inflated layout has no view with id bg_view.
     */
    public final View getBgView() {
        return mBgView;
    }

    @Deprecated
    public void setBgViewResource(int resId) {
        if (mBgView != null) {
            mBgView.setBackgroundResource(resId);
        } else {
            Log.w(TAG, "[setBgView] BgView not found.");
        }
    }

    private void initDefaultSetting() {
        // Attaches the layout's views as children of this view, so findViewById below can reach
        // bg_view.
        LayoutInflater.from(getContext()).inflate(R.layout.record_basic_chart, this);
        mBgView = (FixedRatioRectangle)findViewById(R.id.bg_view);

        // ViewGroups skip their own drawing by default, and this turns it back on so onDraw runs.
        setWillNotDraw(false);
    }
}
