/*
 * A LinearLayout used as a dashboard button. It applies a default background when none is set and
 * accepts at most one click per second. Each accepted click is forwarded to an
 * OnSingleClickListener together with the Class registered alongside that listener. refresh is an
 * empty hook for subclasses.
 */
package com.teltario.mbsw.vivowatch_2.dashboard.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.teltario.mbsw.vivowatch_2.R;

import java.util.Calendar;

public class DashboardButton extends LinearLayout
{
    private static final String TAG = "DashboardButton";
    /**
     * Time in milliseconds of the last accepted click.
     */
    private volatile long mClickTime = 0L;

    private OnSingleClickListener mOnSingleClickListener = null;
    private Class clickButtonClass;

    public interface OnSingleClickListener {
        public void onSingleClick(View v, Class clickButtonClass);
    }

    public DashboardButton(Context context) {
        super(context);
        initDefaultSetting();
    }

    public DashboardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultSetting();
    }

    private void initDefaultSetting()
    {
        if(getBackground() == null)
        {
            setDefaultBackground();
        }
        // A do-nothing listener lets clicks before registration pass harmlessly.
        mOnSingleClickListener = new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v, Class clickButtonClass) {
                // Do nothing
            }
        };
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                long now = Calendar.getInstance().getTimeInMillis();
                // A click at 5000 ms is accepted, one at 5800 ms is dropped, and one at 6000 ms is
                // accepted; dropped clicks do not move mClickTime.
                if (now - mClickTime < 1000L) {
                    return;
                }
                mClickTime = now;
                if (mOnSingleClickListener != null) {
                    mOnSingleClickListener.onSingleClick(v, clickButtonClass);
                }
            }
        });
    }

    protected final void setDefaultBackground()
    {
        setBackgroundResource(R.drawable.dashboard_button);
    }

    /**
     * The class is handed back in each onSingleClick call; a null listener still debounces clicks
     * but reports nothing.
     */
    public void setOnSingleClickListener(final Class buttonClass, final OnSingleClickListener listener)
    {
        mOnSingleClickListener = listener;
        clickButtonClass = buttonClass;
    }

    public void refresh(Object...args){  }
}
