/*
 * Callbacks used by OnCommonScrollListener: it asks isLoadMore before calling startLoadMore, and
 * forwards both raw scroll events here.
 */
package com.mibedex.pento.listener;

import android.widget.AbsListView;

public interface OnCommonRefreshListener {
	public void startLoadMore();
	public boolean isLoadMore();
	public void onScrollStateChanged(AbsListView view, int scrollState);
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount);
}
