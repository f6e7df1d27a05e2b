/*
 * Shows the pins the user has collected in a pull-to-refresh list, with buttons for the left and
 * right sliding menus and for search, and a dot for unread items. Unlike the board screens,
 * everything is built in onCreateView: views, loading dialog, data provider, refresh controller
 * and listeners, and then the first refresh is posted 500 ms later through mHandler. The fragment
 * is on the event bus from onCreate to onDestroy and redraws the list after a pin delete.
 * onDestroy closes the dialog, leaves the bus and drops the data provider, nulling it so the item
 * listener ignores later clicks.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.controller.CommonRefreshController;
import com.mibedex.pento.dataprovider.BasePageDataProvider;
import com.mibedex.pento.dataprovider.CollectionDataProvider;
import com.mibedex.pento.dataprovider.DataProviderManager;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.PinDeleteEvent;
import com.mibedex.pento.manager.UserProfileManager;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.SearchParams;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

/**
 * 我的珍藏：自己收集的全部 pin，右侧菜单为自己的本子列表
 */
public class CollectionFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "CollectionFragment";

	private PullToRefreshListView mPtrlvView;
	private EmptyHintLayout mEhlLayout;
	private ImageView mIvUnread;

	private CollectionDataProvider mDataProvider;
	private CommonRefreshController mController;
	private LoadingDialog mDialog;

	/**
	 * Returns false for any other code, which lets the Handler's own handleMessage run for it.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == Integer.MAX_VALUE) {
				if (mController != null) {
					mController.refresh(true);
				}
				return true;
			}
			return false;
		}
	});

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		UserProfileManager.getInstance().refreshUserInfo(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy.
		BusProvider.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_collection, container, false);
		// 与订阅页相同：左右侧滑菜单都可用
		home.getSlidingMenu().setSlidingEnabled(true);
		setAllowSwipeToRight(true);

		mPtrlvView = (PullToRefreshListView) rootView.findViewById(R.id.ptrlv_collection_view);
		mEhlLayout = (EmptyHintLayout) rootView.findViewById(R.id.ehl_collection_empty);
		mIvUnread = (ImageView) rootView.findViewById(R.id.iv_collection_unread);
		rootView.findViewById(R.id.btn_collection_left).setOnClickListener(this);
		rootView.findViewById(R.id.btn_collection_right).setOnClickListener(this);
		rootView.findViewById(R.id.btn_collection_search).setOnClickListener(this);

		mDialog = new LoadingDialog(home);
		mDataProvider = new CollectionDataProvider();
		// Registering the provider lets the key passed to toPinDetailsFragment refer to this list;
		// onDestroy removes it.
		DataProviderManager.putDataProvider(mDataProvider);
		mController = new CommonRefreshController(home, mDataProvider, mEhlLayout, mDialog);
		mController.setPullToRefreshListView(mPtrlvView);
		mController.setOnItemListener(new CollectionItemListener());
		mDataProvider.setPageListener(new CollectionPageDataProviderListener());
		mEhlLayout.setOnEmptyHintListener(new EmptyHintLayout.OnEmptyHintListener() {
			@Override
			public EmptyHint obtainHint() {
				return EmptyHint.custom().setEmptyInfo("还没有收集任何内容").setDisplay(true).build();
			}

			@Override
			public void againRequest() {
				mController.refresh(true);
			}

			@Override
			public int obtainCount() {
				return 0;
			}
		});
		// The first load runs 500 ms later; the handler checks that mController still exists.
		mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_collection_left:
			// While a menu is showing, a press toggles it; otherwise the left menu opens. The
			// right button does the same with the secondary menu.
			if (home.getSlidingMenu().isMenuShowing()) {
				home.getSlidingMenu().toggle(true);
			} else {
				home.getSlidingMenu().showMenu(true);
			}
			break;
		case R.id.btn_collection_right:
			if (home.getSlidingMenu().isSecondaryMenuShowing()) {
				home.getSlidingMenu().toggle(true);
			} else {
				home.getSlidingMenu().showSecondaryMenu(true);
			}
			break;
		case R.id.btn_collection_search:
			mFragmentNavManager.toSearch(SearchParams.SearchFrom.COLLECT);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onChangedUnread(int unread) {
		super.onChangedUnread(unread);
		// INVISIBLE rather than GONE, so the dot keeps its space in the layout when hidden.
		mIvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 详情页删除 pin 时已从数据源移除，这里只刷新列表
	 */
	@Subscribe
	public void onPinDeleteEvent(PinDeleteEvent event) {
		if (mController != null && mController.getAdapter() != null) {
			mController.getAdapter().notifyDataSetChanged();
		}
	}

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
	public void onDestroy() {
		// Cleanup runs before super.onDestroy: dialog, bus, then data provider.
		if (mDialog != null) {
			mDialog.forceDismiss();
		}
		BusProvider.getInstance().unregister(this);
		if (mDataProvider != null) {
			DataProviderManager.removeDataProvider(mDataProvider);
			// Nulling the field makes onItemClick return early for any click after this point.
			mDataProvider = null;
		}
		super.onDestroy();
	}

	private final class CollectionPageDataProviderListener implements BasePageDataProvider.PageDataProviderListener {

		@Override
		public void onCurrentChange() {
			// The scroll distance comes from the visible range and the provider's current index;
			// the list scrolls over 500 ms and then redraws.
			int distance = PentoUtils.subscribeListScrollOffset(home, mDataProvider.getMixModels(),
					mController.getFirstVisibleItem(), mController.getLastVisibleItem(),
					mDataProvider.getListViewCurrentIndex());
			mPtrlvView.getRefreshableView().smoothScrollBy(distance, 500);
			mController.getAdapter().notifyDataSetChanged();
		}
	}

	private final class CollectionItemListener implements CommonRefreshController.OnItemListener {

		@Override
		public void onItemClick(int index, int innerIndex) {
			// Positions outside the current rows, or a click after onDestroy, are ignored.
			if (mDataProvider == null || index < 0 || index >= mDataProvider.getMixModels().size()) {
				return;
			}
			MixBaseModel model = mDataProvider.getMixModels().get(index);
			// In a board row, an inner index of -1 opens the board, and any other value opens that
			// pin within the row.
			if (model.mixModelType == MixBaseModel.MixModelType.BOARD) {
				if (innerIndex == -1) {
					mFragmentNavManager.toBoardDetailsFragment((BoardModel) model.model);
				} else {
					mFragmentNavManager.toPinDetailsFragment(mDataProvider.getDataProviderKey(), index, innerIndex);
				}
			} else if (model.mixModelType == MixBaseModel.MixModelType.PIN && model.model != null) {
				if (((PinModel) model.model).getPinStatus() == PinModel.PinStatus.PIN_DELETED) {
					mDialog.showForAWhile(LoadingDialog.LoadingType.INFO, R.string.pin_delete);
				} else {
					mFragmentNavManager.toPinDetailsFragment(mDataProvider.getDataProviderKey(), index, -1);
				}
			}
		}

		@Override
		public boolean onItemLongClick(int index, int innerIndex) {
			return true;
		}
	}
}
