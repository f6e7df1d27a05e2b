package com.mibedex.pento.view.slidingback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Swipe-back wrapper of a page. The children added first lie behind; the view given to
 * setContentView is the panel, which the user can drag to the right to uncover what lies below.
 * Released past half the width (or flung right) the panel slides fully off and the listener's
 * onPanelOpened is called, otherwise it slides back. scrollToFinish plays the same close.
 */
public class SlidingLayout extends FrameLayout {

    /**
     * 滑动面板的监听器
     */
    public interface PanelSlideListener {
        /**
         * The panel has slid fully off to the right.
         */
        void onPanelOpened(View panel);
    }

    /**
     * A listener that does nothing, for callers that want only some callbacks.
     */
    public static class SimpleSlideListener implements PanelSlideListener {
        @Override
        public void onPanelOpened(View panel) {
        }
    }

    /**
     * Turned into pixels by screen density below. For example, 400 × 2.0 = 800 px per second.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dips per second
    /**
     * Used only when the shadow drawable has no intrinsic width.
     */
    private static final int DEFAULT_SHADOW_WIDTH = 8; // dips

    private final ViewDragHelper mDragHelper;
    private final int mTouchSlop;
    private View mSlideableView;
    private boolean mEnableGesture;
    private boolean mIsUnableToDrag;
    private float mInitialMotionX;
    private float mInitialMotionY;
    /** How far the panel is slid, from 0 (covering) to 1 (fully off to the right). */
    private float mSlideOffset;
    private Drawable mShadowDrawable;
    private int mSliderFadeColor;
    private PanelSlideListener mPanelSlideListener;

    /**
     * Advances the settle animation one frame at a time until ViewDragHelper reports it is
     * finished.
     */
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDragHelper.continueSettling(true)) {
                postOnAnimation(this);
            }
        }
    };

    public SlidingLayout(Context context) {
        super(context);
        // Clears the no-draw flag that a ViewGroup sets by default.
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A sensitivity of 1 keeps the helper's default touch slop.
        mDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
        // The fling threshold is given in dips and converted to pixels here.
        mDragHelper.setMinVelocity(MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
    }

    public void setEnableGesture(boolean enable) {
        mEnableGesture = enable;
        if (!enable) {
            // Ends any drag. A settle in progress jumps to its end position.
            mDragHelper.abort();
        }
    }

    public void setShadowResource(int resId) {
        // The shadow is drawn only while the panel is moved to the right.
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * Colour laid over what lies behind the panel, fading out as the panel slides off.
     */
    public void setSliderFadeColor(int color) {
        mSliderFadeColor = color;
        // Only its alpha byte and low 24 colour bits are used. An alpha of 0 draws no fade at all.
        invalidate();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    /**
     * Makes the view the sliding panel, on top of the children already added.
     */
    public void setContentView(View view) {
        if (mSlideableView != null) {
            // There is only one panel at a time; the old one is removed before the new one is
            // added.
            removeView(mSlideableView);
        }
        mSlideableView = view;
        // A new panel starts out covering the page, so onLayout does not shift it.
        mSlideOffset = 0;
        // Added last, so it draws above the children behind it.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Slides the panel off to the right and then closes like a finished swipe.
     */
    public void scrollToFinish() {
        // smoothSlideViewTo returns false when the panel already sits at the target.
        if (mSlideableView != null && getWidth() > 0
                && mDragHelper.smoothSlideViewTo(mSlideableView, getWidth(), mSlideableView.getTop())) {
            // onPanelOpened is then called from onViewDragStateChanged once the settle goes idle.
            postOnAnimation(mSettleRunnable);
        } else {
            // Not laid out (or already off): nothing to animate.
            dispatchOnPanelOpened();
        }
    }

    private void dispatchOnPanelOpened() {
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelOpened(mSlideableView);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnableGesture || mSlideableView == null) {
            // Cancelling stops a drag that began before gestures were turned off from carrying on.
            mDragHelper.cancel();
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture may drag again, even if a vertical move blocked the previous
                // one.
                mIsUnableToDrag = false;
                mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float adx = Math.abs(ev.getX() - mInitialMotionX);
                float ady = Math.abs(ev.getY() - mInitialMotionY);
                // A mostly vertical move belongs to the page's own scrolling.
                if (adx > mTouchSlop && ady > adx) {
                    mDragHelper.cancel();
                    // Once blocked, the rest of this gesture stays with the children.
                    mIsUnableToDrag = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mDragHelper.cancel();
                // Ending the gesture here lets the children receive the up or cancel event.
                return false;
        }
        // Intercepts only once ViewDragHelper has captured the panel.
        return !mIsUnableToDrag && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnableGesture || mSlideableView == null) {
            return super.onTouchEvent(ev);
        }
        // Always consumes the event, so the drag keeps receiving the gesture's later events.
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keep a panel that is being slid where it is.
        if (mSlideableView != null && mSlideOffset > 0) {
            // Layout puts the panel back at 0. This moves it to offset × width, for example 0.25 ×
            // 1080 = 270 px.
            mSlideableView.offsetLeftAndRight(Math.round(mSlideOffset * getWidth()) - mSlideableView.getLeft());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSlideableView == null) {
            return;
        }
        int panelLeft = mSlideableView.getLeft();
        // No fade or shadow is drawn while the panel covers everything.
        if (panelLeft <= 0) {
            return;
        }
        int alpha = Color.alpha(mSliderFadeColor);
        if (alpha > 0) {
            // The fade shrinks as the panel slides off. For example, alpha 200 at offset 0.5 gives
            // 100.
            int fadeAlpha = Math.round(alpha * (1 - mSlideOffset));
            canvas.save();
            // Limited to the uncovered strip left of the panel.
            canvas.clipRect(0, 0, panelLeft, getHeight());
            // Puts the faded alpha into the top byte and keeps the original RGB.
            canvas.drawColor((fadeAlpha << 24) | (mSliderFadeColor & 0x00FFFFFF));
            canvas.restore();
        }
        if (mShadowDrawable != null) {
            int shadowWidth = mShadowDrawable.getIntrinsicWidth();
            if (shadowWidth <= 0) {
                shadowWidth = Math.round(DEFAULT_SHADOW_WIDTH * getResources().getDisplayMetrics().density);
            }
            // The shadow sits just left of the panel's edge and is as tall as the panel.
            mShadowDrawable.setBounds(panelLeft - shadowWidth, mSlideableView.getTop(), panelLeft,
                    mSlideableView.getBottom());
            mShadowDrawable.draw(canvas);
        }
    }

    private final class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be dragged, and only while gestures are enabled.
            return mEnableGesture && child == mSlideableView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets ViewDragHelper treat horizontal moves as a drag.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Only to the right, and at most off the right edge.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The vertical position never changes.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // For example, left 540 in a 1080 px layout gives 0.5. A zero width gives 0 instead of
            // dividing by zero.
            mSlideOffset = getWidth() > 0 ? (float) left / getWidth() : 0;
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward fling closes the panel and any leftward one returns it. With no
            // velocity, the panel closes past the halfway point, for example at rest at offset
            // 0.6.
            int left = xvel > 0 || (xvel == 0 && mSlideOffset > 0.5f) ? getWidth() : 0;
            if (mDragHelper.settleCapturedViewAt(left, releasedChild.getTop())) {
                postOnAnimation(mSettleRunnable);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Fires when the panel comes to rest fully off the right edge, whether after a release
            // or after scrollToFinish.
            if (state == ViewDragHelper.STATE_IDLE && mSlideableView != null && getWidth() > 0
                    && mSlideableView.getLeft() >= getWidth()) {
                dispatchOnPanelOpened();
            }
        }
    }
}
