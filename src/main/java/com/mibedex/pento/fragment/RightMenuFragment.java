/*
 * Shows the user's boards in the right sliding menu, in either subscribed or collected mode,
 * loaded from PentoService and displayed through RightMenuAdapter. Network callbacks post Messages
 * to mHandler. The handler drops list replies for a mode that is no longer current, caches each
 * successful list per mode, and falls back to that cache when a request fails. Tapping a row opens
 * the board in the content frame, or the board editor for the first collection row, and the
 * adapter's swipe action either unsubscribes or edits. Bus registration spans onCreate to
 * onDestroy, and adapter-dependent work waits until onCreateView has built the adapter.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.RightMenuAdapter;
import com.mibedex.pento.app.FragmentNavManager;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.ModifyBoardActivity;
import com.mibedex.pento.eventbus.BoardDetailCloseEvent;
import com.mibedex.pento.eventbus.BoardModifyEvent;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.listener.CustomOnItemClickListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.RightMenuType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class RightMenuFragment extends Fragment implements RightMenuAdapter.RightMenuAdapterListener {
	private static final String TAG = "RightMenuFragment";
	/**
	 * Message codes for mHandler; each reply carries its own code, so a late reply can be matched
	 * against the mode current when it arrives.
	 */
	private static final int REFRESH_SUBSCRIBE_BOARD = 1;
	private static final int REFRESH_COLLECTION_BOARD = 2;
	private static final int REMOVE_SUBSCRIBE_BOARD = 3;
	private RightMenuType rightMenuType;
	private HomeActivity home;
	private FragmentNavManager mFragmentNavManager;
	private int selectItem;
	private TextView rightMenuListTitle;
	private SwipeLayout mSlLayout;
	private RightMenuAdapter rightMenuAdapter;
	/**
	 * Last successful lists per mode, shown again when a later request for that mode fails; empty
	 * until the first success.
	 */
	private List<BoardModel> mSubBoards = new ArrayList<BoardModel>();
	private List<BoardModel> mColBoards = new ArrayList<BoardModel>();
	private LoadingDialog mLoadingDialog;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be HomeActivity, and the arguments must hold an ordinal
		// that is valid for RightMenuType.values(), otherwise this throws.
		home = (HomeActivity)activity;
		mFragmentNavManager = home.getFragmentNavManager();
		Bundle bundle = getArguments();
		int rightMenuType = bundle.getInt("RightMenuTypeKey");
		// The adapter does not exist yet here, so setRightMenuType only stores the field; findView
		// passes it to the adapter later.
		setRightMenuType(RightMenuType.values()[rightMenuType]);
		mLoadingDialog = new LoadingDialog(home);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu_right, null);
		findView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle __savedInstanceState) {
		super.onActivityCreated(__savedInstanceState);

		// Redraws the list each time the sliding menu closes; rightMenuAdapter is set by then
		// because onCreateView runs before onActivityCreated.
		this.home.getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				rightMenuAdapter.notifyDataSetChanged();
			}
		});
	}

	private void findView(View rootView) {
		rightMenuListTitle = (TextView)rootView.findViewById(R.id.right_menu_list_title);
		ListView boardListView = (ListView)rootView.findViewById(R.id.board_list);
		// The adapter is created only here, so methods that touch it before onCreateView must
		// check it for null.
		rightMenuAdapter = new RightMenuAdapter(home);
		rightMenuAdapter.setRightMenuType(rightMenuType);
		rightMenuAdapter.setRightMenuAdapterListener(this);
		boardListView.setAdapter(rightMenuAdapter);
		boardListView.setOnItemClickListener(new CustomOnItemClickListener() {
			@Override
			public void customOnItemClick(AdapterView<?> parent, View parentView, int position, long id) {
				selectItem = position;
				rightMenuAdapter.setSelectItem(selectItem);
				rightMenuAdapter.notifyDataSetChanged();
				// Position indexes the adapter's current list, which in collection mode starts
				// with the placeholder "new board" entry added by mHandler.
				BoardModel board = rightMenuAdapter.getBoardModelList().get(position);
				BaseFragment fragment = (BaseFragment)home.getSupportFragmentManager()
						.findFragmentById(R.id.content_frame);
				// If a BoardDetailFragment already fills the content frame, it is reused via
				// setBoard instead of pushing a new fragment.
				if (rightMenuType == RightMenuType.SUBSCRIBE) {
					home.getSlidingMenu().showContent();
					if (fragment instanceof BoardDetailFragment) {
						((BoardDetailFragment)fragment).setBoard(board);
					} else {
						mFragmentNavManager.toBoardDetailsFragmentAllowRightSwipe(board);
					}
				} else if (rightMenuType == RightMenuType.COLLCETION) {
					if (position == 0) {
						// first entry of the collection list creates a new board
						Intent intent = new Intent(home, ModifyBoardActivity.class);
						home.startActivity(intent);
						/** Custom Activity Transition */
						home.overridePendingTransition(R.anim.slide_to_up, 0);
					} else {
						home.getSlidingMenu().showContent();
						if (fragment instanceof BoardDetailFragment) {
							((BoardDetailFragment)fragment).setBoard(board);
						} else {
							mFragmentNavManager.toBoardDetailsFragmentAllowRightSwipe(board);
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
		MobclickAgent.onPageStart(TAG);
	}

	// arg1 == 1 means the request succeeded
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Example: the user switches from SUBSCRIBE to COLLCETION before the subscription
			// reply arrives, so a what=1 reply meets type COLLCETION and is dropped. Unsubscribe
			// replies are never dropped by this check.
			if ((msg.what == REFRESH_SUBSCRIBE_BOARD && rightMenuType != RightMenuType.SUBSCRIBE)
					|| (msg.what == REFRESH_COLLECTION_BOARD && rightMenuType != RightMenuType.COLLCETION)) {
				return true;
			}
			if (msg.arg1 == 1) {
				JsonObject json = (JsonObject)msg.obj;
				if (msg.what == REFRESH_SUBSCRIBE_BOARD || msg.what == REFRESH_COLLECTION_BOARD) {
					List<BoardModel> boardList = ResultJsonParser.parseStreamSubscriptions(json);
					if (msg.what == REFRESH_COLLECTION_BOARD) {
						// Placeholder row inserted at index 0, which matches the click listener's
						// position == 0 branch that opens ModifyBoardActivity.
						BoardModel addBoard = new BoardModel();
						addBoard.name = "创建新本子";
						addBoard.cover_url = "";
						boardList.add(0, addBoard);
					}
					if (msg.what == REFRESH_COLLECTION_BOARD) {
						// The cache gets a copy of the entries, while the adapter below is given
						// boardList itself.
						mColBoards.clear();
						mColBoards.addAll(boardList);
					} else {
						mSubBoards.clear();
						mSubBoards.addAll(boardList);
					}
					rightMenuAdapter.clear();
					rightMenuAdapter.setBoardModelList(boardList);
					rightMenuAdapter.notifyDataSetChanged();
				} else if (msg.what == REMOVE_SUBSCRIBE_BOARD) {
					boolean isOk = ResultJsonParser.parseOKJson(json);
					if (isOk) {
						mLoadingDialog.dismiss();
						// arg2 carries the row position from onBoardAction, and the int overload
						// of remove deletes by index.
						rightMenuAdapter.getBoardModelList().remove(msg.arg2);
						rightMenuAdapter.notifyDataSetChanged();
						// mSlLayout is the swiped row captured in onBoardAction, closed once the
						// row is gone.
						mSlLayout.close();
					} else {
						mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "退订失败", null);
					}
				}
			} else {
				if (msg.what == REMOVE_SUBSCRIBE_BOARD) {
					mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "退订失败", null);
				}
				// On failure the list shows the cached list for that mode, which is empty if no
				// request has succeeded yet.
				if (msg.what == REFRESH_SUBSCRIBE_BOARD || msg.what == REFRESH_COLLECTION_BOARD) {
					rightMenuAdapter.clear();
					if (msg.what == REFRESH_COLLECTION_BOARD) {
						rightMenuAdapter.setBoardModelList(mColBoards);
					} else {
						rightMenuAdapter.setBoardModelList(mSubBoards);
					}
					rightMenuAdapter.notifyDataSetChanged();
				}
			}
			return true;
		}
	});
	
	public void refresh() {
		refreshWithType(this.rightMenuType);
	}
	
	/**
	 * Does nothing before onCreateView has built the adapter, and in that case it does not even
	 * store the new type.
	 */
	public void refreshWithType(RightMenuType __type) {
		if (rightMenuAdapter != null) {
			// Selection is cleared when switching mode, because the selected index refers to the
			// other list.
			if (this.rightMenuType != __type) {
				this.rightMenuAdapter.clearSelected();
			}
			if (__type == RightMenuType.SUBSCRIBE) {
				rightMenuListTitle.setText("订阅列表");
				PentoService.getInstance().getStreamSubscriptions(
						new Response.Listener<JsonObject>() {
							@Override
							public void onResponse(JsonObject response) {
								PentoUtils.sendSuccessResponseMessage(mHandler,
										REFRESH_SUBSCRIBE_BOARD, response);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								PentoUtils.sendErrorResponseMessage(mHandler,
										REFRESH_SUBSCRIBE_BOARD, error);
							}
						});
			} else if (__type == RightMenuType.COLLCETION) {
				rightMenuListTitle.setText("收集列表");
				PentoService.getInstance().getStreamBoards(
						new Response.Listener<JsonObject>() {
							@Override
							public void onResponse(JsonObject response) {
								PentoUtils.sendSuccessResponseMessage(mHandler,
										REFRESH_COLLECTION_BOARD, response);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								PentoUtils.sendErrorResponseMessage(mHandler,
										REFRESH_COLLECTION_BOARD, error);
							}
						});
			}
			// The type is stored after the request is sent. Replies are routed by their own
			// message code, and a reply for a type other than the current one is ignored.
			this.setRightMenuType(__type);
		}
	}

	/**
	 * Keeps the fragment and adapter in agreement, since the adapter uses the type to decide how
	 * rows behave.
	 */
	public void setRightMenuType(RightMenuType rightMenuType) {
		this.rightMenuType = rightMenuType;
		if (rightMenuAdapter != null) {
			rightMenuAdapter.setRightMenuType(rightMenuType);
		}
	}

	@Override
	public void onBoardAction(final int position, final BoardModel board, SwipeLayout slLayout) {
		this.mSlLayout = slLayout;
		switch (rightMenuType) {
			case SUBSCRIBE:
				mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "正在退订");
				// The service takes the id as a string; the reply or error goes back to mHandler
				// with arg1 set to 1 or 0.
				PentoService.getInstance().subscriptionDestroy(board.id + "", new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						Message msg = mHandler.obtainMessage();
						msg.what = REMOVE_SUBSCRIBE_BOARD;
						msg.arg1 = 1; msg.arg2 = position;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message msg = mHandler.obtainMessage();
						msg.what = REMOVE_SUBSCRIBE_BOARD;
						msg.arg1 = 0; msg.arg2 = position;
						msg.obj = error;
						mHandler.sendMessage(msg);
					}
				});
				break;
			case COLLCETION:
				// Opens the editor in modify mode with the board serialized, unlike the create
				// path in the click listener, which passes no extras.
				Intent intent = new Intent(home, ModifyBoardActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("ModifyStatus", true);
				bundle.putSerializable("ModifyBoard", board);
				intent.putExtras(bundle);
				home.startActivity(intent);
				/** Custom Activity Transition */
				home.overridePendingTransition(R.anim.slide_to_up, 0);
				break;
		}
	}

	@Override
	public void onCreate(Bundle __savedInstanceState) {
		super.onCreate(__savedInstanceState);

		// Registered here and unregistered in onDestroy, so bus events arrive over the whole
		// fragment lifetime, even before the view exists.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onDestroy() {
		if (this.mLoadingDialog != null) {
			// Force-dismisses a loading dialog that may still be showing if an unsubscribe request
			// is in flight.
			this.mLoadingDialog.forceDismiss();
		}
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onBoardModify(BoardModifyEvent __event) {
		// Only the collection list is reloaded after a board edit; the subscription list is left
		// as it is.
		if (this.rightMenuType == RightMenuType.COLLCETION) {
			this.refresh();
		}

	}

	@Subscribe
	public void onBoardDetailClose(BoardDetailCloseEvent __event) {
		// The event can arrive before onCreateView, when the adapter is still null.
		if (this.rightMenuAdapter != null) {
			this.rightMenuAdapter.clearSelected();
			this.rightMenuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageEnd(TAG);
	}
}
