/*
 * A dashboard button that inflates a layout with a name, icon, value and unit texts, and a
 * CircularProgressBar. setData turns value and max into a percentage clamped to 0–100 and shows it
 * at once. invalidateWithAnimation instead starts the bar at 0 and, after 200 ms, steps it up by
 * 5% of mProgress every 50 ms on the main handler until the full value is shown.
 */
package com.teltario.mbsw.vivowatch_2.dashboard.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.MainHandler;
import com.teltario.mbsw.vivowatch_2.libs.widget.CircularProgressBar;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class DashboardNewUIButton extends DashboardButton {
    private static final String TAG = Tag.Companion.getHEADER() + DashboardNewUIButton.class.getSimpleName();

    private ConstraintLayout buttonLayout = null;
    private TextView mName = null;
    private CircularProgressBar mProgressBar = null;
    private ImageView mIcon = null;
    private ImageView mHandwritingIcon = null; // icon for handwriting input mode

    private TextView mValueText = null;
    private ImageView mEcgIcon = null;
    private TextView mUnitText = null;
    /**
     * Target progress as a percentage, always clamped to 0–100 by setData.
     */
    private int mProgress = 0;
    /**
     * Animation position in percent: 100 means idle, and anything lower means a replay is running.
     */
    private int mInvalidatePercent = 100;

    private Runnable mInvalidateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Twenty ticks reach 100; with mProgress 60, the first tick shows 3 and the last
                // shows 60.
                mInvalidatePercent += 5;
                if(100 < mInvalidatePercent) mInvalidatePercent = 100;
                final int progress = mProgress * mInvalidatePercent / 100;
                mProgressBar.setProgress(progress);
            } catch (Exception ex) {

            } finally {
                // Reposting from finally keeps the animation advancing even if setProgress throws.
                if(100 > mInvalidatePercent){
                    MainHandler.getInstance().postDelayed(mInvalidateRunnable, 50);
                }
            }
        }
    };

    public DashboardNewUIButton(Context context) {
        super(context);
        loadView();
    }

    /**
     * loadView must run before the attributes are read, because setIcon uses the inflated views.
     */
    public DashboardNewUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadView();

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NormalDashboardButton);
        // -1 means unset and leaves the icon as inflated.
        int icon = a.getResourceId(R.styleable.NormalDashboardButton_buttonIcon, -1);
        if (-1 != icon) {
            setIcon(icon);
        }
        a.recycle();
    }

    /**
     * Every setter relies on the view fields assigned here.
     */
    private void loadView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.dashboard_new_button, this);

        buttonLayout = (ConstraintLayout) findViewById(R.id.dashboard_button);
        mName = (TextView) findViewById(R.id.button_name);
        mProgressBar = (CircularProgressBar) findViewById(R.id.progressbar);
        mIcon = (ImageView) findViewById(R.id.icon);
        mHandwritingIcon = (ImageView) findViewById(R.id.handwriting_icon);
        mValueText = (TextView) findViewById(R.id.value_text);
        mEcgIcon = (ImageView) findViewById(R.id.ecg_icon);
        mUnitText = (TextView) findViewById(R.id.unit_text);

        mProgressBar.setStrokeCapStyle(Paint.Cap.SQUARE);
        mProgressBar.setPaintColor(getResources().getColor(R.color.progressBarBackground), getResources().getColor(R.color.sunFlower));
        mProgressBar.setProgressBlur(20F, BlurMaskFilter.Blur.SOLID);
        mProgressBar.setPaintStrokeWidth(15F);
        mProgressBar.setDiameterRation(0.55F);
        mProgressBar.setArcProportion(0.5F);
        mProgressBar.setStartAngle(-180F);
        mProgressBar.setProgress(0);
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
        mIcon.setVisibility(VISIBLE);
    }

    public void setHandwritingIcon(int resId) {
        mHandwritingIcon.setImageResource(resId);
        mHandwritingIcon.setVisibility(VISIBLE);
    }

    /**
     * Hides the value text; setText does not make it visible again.
     */
    public void setECGIcon() {
        mEcgIcon.setVisibility(VISIBLE);
        mValueText.setVisibility(View.GONE);
    }

    public void setText(String text) {
        setText(text, null);
    }

    /**
     * A null unit hides the unit view, while any other value shows it.
     */
    public void setText(String text, String unit) {
        mValueText.setText(text);
        if (unit == null) {
            mUnitText.setVisibility(View.GONE);
        } else {
            mUnitText.setText(unit);
            mUnitText.setVisibility(VISIBLE);
        }
    }

    public void setTextColor(int color) {
        mValueText.setTextColor(color);
    }

    public void setProgressBarVisible(){
        mProgressBar.setVisibility(VISIBLE);
    }

    public void setProgressBarColor(int color) {
        mProgressBar.setPaintColor(getResources().getColor(R.color.progressBarBackground), color);
    }

    public void setData(int value, int max) {
        // A max of zero or less is treated as 1, so any positive value clamps to 100; 7500 of
        // 10000 gives 75.
        if(max <= 0) max = 1;
        int percent = value * 100 / max;
        if(percent < 0){
            mProgress = 0;
        }else if(100 < percent){
            mProgress = 100;
        }else {
            mProgress = percent;
        }

        mProgressBar.setProgress(mProgress);
    }

    /**
     * A call made while a replay is running is ignored; otherwise the bar resets to 0 and the
     * first tick comes after 200 ms.
     */
    synchronized public void invalidateWithAnimation(){
        if(mInvalidatePercent < 100)return;
        mInvalidatePercent = 0;
        mProgressBar.setProgress(0);
        MainHandler.getInstance().postDelayed(mInvalidateRunnable, 200);
    }

    /**
     * setData shows the value at once, and the animation then drops the bar to 0 and replays it.
     */
    public void invalidateWithAnimation(int value, int max) {
        setData(value, max);
        invalidateWithAnimation();
    }

    /**
     * Returns what is currently shown in the value text, even when that view is hidden.
     */
    public String getText()
    {
        return mValueText.getText().toString();
    }
}
