package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SlidingMenu library's view: the content lies over a left menu and a right
 * (secondary) menu. Showing a menu moves the content aside so that behindOffset pixels of it stay
 * in view, with a shadow on its edge; the menu fades in by fadeDegree while it is dragged open.
 * A horizontal drag on the content (anywhere in TOUCHMODE_FULLSCREEN, else from its edge) opens
 * or closes a menu while sliding is enabled; a tap on the content closes an open menu. Menus move
 * at once, without animation.
 */
public class SlidingMenu extends ViewGroup {
    /** setMode: 0 has the left menu only, 1 the right menu only, LEFT_RIGHT both. */
    public static final int LEFT_RIGHT = 2;
    /** setTouchModeAbove: a drag may start anywhere on the content, not only at its edge. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int CLOSED = 0;
    private static final int LEFT_OPEN = 1;
    private static final int RIGHT_OPEN = 2;
    private static final int EDGE_DP = 48;

    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;
    private final FrameLayout content;
    private final List<View> ignoredViews = new ArrayList<View>();
    private final int touchSlop;
    private int mode = LEFT;
    private int state = CLOSED;
    private int behindOffset;
    private int shadowWidth;
    private int touchModeAbove;
    private float fadeDegree;
    private Drawable shadow;
    private Drawable secondaryShadow;
    private boolean slidingEnabled = true;
    private OnOpenListener openListener;
    private OnOpenListener secondaryOpenListener;
    private OnClosedListener closedListener;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean canDrag;
    private boolean dragging;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menu = new FrameLayout(context);
        secondaryMenu = new FrameLayout(context);
        content = new FrameLayout(context);
        addView(menu);
        addView(secondaryMenu);
        addView(content);
        applyOffset(0);
    }

    /** The content view, filling the whole width. */
    public void setContent(View view) {
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The left menu, from a layout. */
    public void setMenu(int layoutRes) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menu, true);
    }

    /** The right menu, from a layout. */
    public void setSecondaryMenu(int layoutRes) {
        secondaryMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, secondaryMenu, true);
    }

    /** Which menus there are (see LEFT_RIGHT); an open menu the mode no longer has closes. */
    public void setMode(int mode) {
        // Any other value is taken here and gives both menus, unlike SlidingMenu, which throws
        // IllegalStateException for a mode other than 0, 1 or LEFT_RIGHT.
        this.mode = mode;
        if ((state == LEFT_OPEN && !hasLeft()) || (state == RIGHT_OPEN && !hasRight())) {
            showContent();
        }
    }

    public void setShadowWidthRes(int dimenRes) {
        shadowWidth = getResources().getDimensionPixelSize(dimenRes);
        invalidate();
    }

    public void setShadowDrawable(int drawableRes) {
        shadow = getContext().getDrawable(drawableRes);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int drawableRes) {
        secondaryShadow = getContext().getDrawable(drawableRes);
        invalidate();
    }

    /** How much of the content stays in view beside an open menu, in pixels. */
    public void setBehindOffset(int pixels) {
        behindOffset = pixels;
        requestLayout();
    }

    /**
     * Taken as given, with no range check, unlike SlidingMenu, which throws IllegalStateException
     * for a degree outside 0 to 1.
     */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /**
     * Any value other than TOUCHMODE_FULLSCREEN gives edge drags here, so 2 still allows dragging,
     * unlike SlidingMenu, where TOUCHMODE_NONE (2) turns dragging off.
     */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** Whether drags open and close the menus; showMenu and the like work either way. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** A drag that starts on an ignored view is left to it. */
    public void addIgnoredView(View view) {
        if (!ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    public void clearIgnoredViews() {
        ignoredViews.clear();
    }

    /** Told when the left menu opens. */
    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    /** Told when the right menu opens. */
    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    /** Told when an open menu has closed. */
    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    /** Whether either menu is open. */
    public boolean isMenuShowing() {
        return state != CLOSED;
    }

    public boolean isSecondaryMenuShowing() {
        return state == RIGHT_OPEN;
    }

    public void showContent() {
        moveTo(CLOSED);
    }

    public void showMenu(boolean animate) {
        if (hasLeft()) {
            moveTo(LEFT_OPEN);
        }
    }

    public void showSecondaryMenu(boolean animate) {
        if (hasRight()) {
            moveTo(RIGHT_OPEN);
        }
    }

    /** Closes an open menu, else opens the left one. */
    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu(animate);
        }
    }

    private boolean hasLeft() {
        return mode != RIGHT;
    }

    private boolean hasRight() {
        return mode != LEFT;
    }

    private int openWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void moveTo(int target) {
        int old = state;
        state = target;
        dragging = false;
        applyOffset(target == LEFT_OPEN ? openWidth() : target == RIGHT_OPEN ? -openWidth() : 0);
        if (target == old) {
            return;
        }
        if (target == LEFT_OPEN && openListener != null) {
            openListener.onOpen();
        } else if (target == RIGHT_OPEN && secondaryOpenListener != null) {
            secondaryOpenListener.onOpen();
        } else if (target == CLOSED && closedListener != null) {
            closedListener.onClosed();
        }
    }

    /** Puts the content at offset x; a menu shows while the content is moved off its side. */
    private void applyOffset(float x) {
        content.setTranslationX(x);
        boolean leftShows = x > 0 || state == LEFT_OPEN;
        boolean rightShows = x < 0 || state == RIGHT_OPEN;
        menu.setVisibility(leftShows ? VISIBLE : INVISIBLE);
        secondaryMenu.setVisibility(rightShows ? VISIBLE : INVISIBLE);
        int width = openWidth();
        float open = width > 0 ? Math.min(1f, Math.abs(x) / width) : 1f;
        float alpha = 1f - fadeDegree * (1f - open);
        menu.setAlpha(alpha);
        secondaryMenu.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int menuWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        menu.measure(menuWidth, exactHeight);
        secondaryMenu.measure(menuWidth, exactHeight);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        menu.layout(0, 0, Math.max(0, width - behindOffset), height);
        secondaryMenu.layout(Math.min(width, behindOffset), 0, width, height);
        content.layout(0, 0, width, height);
        if (!dragging) {
            applyOffset(state == LEFT_OPEN ? openWidth() : state == RIGHT_OPEN ? -openWidth() : 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int x = (int) content.getTranslationX();
        if (x > 0 && shadow != null) {
            shadow.setBounds(x - shadowWidth, 0, x, getHeight());
            shadow.draw(canvas);
        } else if (x < 0 && secondaryShadow != null) {
            int right = x + getWidth();
            secondaryShadow.setBounds(right, 0, right + shadowWidth, getHeight());
            secondaryShadow.draw(canvas);
        }
    }

    private boolean onContent(float x) {
        float left = content.getTranslationX();
        return x >= left && x < left + getWidth();
    }

    private boolean inIgnoredView(MotionEvent ev) {
        int[] location = new int[2];
        for (View view : ignoredViews) {
            if (!view.isShown()) {
                continue;
            }
            view.getLocationOnScreen(location);
            if (ev.getRawX() >= location[0] && ev.getRawX() < location[0] + view.getWidth()
                    && ev.getRawY() >= location[1] && ev.getRawY() < location[1] + view.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /** Whether a drag may start where this touch went down. */
    private boolean dragAllowed(MotionEvent ev) {
        if (!slidingEnabled || !onContent(ev.getX()) || inIgnoredView(ev)) {
            return false;
        }
        if (state != CLOSED || touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        float edge = EDGE_DP * getResources().getDisplayMetrics().density;
        return ev.getX() < edge || ev.getX() > getWidth() - edge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = content.getTranslationX();
                dragging = false;
                canDrag = dragAllowed(ev);
                // the strip of content beside an open menu takes the touch, to close the menu
                return state != CLOSED && onContent(downX);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (canDrag && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return canDrag || (state != CLOSED && onContent(downX));
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && canDrag && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float min = hasRight() ? -openWidth() : 0;
                    float max = hasLeft() ? openWidth() : 0;
                    applyOffset(Math.max(min, Math.min(max, startOffset + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float x = content.getTranslationX();
                    float half = openWidth() / 2f;
                    moveTo(x > half ? LEFT_OPEN : x < -half ? RIGHT_OPEN : CLOSED);
                } else if (state != CLOSED && onContent(downX)) {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }
}
