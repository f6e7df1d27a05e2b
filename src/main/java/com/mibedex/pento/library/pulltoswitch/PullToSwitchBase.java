package com.mibedex.pento.library.pulltoswitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mibedex.pento.library.pulltoswitch.internal.FlipSwitchLoadingLayout;
import com.mibedex.pento.library.pulltoswitch.internal.SwitchLoadingLayout;

/**
 * Wraps a vertically scrolling view of type T between a header and a footer. Pulling down at its
 * top (or up at its bottom) shows the header (footer); released once the pull is longer than the
 * header's content, the widget stays open in the SWITCHING state and tells the OnSwitchListener to
 * switch to the previous (or next) item. reset() closes it again.
 */
public abstract class PullToSwitchBase<T extends View> extends LinearLayout implements IPullToSwitch<T> {

	/**
	 * Finger travel is divided by this. A 300 px drag scrolls 150 px, and the longest pull is half
	 * the widget's height.
	 */
	static final float FRICTION = 2.0f;
	static final int SMOOTH_SCROLL_DURATION_MS = 200;
	/**
	 * Pause in ms before demo() scrolls back to 0.
	 */
	static final int DEMO_SCROLL_INTERVAL = 225;

	private int mTouchSlop;
	private float mLastMotionX, mLastMotionY;
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;

	private State mState = State.RESET;
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * The side being pulled. With BOTH it is set when a drag starts and is PULL_FROM_START until
	 * then.
	 */
	private Mode mCurrentMode;

	T mSwitchableView;
	private FrameLayout mSwitchableViewWrapper;

	private boolean mShowViewWhileSwitching = true;
	private boolean mFilterTouchEvents = true;
	private boolean mOverScrollEnabled = true;
	private Interpolator mScrollAnimationInterpolator;

	private SwitchLoadingLayout mHeaderLayout;
	private SwitchLoadingLayout mFooterLayout;

	private OnSwitchListener<T> mOnSwitchListener;
	private OnPullEventListener<T> mOnPullEventListener;

	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

	public PullToSwitchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToSwitch);
		if (a.hasValue(R.styleable.PullToSwitch_ptsMode)) {
			mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToSwitch_ptsMode, 0));
		}

		// The layout's attributes go to the switchable view too, e.g. its scroll bars.
		mSwitchableView = createSwitchableView(context, attrs);
		mSwitchableViewWrapper = new FrameLayout(context);
		mSwitchableViewWrapper.addView(mSwitchableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// This uses super.addView because this class's addView hands children to the switchable
		// view. The index -1 appends.
		super.addView(mSwitchableViewWrapper, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
		mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END, a);

		if (a.hasValue(R.styleable.PullToSwitch_ptsSwitchableViewBackground)) {
			Drawable background = a.getDrawable(R.styleable.PullToSwitch_ptsSwitchableViewBackground);
			if (null != background) {
				mSwitchableView.setBackgroundDrawable(background);
			}
		}
		mOverScrollEnabled = a.getBoolean(R.styleable.PullToSwitch_ptsOverScroll, true);
		// Recycled only after both loading layouts have read their attributes from it.
		a.recycle();

		// Adds the header and footer for the mode. Their sizes are only right after onSizeChanged,
		// since the height is still 0 here.
		updateUIForMode();
	}

	/**
	 * Children declared inside this widget in a layout belong to the switchable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mSwitchableView instanceof ViewGroup) {
			((ViewGroup) mSwitchableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Switchable View is not a ViewGroup so can't addView");
		}
	}

	/**
	 * Pulls the header (or else the footer) out twice its size and lets it go back, to show the
	 * user the gesture; false when neither side can be pulled now.
	 */
	@Override
	public final boolean demo() {
		if (mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
			// A negative scroll shows the header: twice its content height, then back after
			// DEMO_SCROLL_INTERVAL.
			smoothScrollToAndBack(-getHeaderSize() * 2);
			return true;
		} else if (mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
			smoothScrollToAndBack(getFooterSize() * 2);
			return true;
		}
		return false;
	}

	@Override
	public final boolean getFilterTouchEvents() {
		return mFilterTouchEvents;
	}

	@Override
	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	@Override
	public final ISwitchLoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/**
	 * Only the layouts the current mode shows are included.
	 */
	@Override
	public final ISwitchLoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		SwitchLoadingLayoutProxy proxy = new SwitchLoadingLayoutProxy();
		if (includeStart && mMode.showHeaderLoadingLayout()) {
			proxy.addLayout(mHeaderLayout);
		}
		if (includeEnd && mMode.showFooterLoadingLayout()) {
			proxy.addLayout(mFooterLayout);
		}
		return proxy;
	}

	@Override
	public final Mode getMode() {
		return mMode;
	}

	@Override
	public final State getState() {
		return mState;
	}

	@Override
	public final T getSwitchableView() {
		return mSwitchableView;
	}

	@Override
	public final boolean isPullToSwitchEnabled() {
		return mMode.permitsPullToSwitch();
	}

	@Override
	public final boolean isPullToSwitchOverScrollEnabled() {
		// Needs both this flag and a switchable view whose over-scroll mode is not
		// OVER_SCROLL_NEVER.
		return mOverScrollEnabled && mSwitchableView.getOverScrollMode() != View.OVER_SCROLL_NEVER;
	}

	private boolean isSwitching() {
		return mState == State.SWITCHING;
	}

	@Override
	public final void setFilterTouchEvents(boolean filterEvents) {
		mFilterTouchEvents = filterEvents;
	}

	@Override
	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			// Re-adds the loading layouts and resets mCurrentMode for the new mode.
			updateUIForMode();
		}
	}

	@Override
	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	@Override
	public final void setOnSwitchListener(OnSwitchListener<T> listener) {
		mOnSwitchListener = listener;
	}

	@Override
	public final void setPullToSwitchOverScrollEnabled(boolean enabled) {
		mOverScrollEnabled = enabled;
	}

	@Override
	public void setScrollAnimationInterpolator(Interpolator interpolator) {
		mScrollAnimationInterpolator = interpolator;
	}

	@Override
	public final void setShowViewWhileSwitching(boolean showView) {
		mShowViewWhileSwitching = showView;
	}

	/**
	 * Title of the header, shown when pulling down: the previous item.
	 */
	public void setHeaderHeaderTitleStr(String titleStr) {
		mHeaderLayout.setHeaderTitleStr(titleStr);
	}

	/**
	 * Title of the footer, shown when pulling up: the next item.
	 */
	public void setFooterHeaderTitleStr(String titleStr) {
		mFooterLayout.setHeaderTitleStr(titleStr);
	}

	/**
	 * Ends a pull or a switch: both layouts are reset and the widget scrolls closed.
	 */
	public final void reset() {
		setState(State.RESET);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToSwitchEnabled()) {
			return false;
		}

		final int action = event.getAction();

		// An ended gesture always clears the drag and leaves the events to the child.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}

		// Once dragging, the rest of the gesture is taken from the child and goes to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}

		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				// While switching, the content does not scroll.
				if (isSwitching()) {
					return true;
				}

				if (isReadyForPull()) {
					final float y = event.getY(), x = event.getX();
					final float diff = y - mLastMotionY;
					final float oppositeDiff = x - mLastMotionX;
					final float absDiff = Math.abs(diff);

					// A drag starts only past the touch slop and, when filtering, only if it is
					// more vertical than horizontal. With a slop of 8, 10 px down and 15 px
					// sideways starts nothing.
					if (absDiff > mTouchSlop && (!mFilterTouchEvents || absDiff > Math.abs(oppositeDiff))) {
						// diff is measured from the down point. A positive diff pulls the header,
						// a negative one the footer.
						if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
							mLastMotionY = y;
							mLastMotionX = x;
							mIsBeingDragged = true;
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_START;
							}
						} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
							mLastMotionY = y;
							mLastMotionX = x;
							mIsBeingDragged = true;
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_END;
							}
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				// Positions are recorded only when an end is reached. mInitialMotionY stays the
				// base of the whole pull.
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					mIsBeingDragged = false;
				}
				break;
			}
		}

		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToSwitchEnabled()) {
			return false;
		}

		// While switching, every event is consumed so the content cannot be touched until reset().
		if (isSwitching()) {
			return true;
		}

		// Touches starting on a screen edge are left alone.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					mLastMotionX = event.getX();
					pullEvent();
					return true;
				}
				break;
			}

			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					// Returning true keeps the following moves coming here.
					return true;
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			// A cancel is handled like a release.
			case MotionEvent.ACTION_UP: {
				if (mIsBeingDragged) {
					mIsBeingDragged = false;

					// Without an OnSwitchListener, a far enough pull only closes again.
					if (mState == State.RELEASE_TO_SWITCH && null != mOnSwitchListener) {
						// Passing true makes onSwitching scroll the loading layout into its open
						// position.
						setState(State.SWITCHING, true);
						if (mCurrentMode == Mode.PULL_FROM_START) {
							mOnSwitchListener.onPullDownToSwitch(this);
						} else if (mCurrentMode == Mode.PULL_FROM_END) {
							mOnSwitchListener.onPullUpToSwitch(this);
						}
						return true;
					}

					// Not pulled far enough: close again.
					setState(State.RESET);
					return true;
				}
				break;
			}
		}

		return false;
	}

	/**
	 * Scrolls the header (negative values) or the footer (positive values) to the given offset.
	 */
	public final void smoothScrollTo(int scrollValue) {
		smoothScrollTo(scrollValue, SMOOTH_SCROLL_DURATION_MS, 0, null);
	}

	protected abstract T createSwitchableView(Context context, AttributeSet attrs);

	/**
	 * Whether the switchable view is at its end, so a pull up can start.
	 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * Whether the switchable view is at its start, so a pull down can start.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * SWITCHING reads params[0], so it must be given a boolean. Other states ignore params.
	 */
	private void setState(State state, final boolean... params) {
		mState = state;

		switch (mState) {
			case RESET:
				onReset();
				break;
			case PULL_TO_SWITCH:
				if (mCurrentMode == Mode.PULL_FROM_END) {
					mFooterLayout.pullToSwitch();
				} else {
					mHeaderLayout.pullToSwitch();
				}
				break;
			case RELEASE_TO_SWITCH:
				if (mCurrentMode == Mode.PULL_FROM_END) {
					mFooterLayout.releaseToSwitch();
				} else {
					mHeaderLayout.releaseToSwitch();
				}
				break;
			case SWITCHING:
				onSwitching(params[0]);
				break;
		}

		// The listener hears every change, RESET included, after the layouts are updated.
		if (null != mOnPullEventListener) {
			mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
		}
	}

	private void onSwitching(final boolean doScroll) {
		if (doScroll) {
			if (mShowViewWhileSwitching) {
				// Stops with exactly the footer or header content showing.
				smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? getFooterSize() : -getHeaderSize());
			} else {
				smoothScrollTo(0);
			}
		}
	}

	private void onReset() {
		// Also ends a drag in progress, so reset() during a pull drops it.
		mIsBeingDragged = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		smoothScrollTo(0);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		refreshLoadingViewsSize();

		// The switchable view fills this widget, header and footer lie outside it.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSwitchableViewWrapper.getLayoutParams();
		if (lp.height != h) {
			lp.height = h;
			mSwitchableViewWrapper.requestLayout();
		}

		// Already in a layout pass: lay out the changes in the next one.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	/**
	 * Makes the header and footer tall enough for the longest pull and hides them behind negative
	 * padding.
	 */
	private void refreshLoadingViewsSize() {
		// With a height of 1000 the longest pull is 500, so each layout is 600 tall and hidden by
		// -600 padding. The 20% margin keeps the whole pulled gap covered.
		final int maximumPullScroll = (int) (getMaximumPullScroll() * 1.2f);
		int pTop = 0;
		int pBottom = 0;

		if (mMode.showHeaderLoadingLayout()) {
			mHeaderLayout.setHeight(maximumPullScroll);
			pTop = -maximumPullScroll;
		}
		if (mMode.showFooterLoadingLayout()) {
			mFooterLayout.setHeight(maximumPullScroll);
			pBottom = -maximumPullScroll;
		}
		// Sides the mode does not show get no padding.
		setPadding(getPaddingLeft(), pTop, getPaddingRight(), pBottom);
	}

	private void updateUIForMode() {
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Removed before re-adding, so a mode change never adds a layout twice.
		if (this == mHeaderLayout.getParent()) {
			removeView(mHeaderLayout);
		}
		if (mMode.showHeaderLoadingLayout()) {
			// Header first, footer last (-1), around the wrapper.
			super.addView(mHeaderLayout, 0, lp);
		}

		if (this == mFooterLayout.getParent()) {
			removeView(mFooterLayout);
		}
		if (mMode.showFooterLoadingLayout()) {
			super.addView(mFooterLayout, -1, lp);
		}

		refreshLoadingViewsSize();

		// With BOTH the side is picked when a pull starts.
		mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
	}

	private SwitchLoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		SwitchLoadingLayout layout = new FlipSwitchLoadingLayout(context, mode, attrs);
		// Stays hidden until setHeaderScroll pulls it into view.
		layout.setVisibility(View.INVISIBLE);
		return layout;
	}

	private int getHeaderSize() {
		return mHeaderLayout.getContentSize();
	}

	private int getFooterSize() {
		return mFooterLayout.getContentSize();
	}

	private int getMaximumPullScroll() {
		// This is 0 before the first layout, so setHeaderScroll clamps every pull to 0 until then.
		return Math.round(getHeight() / FRICTION);
	}

	private boolean isReadyForPull() {
		switch (mMode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				// With BOTH either end is enough. DISABLED is never ready.
				return isReadyForPullEnd() || isReadyForPullStart();
			default:
				return false;
		}
	}

	private void pullEvent() {
		final int newScrollValue;
		final int itemDimension;

		switch (mCurrentMode) {
			case PULL_FROM_END:
				// Clamped to 0, so moving back past the start point closes instead of showing the
				// other side. For example, 240 px down gives -120, the header.
				newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
				itemDimension = getFooterSize();
				break;
			case PULL_FROM_START:
			default:
				newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
				itemDimension = getHeaderSize();
				break;
		}

		setHeaderScroll(newScrollValue);

		if (newScrollValue != 0 && !isSwitching()) {
			// Pull progress relative to the content height: 120 px against an 80 px header gives
			// 1.5.
			float scale = Math.abs(newScrollValue) / (float) itemDimension;
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mFooterLayout.onPull(scale);
			} else {
				mHeaderLayout.onPull(scale);
			}

			// Within the content height the state is PULL_TO_SWITCH. Beyond it the state is
			// RELEASE_TO_SWITCH, reached only from PULL_TO_SWITCH. Moving back within drops to
			// PULL_TO_SWITCH again.
			if (mState != State.PULL_TO_SWITCH && itemDimension >= Math.abs(newScrollValue)) {
				setState(State.PULL_TO_SWITCH);
			} else if (mState == State.PULL_TO_SWITCH && itemDimension < Math.abs(newScrollValue)) {
				setState(State.RELEASE_TO_SWITCH);
			}
		}
	}

	private void setHeaderScroll(int value) {
		final int maximumPullScroll = getMaximumPullScroll();
		// Clamped to plus or minus getMaximumPullScroll(). The side being shown is made visible,
		// and both are hidden at 0.
		value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));

		if (value < 0) {
			mHeaderLayout.setVisibility(View.VISIBLE);
		} else if (value > 0) {
			mFooterLayout.setVisibility(View.VISIBLE);
		} else {
			mHeaderLayout.setVisibility(View.INVISIBLE);
			mFooterLayout.setVisibility(View.INVISIBLE);
		}

		scrollTo(0, value);
	}

	private void smoothScrollTo(int newScrollValue, long duration, long delayMillis,
			OnSmoothScrollFinishedListener listener) {
		// Only one animation runs: a new target stops the old one.
		if (null != mCurrentSmoothScrollRunnable) {
			mCurrentSmoothScrollRunnable.stop();
		}

		final int oldScrollValue = getScrollY();
		// When the view is already at the target, nothing runs and the listener is not called.
		if (oldScrollValue != newScrollValue) {
			if (null == mScrollAnimationInterpolator) {
				mScrollAnimationInterpolator = new DecelerateInterpolator();
			}
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration, listener);
			if (delayMillis > 0) {
				postDelayed(mCurrentSmoothScrollRunnable, delayMillis);
			} else {
				post(mCurrentSmoothScrollRunnable);
			}
		}
	}

	private void smoothScrollToAndBack(int y) {
		smoothScrollTo(y, SMOOTH_SCROLL_DURATION_MS, 0, new OnSmoothScrollFinishedListener() {
			@Override
			public void onSmoothScrollFinished() {
				smoothScrollTo(0, SMOOTH_SCROLL_DURATION_MS, DEMO_SCROLL_INTERVAL, null);
			}
		});
	}

	public static enum Mode {

		/**
		 * No pulling.
		 */
		DISABLED(0x0),

		/**
		 * Only pulling down at the top, to the previous item.
		 */
		PULL_FROM_START(0x1),

		/**
		 * Only pulling up at the bottom, to the next item.
		 */
		PULL_FROM_END(0x2),

		/**
		 * Pulling both ways.
		 */
		BOTH(0x3);

		private final int mIntValue;

		// The values are those of the ptsMode attribute.
		Mode(int modeInt) {
			mIntValue = modeInt;
		}

		static Mode mapIntToValue(final int modeInt) {
			for (Mode value : Mode.values()) {
				if (modeInt == value.mIntValue) {
					return value;
				}
			}
			// An unknown attribute value falls back to PULL_FROM_START.
			return PULL_FROM_START;
		}

		boolean permitsPullToSwitch() {
			return this != DISABLED;
		}

		public boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		public boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static enum State {

		/**
		 * Nobody pulls.
		 */
		RESET,

		/**
		 * Pulled, but not yet far enough to switch on release.
		 */
		PULL_TO_SWITCH,

		/**
		 * Pulled far enough: releasing switches.
		 */
		RELEASE_TO_SWITCH,

		/**
		 * Released and handed to the OnSwitchListener; lasts until reset().
		 */
		SWITCHING
	}

	/**
	 * Told each time the state changes, with the side being pulled.
	 */
	public static interface OnPullEventListener<V extends View> {
		public void onPullEvent(final PullToSwitchBase<V> switchView, State state, Mode direction);
	}

	public static interface OnSwitchListener<V extends View> {

		/**
		 * Pulled down from the start and released: switch to the previous item.
		 */
		public void onPullDownToSwitch(final PullToSwitchBase<V> switchView);

		/**
		 * Pulled up from the end and released: switch to the next item.
		 */
		public void onPullUpToSwitch(final PullToSwitchBase<V> switchView);
	}

	static interface OnSmoothScrollFinishedListener {
		void onSmoothScrollFinished();
	}

	final class SmoothScrollRunnable implements Runnable {
		private final Interpolator mInterpolator;
		private final int mScrollToY;
		private final int mScrollFromY;
		private final long mDuration;
		private final OnSmoothScrollFinishedListener mListener;

		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		private int mCurrentY = -1;

		public SmoothScrollRunnable(int fromY, int toY, long duration, OnSmoothScrollFinishedListener listener) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			// Captures the interpolator now, so a later setScrollAnimationInterpolator does not
			// change this run.
			mInterpolator = mScrollAnimationInterpolator;
			mDuration = duration;
			mListener = listener;
		}

		@Override
		public void run() {
			// The first frame only records the start time.
			if (mStartTime == -1) {
				mStartTime = AnimationUtils.currentAnimationTimeMillis();
			} else {
				// Elapsed time in thousandths of the duration, clamped to 0..1000. For example, 50
				// ms of 200 gives 250, i.e. 0.25.
				long normalizedTime = (1000 * (AnimationUtils.currentAnimationTimeMillis() - mStartTime)) / mDuration;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				final int deltaY = Math.round((mScrollFromY - mScrollToY)
						* mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				setHeaderScroll(mCurrentY);
			}

			// Reposts each frame until the target is reached. The listener runs once at the end
			// unless stopped.
			if (mContinueRunning && mScrollToY != mCurrentY) {
				postOnAnimation(this);
			} else if (mContinueRunning && null != mListener) {
				mListener.onSmoothScrollFinished();
			}
		}

		public void stop() {
			// Keeps a run already under way from reposting or calling the listener.
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}

}
