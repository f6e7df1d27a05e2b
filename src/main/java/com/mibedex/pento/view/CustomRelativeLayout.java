package com.mibedex.pento.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells a listener each time its size changes, for example when the soft
 * keyboard opens or closes and the window is resized.
 */
public class CustomRelativeLayout extends RelativeLayout {

    /**
     * Only one listener; a new call replaces it and null removes it.
     */
    private OnSizeChangedListener mListener;

    /**
     * 布局尺寸改变的监听器
     */
    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Also called on the first layout, when oldw and oldh are 0, so the listener sees that
        // first size too.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
