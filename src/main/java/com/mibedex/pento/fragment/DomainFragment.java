/*
 * Shows the pins that come from one source domain, which is given by the "domain" argument. The
 * domain data provider is registered with DataProviderManager so pin details can reach it by key,
 * and CommonRefreshController drives the list, the empty hint and paging. The first refresh is
 * delayed 500 ms through mHandler, which also turns on swipe-back at that moment. onDetach cancels
 * outstanding requests and unregisters the provider.
 */
package com.mibedex.pento.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.controller.CommonRefreshController;
import com.mibedex.pento.dataprovider.BasePageDataProvider;
import com.mibedex.pento.dataprovider.DataProviderManager;
import com.mibedex.pento.dataprovider.DomainDataProvider;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.listener.SimpleEmptyHintListener;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

/**
 * 来源页：同一来源域名下的 pin 列表
 */
public class DomainFragment extends BaseFragment {

	private static final String TAG = "DomainFragment";

	private View mRootView;
	private PullToRefreshListView mPtrlvView;
	private EmptyHintLayout mEhlLayout;

	/**
	 * Null when no arguments were given; the title then shows an empty string and the provider
	 * receives null.
	 */
	private String mDomain;
	private DomainDataProvider mDataProvider;
	private CommonRefreshController mController;
	private LoadingDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mDomain = getArguments().getString("domain");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_domain, container, false);
		// An alias for swipeRightBackLayout, which is the root returned from onCreateView.
		mRootView = swipeRightBackLayout;
		// This is a secondary page, so the side menu is locked while it is shown.
		home.getSlidingMenu().setSlidingEnabled(false);
		swipeRightBackLayout.setContentView(view);
		return swipeRightBackLayout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) mRootView.findViewById(R.id.tv_domain_title)).setText(mDomain == null ? "" : mDomain);
		mPtrlvView = (PullToRefreshListView) mRootView.findViewById(R.id.ptrlv_domain_view);
		mEhlLayout = (EmptyHintLayout) mRootView.findViewById(R.id.ehl_domain_empty);
		mRootView.findViewById(R.id.btn_domain_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove();
			}
		});

		mDialog = new LoadingDialog(home);
		mDataProvider = new DomainDataProvider();
		mDataProvider.setDomain(mDomain);
		// Registered so that pin details can find this provider through getDataProviderKey; it is
		// removed again in onDetach.
		DataProviderManager.putDataProvider(mDataProvider);
		mController = new CommonRefreshController(home, mDataProvider, mEhlLayout, mDialog);
		mController.setPullToRefreshListView(mPtrlvView);
		mController.setOnItemListener(new DomainItemListener());
		mDataProvider.setPageListener(new DomainPageDataProviderListener());
		// Retrying from the empty hint goes through the same controller.
		mEhlLayout.setOnEmptyHintListener(new SimpleEmptyHintListener(mController));
		// Integer.MAX_VALUE is only a message tag matched in mHandler; the delay postpones the
		// first load and the swipe-back gesture.
		mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
	}

	/**
	 * Created during field initialization, so it runs on the thread that constructs the fragment.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == Integer.MAX_VALUE) {
				// isAllowFinish is only set true here, after the delay.
				isAllowFinish = true;
				swipeRightBackLayout.setEnableGesture(true);
				if (mController != null) {
					mController.refresh(true);
				}
			}
			// Every message is reported as handled, including ones with a different what.
			return true;
		}
	});

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mDialog != null) {
			mDialog.forceDismiss();
		}
		if (mDataProvider != null) {
			mDataProvider.cancelRequests();
			DataProviderManager.removeDataProvider(mDataProvider);
		}
	}

	private final class DomainPageDataProviderListener implements BasePageDataProvider.PageDataProviderListener {

		@Override
		public void onCurrentChange() {
			// The scroll distance comes from the models, the visible range and the provider's
			// current index; the list then scrolls over 500 ms and the adapter redraws.
			int distance = PentoUtils.subscribeListScrollOffset(home, mDataProvider.getMixModels(),
					mController.getFirstVisibleItem(), mController.getLastVisibleItem(),
					mDataProvider.getListViewCurrentIndex());
			mPtrlvView.getRefreshableView().smoothScrollBy(distance, 500);
			mController.getAdapter().notifyDataSetChanged();
		}
	}

	private final class DomainItemListener implements CommonRefreshController.OnItemListener {

		@Override
		public void onItemClick(int index, int innerIndex) {
			// Indexes outside the provider's current model list are ignored.
			if (index < 0 || index >= mDataProvider.getMixModels().size()) {
				return;
			}
			MixBaseModel model = mDataProvider.getMixModels().get(index);
			if (model.model instanceof PinModel) {
				// Deleted pins show an info toast instead of opening details.
				if (((PinModel) model.model).getPinStatus() == PinModel.PinStatus.PIN_DELETED) {
					mDialog.showForAWhile(LoadingDialog.LoadingType.INFO, R.string.pin_delete);
				} else {
					mFragmentNavManager.toPinDetailsFragment(mDataProvider.getDataProviderKey(), index, -1);
				}
			}
		}

		@Override
		public boolean onItemLongClick(int index, int innerIndex) {
			// Long clicks are not consumed.
			return false;
		}
	}
}
