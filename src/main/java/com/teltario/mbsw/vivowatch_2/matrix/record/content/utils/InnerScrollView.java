package com.teltario.mbsw.vivowatch_2.matrix.record.content.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that only handles the down event itself and intercepts all later events.
 */
public class InnerScrollView extends ScrollView {

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event still runs through onTouchEvent so this view's own scroll tracking
        // starts. Every later event returns true, so children never see the rest of the gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchEvent(ev);
            return false;
        } else {
            return true;
        }
    }

}
