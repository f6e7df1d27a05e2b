package com.mibedex.pento.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of zoomable PhotoViews. A pinch on a PhotoView can leave the pager asking for a pointer
 * that is already gone, which makes ViewPager throw; such an event is then simply not taken.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Only IllegalArgumentException is caught. Returning false leaves the gesture with the
            // child PhotoView.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // "pointerIndex out of range" while zooming
            return false;
        }
    }
}
