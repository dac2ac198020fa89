package com.teltario.mbsw.vivowatch_2.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

/**
 * Horizontal row of equal cells; the first mProgress cells are enabled, the rest disabled.
 */
public class GridProgressBar extends LinearLayout {

	//Log
	private static final String TAG = Tag.Companion.getHEADER() + GridProgressBar.class.getSimpleName();
	
	private int mMax = 10;
	private int mProgress = 0;

	// ------- initialization ------- //
	public GridProgressBar(Context context) {
		super(context);

		initDefaultSetting();
	}
	public GridProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initDefaultSetting();
	}
	/**
	 * Builds the grid children on first draw if they have not been created yet,
	 * since the bar width is only known after layout.
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Width is 0 before layout, so setMax builds no cells until the first draw.
		if ( getChildCount() <= 0 ) {
			setMax(mMax);
			setProgress(mProgress);
		}

		super.onDraw(canvas);
	}
	
	private void initDefaultSetting() {
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
	}
	
	// ------- access method ------- //
	public int getMax() {
		return mMax;
	}
	
	public int getProgress() {
		return mProgress;
	}
	
	/** Divide all the grids to show equally by the given {@code max}.
	 * 
	 * @param max Total grid count you want to separate to. Value should be greater than 0.
	 */
	public void setMax(int max) {
		// A value of 0 or less keeps the previous max but still rebuilds the cells.
		if ( max > 0 ) {
			mMax = max;
		}

		int bar_w = getWidth();
		if ( bar_w <= 0 ) return;
		View vChild;
		
		// Width 160 gives a 2 px gap, and a 10-cell bar gets cells of (162/10) - 2 = 14 px.
		int progress_margin_w = Math.max(2, (int)(((float)bar_w * 2 / 160)) );                               // margin: 2/160 of bar width, at least 2
		int progress_w = (int)(((float)(bar_w + progress_margin_w)) * 1 / mMax);  progress_w -= progress_margin_w;
		// When there are too many cells for the width, each cell gets the gap width instead, and
		// the total can exceed the bar.
		if ( progress_w <= 0 ) progress_w = progress_margin_w;
		

		removeAllViews();
		
		// The first cell takes the rounding remainder: 160 - (2+14)*9 = 16, so the cells and gaps
		// add up to exactly 160.
		LinearLayout.LayoutParams vParamFirst = new LinearLayout.LayoutParams(bar_w - (progress_margin_w + progress_w) * (mMax - 1), LinearLayout.LayoutParams.MATCH_PARENT);
		vChild = new View(getContext());
		vChild.setLayoutParams(vParamFirst);
		vChild.setBackgroundResource(R.drawable.grid_progress_bar);
		vChild.setEnabled(false);
		addView(vChild);
		
		LinearLayout.LayoutParams vParamOther = new LinearLayout.LayoutParams(progress_w, LinearLayout.LayoutParams.MATCH_PARENT);
		vParamOther.setMargins(progress_margin_w, 0, 0, 0);
		// New cells start disabled; call setProgress after setMax to reapply the current progress.
		for ( int i = 1; i < mMax; ++i ) {
			vChild = new View(getContext());
			vChild.setLayoutParams(vParamOther);
			vChild.setBackgroundResource(R.drawable.grid_progress_bar);
			vChild.setEnabled(false);
			addView(vChild);
		}
	}
	
	/** Setting count of displayed grids equal or fewer than parameter {@code progress}.
	 * 
	 * @param progress Grid count you want to display; negative values are ignored and values above the max are clamped to it.
	 */
	public void setProgress(int progress) {
		// Negative values are ignored. Before the cells exist the value is only stored, and the
		// first draw applies it.
		if ( progress < 0 ) return;
		mProgress = Math.min(progress, mMax);

		for ( int i = 0; i < getChildCount(); ++i ) {
			getChildAt(i).setEnabled(i < mProgress);
		}
	}
}
