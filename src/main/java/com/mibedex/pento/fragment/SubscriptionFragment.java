/*
 * Shows a pull-to-refresh feed of boards and pins backed by a SubscriptionDataProvider and driven
 * by a CommonRefreshController, with a title dropdown that switches between all and unread items.
 * loadDataAndShowUi must run before the views are wired, because it creates the provider,
 * controller, read-log buffers and dropdown models that onCreateView then uses. While the list
 * scrolls, items that leave the top of the screen are marked read and buffered as ReadLog entries;
 * each time scrolling stops, the buffer is written by a background executor. Repin events from the
 * bus patch the repin fields of matching pins in place.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.controller.CommonRefreshController;
import com.mibedex.pento.controller.CommonRefreshController.OnItemListener;
import com.mibedex.pento.controller.TopSelectController;
import com.mibedex.pento.database.dao.ReadLogDao;
import com.mibedex.pento.dataprovider.BasePageDataProvider.PageDataProviderListener;
import com.mibedex.pento.dataprovider.DataProviderManager;
import com.mibedex.pento.dataprovider.SubscriptionDataProvider;
import com.mibedex.pento.dataprovider.SubscriptionDataProvider.SubscriptionSelectType;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.PinEvent;
import com.mibedex.pento.eventbus.PinEvent.PinEventType;
import com.mibedex.pento.listener.OnScrollListener;
import com.mibedex.pento.manager.UserProfileManager;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.PinModel.PinStatus;
import com.mibedex.pento.model.ReadLog;
import com.mibedex.pento.model.TopSelectModel;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.LoadingDialog.LoadingType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SubscriptionFragment extends BaseFragment {

	private PullToRefreshListView mPullRefreshListView;
	private EmptyHintLayout mEmptyLayout;

	CommonRefreshController mController;
	SubscriptionDataProvider mDataProvider;
	LoadingDialog mLoadingDialog;

	private ImageView mIvUnread;

	Button leftBtn;
	Button rightBtn;

	LinearLayout titleLayout;
	ImageView navDown;
	TextView categoryText;
	TopSelectController mTopSelectController;
	View line;
	List<TopSelectModel> mTopSelectModels;
	
	/**
	 * Ids buffered since the last idle scroll, so an item passed several times in one fling is
	 * logged once.
	 */
	Set<Long> readLogIdSet;
	/**
	 * Ids already handed to a save task; addReadLog checks it so the same item is not logged again
	 * during this fragment's life.
	 */
	Set<Long> readLogIdSetAll;
	List<ReadLog> readLogs;
	/**
	 * Created on the first idle scroll with read marking on, and reused after that for every save
	 * task.
	 */
	ThreadPoolExecutor threadPoolExecutor;
	ReadLogDao readLogDao;

	private static final String TAG = "SubscriptionFragment";

	/**
	 * Handles only the Integer.MAX_VALUE message that onCreateView posts 500 ms after building the
	 * view: it allows finishing, turns on the swipe-back gesture and starts a forced refresh. The
	 * null check skips the refresh when onDestroy has already dropped the provider.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			boolean isHandled = false;
			if (msg.what == Integer.MAX_VALUE)
			{
				isAllowFinish = true;
				swipeRightBackLayout.setEnableGesture(true);
				if (mDataProvider != null)
				{
					mDataProvider.refresh(true);
				}
				isHandled = true;
			}
			return isHandled;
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
		BusProvider.getInstance().register(this);
	}
	
	/**
	 * Buffers a log only when its id is neither saved nor pending and click is false; click holds
	 * the item's is_read value from before it was marked, so items that were already read are
	 * never logged twice.
	 */
	private void addReadLog(ReadLog readLog) {
		if(!readLogIdSetAll.contains(readLog.id) && !readLogIdSet.contains(readLog.id) && !readLog.click) {
			readLogs.add(readLog);
			readLogIdSet.add(readLog.id);
		}
	}

	/**
	 * 绑定View与Event的操作写在这里
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_subscription, null);
		// Must come first: it creates mController, mDataProvider and mTopSelectModels, all of
		// which are used below.
		loadDataAndShowUi();
		mEmptyLayout = (EmptyHintLayout) rootView
				.findViewById(R.id.ehl_subscription_empty_layout);
		mEmptyLayout
				.setOnEmptyHintListener(new EmptyHintLayout.OnEmptyHintListener() {

					@Override
					public EmptyHint obtainHint() {
						EmptyHint hint = null;

						// getString needs an attached fragment, so a detached fragment returns a
						// null hint.
						if(isAdded())
						{
							String info = null;
							SubscriptionSelectType type = null;
							if(mDataProvider != null)
							{
								type = mDataProvider.getType();
							}
							// A null type (no provider) and ALL share the generic empty text; only
							// UNREAD gets its own message.
							if (type == null) {
								info = getString(R.string.subscibe_empty);
							} else if (type == SubscriptionSelectType.ALL) {
								info = getString(R.string.subscibe_empty);
							} else if (type == SubscriptionSelectType.UNREAD) {
								info = getString(R.string.subscibe_empty_unread);
							}
							hint = EmptyHint.custom().setEmptyInfo(info)
									.setDisplay(true).build();
						}
						return hint;

					}

					@Override
					public void againRequest() {
						if (mController != null) {
							mController.refresh(true);
						}

					}

					@Override
					public int obtainCount() {
						return 0;
					}
				});
		mController.setEmptyLayout(mEmptyLayout);

		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pin_list_view);

		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
				}

			});

		mController.setPullToRefreshListView(mPullRefreshListView);

		leftBtn = (Button)rootView.findViewById(R.id.left_btn);
		rightBtn = (Button)rootView.findViewById(R.id.right_btn);

		line = rootView.findViewById(R.id.line);
		titleLayout = (LinearLayout)rootView.findViewById(R.id.title_layout);
		navDown = (ImageView)rootView.findViewById(R.id.nav_down);
		categoryText = (TextView)rootView.findViewById(R.id.category_text);

		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(home.getSlidingMenu().isMenuShowing()) {
					home.getSlidingMenu().toggle(true);
				} else {
					home.getSlidingMenu().showMenu(true);
				}
			}
		});

		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(home.getSlidingMenu().isSecondaryMenuShowing()) {
					home.getSlidingMenu().toggle(true);
				} else {
					home.getSlidingMenu().showSecondaryMenu(true);
				}
			}
		});

		// mTopSelectController is assigned a few lines below; that is fine because a click can
		// only happen after onCreateView returns.
		titleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTopSelectController.show();
			}
		});
		mTopSelectController = new TopSelectController(home,mTopSelectModels,line);
		mTopSelectController.setTopSelectItemClickListener(new TopSelectController.TopSelectItemClickListener() {
			@Override
			public void onItemClick(TopSelectModel model, int position) {
				categoryText.setText(model.getShortTitle());
				categoryText.setBackgroundResource(model.getCategoryBg());

				// Position 1 of the dropdown selects the unread filter; any other position falls
				// back to all items.
				SubscriptionSelectType type = SubscriptionSelectType.ALL;

				if(position == 1){
					type = SubscriptionSelectType.UNREAD;
				}

				mDataProvider.setSubscriptionSelectType(type);
				mDataProvider.refresh(true);

			}
		});

		mController.setOnItemListener(new OnItemListener() {
			@Override
			public void onItemClick(int index, int innerIndex) {
				// An index of -1 is ignored, and an index past the current model list is dropped
				// so a stale click cannot go out of range.
				if (index == -1) {

				} else {
					if(index >= mDataProvider.getMixModels().size()) return;

					MixBaseModel model = mDataProvider.getMixModels().get(index);
					switch (model.mixModelType) {
						case BOARD:
							// An innerIndex of -1 means the board itself was tapped; otherwise it
							// is one of the board's cover pins, opened by its index.
							if(innerIndex == -1){
								mFragmentNavManager
										.toBoardDetailsFragmentAllowRightSwipe((BoardModel) model.model);
							} else {
								mFragmentNavManager.toPinDetailsFragment(
										mDataProvider.getDataProviderKey(), index, innerIndex);
							}
							break;

						case PIN:
							MixBaseModel _model = mDataProvider.getMixModels()
									.get(index);
							if (_model != null && _model.model != null) {
								PinModel pin = (PinModel) _model.model;
								// A deleted pin only shows a short info message; this break leaves
								// the switch, so no details screen opens.
								if(pin.getPinStatus() == PinStatus.PIN_DELETED){
									mLoadingDialog
											.showForAWhile(LoadingType.INFO,
													R.string.pin_delete);
									break;
								}
							}
							mFragmentNavManager
									.toPinDetailsFragment(
											mDataProvider.getDataProviderKey(),
											index, -1);
							break;
						default:
							break;
					}
				}

			}

			@Override
			public boolean onItemLongClick(int index, int innerIndex) {
				return true;
			}
		});

		mIvUnread = (ImageView) rootView.findViewById(R.id.iv_subscription_unread);
		mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void loadDataAndShowUi() {
		// Uses home, the hosting activity, so it must not run before the fragment is attached.
		home.getSlidingMenu().setSlidingEnabled(true);
		setAllowSwipeToRight(true);

		mDataProvider = new SubscriptionDataProvider();
		// Registers the provider so detail screens can look it up by getDataProviderKey();
		// onDestroy removes it again.
		DataProviderManager.putDataProvider(mDataProvider);
		mLoadingDialog = new LoadingDialog(home);

		mController = new CommonRefreshController(home, mDataProvider,
				mLoadingDialog);

		readLogIdSet = new HashSet<Long>();
		readLogIdSetAll = new HashSet<Long>();
		readLogs = new ArrayList<ReadLog>();
		
		mController.setOnScrollListener(new OnScrollListener() {
			private int startFirstItemIndex;
			private int endFirstItemIndex;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Read marking runs only while the preference returns true; when it is off,
				// nothing is buffered or saved.
				if(PreferenceHelper.readPageReadMark(home)) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						
						// Moves the pending ids into the saved set and hands a copy of the logs to
						// the worker, so that new scrolling can refill readLogs while the save
						// runs.
						readLogIdSetAll.addAll(readLogIdSet);
						List<ReadLog> readLogsCopy = new ArrayList<ReadLog>();
						readLogsCopy.addAll(readLogs);
						readLogs.clear();
						
						if(readLogDao == null) {
							readLogDao = new ReadLogDao();
						}
						
						if(threadPoolExecutor == null) {
							// Four core threads, up to eight, idle threads kept for 10 seconds,
							// and a bounded queue of eight waiting saves.
							threadPoolExecutor = new ThreadPoolExecutor(4, 8, 10, TimeUnit.SECONDS,  new ArrayBlockingQueue<Runnable>(8)); 
						}
						
						threadPoolExecutor.execute(new Runnable() {
						    @Override
						    public void run() {
						    	readLogDao.saveReadLogs(readLogsCopy);
						    }
						});
						
						readLogIdSet.clear();
						break;
					default:
						break;
					}
				}	
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(PreferenceHelper.readPageReadMark(home)) {
					startFirstItemIndex = firstVisibleItem;
					// Logs only when the first visible position has moved down since the last
					// callback. A list position maps to model i-1, and the endFirstItemIndex > 0
					// check keeps that index non-negative. For example, going from first position
					// 3 to 6 logs models 2, 3 and 4.
					if (endFirstItemIndex < startFirstItemIndex && endFirstItemIndex > 0) {
						for (int i = endFirstItemIndex; i < startFirstItemIndex; i++) {
							MixBaseModel model =  mDataProvider.getMixModels().get(i-1);
							if (model != null) {
								ReadLog readLog = new ReadLog();
								if (model.model instanceof PinModel) {
									PinModel pin = (PinModel) model.model;
									readLog.type = "pin";
									// The old is_read value is captured before the flag is set, so
									// addReadLog can tell a newly seen item from one already read.
									readLog.click = pin.is_read;
									pin.is_read = true;
									readLog.id = pin.id;
								}else if(model.model instanceof BoardModel){
									BoardModel board = (BoardModel) model.model;
									List<PinModel> pins = board.cover_pins;
									// A board with at least two cover pins also logs its first two
									// cover pins; a board with fewer logs only itself.
									if(pins.size() >= 2){
										for(int j = 0;j < 2; j ++){
											PinModel pin = pins.get(j);
											ReadLog _readLog = new ReadLog();
											_readLog.type = "pin";
											_readLog.click = pin.is_read;
											pin.is_read = true;
											_readLog.id = pin.id;
											_readLog.time = new Date().getTime();
											addReadLog(_readLog);
										}
									}
									readLog.type = "board";
									readLog.click = board.is_read;
									board.is_read = true;
									readLog.id = board.id;
								}
								readLog.time = new Date().getTime();
								addReadLog(readLog);
							}
						}
					}
					// Updated even when nothing was logged, so an upward scroll moves the baseline
					// without recording anything.
					endFirstItemIndex = startFirstItemIndex;
				}
			}
		});


		mDataProvider.setSubscriptionSelectType(SubscriptionSelectType.ALL);
		mDataProvider.setPageListener(new PageDataProviderListener() {
			@Override
			public void onCurrentChange() {
				int firstItem = mController.getFirstVisibleItem();
				int lastItem = mController.getLastVisibleItem();
				int currentItem = mDataProvider.getListViewCurrentIndex();
				int scrollOffset = PentoUtils.subscribeListScrollOffset(home,mDataProvider.getMixModels(),firstItem,lastItem,currentItem);
				mPullRefreshListView.getRefreshableView().smoothScrollBy(scrollOffset, 500);
				mController.getAdapter().notifyDataSetChanged();
			}
		});

		setupTopSelectModelList();

	}

	/**
	 * The titles and the five typed arrays are parallel arrays indexed the same way. A missing
	 * entry gives -1, and each title is paired with the subscription text for its full label.
	 */
	private void setupTopSelectModelList(){
		mTopSelectModels = new ArrayList<TopSelectModel>();

		String subscriptText = getResources().getString(R.string.subscription);
		String[] titles = getResources().getStringArray(R.array.my_top_select_titles);
		TypedArray icons = getResources().obtainTypedArray(
				R.array.my_top_select_icons);
		TypedArray selectIcons = getResources().obtainTypedArray(
				R.array.my_top_select_selected_icons);
		TypedArray marks = getResources().obtainTypedArray(
				R.array.my_top_select_selected_marks);
		TypedArray titleColors = getResources().obtainTypedArray(
				R.array.my_top_select_title_colors);
		TypedArray categoryBgs = getResources().obtainTypedArray(
				R.array.my_top_select_title_category_bgs);

		for (int i = 0; i < titles.length; i++) {
			TopSelectModel model = new TopSelectModel(titles[i] + subscriptText,
					titles[i], icons.getResourceId(i, -1),
					selectIcons.getResourceId(i, -1),
					titleColors.getColor(i, -1),
					marks.getResourceId(i, -1),
					categoryBgs.getResourceId(i, -1));

			mTopSelectModels.add(model);

		}

		// TypedArrays must be recycled once read; all five are released after the loop.
		icons.recycle();
		selectIcons.recycle();
		marks.recycle();
		titleColors.recycle();
		categoryBgs.recycle();
	}

	public SubscriptionDataProvider getDataProvider(){
		return mDataProvider;
	}

	/**
	 * Unregistering from the bus stops later repin events from reaching a provider that is being
	 * dropped. Setting mDataProvider to null makes a still-pending handler message skip its
	 * refresh.
	 */
	@Override
	public void onDestroy() {
		if (mLoadingDialog != null) {
			mLoadingDialog.forceDismiss();
		}
		BusProvider.getInstance().unregister(this);
		if (mController != null) {
			mController.clear();
		}
		if (mDataProvider != null) {
			DataProviderManager.removeDataProvider(mDataProvider);
			mDataProvider = null;
		}
		L.d("FragmentDestroy", getClass().getSimpleName() + ": onDestroy");
		super.onDestroy();
	}

	/**
	 * repin事件
	 *
	 * @param event
	 */
	@Subscribe
	public void onPinEvent(PinEvent event) {
		// Only list repin events that carry a pin and a real list index are handled; any other
		// event is ignored.
		if (event != null && event.type == PinEventType.LIST_REPIN
				&& event.pin != null && event.index != -1) {
			int index = event.index;
			if(index >= mDataProvider.getMixModels().size()) return;

			MixBaseModel model = mDataProvider.getMixModels().get(index);
			if (model.model instanceof BoardModel) {
				BoardModel board = (BoardModel) model.model;
				int ii = event.innerIndex;

				// Drops events whose innerIndex does not point at an existing cover pin of the
				// board.
				if(ii >= board.cover_pins.size()
						|| ii < 0 || board.cover_pins.size() <= 0) return;

				PinModel b1Pin = board.cover_pins.get(ii);
				// A pin may wrap another pin in its pin field; both sides are unwrapped before
				// their ids are compared, so a repost matches its source.
				PinModel b1 = b1Pin.pin != null ? b1Pin.pin : b1Pin;
				PinModel p1 = event.pin.pin != null ? event.pin.pin
						: event.pin;

				if (b1.id == p1.id) {
					// The outer pin is always flagged as repinned, while the count and flag copied
					// from the event go to the unwrapped pin.
					b1Pin.is_repin = true;
					b1.is_repin = p1.is_repin;
					b1.repin_count = p1.repin_count;
				}
			} else if (model.model instanceof PinModel) {
				PinModel b1Pin = (PinModel) model.model;
				PinModel b1 = b1Pin.pin != null ? b1Pin.pin : b1Pin;
				PinModel p1 = event.pin.pin != null ? event.pin.pin
						: event.pin;

				if (b1.id == p1.id) {
					b1Pin.is_repin = true;
					b1.is_repin = p1.is_repin;
					b1.repin_count = p1.repin_count;
				}
			}
		}
	}

	@Override
	protected void onChangedUnread(int count) {
		super.onChangedUnread(count);

		// Shows the unread marker only for a positive count; zero or a negative count hides it but
		// keeps its layout space.
		if (count > 0) {
			mIvUnread.setVisibility(View.VISIBLE);
		} else {
			mIvUnread.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired under the same TAG, so analytics times this screen only
		// while it is in the foreground.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
