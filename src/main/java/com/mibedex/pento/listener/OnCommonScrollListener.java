/*
 * Detects downward scrolling near the end of a list and asks its listener to load the next page,
 * while forwarding every scroll event unchanged.
 */
package com.mibedex.pento.listener;

import android.widget.AbsListView;

public class OnCommonScrollListener implements AbsListView.OnScrollListener {
	private OnCommonRefreshListener mListener;

	private int startLastItemIndex;
	private int startFirstItemIndex;
	private int endFirstItemIndex;
	private int endLastItemIndex;
	/**
	 * Stays -1 until the first onScrollStateChanged, so onScroll calls made before any scroll
	 * state is reported never trigger a load.
	 */
	private int mScrollState = -1;

	public OnCommonScrollListener(OnCommonRefreshListener listener) {
		mListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (null != mListener) {
			mListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		startFirstItemIndex = firstVisibleItem;
		startLastItemIndex = firstVisibleItem + visibleItemCount - 1;

		// 滚动到最底部时自动加载下一页
		if (!(endFirstItemIndex > startFirstItemIndex && endFirstItemIndex > 0) && 
				(endLastItemIndex < startLastItemIndex && endLastItemIndex > 0)) {
			if(null == mListener){
				return;
			}
			if (!mListener.isLoadMore() && (totalItemCount - (firstVisibleItem + visibleItemCount)) < 5 && mScrollState != -1) {
				// 加载下一页
				mListener.startLoadMore();
			}
		}

		// Saved for comparison on the next call.
		endFirstItemIndex = startFirstItemIndex;
		endLastItemIndex = startLastItemIndex;
		
		if (null != mListener) {
			mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
