/*
 * Callback pair with the same signatures as AbsListView.OnScrollListener, for scroll state changes
 * and visible-range updates.
 */
package com.mibedex.pento.listener;

import android.widget.AbsListView;

public interface OnScrollListener {

    public void onScrollStateChanged(AbsListView view,
                                     int scrollState);

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount);

}
