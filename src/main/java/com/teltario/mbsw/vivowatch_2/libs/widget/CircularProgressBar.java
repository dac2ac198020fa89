package com.teltario.mbsw.vivowatch_2.libs.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

/**
 * Draws a full-track arc and a progress arc over it, both from mStartAngle. mArcProportion scales
 * both, so a proportion of 0.75 gives a 270-degree track.
 */
public class CircularProgressBar extends View {

	//Log
	private final static String TAG = Tag.Companion.getHEADER() + CircularProgressBar.class.getSimpleName();

	//ary
	private RectF mRectF						= null;
	private Paint mValueBgPaint					= null;
	private Paint mValueFgPaint					= null;							
											
	//value
	private float mPaintStrokeWidth				= 30;
	/**
	 * Fraction of min(width, height) used as the arc's bounding-box size; read on every onDraw.
	 */
	private float mDiameterRatio				= 1;
	private int mPercent						= 0;
	private float mArcProportion				= 1f;
	private float mStartAngle					= 0;


	public CircularProgressBar(Context context) {
		super(context);
		loadView();
		init();
	}
	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadView();
		init();
	}

	//should be run when oncreate
	private void init(){
		//ary
		mRectF = new RectF();
		mValueBgPaint = new Paint();
		// Stroke width comes from mPaintStrokeWidth, so later width changes must go through
		// setPaintStrokeWidth to reach both paints.
		mValueBgPaint.setColor(0xAABBCCDD);
		mValueBgPaint.setAntiAlias(true);
		mValueBgPaint.setStrokeWidth(mPaintStrokeWidth);
		mValueBgPaint.setStyle(Paint.Style.STROKE);
		mValueBgPaint.setStrokeCap(Paint.Cap.ROUND);
		mValueFgPaint = new Paint();
		mValueFgPaint.setColor(0xFFCDCD00);
		mValueFgPaint.setAntiAlias(true);
		mValueFgPaint.setStrokeWidth(mPaintStrokeWidth);
		mValueFgPaint.setStyle(Paint.Style.STROKE);
		mValueFgPaint.setStrokeCap(Paint.Cap.ROUND);
	}


	// ------- property ------- //
	/** Set start display angle of the whole arc.
	 * <p>
	 * Be sure to call <b>invalidate()</b> after calling this method.
	 * 
	 * @param startAngle  start angle of the arc in degrees, passed to Canvas.drawArc(). */
	public void setStartAngle(float startAngle){
		// Only stored; nothing redraws until invalidate() is called.
		mStartAngle = startAngle;
	}
	/** Set arc proportion. Donate percent value when percent = 1
	 * 
	 * @param arcProportion(0.0-1.0)  ratio of start to end of arc display range. */
	public void setArcProportion(float arcProportion){
		// Multiplies both sweeps: with 0.75 and 40 percent, the track sweeps 270 degrees and the
		// progress 108.
		mArcProportion = arcProportion;
	}
	/** Set diameter of this circular seekbar as ratio of the minimum of height and width.
	 * <br>It will be updated when onDraw() has been called.
	 * 
	 * @param diameterRatio (0.0-1.0) */
	public void setDiameterRation(float diameterRatio){
		mDiameterRatio = diameterRatio;
	}
	
	
	/** Set color of value bar background & foreground.
	 * <br>Be sure to call <b>invalidate()</b> after calling this method.
	 * 
	 * @param backgroundColor  background color ( @see android.graphics.Color )
	 * @param foregroundColor  foreground color with percent bar ( @see android.graphics.Color ) */
	@Deprecated
	public void setPaintColor(int backgroundColor, int foregroundColor){
		mValueBgPaint.setColor(backgroundColor);
		mValueFgPaint.setColor(foregroundColor);
	}
	
	/** Set a blur mask filter on the progress paint.
	 * <br>Be sure to call <b>invalidate()</b> after calling this method.
	 * 
	 * @param radius     radius of the blur in pixels.
	 * @param blurStyle  @see android.graphics.BlurMaskFilter.Blur */
	public void setProgressBlur(float radius, BlurMaskFilter.Blur blurStyle){
		// Replaces any earlier filter on the progress paint only; the track stays sharp.
		mValueFgPaint.setMaskFilter(new BlurMaskFilter(radius, blurStyle));
	}
	
	/** Set paint stroke width of value bar.
	 * <br>Be sure to call <b>invalidate()</b> after calling this method.
	 * 
	 * @param width  stroke width in pixels */
	@Deprecated
	public void setPaintStrokeWidth(float width){
		mPaintStrokeWidth = width;
		mValueBgPaint.setStrokeWidth(mPaintStrokeWidth);
		mValueFgPaint.setStrokeWidth(mPaintStrokeWidth);
	}
	/** Set stroke cap style of arc.
	 * <br>Be sure to call always <b>invalidate()</b> after calling this method.
	 * 
	 * @param style {@link#android.graphics.Paint.BUTT}, {@link#android.graphics.Paint.ROUND} or {@link#android.graphics.Paint.SQUARE} */
	public void setStrokeCapStyle(Paint.Cap style){
		mValueBgPaint.setStrokeCap(style);
		mValueFgPaint.setStrokeCap(style);
	}

	
	/** Set progress percentage of this seekbar.
	 * <br>Progress will be updated and shown when onDraw() has be called.
	 * 
	 * @param percent     the precentage value of progress (shoule be 0-100) */
	public void setProgress(int percent) {
		// Clamps to 0..100, so -5 draws nothing and 150 draws the full track; unlike the other
		// setters it redraws itself.
		if      ( percent < 0   ) mPercent = 	 0;
		else if (   100 < percent ) mPercent =   100;
		else                        mPercent = percent;
		
		invalidate();
	}

	
	// ------- override ------- //
	/** @see android.view.View#onDraw(android.graphics.Canvas) */
	@Override
	protected void onDraw(Canvas canvas) {
		// BlurMaskFilter is not drawn by hardware-accelerated canvases, so the view is forced onto
		// a software layer before drawing.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// A negative ratio would give a negative size, so it is floored at 0 below.
		float diameter = mDiameterRatio * Math.min(getWidth(), getHeight());
		if ( diameter < 0 ) diameter = 0;

		// Centres a square of that size: on 200x100 with ratio 1, diameter is 100 and the box is
		// (50,0)-(150,100). The stroke is centred on this box, so half of it spills outside.
		mRectF.set(   (getWidth() - diameter) /2,   (getHeight() - diameter) /2,
					  (getWidth() + diameter) /2,   (getHeight() + diameter) /2);

		// Percent to degrees: 25 percent is 90 degrees before mArcProportion scales it.
		float swipeAngle = mPercent * 360f / 100;
		canvas.drawArc(mRectF, mStartAngle, (360 * mArcProportion), false, mValueBgPaint);             // background
		canvas.drawArc(mRectF, mStartAngle, (swipeAngle * mArcProportion) , false, mValueFgPaint);     // foreground
	}

	// ------- layout util ------- //
	private void loadView(){
	}
}
