/*
 * Shows an interest with two tabs switched by MenuLayout: recommended pins, driven by
 * CommonRefreshControllerV2 over the pin provider's full model list, and boards, driven by
 * CommonRefreshController. Pins load 500 ms after creation through mHandler, while boards load
 * only the first time the board tab is shown, tracked by isBoardsLoaded. One empty-hint listener
 * serves both tabs and retries whichever tab is visible. The add button posts an InterestEvent on
 * the bus, then hides itself.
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
import com.mibedex.pento.adapter.PentoRecommendAdapter;
import com.mibedex.pento.controller.CommonRefreshController;
import com.mibedex.pento.controller.CommonRefreshControllerV2;
import com.mibedex.pento.dataprovider.DataProviderManager;
import com.mibedex.pento.dataprovider.InterestBoardProvider;
import com.mibedex.pento.dataprovider.InterestPinProvider;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.InterestEvent;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.InterestModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.MenuLayout;

/**
 * 兴趣详情页：左边为该兴趣下推荐的内容，右边为该兴趣下的本子
 */
public class InterestDetailFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "InterestDetailFragment";

	private View mRootView;
	private View mFlPins;
	private View mFlBoards;
	private View mBtnAdd;
	private PullToRefreshListView mPtrlvPins;
	private PullToRefreshListView mPtrlvBoards;
	private EmptyHintLayout mEhlPins;
	private EmptyHintLayout mEhlBoards;

	private InterestModel mInterest;
	/** 是否已是我的兴趣 **/
	private boolean isInterest;
	/**
	 * Set true once and never reset, so later switches to the board tab do not reload.
	 */
	private boolean isBoardsLoaded = false;

	private InterestPinProvider mPinProvider;
	private PentoRecommendAdapter mPinAdapter;
	private CommonRefreshControllerV2 mPinController;
	private InterestBoardProvider mBoardProvider;
	private CommonRefreshController mBoardController;
	private LoadingDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mInterest = (InterestModel) getArguments().getSerializable("interest");
			isInterest = getArguments().getBoolean("is_interest");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_interest_detail, container, false);
		mRootView = swipeRightBackLayout;
		home.getSlidingMenu().setSlidingEnabled(false);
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
		mFlPins = mRootView.findViewById(R.id.fl_interest_detail_pins);
		mFlBoards = mRootView.findViewById(R.id.fl_interest_detail_boards);
		mBtnAdd = mRootView.findViewById(R.id.btn_interest_detail_add);
		mPtrlvPins = (PullToRefreshListView) mRootView.findViewById(R.id.ptrlv_interest_detail_pins);
		mPtrlvBoards = (PullToRefreshListView) mRootView.findViewById(R.id.ptrlv_interest_detail_boards);
		mEhlPins = (EmptyHintLayout) mRootView.findViewById(R.id.ehl_interest_detail_pins_empty);
		mEhlBoards = (EmptyHintLayout) mRootView.findViewById(R.id.ehl_interest_detail_boards_empty);
		((TextView) mRootView.findViewById(R.id.tv_interest_detail_title)).setText(
				mInterest == null || mInterest.name == null ? "" : mInterest.name);
		// 还不是我的兴趣时才可添加
		mBtnAdd.setVisibility(isInterest ? View.GONE : View.VISIBLE);
	}

	private void loadDataAndShowUi() {
		// Falls back to an empty id when no interest argument was passed.
		String categoryId = mInterest == null ? "" : String.valueOf(mInterest.id);
		mDialog = new LoadingDialog(home);

		mPinProvider = new InterestPinProvider(categoryId);
		// Only the pin provider is registered in the manager; onDetach removes it again.
		DataProviderManager.putDataProvider(mPinProvider);
		// The adapter is built over the provider's full model list.
		mPinAdapter = new PentoRecommendAdapter(home, mPinProvider.getFullModels());
		mPtrlvPins.setAdapter(mPinAdapter);
		// 推荐类型的点击、翻页均由 V2 控制器注册
		mPinController = new CommonRefreshControllerV2(home, mPinProvider, mPinAdapter, mPtrlvPins, mEhlPins, mDialog);

		mBoardProvider = new InterestBoardProvider(categoryId);
		// The board list is refreshed only from the tab listener and from the empty-hint retry.
		mBoardController = new CommonRefreshController(home, mBoardProvider, mEhlBoards, mDialog);
		mBoardController.setPullToRefreshListView(mPtrlvBoards);

		mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
	}

	private void registerListener() {
		mRootView.findViewById(R.id.btn_interest_detail_back).setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);
		((MenuLayout) mRootView.findViewById(R.id.ml_interest_detail_menu)).setOnMenuIndicatorChangedListener(
				new MenuLayout.OnMenuIndicatorChangedListener() {
					@Override
					public void onIndicatorChanged(int type) {
						// LEFT_TYPE shows pins; any other type shows boards.
						mFlPins.setVisibility(type == MenuLayout.LEFT_TYPE ? View.VISIBLE : View.GONE);
						mFlBoards.setVisibility(type == MenuLayout.LEFT_TYPE ? View.GONE : View.VISIBLE);
						// 本子列表在第一次切换过来时加载
						if (type != MenuLayout.LEFT_TYPE && !isBoardsLoaded) {
							isBoardsLoaded = true;
							mBoardController.refresh(true);
						}
					}
				});
		mBoardController.setOnItemListener(new CommonRefreshController.OnItemListener() {
			@Override
			public void onItemClick(int index, int innerIndex) {
				if (index < 0 || index >= mBoardProvider.getMixModels().size()) {
					return;
				}
				MixBaseModel model = mBoardProvider.getMixModels().get(index);
				if (model.model instanceof BoardModel) {
					BoardModel board = (BoardModel) model.model;
					// A valid innerIndex opens that cover pin, otherwise the board opens; with 3
					// cover pins innerIndex 2 opens the third pin, but with only 2 pins it opens
					// the board.
					if (innerIndex != -1 && board.cover_pins != null && innerIndex < board.cover_pins.size()) {
						mFragmentNavManager.toPinDetailsFragment(board.cover_pins.get(innerIndex));
					} else {
						mFragmentNavManager.toBoardDetailsFragment(board);
					}
				}
			}

			@Override
			public boolean onItemLongClick(int index, int innerIndex) {
				// Long clicks are consumed and do nothing.
				return true;
			}
		});
		EmptyHintLayout.OnEmptyHintListener emptyHintListener = new EmptyHintLayout.OnEmptyHintListener() {
			@Override
			public EmptyHint obtainHint() {
				return EmptyHint.custom().setDisplay(false).build();
			}

			@Override
			public void againRequest() {
				// The retry follows the visible frame, because both empty layouts share this
				// listener.
				if (mFlPins.getVisibility() == View.VISIBLE) {
					mPinController.refresh(true);
				} else {
					mBoardController.refresh(true);
				}
			}

			@Override
			public int obtainCount() {
				// Reports zero items in every case.
				return 0;
			}
		};
		mEhlPins.setOnEmptyHintListener(emptyHintListener);
		mEhlBoards.setOnEmptyHintListener(emptyHintListener);
	}

	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Same delayed start as the domain page, but only the pin tab loads here.
			if (msg.what == Integer.MAX_VALUE) {
				isAllowFinish = true;
				swipeRightBackLayout.setEnableGesture(true);
				if (mPinController != null) {
					mPinController.refresh(true);
				}
			}
			return true;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_interest_detail_back:
			remove();
			break;
		case R.id.btn_interest_detail_add:
			// 由兴趣页统一加入列表并提交
			BusProvider.getInstance().post(new InterestEvent(mInterest, InterestEvent.InterestEventType.ADD));
			// The local flag is updated so the button stays hidden after adding.
			isInterest = true;
			mBtnAdd.setVisibility(View.GONE);
			break;
		default:
			break;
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
		if (mDialog != null) {
			mDialog.forceDismiss();
		}
		DataProviderManager.removeDataProvider(mPinProvider);
	}
}
