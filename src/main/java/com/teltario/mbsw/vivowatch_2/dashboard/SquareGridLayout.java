/*
 * Lays out its children row by row in a grid with mSize columns of square cells. onMeasure finds
 * the side of the square area, the smaller constrained axis minus padding, and stores it in
 * mSquareDimensions. onLayout then reads that stored value, so it relies on a measure pass having
 * run first. Each child is inset from its cell by its own margins plus mHalfItemGap on every side.
 * As a result, neighbouring cells are separated by twice that gap.
 */
package com.teltario.mbsw.vivowatch_2.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SquareGridLayout extends ViewGroup {
    private static final String TAG = Tag.Companion.getHEADER() + SquareGridLayout.class.getSimpleName();
    /**
     * Number of columns. A code-built instance keeps 3, while an XML-built one takes gridSize,
     * which defaults to 1.
     */
    private int mSize = 3;

    /**
     * Written only by onMeasure and read by onLayout to place the cells.
     */
    private int mSquareDimensions;
    /**
     * Pixel inset on each side of every cell.
     */
    private int mHalfItemGap = 0;

    public SquareGridLayout(Context context) {
        super(context);
    }

    public SquareGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SquareGridLayout);
        // Column count comes from the gridSize attribute and defaults to 1. A value below 1 throws
        // from setSize.
        setSize(a.getInt(R.styleable.SquareGridLayout_gridSize, 1));
        // If the dimension lookup throws, the exception is caught and the gap stays at 0.
        int dashboardItemGap = 0;
        try {
            dashboardItemGap = (int) getResources().getDimension(R.dimen.dashboard_halfItemGap);
            setHalfItemGap(dashboardItemGap);
        } catch (Exception ex) {
            ex.toString();
        }
        a.recycle();
    }

    public void setSize(final int size) {
        if (size < 1) {
            throw new IllegalArgumentException("size must be positive");
        }

        // Returning early avoids a needless requestLayout when the column count has not changed.
        if (mSize == size) {
            return;
        }

        mSize = size;
        requestLayout();
        return;
    }

    @Deprecated
    private void setHalfItemGap(int versionOf2020gap, int viewSize) {
        if (versionOf2020gap < 0 || viewSize <= 0) return;
        mHalfItemGap = (int) (versionOf2020gap * 0.01 / viewSize);
    }

    private void setHalfItemGap(int halfItemGap) {
        mHalfItemGap = halfItemGap;
    }

    private int getHalfItemGap() {
        return mHalfItemGap;
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int widthMode = MeasureSpec.getMode(widthSpec);
        final int heightMode = MeasureSpec.getMode(heightSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightSpec);
        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();
        int edge = 0;

        // A square edge needs at least one bounded axis to derive from.
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalArgumentException("Layout must be constrained on at least one axis");
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            // height constrained
            edge = heightSpecSize - vPadding;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            // width constrained
            edge = widthSpecSize - hPadding;
        } else {
            // both constrained
            edge = widthSpecSize - hPadding;
            int heightEdge = heightSpecSize - vPadding;
            // When both axes are bounded, the smaller one wins: 1080 wide by 1920 high with no
            // padding gives an edge of 1080.
            if (edge >= heightEdge) {
                edge = heightEdge;
            }
        }

        // children and height use the non-negative edge; width and mSquareDimensions keep the raw edge
        final int clampedEdge = Math.max(edge, 0);
        final int size = mSize;
        final int count = getChildCount();
        // This is the ceiling of count / size: 7 children in 3 columns gives (7 - 1) / 3 + 1 = 3
        // rows, and 0 children gives 0 rows.
        final int rows = count > 0 ? (count - 1) / size + 1 : 0;
        final int columns = size;

        int halfItemGap = getHalfItemGap();
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                final int i = row * size + col;
                View child = getChildAt(i);
                if (child != null) {
                    // Each cell is clampedEdge / size square, and measureChildWithMargins
                    // subtracts the margins plus 2 * halfItemGap. With an edge of 1080, 3 columns
                    // and a gap of 10, the cell is 360 and the child gets 340 minus its margins.
                    final int primaryAxis = clampedEdge / size;
                    measureChildWithMargins(child,
                            MeasureSpec.makeMeasureSpec(primaryAxis, MeasureSpec.EXACTLY), 2 * halfItemGap,
                            MeasureSpec.makeMeasureSpec(primaryAxis, MeasureSpec.EXACTLY), 2 * halfItemGap);
                }
            }
        }

        // The height is the edge scaled by rows / columns: with an edge of 1080, 4 children and 3
        // columns, that gives 2 rows and 720 plus vertical padding.
        int desiredHeightSize = (int) (clampedEdge * (rows * 1.0d / columns)) + vPadding;
        // Exact specs are honoured as given; otherwise the width wraps the square edge and the
        // height wraps the rows.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSpecSize : edge + hPadding,
                heightMode == MeasureSpec.EXACTLY ? heightSpecSize : desiredHeightSize);

        mSquareDimensions = edge;

    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //noinspection UnnecessaryLocalVariable
        final int edge = mSquareDimensions;
        int halfItemGap = getHalfItemGap();

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        getPaddingRight();
        getPaddingBottom();

        final int size = mSize;
        final int count = getChildCount();
        final int rows = count > 0 ? (count - 1) / size + 1 : 0;
        final int columns = size;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                final int i = row * size + col;
                View child = getChildAt(i);
                // Indexes past the last child give null from getChildAt, so the first empty slot
                // in the final row ends layout.
                if (child == null) {
                    return;
                }
                final MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                // Multiplying before dividing spreads the rounding across columns: with an edge of
                // 1000 and 3 columns, column 1 spans 333 to 666.
                final int left = paddingLeft + col * edge / columns + (params.leftMargin + halfItemGap);
                // Rows divide by size, the same value as columns, so each cell is as tall as it is
                // wide.
                final int top = paddingTop + row * edge / size + (params.topMargin + halfItemGap);
                final int right = paddingLeft + (col + 1) * edge / columns - (params.rightMargin + halfItemGap);
                final int bottom = paddingTop + (row + 1) * edge / size - (params.bottomMargin + halfItemGap);
                child.layout(left, top, right, bottom);
            }
        }
    }
}
