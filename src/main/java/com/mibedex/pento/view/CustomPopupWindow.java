/*
 * A full-screen, focusable popup with a translucent dark backdrop that slides its content in from
 * the bottom and slides it out again before closing. Two closing paths share the dismissByClick
 * flag. Tapping the content runs dismissWithAnimation, which sets the flag and posts
 * CLICK_DISMISS_WHAT once the exit animation's duration has passed. Any other dismiss() call while
 * the popup is showing plays the same exit and posts BACK_DISMISS_WHAT. The window is only really
 * removed when the delayed message arrives.
 */
package com.mibedex.pento.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.mibedex.pento.R;

public class CustomPopupWindow extends PopupWindow {

    private static final String TAG = CustomPopupWindow.class.getSimpleName();
    private static final int CLICK_DISMISS_WHAT = 1;
    private static final int BACK_DISMISS_WHAT = 2;

    private View mParentView;
    /**
     * Built with the constructing thread's Looper, so the popup must be created on a thread that
     * has one, normally the UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {          
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case CLICK_DISMISS_WHAT:
                dismiss();
                // The flag is cleared only after dismiss() has seen it set and closed the window
                // directly. Clearing it first would make dismiss() start a second exit animation.
                dismissByClick = false;
                break;
            case BACK_DISMISS_WHAT:
                // Calls the superclass directly so the overridden dismiss() does not animate and
                // post again in a loop.
                CustomPopupWindow.super.dismiss();
                break;

            default:
                break;
            }
            return false;
        }
    });
    private boolean dismissByClick;

    public CustomPopupWindow(View contentView, View parentView) {
        super(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.argb(76, 0, 0, 0)));

        mParentView = parentView;
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
    }

    
    public void showWithAnimation(int animId) {
        if (!isShowing()) {
            if (animId == -1) {
                animId = R.anim.push_bottom_in;
            }

            showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
            Animation popupView = AnimationUtils.loadAnimation(getContentView().getContext(), animId);
            popupView.setFillAfter(true);
            getContentView().startAnimation(popupView);
        }
    }
    
    
    public void showWithAnimation() {
        showWithAnimation(-1);
    }

    public void dismissWithAnimation(int animId){
        // Repeated taps during the exit animation return here, so only one delayed close is
        // queued.
        if (dismissByClick) {
            return;
        }
        dismissByClick = true;
        if (isShowing()) {
            if (animId == -1) {
                animId = R.anim.push_bottom_out;
            }
            Animation popupView = AnimationUtils.loadAnimation(getContentView().getContext(), animId);
            popupView.setFillAfter(true);
            getContentView().startAnimation(popupView);
            mHandler.sendEmptyMessageDelayed(CLICK_DISMISS_WHAT, popupView.getDuration());
        }
    }

    public void dismissWithAnimation() {
        dismissWithAnimation(-1);
    }

    @Override
    public void dismiss() {
        if (dismissByClick || !isShowing()) {
            super.dismiss();
        } else {
            Animation popupView = AnimationUtils.loadAnimation(getContentView().getContext(), R.anim.push_bottom_out); 
            // Fill-after holds the content at the exit animation's end position until the delayed
            // message removes the window.
            popupView.setFillAfter(true);
            getContentView().startAnimation(popupView);
            mHandler.sendEmptyMessageDelayed(BACK_DISMISS_WHAT, popupView.getDuration());
        }
    }

    public boolean isDismissByClick() {
        return dismissByClick;
    }

    public void setDismissByClick(boolean dismissByClick) {
        this.dismissByClick = dismissByClick;
    }

}
