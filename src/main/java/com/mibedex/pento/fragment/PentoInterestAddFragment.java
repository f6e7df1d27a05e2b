/*
 * Lets the user pick more interests from a grid and submit them together with the ones already
 * held. onCreate reads both lists from the arguments and registers on the event bus. onCreateView
 * builds the grid and posts a delayed message that turns on the swipe-back gesture and attaches
 * the adapter. The complete button sends the combined interest string through PentoService, and
 * the response goes through mHandler. On success an InterestBatchAddEvent carrying the selection
 * is posted, and the fragment removes itself once the success dialog is dismissed.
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
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.InterestAddGridAdapter;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.InterestBatchAddEvent;
import com.mibedex.pento.model.InterestModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加兴趣
 * 
 */
public class PentoInterestAddFragment extends BaseFragment implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = PentoInterestAddFragment.class.getSimpleName();
	/**
	 * Message code for the submit result; Integer.MAX_VALUE is the code for the delayed setup
	 * message.
	 */
	private static final int INTEREST_SET_WHAT = 1;
	private View mRootView;
    private GridView othersGrid;
    private InterestAddGridAdapter mAdapter;
	private List<InterestModel> others;
	private List<InterestModel> interests;
	//选中的兴趣
    private List<InterestModel> selects;
	private LoadingDialog mLoadingDialog;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "interest_others" fills the grid, and "interests" are the held ones that are put first
		// in the submitted string.
		others = getArguments().getParcelableArrayList("interest_others");
		interests = getArguments().getParcelableArrayList("interests");
		// The register here is paired with the unregister in onDestroy.
		BusProvider.getInstance().register(this);
	}
	
	@Override
	public void onDestroy() {
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_pento_interest_add_layout, null, false);
		// The menu stays disabled until onScrollToFinish turns it back on.
		home.getSlidingMenu().setSlidingEnabled(false);
		swipeRightBackLayout.setContentView(mRootView);
		initView();
		mLoadingDialog = new LoadingDialog(home);
		// For 500 ms the grid has no adapter, and the gesture stays off until this message is
		// handled.
		mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE,500);
		return swipeRightBackLayout;
	}

	private void initView(){
		mRootView.findViewById(R.id.back_btn).setOnClickListener(this);
		mRootView.findViewById(R.id.complete_btn).setOnClickListener(this);
		othersGrid = (GridView) mRootView.findViewById(R.id.others_grid);
		mAdapter = new InterestAddGridAdapter(home, others);
		othersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				View selectBtn = view.findViewById(R.id.select_btn);
				// The adapter holds the checked state, so the button background is flipped to
				// match each toggle.
				if(mAdapter.isCheckAtPosition(position)){
					selectBtn.setBackgroundResource(R.drawable.user_interest_add_select);
					mAdapter.setCheckAtPosition(position, false);
				}else{
					selectBtn.setBackgroundResource(R.drawable.user_interest_add_selects);
					mAdapter.setCheckAtPosition(position, true);
				}
				view.findViewById(R.id.select_btn);
			}
		});
	}

	@Override
	public void onScrollToFinish() {
		home.getSlidingMenu().setSlidingEnabled(true);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.back_btn:
			remove();
			break;
		case R.id.complete_btn:
			// The previous list is cleared before a fresh read from the adapter replaces it.
			if(selects != null){
				selects.clear();
			}
			selects = mAdapter.getSelectInterests();
			// With no selection, no request is sent and the screen just closes.
			if(selects != null && selects.size() > 0){
				mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
				String interestStr = getInterestStr();
				// The request carries the held interests plus the new ones, not only the
				// additions.
				PentoService.getInstance().userInterestSet(interestStr, new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						Message msg = mHandler.obtainMessage();
						msg.what = INTEREST_SET_WHAT;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error a failure dialog is shown and the screen stays open,
						// so the user can submit again.
						mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "请求失败",null);
					}
				});
			}else{
				remove();
			}
			break;
		}
		
	}
	
	/**
	 * Example: interests [A, B] and selects [C] give the list [A, B, C], which PentoUtils turns
	 * into one string. A null or empty result becomes "".
	 */
	private String getInterestStr(){
		List<InterestModel> interestModels = new ArrayList<InterestModel>();
		if(interests != null){
			interestModels.addAll(interests);
		}
		if(selects != null){
			for(InterestModel select : selects){
				interestModels.add(select);
			}
		}
		String interestStr = PentoUtils.getInterestStr(interestModels);
		if(TextUtils.isEmpty(interestStr)){
			interestStr = "";
		}
		return interestStr;
	}

	/**
	 * 延时启用手势并设置适配器；提交成功后发送事件并关闭自己
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// This is the point where finishing is allowed and swipe-back is turned on, 500 ms
				// after the view is created.
				case Integer.MAX_VALUE:
					isAllowFinish = true;
					swipeRightBackLayout.setEnableGesture(true);
					othersGrid.setAdapter(mAdapter);
					break;
				case INTEREST_SET_WHAT:
					JsonObject json = (JsonObject) msg.obj;
					// A null response is treated the same as a failed one.
					if(json != null){
						// The response must carry a boolean "ok"; on false nothing is posted and
						// a failure is shown.
						boolean ok = json.has("ok") && json.get("ok").getAsBoolean();
						if(ok){
							// The event carries only the newly selected interests. remove() waits
							// for the success dialog's dismiss callback.
							BusProvider.getInstance().post(new InterestBatchAddEvent(selects));
							mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS,"添加成功",
									new LoadingDialog.LoadingDialogDismissListener() {
										@Override
										public void onDismiss() {
											remove();
										}
									});
						}else{
							mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "请求失败",null);
						}
					}else{
						mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "请求失败",null);
					}
					break;
			}
			return true;
		}
	});

}
