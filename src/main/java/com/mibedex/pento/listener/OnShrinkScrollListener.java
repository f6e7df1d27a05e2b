/*
 * Slides a header container up out of view as a pull-to-refresh list scrolls down, and back down
 * when the list returns to its top. On first layout the container is made taller by (top layout
 * height minus top bar height), which is the distance it later slides. onScroll compares the
 * current first and last visible items with those from the previous call to decide the direction.
 * On a fold it slides the container up and fades the fade views out; on an unfold it slides back,
 * fades them in and restores the natural height. A data set observer on the list's adapter resets
 * the height whenever the item count changes.
 */
package com.mibedex.pento.listener;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.mibedex.pento.R;
import com.mibedex.pento.view.EmptyHintLayout;

import java.util.List;

public class OnShrinkScrollListener implements OnScrollListener {

	private Context context;

	private LinearLayout scrollContainer;

	private EmptyHintLayout mEmptyLayout;
	
	private List<View> fadeViews;

	private PullToRefreshBase<? extends AbsListView> ptrbView;

	private BaseAdapter adapter;

	int startFirstItemIndex;

	int endFirstItemIndex;

	int startLastItemIndex;

	int endLastItemIndex;

	/**
	 * Set true when a fold animation ends and false when an unfold ends, so a fold is not repeated
	 * while folded and an unfold is not repeated while open.
	 */
	boolean isAnimEnd = true;

	boolean isFold = false;
	
	/**
	 * Stays -1 until the first onScrollStateChanged, so onScroll does nothing for scroll callbacks
	 * that come before any scroll state is reported.
	 */
	int mScrollState = -1;

	/** -1代表不处理 */
	private int mHeight = -1;

	/**
	 * Uses no fade views and -1 for both sizes, so the height comes from board_detail_top_layout.
	 */
	public OnShrinkScrollListener(Context context,
			LinearLayout scrollContainer, EmptyHintLayout mEmptyLayout,
			PullToRefreshBase<? extends AbsListView> ptrbView,
			BaseAdapter adapter) {
		this(context, scrollContainer, mEmptyLayout, ptrbView, adapter, null,
				-1, -1);
	}

	public OnShrinkScrollListener(Context context,
			LinearLayout scrollContainer, EmptyHintLayout mEmptyLayout,
			PullToRefreshBase<? extends AbsListView> ptrbView,
			BaseAdapter adapter, List<View> fadeViews, int topLayoutHeightRes) {
		this(context, scrollContainer, mEmptyLayout, ptrbView, adapter,
				fadeViews, topLayoutHeightRes, -1);
	}
	
	/**
	 * The collapsible height is chosen in order: topLayoutHeightRes when it is not -1, else height
	 * when it is not -1, else the board_detail_top_layout dimension.
	 */
	public OnShrinkScrollListener(Context context,
			LinearLayout scrollContainer, EmptyHintLayout mEmptyLayout,
			PullToRefreshBase<? extends AbsListView> ptrbView,
			BaseAdapter adapter, List<View> fadeViews, int topLayoutHeightRes,
			int height) {
		this.context = context;
		this.scrollContainer = scrollContainer;
		this.mEmptyLayout = mEmptyLayout;
		this.ptrbView = ptrbView;
		this.adapter = adapter;
		this.fadeViews = fadeViews;
		this.mHeight = height;

		ptrbView.getRefreshableView().setFastScrollEnabled(false);
		if (topLayoutHeightRes != -1) {
			defaultTopLayoutHeight = context.getResources()
					.getDimensionPixelOffset(topLayoutHeightRes);
		} else {
			if(mHeight == -1){
				defaultTopLayoutHeight = context.getResources()
						.getDimensionPixelOffset(R.dimen.board_detail_top_layout);
			} else {
				defaultTopLayoutHeight = mHeight;
			}
		}
		defaultTopBarHeight = context.getResources().getDimensionPixelOffset(
				R.dimen.top_bar_height);
		// The listener stays attached, but mFirstGlobalLayoutPerformed limits the resize to the
		// first pass. For example, a natural height of 800 px with a 200 px top layout and a 50 px
		// top bar gives 950 px.
		scrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int emptyLayoutHeight = OnShrinkScrollListener.this.mEmptyLayout
								.getHeight();
						if (!mFirstGlobalLayoutPerformed) {
							scrollContainerHeight = scrollContainer.getHeight();
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollContainer
									.getLayoutParams();
							params.height = scrollContainerHeight
									+ (defaultTopLayoutHeight - defaultTopBarHeight);
							scrollContainer.setLayoutParams(params);
							FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) OnShrinkScrollListener.this.mEmptyLayout
									.getLayoutParams();
							params2.height = emptyLayoutHeight;
							mFirstGlobalLayoutPerformed = true;
						}
					}
				});
		// The observer is registered on the adapter returned by the list view, while counts are
		// read from the adapter field passed in.
		customDataSetObserver = new CustomDataSetObserver();
		ptrbView.getRefreshableView().getAdapter()
				.registerDataSetObserver(customDataSetObserver);
	}

	/**
	 * Collapsible area height in pixels; subtracting defaultTopBarHeight gives the slide distance,
	 * so the top bar stays visible.
	 */
	private int defaultTopLayoutHeight;

	private int defaultTopBarHeight;

	/**
	 * Natural container height captured on the first layout; it is 0 until then.
	 */
	private int scrollContainerHeight;

	int lastDataCount = 0;

	/**
	 * Acts only when the item count differs from the last count it saw, so notifications that keep
	 * the same count change nothing.
	 */
	class CustomDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();
			int count = adapter.getCount();
			if (count != lastDataCount) {
				lastDataCount = count;
				// Counts from 1 to 6 get the natural height and a scroll to the top; 0 or more
				// than 6 get the extended height. With the numbers above, 4 items give 800 px and
				// 20 items give 950 px.
				if (count <= 6 && count > 0) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollContainer
							.getLayoutParams();
					params.height = scrollContainerHeight;
					scrollContainer.setLayoutParams(params);
					ptrbView.getRefreshableView().smoothScrollToPosition(0);
				} else {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollContainer
							.getLayoutParams();
					params.height = scrollContainerHeight
							+ (defaultTopLayoutHeight - defaultTopBarHeight);
					scrollContainer.setLayoutParams(params);
				}

			}
		}

	}

	CustomDataSetObserver customDataSetObserver;

	/** The layout was performed the first. */
	private boolean mFirstGlobalLayoutPerformed;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.mScrollState = scrollState;
	}
	
	/**
	 * The start values come from this call and the end values from the previous one. A smaller
	 * first item means the list moved toward the top; a larger last item with the first item past
	 * 2 means it moved down.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(mScrollState == -1){
			return ;
		}
		if (isAnimEnd) {
			startFirstItemIndex = firstVisibleItem;
			startLastItemIndex = firstVisibleItem + visibleItemCount - 1;
			if (endFirstItemIndex > startFirstItemIndex
					&& endFirstItemIndex > 0) {
				if (!isFold) {
					return;
				}
				// Unfolds only once item 0 is the first visible item, not on every upward
				// movement.
				if (firstVisibleItem == 0) {
					ObjectAnimator transAnimator = ObjectAnimator.ofFloat(
							scrollContainer, "translationY", 0);
					transAnimator.setDuration(200);
					
					transAnimator
							.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(
										com.nineoldandroids.animation.Animator animation) {

								}

								@Override
								public void onAnimationRepeat(
										com.nineoldandroids.animation.Animator animation) {

								}

								@Override
								public void onAnimationEnd(
										com.nineoldandroids.animation.Animator animation) {
									isAnimEnd = true;
									isFold = false;
									FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollContainer
											.getLayoutParams();
									// After sliding back, the container drops to its natural
									// height, because the extra height was only needed while it
									// was shifted up.
									params.height = scrollContainerHeight;
									scrollContainer.setLayoutParams(params);
								}

								@Override
								public void onAnimationCancel(
										com.nineoldandroids.animation.Animator animation) {

								}
							});
					transAnimator.start();
					if (fadeViews != null) {
						for (View fadeView : fadeViews) {
							ObjectAnimator alphaAnim = ObjectAnimator
									.ofFloat(fadeView, "alpha", 1);
							alphaAnim.start();
						}
					}

				}

			} else if (endLastItemIndex < startLastItemIndex
					&& endLastItemIndex > 0 && firstVisibleItem>2) {
				// Folds at most once until an unfold resets isFold.
				if (isFold) {
					return;
				}
				/**
				 * 容器增加（roleHeight-topBar）高度
				 */
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollContainer
						.getLayoutParams();
				// The container grows before it slides up, so its bottom still reaches the same
				// place. With the numbers above, it becomes 950 px and moves up by 150 px.
				params.height = scrollContainerHeight
						+ (defaultTopLayoutHeight - defaultTopBarHeight);
				scrollContainer.setLayoutParams(params);

				ObjectAnimator transAnimator = ObjectAnimator.ofFloat(
						scrollContainer, "translationY",
						-(defaultTopLayoutHeight - defaultTopBarHeight));
				transAnimator
						.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(
									com.nineoldandroids.animation.Animator animation) {
							}

							@Override
							public void onAnimationRepeat(
									com.nineoldandroids.animation.Animator animation) {
							}

							@Override
							public void onAnimationEnd(
									com.nineoldandroids.animation.Animator animation) {
								isAnimEnd = true;
								isFold = true;

							}

							@Override
							public void onAnimationCancel(
									com.nineoldandroids.animation.Animator animation) {
							}
						});
				// During a fling the fold runs in 50 ms instead of 250 ms.
				if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					transAnimator.setDuration(50);
				} else {
					transAnimator.setDuration(250);
				}
				transAnimator.start();
				if (fadeViews != null) {
					for (View fadeView : fadeViews) {
						ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(
								fadeView, "alpha", 0);
						alphaAnim.setDuration(50);
						alphaAnim.start();
					}
				}

			}
			// Saved for the next call's comparison. The early returns above skip this update, so
			// the end indices keep the older position.
			endFirstItemIndex = startFirstItemIndex;
			endLastItemIndex = startLastItemIndex;
		}

	}
}
