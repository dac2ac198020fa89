package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout that holds a ViewPager: a sideways drag goes to the pager, and a
 * downward drag starts a refresh only when the listener says the content is not scrolled.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int mTouchSlop;
    private float mStartX;
    private float mStartY;
    private boolean mDraggingPager;
    private VpSwipeRefreshLayoutListener mListener;

    public interface VpSwipeRefreshLayoutListener {
        /**
         * @return true while the content is scrolled away from its top, so the drag is not a refresh.
         */
        boolean onScrollMove();
    }

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(VpSwipeRefreshLayoutListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                mDraggingPager = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDraggingPager) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - mStartX);
                float dy = Math.abs(ev.getY() - mStartY);
                if (dx > mTouchSlop && dx > dy) {
                    mDraggingPager = true;
                    return false;
                }
                if (null != mListener && mListener.onScrollMove()) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDraggingPager = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
