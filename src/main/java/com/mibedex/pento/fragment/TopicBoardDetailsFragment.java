/*
 * Shows a recommended topic's board: a cover header with title and pin count above a
 * pull-to-refresh list of the board's pins. onActivityCreated runs three steps in order: views are
 * looked up, then the board is read from the arguments and the data provider and controllers are
 * built, then listeners are attached to those objects. The first list load is posted through
 * mHandler half a second later. Pin and repin events from the bus update or reload the list until
 * onDetach unregisters the fragment.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;
import com.mibedex.pento.R;
import com.mibedex.pento.app.RepinActivity;
import com.mibedex.pento.controller.BottomShareController;
import com.mibedex.pento.controller.CommonRefreshController;
import com.mibedex.pento.dataprovider.BasePageDataProvider;
import com.mibedex.pento.dataprovider.BoardDetailsPinsDataProvider;
import com.mibedex.pento.dataprovider.DataProviderManager;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.PinEvent;
import com.mibedex.pento.eventbus.RepinEvent;
import com.mibedex.pento.listener.OnShrinkScrollListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RecommendTopicModel;
import com.mibedex.pento.model.ShareDataType;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class TopicBoardDetailsFragment extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG = TopicBoardDetailsFragment.class.getSimpleName();
	
	private Context mContext;
	private View mRootView;
	
	private CommonRefreshController mController;
	private BoardDetailsPinsDataProvider mDataProvider;
	private LoadingDialog mDialog;
	private BottomShareController mShareController;
	
	/**
	 * Board taken from the topic arguments; stays null when the topic is missing or is not of type
	 * "board".
	 */
	private BoardModel mBoard;
	
	private RecommendTopicModel mTopicModel;
	/**
	 * Chooses the share data type in onClick; false when the arguments lack the flag, since
	 * Bundle.getBoolean defaults to false.
	 */
	private boolean isBanner;
	
	private LinearLayout mLlContentRoot;
	private RelativeLayout mRlCoverRoot;
	private SimpleDraweeView mIvCover;
	private TextView mTvTitle;
	private TextView mTvNumber;
	private PullToRefreshListView mPtrlvView;
	private EmptyHintLayout mEhlLayout;
	
	/**
	 * Pixel height from PentoUtils.calculateHeight, used for the cover box and handed to the
	 * shrink scroll listener.
	 */
	private int mCoverHeight;
	
	/**
	 * Views handed to OnShrinkScrollListener; initView adds only the pin count text.
	 */
	private List<View> mViews = new ArrayList<View>();
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//注册到消息总线
		BusProvider.getInstance().register(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.topic_board_details_layout, container, false);
		// The inflated layout goes inside swipeRightBackLayout, and that wrapper is both returned
		// and kept as mRootView, so later findViewById calls search through it.
		mRootView = swipeRightBackLayout;
		home.getSlidingMenu().setSlidingEnabled(false);
		swipeRightBackLayout.setContentView(view);
		mContext = home;
		return swipeRightBackLayout;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come first because loadTopicData fills the header views, and
		// registerListener last because it uses the controller and data provider built in
		// loadDataAndShowUi.
		initView();
		loadDataAndShowUi();
		registerListener();
	}

	private void initView() {
		mLlContentRoot = (LinearLayout) mRootView.findViewById(R.id.ll_topic_board_details_content_root);
		mRlCoverRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_topic_board_details_cover_root);
		mCoverHeight = PentoUtils.calculateHeight(mContext);
		mRlCoverRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mCoverHeight));
		mIvCover = (SimpleDraweeView) mRootView.findViewById(R.id.pciv_topic_board_details_cover);
		// Focus point at the horizontal centre and 30% down the image, which Fresco uses to place
		// the image when it is cropped.
		mIvCover.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.3f));
		mTvTitle = (TextView) mRootView.findViewById(R.id.tv_topic_board_details_title);
		mTvNumber = (TextView) mRootView.findViewById(R.id.tv_topic_board_details_number);
		mRootView.findViewById(R.id.btn_topic_board_details_share).setOnClickListener(this);
		mPtrlvView = (PullToRefreshListView) mRootView.findViewById(R.id.ptrlv_topic_board_details_view);
		mEhlLayout = (EmptyHintLayout) mRootView.findViewById(R.id.ehl_topic_board_details_empty);
		
		mViews.add(mTvNumber);
	}
	
	private void loadDataAndShowUi() {
		loadTopicData();
		mDataProvider = new BoardDetailsPinsDataProvider(mBoard);
		// The provider is registered here and removed in onDetach; onItemClick hands its key, not
		// a pin, to the pin details screen.
		DataProviderManager.putDataProvider(mDataProvider);
		mDialog = new LoadingDialog(home);
		// One LoadingDialog is shared by the refresh controller, the share controller and the
		// deleted-pin notice.
		mController = new CommonRefreshController(home, mDataProvider, mEhlLayout, mDialog);
		mController.setPullToRefreshListView(mPtrlvView);
		mShareController = new BottomShareController(home, swipeRightBackLayout, mDialog);
		// The first refresh is not started here: it runs when mHandler receives this message 500
		// ms later, Integer.MAX_VALUE being the message code mHandler checks for.
		mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
	}
	
	private void loadTopicData() {
		// The topic must be present and be a RecommendTopicModel; otherwise every field read here
		// keeps its default and the header is not filled.
		if (getArguments() != null && getArguments().getSerializable("RecommendTopic") != null
				&& getArguments().getSerializable("RecommendTopic") instanceof RecommendTopicModel) {
			mTopicModel = (RecommendTopicModel) getArguments().getSerializable("RecommendTopic");
			isBanner = getArguments().getBoolean("recommend_topic_is_banner");
			// Only a topic of type "board" has its value_object cast to BoardModel; any other type
			// leaves mBoard null.
			if (mTopicModel != null && "board".equals(mTopicModel.getType())) {
				mBoard = (BoardModel)mTopicModel.getValue_object();
				changedBoardInfo();
			}
		} 
	}
	Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Besides starting the first refresh, this message is what turns on the swipe-back
			// gesture and sets isAllowFinish; returning false lets the Handler's own handleMessage
			// run as well.
			if (msg.what == Integer.MAX_VALUE) {
				isAllowFinish = true;
				swipeRightBackLayout.setEnableGesture(true);
				if (mController != null) {
					mController.refresh(true);
				}
			}
			return false;
		}
	});
	
	private void registerListener() {
		mController.setOnScrollListener(new OnShrinkScrollListener(home, mLlContentRoot, mEhlLayout, mPtrlvView, mController.getAdapter(), mViews, -1, mCoverHeight));
		mController.setOnItemListener(new PinsItemClickListener());
		mDataProvider.setPageListener(new PinsPageDataProviderListener());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topic_board_details_share:
			// The same mTopicModel is shared either way; only the type differs, TOPIC_BOARD_BANNER
			// when the topic was opened with the banner flag set.
			if (isBanner) {
				mShareController.setShareData(mTopicModel, ShareDataType.TOPIC_BOARD_BANNER);
			} else {
				mShareController.setShareData(mTopicModel, ShareDataType.TOPIC_BOARD);
			}
			mShareController.show();
			break;
		default:
			break;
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
	
	private void changedBoardInfo() {
		if (mBoard != null) {
			mIvCover.setImageURI(UriUtil.parseUriOrNull(mBoard.getCDNBoardDetailCover()));
			// A null board name shows as an empty string; the pin count text comes from
			// PentoUtils.getTenThousandCount.
			mTvTitle.setText(mBoard.name == null ? "": mBoard.name);
			mTvNumber.setText(PentoUtils.getTenThousandCount(home, mBoard.pin_count));
		}
	}
	/**
	 * pin 状态变化消息
	 * @param event
	 */
	@Subscribe
	public void onPinEvent(PinEvent event){
		// Only list repins with a pin and an index other than -1 are handled; an index at or
		// beyond the current list size is ignored.
		if(event != null && event.type == PinEvent.PinEventType.LIST_REPIN
				&& event.pin != null && event.index != -1){
			int index = event.index;
			if(index < mDataProvider.getMixModels().size()){
				MixBaseModel mixModel = mDataProvider.getMixModels().get(index);
				if(mixModel.model instanceof PinModel){
					// When the board belongs to the logged-in user the list entry is left as is.
					if(PentoUtils.isLoginUser(home, mBoard.user)){
						return;
					}
					PinModel pinModel = (PinModel) mixModel.model;
					// A model whose pin field is set is treated as a wrapper and its inner pin
					// used; the event pin is unwrapped the same way, so ids compare like with
					// like. For example a list wrapper holding pin 42 matches an event for pin 42
					// whether or not the event pin is wrapped, and the list copy then takes the
					// event's is_repin and repin_count.
					PinModel pinBase = pinModel.pin != null ? pinModel.pin : pinModel;
					PinModel  currentPin = event.pin.pin != null ? event.pin.pin : event.pin;
					//判断是哪一个pin
					if(pinBase.id == currentPin.id){
						((PinModel)mixModel.model).is_repin = true;
						pinBase.is_repin = currentPin.is_repin;
						pinBase.repin_count = currentPin.repin_count;
					}
				}
			}
		}
	}
	/**
	 * repin 状态变化消息
	 * @param event
	 */
	@Subscribe
	public void onRepinEvent(RepinEvent event){
		if(event != null ){
			// Only MOVE and LIST_MOVE reload the list, with refresh(false) rather than the
			// refresh(true) used for the first load; other repin types are ignored here.
			if(event.getType() == RepinActivity.RepinActivityType.MOVE || event.getType() == RepinActivity.RepinActivityType.LIST_MOVE){
				//pin 被移动后刷新列表
				mController.refresh(false);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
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
		//反注册
		BusProvider.getInstance().unregister(this);
		// Unregistering pairs with the register in onAttach, so bus events stop reaching a
		// detached fragment; the provider registered in loadDataAndShowUi is dropped at the same
		// time.
		DataProviderManager.removeDataProvider(mDataProvider);
	}
	/**
	 * 当前项变化时滚动列表到该项
	 * 
	 */
	private final class PinsPageDataProviderListener implements BasePageDataProvider.PageDataProviderListener {

		@Override
		public void onCurrentChange() {
			// The offset comes from PentoUtils.subscribeListScrollOffset given the visible range
			// and the provider's current index; the list then scrolls by that many pixels over 500
			// ms and the adapter redraws.
			int firstIndex = mController.getFirstVisibleItem();
			int lastIndex = mController.getLastVisibleItem();
			int currentIndex = mDataProvider.getListViewCurrentIndex();
			int distance = PentoUtils.subscribeListScrollOffset(home,
					mDataProvider.getMixModels(), firstIndex, lastIndex, currentIndex);
			mPtrlvView.getRefreshableView().smoothScrollBy(distance, 500);
			mController.getAdapter().notifyDataSetChanged();
		}
	}
	/**
	 * 单个pin列表的pin点击回调
	 * 
	 */
	private final class PinsItemClickListener implements CommonRefreshController.OnItemListener {

		@Override
		public void onItemClick(int groupIndex, int childIndex) {
			// Only whole-group clicks are handled (childIndex -1) with groupIndex inside 0 to
			// size-1; with 10 items, 0 through 9 pass and 10 is ignored.
			if (childIndex == -1 && mDataProvider != null && mDataProvider.getMixModels() != null
					&& groupIndex >= 0 && groupIndex <= mDataProvider.getMixModels().size() - 1) {
				MixBaseModel mixBaseModel = mDataProvider.getMixModels().get(groupIndex);
				if (mixBaseModel != null && mixBaseModel.model != null
						&& mixBaseModel.mixModelType == MixBaseModel.MixModelType.PIN) {
					PinModel pinModel = (PinModel) mixBaseModel.model;
					// Deleted pins get a short info notice instead of opening details; any other
					// pin opens details at groupIndex through the provider's key.
					if (pinModel.getPinStatus() == PinModel.PinStatus.PIN_DELETED) {
						mDialog.showForAWhile(LoadingDialog.LoadingType.INFO, R.string.pin_delete);
					} else {
						mFragmentNavManager.toPinDetailsFragment(mDataProvider.getDataProviderKey(), groupIndex, 0);
					}
				}
			}
		}

		@Override
		public boolean onItemLongClick(int groupIndex, int childIndex) {
			// Returning false leaves long clicks unhandled.
			return false;
		}
	}

}
