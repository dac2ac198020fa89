package com.teltario.mbsw.vivowatch_2.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

/**
 * Draw dot on canvas.
 * Dot diameter is the minimum of width & height.
 */
public class Dot extends View {

	//Log
	private final static String TAG = Tag.Companion.getHEADER() + Dot.class.getSimpleName();

	//ary
	private RectF mRectF 				= null;
	/**
	 * Stroke width is set from the view size on every draw; the value from init is only a starting
	 * point.
	 */
	private Paint mPaint				= null;							

	public Dot(Context context) {
		super(context);
		loadView();
		init();
	}
	public Dot(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadView();
		init();
	}

	//should be run when oncreate
	private void init(){
		//ary
		mRectF = new RectF();
		mPaint = new Paint();
		mPaint.setColor(0xAABBCCDD);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

	}


	/** Change only paint color change.
	 *
	 * @param color  color ( @see android.graphics.Color ) */
	@Deprecated
	public void changeColor(int color){
		mPaint.setColor(color);
		invalidate();
	}
	
	
	// ------- override ------- //
	/** Center point is at view's center. Diameter is the smaller value of width and height.
	 *  @see android.view.View#onDraw(android.graphics.Canvas) */
	@Override
	protected void onDraw(Canvas canvas) {
		// Integer division, then used as both box size and stroke width: on 100x80, d is 40, so a
		// 40x40 box stroked 40 wide reaches 20 past each edge and fills an 80-wide circle.
		float diameter = Math.min(getWidth(), getHeight()) / 2;
		if ( diameter < 0 ) diameter = 0;
		mPaint.setStrokeWidth( diameter );

		mRectF.set((getWidth() - diameter) /2,        (getHeight() - diameter) /2,
				   (getWidth() + diameter) /2,        (getHeight() + diameter) /2 );

		canvas.drawArc(mRectF, 0, 360, true, mPaint);
	}
	
	// ------- layout util ------- //
	private void loadView(){
	}
}
