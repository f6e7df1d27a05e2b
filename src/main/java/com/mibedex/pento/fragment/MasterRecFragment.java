/*
 * Shows a pull-to-refresh list of recommended pins, with an optional topic from the arguments as
 * its title. Tapping a pin opens its details, tapping its user opens the user center, and the
 * title bar buttons go back or open the master list. onCreate reads the topic, and onCreateView
 * wraps the layout in swipeRightBackLayout. onActivityCreated then joins a MasterRecListProvider,
 * a MasterRecListAdapter and a CommonRefreshController. A message handled 500 ms after setup
 * enables swipe-back and starts the first refresh.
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
import com.mibedex.pento.adapter.MasterRecListAdapter;
import com.mibedex.pento.controller.CommonRefreshController;
import com.mibedex.pento.dataprovider.MasterRecListProvider;
import com.mibedex.pento.listener.OnPinClickListener;
import com.mibedex.pento.listener.OnUserClickListener;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RecommendTopicModel;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

/**
 * 品鉴录：达人推荐的 pin 列表，可点赞；标题栏右侧进入推荐达人列表
 */
public class MasterRecFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "MasterRecFragment";

	private View mRootView;
	private PullToRefreshListView mPtrlvView;
	private EmptyHintLayout mEhlLayout;

	/** 从推荐流进入时带话题，其他入口为 null **/
	private RecommendTopicModel mTopicModel;
	private MasterRecListProvider mDataProvider;
	private MasterRecListAdapter mAdapter;
	private CommonRefreshController mController;
	private LoadingDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional: without them, or without a "RecommendTopic" entry, mTopicModel
		// stays null and the default title is used.
		if (getArguments() != null) {
			mTopicModel = (RecommendTopicModel) getArguments().getSerializable("RecommendTopic");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_rec, container, false);
		// The lookups in onActivityCreated search this wrapper, so they depend on this assignment
		// having happened.
		mRootView = swipeRightBackLayout;
		home.getSlidingMenu().setSlidingEnabled(false);
		swipeRightBackLayout.setContentView(view);
		return swipeRightBackLayout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView title = (TextView) mRootView.findViewById(R.id.tv_master_rec_title);
		mPtrlvView = (PullToRefreshListView) mRootView.findViewById(R.id.ptrlv_master_rec_view);
		mEhlLayout = (EmptyHintLayout) mRootView.findViewById(R.id.ehl_master_rec_empty);
		mRootView.findViewById(R.id.btn_master_rec_back).setOnClickListener(this);
		mRootView.findViewById(R.id.btn_master_rec_users).setOnClickListener(this);
		// A missing topic and a topic with a null title both give "品鉴录"; a topic titled "X" gives
		// "X".
		title.setText(mTopicModel == null || mTopicModel.getTitle() == null ? "品鉴录" : mTopicModel.getTitle());

		mDialog = new LoadingDialog(home);
		mDataProvider = new MasterRecListProvider();
		mAdapter = new MasterRecListAdapter(home, mDataProvider.getMixModels());
		mAdapter.setOnPinClickListener(new OnPinClickListener() {
			@Override
			public void onPinClick(PinModel pinModel) {
				mFragmentNavManager.toPinDetailsFragment(pinModel);
			}
		});
		mAdapter.setOnUserClickListener(new OnUserClickListener() {
			@Override
			public void onUserClick(UserModel user) {
				mFragmentNavManager.toUserCenter(user, false);
			}
		});
		mController = new CommonRefreshController(home, mDataProvider, mEhlLayout, mDialog);
		mController.setPullToRefreshListView(mPtrlvView, mAdapter);
		// Gives a fixed custom empty message shown with display enabled, and sends retries through
		// the same controller as pull-to-refresh.
		mEhlLayout.setOnEmptyHintListener(new EmptyHintLayout.OnEmptyHintListener() {
			@Override
			public EmptyHint obtainHint() {
				return EmptyHint.custom().setEmptyInfo("还没有达人推荐").setDisplay(true).build();
			}

			@Override
			public void againRequest() {
				mController.refresh(true);
			}

			@Override
			public int obtainCount() {
				// Returns a constant 0 whatever the list holds.
				return 0;
			}
		});
		// The what value Integer.MAX_VALUE is the one code mHandler acts on; nothing is loaded and
		// the swipe gesture is not enabled until it arrives 500 ms later.
		mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
	}

	/**
	 * Any other message is swallowed, since true is returned in every case.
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

	@Override
	public void onClick(View v) {
		// Both title bar buttons share this listener and are told apart by view id; any other id
		// falls to default and does nothing.
		switch (v.getId()) {
		case R.id.btn_master_rec_back:
			remove();
			break;
		case R.id.btn_master_rec_users:
			mFragmentNavManager.toMasterListFragment();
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
		// Guards against detaching before onActivityCreated created the dialog.
		if (mDialog != null) {
			mDialog.forceDismiss();
		}
	}
}
