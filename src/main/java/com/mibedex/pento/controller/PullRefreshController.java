/*
 * Connects a BaseDataProvider to a pull-to-refresh list or grid. It registers itself as the
 * provider's refresh, load-more and data listener, binds the adapter to the inner AbsListView, and
 * turns pull gestures and scrolling into provider refresh and loadMore calls. The provider reports
 * back through the listener callbacks, which redraw the adapter, update the empty-hint layout and
 * loading dialog, and store and show the last refresh time. The provider must be set, through the
 * constructor or setDataProvider, before setPullToRefreshListView is called, because that method
 * reads the provider's refresh type.
 */
package com.mibedex.pento.controller;

import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.MixBaseAdapter;
import com.mibedex.pento.dataprovider.BaseDataProvider;
import com.mibedex.pento.utils.DateUtil;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

import java.util.Date;

public class PullRefreshController implements BaseDataProvider.DataProviderListener,
		BaseDataProvider.OnRefreshListener, BaseDataProvider.OnLoadMoreListener {

	 
	Context mContext;
	BaseDataProvider mDataProvider;
	PullToRefreshBase<? extends AbsListView> mPullRefreshListView;  
	/**
	 * Set when the scroll listener starts a load-more request and cleared in onLoadMoreFinish and
	 * onRefreshFinish; while it is true, further scrolling starts no new loadMore.
	 */
	boolean bLoadMore;
	 
	private AbsListView mixModeAbsListView;
	BaseAdapter mAdapter;
	private LoadingDialog mLoadingDialog;
	private EmptyHintLayout mEmptyLayout;
	private int mScrollState = -1;//列表滚动状态，以便加载更多
	/**
	 * Visible range from the latest onScroll call. The end* pair below keeps the range from the
	 * call before, so each call can compare the two to tell the scroll direction.
	 */
	private int startFirstItemIndex;
	private int startLastItemIndex;

	private int endFirstItemIndex;
	private int endLastItemIndex;
	
	/**
	 * True only while the pull gesture's refresh(false) call runs. Callbacks made during that call
	 * treat the refresh as pulled: the empty-hint start is skipped, the dialog is not dismissed,
	 * and failure shows a brief hint.
	 */
	boolean isPullRefresh = false;
	 
	/**异常时主动去设置*/
	private OnRefreshFailListener mListener ;
	
	/**
	 * Registers this controller as all three listeners on a non-null provider. With a null
	 * provider nothing is registered until setDataProvider is called.
	 */
	public PullRefreshController(Context context,
			BaseDataProvider dataProvider, EmptyHintLayout emptyLayout,LoadingDialog loadingDialog) {
		super();
		mContext = context;
		this.mDataProvider = dataProvider;
		 
		mEmptyLayout = emptyLayout;
		if (this.mDataProvider != null) {
			this.mDataProvider.setOnRefreshListener(this);
			this.mDataProvider.setOnLoadMoreListener(this);
			this.mDataProvider.setDataProviderListener(this);
		}
		mLoadingDialog = loadingDialog;
	}
	
	public int getFirstVisibleItem() {
		return startFirstItemIndex;
	}

	/**
	 * Last visible position, computed in onScroll as first + count - 1; for example, first 10 with
	 * 6 visible gives 15.
	 */
	public int getLastVisibleItem() {
		return startLastItemIndex;
	}

	/**
	 * @return the mContext
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * @param mContext
	 *            the mContext to set
	 */
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * @return the mPullRefreshListView
	 */
	public PullToRefreshBase<? extends AbsListView> getPullToRefreshListView() {
		return mPullRefreshListView;
	}

	/**
	 * @param mDataProvider
	 *            the mDataProvider to set
	 */
	public void setDataProvider(BaseDataProvider mDataProvider) {
		// Re-registers this controller on the new provider. Nothing here unregisters the old one.
		this.mDataProvider = mDataProvider;
		if (this.mDataProvider != null) {
			this.mDataProvider.setOnRefreshListener(this);
			this.mDataProvider.setOnLoadMoreListener(this);
			this.mDataProvider.setDataProviderListener(this);
		}
	}
	
	/**
	 * @param mAdapter
	 *            the mAdapter to set
	 */
	public void setAdapter(MixBaseAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	public void refresh(boolean isFirstLoading) {
		if (mDataProvider != null) {
			 
			mDataProvider.refresh(isFirstLoading);
		}
	}

	/**
	 * 
	 * @param mPullRefreshListView
	 *            the mPullRefreshListView to set
	 * @param adapter
	 */
	public void setPullToRefreshListView(
			PullToRefreshBase<? extends AbsListView> mPullRefreshListView,
			BaseAdapter adapter) {
		this.mPullRefreshListView = mPullRefreshListView;
		this.mAdapter = adapter;
		// Empties the provider's items and redraws, so no rows from an earlier binding remain.
		clear();
		mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.up_arrow));
	
		mixModeAbsListView = mPullRefreshListView.getRefreshableView();
		// Last refresh times are stored per refresh type. An empty stored value falls back to the
		// shared default time.
		String refreshTime = PreferenceHelper.readLastRefreshTime(mContext, mDataProvider.getRefreshType());
		
		
		if(!TextUtils.isEmpty(refreshTime))
		{
			mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(mContext.getResources().getString(R.string.last_refresh)+ refreshTime);	
		}
		else
		{
			String defaultRefreshTime = PreferenceHelper.readDefaultRefreshTime(mContext);
			mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(mContext.getResources().getString(R.string.last_refresh)+ defaultRefreshTime);	
		}
		
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshBase refreshView) {
						isPullRefresh = true;
						mDataProvider.refresh(false);
						isPullRefresh = false;
					}
				});

		// Only ListView and GridView receive the adapter. The ListView branch also makes dividers
		// and the selector transparent.
		if (mixModeAbsListView instanceof ListView) {
			((ListView) mixModeAbsListView).setAdapter(mAdapter);
			((ListView) mixModeAbsListView).setDivider(getContext().getResources().getDrawable(android.R.color.transparent));	
			mixModeAbsListView.setSelector(android.R.color.transparent);
		} else if (mixModeAbsListView instanceof GridView) {
			((GridView) mixModeAbsListView).setAdapter(mAdapter);
			 
		}
		mixModeAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				startFirstItemIndex = firstVisibleItem;
				startLastItemIndex = firstVisibleItem + visibleItemCount - 1;

				// A smaller first index than last time only logs. Otherwise, a larger last index
				// may trigger load more. The > 0 checks skip comparisons against the initial zero
				// values.
				if (endFirstItemIndex > startFirstItemIndex
						&& endFirstItemIndex > 0) {
					// 向下滑动
					L.i("向下滑动");
				} else if (endLastItemIndex < startLastItemIndex
						&& endLastItemIndex > 0) {
					// 向上滑动
					if (!bLoadMore) {
						// Fewer than five items must remain below the visible ones. With 20 items,
						// first 10 and 6 visible, 20 - 16 = 4 triggers it; with first 8, 6 remain
						// and nothing happens.
						if ((totalItemCount - (firstVisibleItem + visibleItemCount)) < 5) {
							// -1: no scroll state reported yet, so the user has not scrolled
							if (mScrollState != -1) {
								mDataProvider.loadMore();
								bLoadMore = true;
							}
						}
					}
				}

				// Saved on every call for the next call's direction check, even when no action was
				// taken.
				endFirstItemIndex = startFirstItemIndex;
				endLastItemIndex = startLastItemIndex;
			}
		});
	}

	/**
	 * @return the mAdapter
	 */
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void clear() {
		// Clears the provider's list in place, then notifies the adapter. Each step is skipped
		// when its target is null.
		if (mDataProvider != null && mDataProvider.getMixModels() != null) {
			mDataProvider.getMixModels().clear();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMoreStart() {
		 
	}

	@Override
	public void onLoadMoreFinish() {
		mAdapter.notifyDataSetChanged();
		bLoadMore = false;
	}

	@Override
	public void onLoadMoreFail(Exception e) {
		 
	}

	@Override
	public void onRefreshStart(boolean showEmptyLayout) {
		// The empty-hint loading state shows only for a non-pull refresh whose provider passes
		// true.
		if (mEmptyLayout != null && !isPullRefresh && showEmptyLayout == true) {
			mEmptyLayout.onRefreshStart();
		}
	}

	@Override
	public void onRefreshFinish() {
		if (mEmptyLayout != null) {
			mEmptyLayout.onRefreshFinish(mAdapter.getCount());
		}
		if(!isPullRefresh){
			// The dialog is dismissed only for non-pull refreshes. A pull refresh ends through
			// onRefreshComplete below.
			mLoadingDialog.dismiss();
		}
		
		mAdapter.notifyDataSetChanged();
		// Clearing bLoadMore here means a refresh does not leave load-more blocked.
		bLoadMore = false;
		mPullRefreshListView.onRefreshComplete();
		// Stores the current time under this refresh type, then reads it back for the header
		// label. The default-time branch runs only if that read returns empty.
		PreferenceHelper.writeLastRefreshTime(mContext, mDataProvider.getRefreshType(), DateUtil.dateToStr(new Date(), "yyyy年MM月dd日 HH:mm"));
		
		String refreshTime = PreferenceHelper.readLastRefreshTime(mContext, mDataProvider.getRefreshType());
		if(!TextUtils.isEmpty(refreshTime))
		{
			mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(mContext.getResources().getString(R.string.last_refresh)+ refreshTime);	
		}
		else
		{
			String defaultRefreshTime = PreferenceHelper.readDefaultRefreshTime(mContext);
			mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(mContext.getResources().getString(R.string.last_refresh)+ defaultRefreshTime);	
		}
		
		
	}
	/**
	 * Supplies the failure text for onRefreshFail. A null or empty result falls back to the
	 * default failure string.
	 */
	public static interface OnRefreshFailListener{
		String obtainHint();
	}
	@Override
	public void onRefreshFail(Exception e) {
		if (mEmptyLayout != null) {
			mEmptyLayout.onRefreshFail(mAdapter.getCount());
		}
		String txt = null;
		if(mListener != null){
			txt = mListener.obtainHint();
		}
		if(TextUtils.isEmpty(txt)){
			txt = mContext.getString(R.string.loading_default_fail);
		}
		// A non-pull refresh turns its open dialog into the failure state. A pull refresh shows
		// the failure text for a short while instead.
		if(!isPullRefresh){
			mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, txt, null);
		}else{
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, txt);
		}
		
		mPullRefreshListView.onRefreshComplete();
	}
	
	public void setOnRefreshFailListener(OnRefreshFailListener l){
		this.mListener = l;
	}
}
