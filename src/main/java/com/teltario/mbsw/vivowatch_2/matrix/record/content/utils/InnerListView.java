/*
 * Keeps a vertical drag inside this nested list while the list can still scroll that way, and
 * otherwise hands the gesture to the grandparent view. Each down event tells the grandparent not
 * to intercept. Each move compares the new point with the last dispatched point to decide whether
 * to release.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView nested in a scrolling container; hands the gesture back to the
 * container once the list cannot scroll further in the dragged direction.
 */
public class InnerListView extends ListView {
    private float lastX;
    private float lastY;

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving the finger up scrolls the content forward, so canScrollList(1) is checked. A
            // refused move returns false before lastX/lastY are updated, so the next move is
            // compared against the older point.
            if (lastY > ev.getY()) {
                if (!canScrollList(1)) {
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            } else if (ev.getY() > lastY) {
                if (!canScrollList(-1)) {
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            } else {
                // A move with no vertical change but any horizontal change releases the gesture at
                // once.
                if (lastX > ev.getX()) {
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                } else if (ev.getX() > lastX) {
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            }
        }

        lastY = ev.getY();
        lastX = ev.getX();

        return super.dispatchTouchEvent(ev);
    }
}
