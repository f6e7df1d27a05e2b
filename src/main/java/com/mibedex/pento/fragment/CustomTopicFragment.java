/*
 * Shows the list a topic link points to, which can mix pins and boards, under the topic's title,
 * inside the base class's swipe-back layout with the sliding menu turned off. onCreate reads the
 * RecommendTopicModel from the arguments. onActivityCreated binds views, builds the data provider
 * from the link's host, gives the provider's list to a CustomTopicAdapter, hands both to
 * CommonRefreshControllerV2, and posts the first refresh 500 ms later through mHandler. Row clicks
 * turn the list position back into a data index and open pin or board details. onDetach closes the
 * dialog and unregisters the data provider.
 */
package com.mibedex.pento.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.CustomTopicAdapter;
import com.mibedex.pento.controller.CommonRefreshControllerV2;
import com.mibedex.pento.dataprovider.CustomTopicDataProvider;
import com.mibedex.pento.dataprovider.DataProviderManager;
import com.mibedex.pento.listener.CustomOnItemClickListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RecommendTopicModel;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

/**
 * 定制话题页：topic:// 链接指向的 pin 或本子列表
 */
public class CustomTopicFragment extends BaseFragment {

	private static final String TAG = "CustomTopicFragment";

	private View mRootView;
	private PullToRefreshListView mPtrlvView;
	private EmptyHintLayout mEhlLayout;

	private RecommendTopicModel mTopicModel;
	private CustomTopicDataProvider mDataProvider;
	private CustomTopicAdapter mAdapter;
	private CommonRefreshControllerV2 mController;
	private LoadingDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments mTopicModel stays null, so the title is empty and the provider
			// gets a null topic.
			mTopicModel = (RecommendTopicModel) getArguments().getSerializable("RecommendTopic");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_custom_topic, container, false);
		mRootView = swipeRightBackLayout;
		home.getSlidingMenu().setSlidingEnabled(false);
		swipeRightBackLayout.setContentView(view);
		return swipeRightBackLayout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView title = (TextView) mRootView.findViewById(R.id.tv_custom_topic_title);
		mPtrlvView = (PullToRefreshListView) mRootView.findViewById(R.id.ptrlv_custom_topic_view);
		mEhlLayout = (EmptyHintLayout) mRootView.findViewById(R.id.ehl_custom_topic_empty);
		mRootView.findViewById(R.id.btn_custom_topic_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove();
			}
		});
		// A missing model or title shows an empty title.
		title.setText(mTopicModel == null || mTopicModel.getTitle() == null ? "" : mTopicModel.getTitle());

		mDialog = new LoadingDialog(home);
		mDataProvider = new CustomTopicDataProvider(obtainTopicArg());
		DataProviderManager.putDataProvider(mDataProvider);
		// The adapter is set on the list before the controller is created with both.
		mAdapter = new CustomTopicAdapter(home, mDataProvider.getMixModels());
		mPtrlvView.setAdapter(mAdapter);
		mController = new CommonRefreshControllerV2(home, mDataProvider, mAdapter, mPtrlvView, mEhlLayout, mDialog);
		mPtrlvView.setOnItemClickListener(new TopicItemClickListener());
		mEhlLayout.setOnEmptyHintListener(new EmptyHintLayout.OnEmptyHintListener() {
			@Override
			public EmptyHint obtainHint() {
				// No message text is set, unlike the board and collection screens.
				return EmptyHint.custom().setDisplay(false).build();
			}

			@Override
			public void againRequest() {
				// Retrying from the empty hint repeats the first load.
				mController.refresh(true);
			}

			@Override
			public int obtainCount() {
				return 0;
			}
		});
		mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
	}

	/**
	 * 话题参数取自 topic:// 链接的 host，例如 topic://editorhotpin 为 "editorhotpin"
	 */
	private String obtainTopicArg() {
		// Anything other than a String gives null; a String with no host, such as a plain word
		// with no scheme, also gives null from getHost.
		if (mTopicModel != null && mTopicModel.getValue_object() instanceof String) {
			return Uri.parse((String) mTopicModel.getValue_object()).getHost();
		}
		return null;
	}

	/**
	 * Built while the fragment is constructed, so it runs on that thread's looper; it consumes
	 * every message but acts only on the Integer.MAX_VALUE code sent from onActivityCreated.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == Integer.MAX_VALUE) {
				// Finishing and the swipe gesture are turned on only together with the first
				// refresh.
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
		if (mDialog != null) {
			mDialog.forceDismiss();
		}
		// Undoes the registration made in onActivityCreated.
		DataProviderManager.removeDataProvider(mDataProvider);
	}

	private final class TopicItemClickListener extends CustomOnItemClickListener {

		@Override
		public void customOnItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表头部(下拉刷新)占位，需减去
			int index = position - mPtrlvView.getRefreshableView().getHeaderViewsCount();
			// With one header view, position 1 gives index 0, and position 0 gives -1 and is
			// ignored.
			if (index < 0 || index >= mDataProvider.getMixModels().size()) {
				return;
			}
			MixBaseModel model = mDataProvider.getMixModels().get(index);
			// Deleted pins show a notice, other pins open with inner index -1, boards open their
			// details, and any other model does nothing.
			if (model.model instanceof PinModel) {
				if (((PinModel) model.model).getPinStatus() == PinModel.PinStatus.PIN_DELETED) {
					mDialog.showForAWhile(LoadingDialog.LoadingType.INFO, R.string.pin_delete);
				} else {
					mFragmentNavManager.toPinDetailsFragment(mDataProvider.getDataProviderKey(), index, -1);
				}
			} else if (model.model instanceof BoardModel) {
				mFragmentNavManager.toBoardDetailsFragment((BoardModel) model.model);
			}
		}
	}
}
