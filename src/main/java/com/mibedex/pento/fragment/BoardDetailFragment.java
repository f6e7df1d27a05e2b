/*
 * Shows one board: a header with name, author, intro, pin and subscriber counts and a subscribe
 * button, a pull-to-refresh list of its pins, and on demand a panel of related boards. onCreate
 * reads the board and the swipe flag from the arguments. onCreateView wraps the layout in the base
 * class's swipe-back layout. onActivityCreated binds views, builds the data provider and the three
 * controllers, then wires listeners, in that order because each step uses fields set by the step
 * before. The first list refresh is posted 500 ms later through mHandler. The fragment is on the
 * event bus from onAttach to onDetach and keeps its pin list in step with repin, move and delete
 * events.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.RepinActivity;
import com.mibedex.pento.controller.BottomRecommendBoardController;
import com.mibedex.pento.controller.CommonApiController;
import com.mibedex.pento.controller.CommonRefreshController;
import com.mibedex.pento.dataprovider.BasePageDataProvider;
import com.mibedex.pento.dataprovider.BoardDetailsPinsDataProvider;
import com.mibedex.pento.dataprovider.DataProviderManager;
import com.mibedex.pento.eventbus.BoardDetailCloseEvent;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.PinDeleteEvent;
import com.mibedex.pento.eventbus.PinEvent;
import com.mibedex.pento.eventbus.RepinEvent;
import com.mibedex.pento.listener.OnShrinkScrollListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 本子详情页：本子信息、订阅/退订、相关推荐本子，以及本子内的 pin 列表
 */
public class BoardDetailFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "BoardDetailFragment";

	private View mRootView;
	/**
	 * Read by the header, the subscribe button and the recommendation request; setBoard replaces
	 * it and SubscribeCallback changes its subscribed flag and count in place.
	 */
	private BoardModel mBoard;
	/** 从订阅/右侧菜单进入时为 true，此时侧滑菜单保持可用 **/
	private boolean isRightSwipe;

	private LinearLayout mLlContentRoot;
	private TextView mTvName;
	private TextView mTvAuthor;
	private TextView mTvIntro;
	private TextView mTvCount;
	private Button mBtnSubscribe;
	private PullToRefreshListView mPtrlvView;
	private EmptyHintLayout mEhlLayout;

	private BoardDetailsPinsDataProvider mDataProvider;
	private CommonRefreshController mController;
	private CommonApiController mApiController;
	private BottomRecommendBoardController mRecommendController;
	private LoadingDialog mDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with the unregister in onDetach, so the @Subscribe methods can be called at any
		// point while the fragment is attached.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// With no arguments mBoard stays null and isRightSwipe false, which disables the
			// sliding menu in onCreateView and leaves the header empty.
			mBoard = (BoardModel) args.getSerializable("board");
			isRightSwipe = args.getBoolean("RightSwipeFlag");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.board_details_layout, container, false);
		// mRootView is the swipe-back wrapper; the later findViewById calls reach the inflated
		// layout through it once setContentView has added it.
		mRootView = swipeRightBackLayout;
		// Only entries from the right menu keep the sliding menu on and allow swiping to the
		// right; any other entry turns the menu off.
		if (isRightSwipe) {
			home.getSlidingMenu().setSlidingEnabled(true);
			setAllowSwipeToRight(true);
		} else {
			home.getSlidingMenu().setSlidingEnabled(false);
		}
		swipeRightBackLayout.setContentView(view);
		return swipeRightBackLayout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		loadDataAndShowUi();
		registerListener();
	}

	private void initView() {
		mLlContentRoot = (LinearLayout) mRootView.findViewById(R.id.ll_board_details_content_root);
		// 头部高度与 OnShrinkScrollListener 折叠时使用的尺寸一致
		mRootView.findViewById(R.id.ll_board_details_top_layout).setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.board_detail_top_layout)));
		mRootView.findViewById(R.id.rl_board_details_top_bar).setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.top_bar_height)));
		mTvName = (TextView) mRootView.findViewById(R.id.tv_board_details_name);
		mTvAuthor = (TextView) mRootView.findViewById(R.id.tv_board_details_author);
		mTvIntro = (TextView) mRootView.findViewById(R.id.tv_board_details_intro);
		mTvCount = (TextView) mRootView.findViewById(R.id.tv_board_details_count);
		mBtnSubscribe = (Button) mRootView.findViewById(R.id.btn_board_details_subscribe);
		mPtrlvView = (PullToRefreshListView) mRootView.findViewById(R.id.ptrlv_board_details_view);
		mEhlLayout = (EmptyHintLayout) mRootView.findViewById(R.id.ehl_board_details_empty);
	}

	private void loadDataAndShowUi() {
		// One dialog is shared by the refresh controller, the API controller and the
		// recommendation request.
		mDialog = new LoadingDialog(home);
		mDataProvider = new BoardDetailsPinsDataProvider(mBoard);
		// Registering the provider lets the key later passed to toPinDetailsFragment refer to this
		// list; onDetach removes it again.
		DataProviderManager.putDataProvider(mDataProvider);
		mController = new CommonRefreshController(home, mDataProvider, mEhlLayout, mDialog);
		// 长按菜单按本子归属区分“收集”与“移动/删除”
		mController.boardDetailBoard(mBoard);
		mController.setPullToRefreshListView(mPtrlvView);
		mApiController = new CommonApiController(home, mDialog);
		// Starts with no boards; loadRecommendBoards fills and shows it.
		mRecommendController = new BottomRecommendBoardController(home, swipeRightBackLayout, new ArrayList<BoardModel>());
		// The header is filled from the argument board before any pins are loaded.
		changedBoardInfo();
		// isAllowFinish, the swipe gesture and the first refresh are all switched on only when
		// this message is handled.
		mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
	}

	private void registerListener() {
		mRootView.findViewById(R.id.btn_board_details_back).setOnClickListener(this);
		mRootView.findViewById(R.id.btn_board_details_recommend).setOnClickListener(this);
		mBtnSubscribe.setOnClickListener(this);
		mController.setOnScrollListener(new OnShrinkScrollListener(home, mLlContentRoot, mEhlLayout, mPtrlvView, mController.getAdapter()));
		mController.setOnItemListener(new PinsItemClickListener());
		mDataProvider.setPageListener(new PinsPageDataProviderListener());
		mEhlLayout.setOnEmptyHintListener(new EmptyHintLayout.OnEmptyHintListener() {
			@Override
			public EmptyHint obtainHint() {
				return EmptyHint.custom().setEmptyInfo("这个本子还没有收集内容").setDisplay(true).build();
			}

			@Override
			public void againRequest() {
				// Retrying from the empty hint reloads the list the same way as the first load.
				mController.refresh(true);
			}

			@Override
			public int obtainCount() {
				return 0;
			}
		});
	}

	/**
	 * Built while the fragment is constructed, so it runs on that thread's looper; it consumes
	 * every message but acts only on the Integer.MAX_VALUE code sent by loadDataAndShowUi.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == Integer.MAX_VALUE) {
				isAllowFinish = true;
				swipeRightBackLayout.setEnableGesture(true);
				if (mController != null) {
					mController.refresh(true);
				}
			}
			return true;
		}
	});

	/**
	 * 右侧菜单在本页显示时直接换成另一个本子
	 */
	public void setBoard(BoardModel board) {
		// A null board leaves the current one in place.
		if (board == null) {
			return;
		}
		mBoard = board;
		// Before onActivityCreated only mBoard is replaced, and onActivityCreated then builds the
		// provider and header from it; afterwards the provider, long-press rule and header are
		// switched, old rows cleared and the new board's pins loaded.
		if (mDataProvider != null) {
			mDataProvider.setBoard(board);
			mController.boardDetailBoard(board);
			changedBoardInfo();
			mController.clear();
			mController.refresh(true);
		}
	}

	private void changedBoardInfo() {
		if (mBoard == null) {
			return;
		}
		// Missing name, author or intro show as empty text rather than "null".
		mTvName.setText(mBoard.name == null ? "" : mBoard.name);
		mTvAuthor.setText(mBoard.user == null || mBoard.user.nick == null ? "" : mBoard.user.nick);
		mTvIntro.setText(mBoard.intro == null ? "" : mBoard.intro);
		// Both counts go through getTenThousandCount before the labels for pins collected and
		// subscriptions are appended.
		mTvCount.setText(PentoUtils.getTenThousandCount(home, mBoard.pin_count) + " 收集  "
				+ PentoUtils.getTenThousandCount(home, mBoard.subscribe_count) + " 订阅");
		// 自己的本子不能订阅
		if (isMineBoard()) {
			mBtnSubscribe.setVisibility(View.GONE);
		} else {
			mBtnSubscribe.setVisibility(View.VISIBLE);
			// The button names the action a click will take: unsubscribe when already subscribed,
			// subscribe otherwise.
			mBtnSubscribe.setText(mBoard.subscribed ? R.string.bottom_menu_unsubscribe : R.string.bottom_menu_subscribe);
		}
	}

	private boolean isMineBoard() {
		// The embedded user wins; without it user_id must be non-empty and all digits before
		// parsing, so "123" is compared as 123 with the logged-in user while "" or "12a" give
		// false.
		if (mBoard.user != null) {
			return PentoUtils.isLoginUser(home, mBoard.user);
		}
		return !TextUtils.isEmpty(mBoard.user_id) && TextUtils.isDigitsOnly(mBoard.user_id)
				&& PentoUtils.isLoginUser(home, Long.parseLong(mBoard.user_id));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_board_details_back:
			remove();
			break;
		case R.id.btn_board_details_subscribe:
			// The current flag picks the call, and the callback carries the state to apply on
			// success.
			if (mBoard.subscribed) {
				mApiController.unsubscription("" + mBoard.id, new SubscribeCallback(false));
			} else {
				mApiController.subscription("" + mBoard.id, new SubscribeCallback(true));
			}
			break;
		case R.id.btn_board_details_recommend:
			loadRecommendBoards();
			break;
		default:
			break;
		}
	}

	private void loadRecommendBoards() {
		mDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
		PentoService.getInstance().boardRecommends("" + mBoard.id, new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				List<BoardModel> boards = ResultJsonParser.parseBoardsJson(response);
				// A null and an empty list are both reported as "no related recommendations"; only
				// a network error shows the failure text.
				if (boards == null || boards.isEmpty()) {
					mDialog.dismissWithType(LoadingDialog.LoadingType.INFO, "暂无相关推荐", null);
				} else {
					mDialog.dismiss();
					mRecommendController.setBoards(boards);
					mRecommendController.show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, R.string.loading_default_fail, null);
			}
		}).setTag(this);
	}

	private final class SubscribeCallback implements CommonApiController.IApiCallback {

		/**
		 * The state to store on success: true after a subscribe call, false after an unsubscribe
		 * call.
		 */
		private boolean subscribe;

		private SubscribeCallback(boolean subscribe) {
			this.subscribe = subscribe;
		}

		@Override
		public void onResult(int code) {
			// Any code other than STATUS_OK leaves the board and header unchanged.
			if (code == CommonApiController.ApiCbStatus.STATUS_OK) {
				mBoard.subscribed = subscribe;
				// The count is adjusted locally without a reload, e.g. 10 subscribers become 11
				// after subscribing or 9 after unsubscribing.
				mBoard.subscribe_count += subscribe ? 1 : -1;
				changedBoardInfo();
			}
		}
	}

	@Override
	public void onScrollToFinish() {
		super.onScrollToFinish();
		// 关闭时通知右侧菜单清除选中，并让列表同步订阅状态
		BusProvider.getInstance().post(new BoardDetailCloseEvent(mBoard));
	}

	/**
	 * pin 状态变化消息
	 */
	@Subscribe
	public void onPinEvent(PinEvent event) {
		// Only list repins are handled, and an index of -1 or one past the end of the current rows
		// is ignored.
		if (event != null && event.type == PinEvent.PinEventType.LIST_REPIN
				&& event.pin != null && event.index != -1 && event.index < mDataProvider.getMixModels().size()) {
			MixBaseModel mixModel = mDataProvider.getMixModels().get(event.index);
			if (mixModel.model instanceof PinModel) {
				PinModel pinModel = (PinModel) mixModel.model;
				// A row or an event may wrap the real pin in its pin field, so both sides are
				// unwrapped before the ids are compared.
				PinModel pinBase = pinModel.pin != null ? pinModel.pin : pinModel;
				PinModel currentPin = event.pin.pin != null ? event.pin.pin : event.pin;
				if (pinBase.id == currentPin.id) {
					// The row's own model is marked repinned, while the unwrapped pin takes the
					// event's flag and repin count.
					pinModel.is_repin = true;
					pinBase.is_repin = currentPin.is_repin;
					pinBase.repin_count = currentPin.repin_count;
				}
			}
		}
	}

	/**
	 * pin 被移出本子后刷新列表
	 */
	@Subscribe
	public void onRepinEvent(RepinEvent event) {
		// Only the two move types reload the list, since the pin may have left this board; other
		// repin types are ignored.
		if (event != null && (event.getType() == RepinActivity.RepinActivityType.MOVE
				|| event.getType() == RepinActivity.RepinActivityType.LIST_MOVE)) {
			mController.refresh(false);
		}
	}

	/**
	 * 详情页删除 pin 时已从数据源移除，这里只刷新列表
	 */
	@Subscribe
	public void onPinDeleteEvent(PinDeleteEvent event) {
		// The null checks cover events that arrive before loadDataAndShowUi has built the
		// controller.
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
	public void onDetach() {
		super.onDetach();
		BusProvider.getInstance().unregister(this);
		if (mDialog != null) {
			mDialog.forceDismiss();
		}
		// Undoes the registration made in loadDataAndShowUi.
		DataProviderManager.removeDataProvider(mDataProvider);
	}

	/**
	 * 当前项变化时滚动列表到该项
	 */
	private final class PinsPageDataProviderListener implements BasePageDataProvider.PageDataProviderListener {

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

	private final class PinsItemClickListener implements CommonRefreshController.OnItemListener {

		@Override
		public void onItemClick(int index, int innerIndex) {
			// Positions outside the current rows are ignored.
			if (index < 0 || index >= mDataProvider.getMixModels().size()) {
				return;
			}
			MixBaseModel model = mDataProvider.getMixModels().get(index);
			// A deleted pin shows a notice instead of opening; rows whose model is not a pin do
			// nothing.
			if (model.model instanceof PinModel
					&& ((PinModel) model.model).getPinStatus() == PinModel.PinStatus.PIN_DELETED) {
				mDialog.showForAWhile(LoadingDialog.LoadingType.INFO, R.string.pin_delete);
			} else if (model.model instanceof PinModel) {
				// -1 as the inner index because each pin row holds a single pin.
				mFragmentNavManager.toPinDetailsFragment(mDataProvider.getDataProviderKey(), index, -1);
			}
		}

		@Override
		public boolean onItemLongClick(int index, int innerIndex) {
			return false;
		}
	}
}
