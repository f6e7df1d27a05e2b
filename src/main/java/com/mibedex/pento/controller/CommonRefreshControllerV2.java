/*
 * Ties a pull-to-refresh list, its adapter, a data provider, an optional empty-hint layout and a
 * loading dialog together. The constructor sets the pull arrow drawable and then registers
 * listeners in both directions. View gestures, a pull or a scroll to the end, reach the provider
 * through refresh and loadMore. Provider events (refresh start, finish and fail, load-more finish
 * and fail, clear) update the empty layout, the adapter and the pull view. Two flags carry state
 * between these paths: pullRefresh marks a refresh the user pulled, so the empty layout shows no
 * progress, and loadMore marks a load in flight so the scroll listener does not ask for another.
 */
package com.mibedex.pento.controller;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.PentoRecommendAdapter;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.dataprovider.BaseDataProvider;
import com.mibedex.pento.dataprovider.BasePageDataProvider;
import com.mibedex.pento.listener.OnCommonPinItemInfoClickListener;
import com.mibedex.pento.listener.OnCommonRefreshListener;
import com.mibedex.pento.listener.OnCommonScrollListener;
import com.mibedex.pento.listener.OnPentoRecommendItemClickListener;
import com.mibedex.pento.listener.OnPentoRecommendPageDataProviderListener;
import com.mibedex.pento.listener.OnScrollListener;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

/**
 * 所有带下拉刷新操作的统一入口
 *
 */
public class CommonRefreshControllerV2 {
    private final static String TAG = CommonRefreshControllerV2.class.getSimpleName();

    private HomeActivity mHome;

    private PullToRefreshBase<? extends AbsListView> mPtrbView;

    private BaseAdapter             mAdapter;

    private BaseDataProvider        mDataProvider;

    private EmptyHintLayout         mEmptyLayout;

    private LoadingDialog           mDialog;
    private OnScrollListener        mScrollListener;

    private OnControllerRefreshListener mRefreshListener;

    /**
     * 是否是手动下拉刷新
     */
    private boolean pullRefresh = false;

    /**
     * 数据是否在加载中
     */
    private boolean loadMore = false;


    public CommonRefreshControllerV2(HomeActivity home,
                                     BaseDataProvider dataProvider,
                                     BaseAdapter adapter,
                                     PullToRefreshBase<? extends AbsListView> ptrbView,
                                     EmptyHintLayout emptyLayout,
                                     LoadingDialog dialog) {
        this.mHome = home;
        this.mDataProvider = dataProvider;
        this.mAdapter = adapter;
        this.mPtrbView = ptrbView;
        this.mEmptyLayout = emptyLayout;
        this.mDialog = dialog;

        // Runs after every field is assigned, because the listeners registered here read
        // mDataProvider, mAdapter and mPtrbView.
        init();
        loadDataAndShowUi();
        registerListener();
    }


    private void init() {

    }

    private void loadDataAndShowUi() {
        // Replaces the pull indicator image of the loading layout with the up arrow drawable.
        mPtrbView.getLoadingLayoutProxy().setLoadingDrawable(mHome.getResources().getDrawable(R.drawable.up_arrow));
    }

    private void registerListener() {
        // 手动下拉监听
        this.mPtrbView.setOnRefreshListener(new ControllerV2ViewRefreshListener());

        // listView下拉监听和加载更多监听
        this.mPtrbView.getRefreshableView().setOnScrollListener(new OnCommonScrollListener(
                new ControllerCommonScrollListener()));

        // Item click and page listeners depend on the provider's refresh type, so they are chosen
        // before the provider listeners are attached.
        selectedRegisterListener();

        // data更新和加载更多监听
        this.mDataProvider.setOnRefreshListener(new ControllerV2RefreshListener());
        this.mDataProvider.setOnLoadMoreListener(new ControllerV2LoadMoreListener());

        this.mDataProvider.setDataProviderListener(new ControllerV2DataProviderListener());
    }

    /**
     * 根据不同的DataProviderType，注册不同的事件处理
     */
    private void selectedRegisterListener() {
        // Only PENTO_RECOMMEND has wiring; any other type leaves item clicks and page listeners
        // unset.
        switch (mDataProvider.getRefreshType()) {
            case PENTO_RECOMMEND:
                mPtrbView.getRefreshableView().setOnItemClickListener(
                        new OnPentoRecommendItemClickListener(mHome, mPtrbView, mDataProvider));

                // The page listener and the item-info listener are attached only when the provider
                // and adapter are the matching subclasses; otherwise that step is skipped without
                // error.
                if (this.mDataProvider instanceof BasePageDataProvider) {
                    ((BasePageDataProvider)mDataProvider).setPageListener(
                            new OnPentoRecommendPageDataProviderListener(
                                (BasePageDataProvider)mDataProvider, mPtrbView, mAdapter));
                }

                if (this.mAdapter instanceof PentoRecommendAdapter) {
                    ((PentoRecommendAdapter)mAdapter).setOnRecommendItemListener(
                            new OnCommonPinItemInfoClickListener(mHome));
                }
                break;
        }
    }

    private final class ControllerCommonScrollListener implements OnCommonRefreshListener {

        @Override
        public boolean isLoadMore() {
            // The scroll helper reads this flag so that no second load more starts while one is
            // still running.
            return CommonRefreshControllerV2.this.loadMore;
        }

        @Override
        public void startLoadMore() {
            loadMore();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scroll events are forwarded only after an outside listener was set through
            // setOnScrollListener.
            if (null != mScrollListener) {
                mScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (null != mScrollListener) {
                mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

    }

    /**
     * 上拉下拉时，对EmptyLayout的显示资源进行更新
     *
     */
    private final class ControllerV2RefreshListener implements BaseDataProvider.OnRefreshListener {

        @Override
        public void onRefreshStart(boolean isCache) {
            if (null != mEmptyLayout) {
                /** 非手动下拉且需要加载提示时才显示进度条 */
                if (!CommonRefreshControllerV2.this.pullRefresh && isCache) {
                    mEmptyLayout.onRefreshStart();
                } else {
                    mEmptyLayout.onRefreshCancel();
                }
            }
            CommonRefreshControllerV2.this.sendRefreshListener(OnControllerRefreshListener.REFRESH_START_INDEX);
        }

        @Override
        public void onRefreshFinish() {
            if (null != mEmptyLayout) {
                // The count passed here decides whether the empty hint is shown; see getCount for
                // how it is chosen.
                mEmptyLayout.onRefreshFinish(getCount());
            }
            // Cleared once the refresh ends, so the next refresh started from code can show
            // progress again.
            if (CommonRefreshControllerV2.this.pullRefresh) {
                CommonRefreshControllerV2.this.pullRefresh = false;
            }
            // changedData also clears loadMore and ends the pull view's refreshing state, so a
            // refresh that finishes during a load more releases that flag too.
            changedData();
            CommonRefreshControllerV2.this.sendRefreshListener(OnControllerRefreshListener.REFRESH_SUCCEED_INDEX);
        }

        @Override
        public void onRefreshFail(Exception e) {
            if (null != mEmptyLayout) {
                mEmptyLayout.onRefreshFail(getCount());
            }
            // The refreshing state is ended here directly; changedData is not called on failure,
            // so the adapter is not notified and loadMore is left unchanged.
            mPtrbView.onRefreshComplete();
            mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, R.string.loading_default_fail);
            CommonRefreshControllerV2.this.sendRefreshListener(OnControllerRefreshListener.REFRESH_ERROR_INDEX);
        }

        /**
         * EmptyView需要得到当前的数据个数
         * @return
         */
        private int getCount() {
            if (null == mEmptyLayout || null == mEmptyLayout.getListener()
                    || null == mAdapter) {
                return 0;
            } else {
                // Prefers the count from the empty layout's listener and falls back to the adapter
                // count only when that is 0. Example: listener 0 and adapter 12 gives 12; listener
                // 5 gives 5 whatever the adapter holds.
                return mEmptyLayout.getListener().obtainCount() == 0 ? mAdapter.getCount() : mEmptyLayout
                        .getListener().obtainCount();
            }
        }
    }

    /**
     * 负责数据刷新和界面刷新之间的连接
     */
    private final class ControllerV2DataProviderListener implements BaseDataProvider.DataProviderListener {

        @Override
        public void clear() {
            if (null != mDataProvider) {
                // Empties the provider's model list, then notifies the adapter so the view is
                // redrawn against the emptied data.
                mDataProvider.getMixModels().clear();
            }
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();;
            }
        }

    }

    /**
     * 重置View视图和相关标示
     */
    private void changedData() {
        // Shared by refresh finish and load-more finish: clears the in-flight flag, redraws the
        // rows and ends the pull view's refreshing state.
        loadMore = false;
        mAdapter.notifyDataSetChanged();
        mPtrbView.onRefreshComplete();

    }

    /**
     * 上拉刷新，手动下拉刷新
     */
    private final class ControllerV2ViewRefreshListener implements PullToRefreshBase.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Set before refresh so that onRefreshStart sees the refresh as a manual pull.
            CommonRefreshControllerV2.this.pullRefresh = true;
            refresh(false);
        }
    }

    private final class ControllerV2LoadMoreListener implements BaseDataProvider.OnLoadMoreListener {

        @Override
        public void onLoadMoreStart() {

        }

        @Override
        public void onLoadMoreFinish() {
            changedData();
        }

        @Override
        public void onLoadMoreFail(Exception e) {
            // Only the flag is cleared on failure, so the next scroll to the end can try again;
            // the adapter is not notified.
            loadMore = false;
        }
    }

    /**
     * isCache is passed through to the provider and comes back in onRefreshStart, where it decides
     * whether the empty layout shows progress.
     */
    public void refresh(boolean isCache) {
        if (null != mDataProvider) {
            mDataProvider.refresh(isCache);
        }
    }

    private void loadMore() {
        // Set before the provider call so the scroll helper's isLoadMore check blocks repeat
        // requests; it is cleared in changedData or onLoadMoreFail.
        loadMore = true;

        if (null != mDataProvider) {
            mDataProvider.loadMore();
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.mScrollListener = listener;
    }

    public void setOnControllerRefreshListener(OnControllerRefreshListener listener) {
        this.mRefreshListener = listener;
    }

    /**
     * Does nothing until setOnControllerRefreshListener has been called.
     */
    private void sendRefreshListener(int status) {
        if (null != mRefreshListener) {
            this.mRefreshListener.onRefresh(status);
        }
    }

    /*******************
     * OnControllerRefreshListener
     *******************/
    public interface OnControllerRefreshListener {
        /**
         * Codes passed to onRefresh for the start, finish and failure of a refresh; load-more
         * events are not reported through this listener.
         */
        public static final int REFRESH_START_INDEX = 0;
        public static final int REFRESH_SUCCEED_INDEX = 1;
        public static final int REFRESH_ERROR_INDEX = 2;

        public void onRefresh(int type);
    }

}
