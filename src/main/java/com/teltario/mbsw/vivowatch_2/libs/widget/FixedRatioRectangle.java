/*
 * Measures a View so its size follows a width:height ratio. The ratio comes either from a "w:h"
 * XML attribute parsed in the two-argument constructor or from setDimensionRatio. onMeasure reads
 * the two ratio fields and checks whether the parent fixes, bounds or leaves open each side. It
 * derives the open side from the other and hands both sides to View as exact sizes.
 */
package com.teltario.mbsw.vivowatch_2.libs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.teltario.mbsw.vivowatch_2.R;

/** 設定寬高長度的比率，而後寬長高寬會根據此比例被調整。
 * 可將寬設為短邊或是長邊。（Ex: 1:2，表示寬較短，或 3:4，表示寬較長）
 *
 * 用法1: 在.xml中設定 attrs 的 ratio="inner_width:inner_height"
 * 用法2: 使用method setDimensionRatio(內部寬，內部高)
 */
public class FixedRatioRectangle extends View {

	//Log
	private static final String TAG = FixedRatioRectangle.class.getSimpleName();
	// constant
	private static final String ATTR_RATIO_SEPARATOR = ":";

	// parameter
	private int mWidthRatio = 1;
	/**
	 * Both ratio parts start at 1, so a view with no ratio attribute or a malformed one measures
	 * as a square.
	 */
	private int mHeightRatio = 1;

	public FixedRatioRectangle(Context context) {
		super(context);
	}
	public FixedRatioRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only index 0 of the styleable is read. For example, "3:4" splits into "3" and "4" and
		// sets width 3, height 4, while "3" or "a:b" throws, is logged, and leaves 1:1.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FixedRatioRectangle);
		String ratioAttr = ta.getString(0);

		if ( ratioAttr != null ) {
			try {
				String[] ratioInfo = ratioAttr.split(ATTR_RATIO_SEPARATOR);
				setDimensionRatio( Integer.parseInt(ratioInfo[0]), Integer.parseInt(ratioInfo[1]) );
			} catch ( Exception ex ) {
				Log.e(TAG, "[FixedRatioRectangle] AttributeFormatEx: " + ex.toString());
			}
		}
		// Reached whether or not parsing failed, since the exception is caught above, so the
		// TypedArray is always handed back.
		ta.recycle();
	}

	/**
	 * 調整寬高，使寬與高的比值為設定的比值。（當寬高都不設定時，將無作用。）
	 * 若寬是清楚的地位，則將高調整成比率，反之亦然。
	 * 當寬與高都是明確的值，雖然不會輸出錯誤，但實際大小則可能不是顯示在頁面上的。
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width_ratio = mWidthRatio;
		int height_ratio = mHeightRatio;
		int width, height;

		if ( widthMode == MeasureSpec.EXACTLY ) {
			width = widthSize;
			if ( heightMode == MeasureSpec.EXACTLY ) {         // fixed both
				height = heightSize;
			} else {                                           // only fixed width
				// With width fixed at 300 and ratio 3:4 this gives 300*4/3 = 400. If the parent
				// only bounds height at 350, the result is clipped to 350 and no longer keeps the
				// ratio.
				height = (int)((widthSize*1.0) * height_ratio / width_ratio);
				if ( heightMode == MeasureSpec.AT_MOST ) {
					height = height < heightSize ? height : heightSize;
				}
			}

		} else if ( widthMode == MeasureSpec.AT_MOST ) {
			if ( heightMode == MeasureSpec.EXACTLY ) {         // only fixed height
				width = (int)((heightSize*1.0) * width_ratio / height_ratio);
				width = width < widthSize ? width : widthSize;
				height = heightSize;
			} else if ( heightMode == MeasureSpec.AT_MOST ) {  // any dimension
				// Cross-multiplying compares widthSize/heightSize against the ratio without
				// dividing. With bounds 400x300 and ratio 1:1, 400 > 300, so height limits the
				// size and the result is 300x300, which fits both bounds.
				if ( (widthSize * height_ratio) > (heightSize * width_ratio) ) {
					width = (int)((heightSize*1.0) * width_ratio / height_ratio);
					height = heightSize;
				} else {
					width = widthSize;
					height = (int)((widthSize*1.0) * height_ratio / width_ratio);
				}
			} else {                                           // only fixed width
				width = widthSize;
				height = (int)((widthSize*1.0) * height_ratio / width_ratio);
			}

		} else {
			if ( heightMode == MeasureSpec.EXACTLY ) {         // only fixed height
				width = (int)((heightSize*1.0) * width_ratio / height_ratio);
				height = heightSize;
			} else if ( heightMode == MeasureSpec.AT_MOST ) {  // only fixed height
				width = (int)((heightSize*1.0) * width_ratio / height_ratio);
				height = heightSize;
			} else {                                           // both not fixed
				Log.w(TAG, "[onMeasure] Not supported Mode.");
				width = widthSize;
				height = heightSize;
			}
		}
		// Passing both results as EXACTLY makes View's default measurement store them unchanged as
		// the measured size.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
		);

		getWidth();
		getHeight();
		getMeasuredWidth();
		getMeasuredWidthAndState();
		getMeasuredHeight();
		getMeasuredHeightAndState();
	}

	/** 設定寬與高之間的比值。
	 * 當顯示元件寬或高其中一邊無指定時，將會以寬高比和設定的比值進行轉換。
	 * 若寬與高都無設定，將會以原大小顯示。
	 *
	 * @param widthRatio 寬的比例
	 * @param heightRatio 高的比例
	 */
	public void setDimensionRatio(int widthRatio, int heightRatio) {
		// Only stores the values and issues no requestLayout, so a new ratio takes effect at the
		// next measure pass.
		mWidthRatio = widthRatio;
		mHeightRatio = heightRatio;
	}
}
