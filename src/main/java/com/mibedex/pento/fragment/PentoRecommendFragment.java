/*
 * Shows recommended topics as a pull-to-refresh list with a banner slider as its header. Setup
 * runs in onActivityCreated: the header is inflated, a RecommendDataProvider is built around
 * mBanners and registered with DataProviderManager, and the adapter and CommonRefreshControllerV2
 * are wired. A delayed handler message then starts the first refresh. When the controller reports
 * refresh style 1, slider views are built on a background thread and posted back to mHandler,
 * which adds them and starts auto-cycling four seconds later. The provider is unregistered in
 * onDetach.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.PentoRecommendAdapter;
import com.mibedex.pento.controller.CommonRefreshControllerV2;
import com.mibedex.pento.dataprovider.DataProviderManager;
import com.mibedex.pento.dataprovider.RecommendDataProvider;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.RecommendTopicModel;
import com.mibedex.pento.utils.PentoRecommendUtils;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.PentoBannerSliderView;

import java.util.ArrayList;
import java.util.List;

public class PentoRecommendFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener {

    private static final String TAG = PentoRecommendFragment.class.getSimpleName();

    private Context mContext;

    private View mRootView;
    private PullToRefreshListView mPtrlvItem;
    private View mHeadRootView;
    private RelativeLayout mRlHeadRoot;
    private SliderLayout mSlHeadBanner;
    private PagerIndicator mPlHeadIndicator;
    private EmptyHintLayout mEhlLayout;
    private LoadingDialog mDialog;

    private RecommendDataProvider mDataProvider;
    private PentoRecommendAdapter mAdapter;
    private CommonRefreshControllerV2 mController;

    private static final int FILL_BANNER_COMPLETE = 15;
    private static final int DELAYED_START_AUTO_CYCLE = 0;

    private List<RecommendTopicModel> mBanners = new ArrayList<RecommendTopicModel>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.pento_recommend_layout, container, false);
        // home comes from BaseFragment and serves as the context for inflation and slider views.
        // It must be set here, before initView runs in onActivityCreated.
        mContext = home;
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: loadDataAndShowUi uses the views found by initView, and registerListener
        // needs the controller that loadDataAndShowUi creates.
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    private void initView() {
        mPtrlvItem = (PullToRefreshListView) mRootView.findViewById(R.id.ptrlv_pento_recommend_item);
        mEhlLayout = (EmptyHintLayout) mRootView.findViewById(R.id.ehl_pento_recommend_empty);

        mHeadRootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.pento_recommend_head_banner_v2_layout, null);
        // Header swipes are excluded from the sliding menu so they reach the banner slider.
        // removeHeadFromIgnoredView undoes this and returns early if the header, home or menu is
        // missing.
        home.getSlidingMenu().addIgnoredView(mHeadRootView);

        mRlHeadRoot = (RelativeLayout) mHeadRootView.findViewById(R.id.rl_pento_recommend_head_banner_v2_root);
        mSlHeadBanner = (SliderLayout) mHeadRootView.findViewById(R.id.sl_pento_recommend_head_banner_v2_view);
        mPlHeadIndicator = (PagerIndicator) mHeadRootView.findViewById(R.id.pl_pento_recommend_head_banner_v2_indicator);
    }

    public void removeHeadFromIgnoredView() {
        if (this.mHeadRootView == null || this.home == null || home.getSlidingMenu() == null)
            return;

        home.getSlidingMenu().removeIgnoredView(this.mHeadRootView);
    }

    private void loadDataAndShowUi() {
        mDialog = new LoadingDialog(home);
        // Sets the banner height computed by PentoUtils. It runs after initView, so mRlHeadRoot is
        // already found.
        changedBannerHeight();

        mDataProvider = new RecommendDataProvider(mBanners);
        DataProviderManager.putDataProvider(mDataProvider);
        // The adapter is given the provider's full model list, and obtainCount below reads that
        // same list.
        mAdapter = new PentoRecommendAdapter(mContext, mDataProvider.getFullModels());

        // The header is added before setAdapter. Older ListView versions accept headers only
        // before an adapter is set.
        mPtrlvItem.getRefreshableView().addHeaderView(mHeadRootView);
        mPtrlvItem.setAdapter(mAdapter);

        mController = new CommonRefreshControllerV2(home, mDataProvider, mAdapter, mPtrlvItem, mEhlLayout, mDialog);
        // Integer.MAX_VALUE serves only as a message code. Half a second later the handler starts
        // the first controller refresh.
        mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
    }

    private void changedBannerHeight() {
        int bannerHeight = PentoUtils.calculateHeight(mContext);
        if (mRlHeadRoot != null)
            mRlHeadRoot.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight));
    }

    private void registerListener() {
        mController.setOnControllerRefreshListener(new RecommendControllerRefreshListener());
        mEhlLayout.setOnEmptyHintListener(new RecommendEmptyHintListener());
    }

    private final class RecommendControllerRefreshListener implements CommonRefreshControllerV2.OnControllerRefreshListener {

        @Override
        public void onRefresh(int refreshStyle) {
            // Style 1 rebuilds the banners, and style 0 stops auto-cycling. Any other value is
            // ignored.
            switch (refreshStyle) {
                case 1:
                    fillBanner();
                    break;

                case 0:
                    mSlHeadBanner.stopAutoCycle();
                    break;
            }
        }

        private void fillBanner() {
            if (mBanners != null) {
                // Old sliders are cleared on the calling thread before new ones are built in the
                // background.
                mSlHeadBanner.removeAllSliders();
                new Thread(new FillBannerRunnable(mBanners)).start();
            }
        }
    }

    /**
     * Builds one PentoBannerSliderView per model off the main thread, then hands the finished list
     * to mHandler. The sliders are attached there, on the handler's thread. An empty or null list
     * posts nothing.
     */
    private final class FillBannerRunnable implements Runnable {

        private List<RecommendTopicModel> mModels;

        public FillBannerRunnable(List<RecommendTopicModel> models) {
            mModels = models;
        }

        @Override
        public void run() {
            if (mModels == null || mModels.isEmpty()) return;
            List<PentoBannerSliderView> sliderViews = new ArrayList<PentoBannerSliderView>();

            for (RecommendTopicModel item : mModels) {
                PentoBannerSliderView bannerSliderView = new PentoBannerSliderView(mContext);
                bannerSliderView.description(item.getTitle()).empty(R.drawable.discovery_top_default_pic).
                        error(R.drawable.discovery_top_default_pic).image(item.getImageByTopicCover()).
                        setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(PentoRecommendFragment.this);
                // The model is stored under "Banner", the key onSliderClick reads back.
                bannerSliderView.getBundle().putSerializable("Banner", item);
                sliderViews.add(bannerSliderView);
            }
            mHandler.sendMessage(mHandler.obtainMessage(FILL_BANNER_COMPLETE, sliderViews));
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // A click restarts auto-cycling and then opens the clicked topic through
        // PentoRecommendUtils.
        mSlHeadBanner.startAutoCycle();
        if (slider != null && slider.getBundle() != null) {
            RecommendTopicModel model = (RecommendTopicModel) slider.getBundle().get("Banner");
            if (model != null)
                PentoRecommendUtils.clickTopic(home, mDataProvider, model, true, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cycling stopped here resumes only after a new banner fill or a slider click.
        mSlHeadBanner.stopAutoCycle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration done in loadDataAndShowUi.
        DataProviderManager.removeDataProvider(mDataProvider);
    }

    private final class RecommendEmptyHintListener implements EmptyHintLayout.OnEmptyHintListener {

        @Override
        public com.mibedex.pento.model.EmptyHint obtainHint() {
            // The empty layout is told not to display its hint for this screen.
            return EmptyHint.custom().setDisplay(false).build();
        }

        @Override
        public void againRequest() {
            if (mController != null)
                mController.refresh(true);
        }

        @Override
        public int obtainCount() {
            // Counts banners plus list models. For example, 3 banners and 10 topics give 13; with
            // no provider or model list, only the banner count is returned.
            int totalSize = 0;
            totalSize += (mBanners == null ? 0 : mBanners.size());
            if (mDataProvider == null || mDataProvider.getFullModels() == null) return totalSize;
            totalSize += mDataProvider.getFullModels().size();
            return totalSize;
        }
    }

    /**
     * A Handler built without a looper binds to the thread that creates it, here the one
     * constructing the fragment. This is the thread that fills banners and triggers refreshes.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FILL_BANNER_COMPLETE:
                    List<PentoBannerSliderView> sliderViews = (List<PentoBannerSliderView>) msg.obj;
                    if (sliderViews != null && !sliderViews.isEmpty()) {
                        for (PentoBannerSliderView item : sliderViews)
                            mSlHeadBanner.addSlider(item);
                        mSlHeadBanner.setCustomIndicator(mPlHeadIndicator);
                        // A pending start is dropped before a new one is scheduled, so repeated
                        // fills restart a single 4000 ms countdown rather than queueing several.
                        mHandler.removeMessages(DELAYED_START_AUTO_CYCLE);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(DELAYED_START_AUTO_CYCLE), DateUtils.SECOND_IN_MILLIS * 4);
                    }
                    break;

                case DELAYED_START_AUTO_CYCLE:
                    if (mSlHeadBanner != null)
                        mSlHeadBanner.startAutoCycle();
                    break;

                case Integer.MAX_VALUE:
                    if (mController != null) mController.refresh(true);
                    // isAllowFinish and the swipe-back gesture are enabled only once this first
                    // refresh has been requested.
                    isAllowFinish = true;
                    swipeRightBackLayout.setEnableGesture(true);
                    break;

                default:
                    break;
            }
        }
    };
}
