/*
 * Shows a pull-to-refresh list of users under a fixed title, and tapping a user opens that user's
 * center. onCreateView puts the inflated layout inside the inherited swipeRightBackLayout.
 * onActivityCreated then builds a MasterListProvider, a UserListAdapter over the provider's
 * models, and a CommonRefreshController that ties both to the list view, empty hint and loading
 * dialog. The first refresh is not started directly: a message handled 500 ms later starts it and
 * also enables swipe-back.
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
import com.mibedex.pento.adapter.UserListAdapter;
import com.mibedex.pento.controller.CommonRefreshController;
import com.mibedex.pento.dataprovider.MasterListProvider;
import com.mibedex.pento.listener.OnUserClickListener;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.listener.SimpleEmptyHintListener;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

/**
 * 推荐达人列表
 */
public class MasterListFragment extends BaseFragment {

	private static final String TAG = "MasterListFragment";

	/**
	 * Holds swipeRightBackLayout, not the inflated layout, so every lookup in onActivityCreated
	 * searches through the wrapper into the content; onCreateView must have run first.
	 */
	private View mRootView;
	private PullToRefreshListView mPtrlvView;
	private EmptyHintLayout mEhlLayout;

	private MasterListProvider mDataProvider;
	private UserListAdapter mAdapter;
	private CommonRefreshController mController;
	private LoadingDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_list, container, false);
		mRootView = swipeRightBackLayout;
		home.getSlidingMenu().setSlidingEnabled(false);
		swipeRightBackLayout.setContentView(view);
		return swipeRightBackLayout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) mRootView.findViewById(R.id.tv_master_list_title)).setText("推荐达人");
		mPtrlvView = (PullToRefreshListView) mRootView.findViewById(R.id.ptrlv_master_list_view);
		mEhlLayout = (EmptyHintLayout) mRootView.findViewById(R.id.ehl_master_list_empty);
		mRootView.findViewById(R.id.btn_master_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove();
			}
		});

		mDialog = new LoadingDialog(home);
		mDataProvider = new MasterListProvider();
		mAdapter = new UserListAdapter(home, mDataProvider.getMixModels());
		mAdapter.setOnUserClickListener(new OnUserClickListener() {
			@Override
			public void onUserClick(UserModel user) {
				mFragmentNavManager.toUserCenter(user, false);
			}
		});
		mController = new CommonRefreshController(home, mDataProvider, mEhlLayout, mDialog);
		mController.setPullToRefreshListView(mPtrlvView, mAdapter);
		// Retries from the empty hint go through the same controller that drives the list.
		mEhlLayout.setOnEmptyHintListener(new SimpleEmptyHintListener(mController));
		// Sends the what value Integer.MAX_VALUE that mHandler checks for; until it is handled 500
		// ms later, no data is requested and isAllowFinish and the gesture stay as the base class
		// set them.
		mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
	}

	/**
	 * Only a message whose what is Integer.MAX_VALUE does anything, yet every message is reported
	 * as handled by returning true.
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
		// mDialog is still null if the fragment detaches before onActivityCreated ran, hence the
		// check.
		if (mDialog != null) {
			mDialog.forceDismiss();
		}
	}
}
