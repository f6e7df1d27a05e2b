/*
 * Binds a paging data provider to a pull-to-refresh list or grid. It picks an adapter, forwards
 * clicks and scroll events, and starts refresh or load-more requests. The provider calls back into
 * this controller when a refresh or load-more starts, finishes or fails. The controller then
 * updates the adapter, the empty hint layout, the loading dialog and the stored last-refresh
 * label. A long press stores the item's positions and model in shared fields and shows a bottom
 * menu chosen by the provider's refresh type. The tapped menu item reads those same fields to
 * start the repin or move screen, delete a pin or change a board subscription.
 * setPullToRefreshListView must run before any refresh callback arrives, because those callbacks
 * use the adapter and the pull view without null checks.
 */
package com.mibedex.pento.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.BoardGridAdapter;
import com.mibedex.pento.adapter.CommonListAdapter;
import com.mibedex.pento.adapter.MixBaseAdapter;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.RepinActivity;
import com.mibedex.pento.dataprovider.BaseDataProvider;
import com.mibedex.pento.dataprovider.BoardDetailsPinsDataProvider;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.PinDeleteEvent;
import com.mibedex.pento.listener.OnScrollListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.BottomMenuItemType;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.ShareDataType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.BottomMenuUtils;
import com.mibedex.pento.utils.DateUtil;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.PromptDialog;

import java.util.Date;

public class CommonRefreshController implements
		BaseDataProvider.DataProviderListener, BaseDataProvider.OnRefreshListener, BaseDataProvider.OnLoadMoreListener {

	private static final String TAG = "CommonRefreshController";

	/**
	 * Used for dialogs, resources, preferences and starting activities; set from the activity in
	 * the constructor or replaced through setContext.
	 */
	Context mContext;

	private EmptyHintLayout mEmptyLayout;
	
	LoadingDialog mLoadingDialog;
	
	PromptDialog mPromptDialog;

	/**
	 * Set by setPullToRefreshListView; its refreshable view is expected to be a ListView or
	 * GridView.
	 */
	PullToRefreshBase<? extends AbsListView> mPullRefreshListView;

	MixBaseAdapter mAdapter;

	BaseDataProvider mDataProvider;

	private OnScrollListener onScrollListener;

	private OnItemListener onItemListener;

	/**
	 * The start fields hold the visible range from the latest onScroll call; the end fields hold
	 * the range from the call before, and comparing them detects downward scrolling.
	 */
	private int startFirstItemIndex;
	private int startLastItemIndex;
	private int endFirstItemIndex;
	private int endLastItemIndex;
	/**
	 * Stays -1 until the first scroll state change, so onScroll calls made before the user has
	 * ever scrolled cannot trigger load-more.
	 */
	private int mScrollState = -1;

	/**
	 * True while a load-more request is outstanding; cleared when load-more finishes or fails and
	 * when a refresh finishes.
	 */
	boolean bLoadMore;

	/**
	 * Set only by the pull gesture, so the refresh callbacks can tell a pull refresh from a
	 * programmatic one and handle the pull animation and loading dialog differently.
	 */
	boolean isPullRefresh = false;
	
	BottomMenuController bottomMenuController;
	
	/**
	 * The last bottom menu item tapped; the dismiss listener checks it so the share panel opens
	 * only after the menu has closed.
	 */
	BottomMenuItemType menuItemType;
	
	BottomShareController shareController;
	
	/**
	 * Item captured by the latest long press, together with index and innerIndex; menu handlers
	 * and the delete callback read these fields, so a newer long press replaces what they act on.
	 */
	MixBaseModel mixBaseModel;
	
	int index, innerIndex;
	
	/**
	 * Supplied through boardDetailBoard and read only in the BOARD_DETAILS branch of onLongClick
	 * to find the board owner's id.
	 */
	private BoardModel mBoardDetailBoard;
	
	/**
	 * Registers this controller as the provider's refresh, load-more and data listener before
	 * anything else can trigger a callback; layout may be null.
	 */
	public CommonRefreshController(HomeActivity context,
			BaseDataProvider dataProvider, EmptyHintLayout layout,
			LoadingDialog loadingDialog) {
		mContext = context;
		mDataProvider = dataProvider;
		mEmptyLayout = layout;
		mDataProvider.setOnRefreshListener(this);
		mDataProvider.setOnLoadMoreListener(this);
		mDataProvider.setDataProviderListener(this);
		mLoadingDialog = loadingDialog;
		mPromptDialog = new PromptDialog(mContext);
		// Starts with the repin menu; onLongClick sets the menu list that fits the pressed item
		// before each show.
		bottomMenuController = new BottomMenuController(context, BottomMenuUtils.createRepinMenuList());
		bottomMenuController.setBottomMenuItemClickListener(new BottomMenuController.BottomMenuItemClickListener() {
			
			@Override
			public void onBottomMenuItemClick(BottomMenuItemType type) {
				menuItemType = type;
				bottomMenuItemClick(type);
			}
		});
		// Sharing waits for the menu to close, then loads the pressed pin or board into the share
		// panel; menuItemType is reset only when a model was present.
		bottomMenuController.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (menuItemType != null && 
						menuItemType == BottomMenuItemType.SHARE) {
					if (mixBaseModel != null && mixBaseModel.model != null) {
						if (mixBaseModel.model instanceof PinModel) {
							shareController.setShareData(mixBaseModel.model, ShareDataType.PIN);
						} else if (mixBaseModel.model instanceof BoardModel) {
							shareController.setShareData(mixBaseModel.model, ShareDataType.BOARD);
						}
						shareController.show();
						menuItemType = null;
					}
				}
			}
		});
		shareController = new BottomShareController(context, context.getSlidingMenu(), mLoadingDialog);
	}
	
	/**
	 * Builds a controller with no empty hint layout; one can be attached later with
	 * setEmptyLayout.
	 */
	public CommonRefreshController(HomeActivity context, BaseDataProvider dataProvider, LoadingDialog loadingDialog) {
		 this(context, dataProvider, null, loadingDialog);
	}
	
	private void bottomMenuItemClick(BottomMenuItemType type) {
		// SHARE does nothing here because the dismiss listener handles it.
		switch (type) {
		case SHARE:
			break;
		case REPIN_AGAIN:
		case REPIN:
			boolean repinAgain = type == BottomMenuItemType.REPIN_AGAIN;
			PinModel pin = null;
			// For a board, the pin to repin is its cover pin at innerIndex; when cover_pins is
			// null or too short, pin stays null.
			if (mixBaseModel.model instanceof BoardModel) {
				BoardModel board = (BoardModel)mixBaseModel.model;
				if (board.cover_pins != null && innerIndex < board.cover_pins.size()) {
					pin = board.cover_pins.get(innerIndex);
				}
			} else if (mixBaseModel.model instanceof PinModel) {
				pin = (PinModel)mixBaseModel.model;
			}
			
			Intent intent = new Intent(mContext, RepinActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("pin", pin);
			// The activity type is sent as its ordinal int, so reordering RepinActivityType
			// changes the number sent.
			bundle.putInt("RepinActivityType", RepinActivity.RepinActivityType.LIST_REPIN.ordinal());
			// Both positions come from the last long press, which lets the repin screen refer back
			// to the pressed entry.
			bundle.putInt("RepinIndex", index);
			bundle.putInt("RepinInnerIndex", innerIndex);
			bundle.putBoolean("RepinAgain", repinAgain);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
			break;
		case MOVE:
			pin = (PinModel)mixBaseModel.model;
			intent = new Intent(mContext, RepinActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("pin", pin);
			bundle.putInt("RepinActivityType", RepinActivity.RepinActivityType.LIST_MOVE.ordinal());
			bundle.putInt("RepinIndex", index);
			bundle.putInt("RepinInnerIndex", innerIndex);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
			break;
		case DELETE:
			// The pin is deleted only after the user confirms, and the model is read from
			// mixBaseModel at confirm time.
			mPromptDialog.show(R.string.destroy_pin_message, new PromptDialog.PromptDialogListener() {

				@Override
				public void onConfirm() {
					PinModel pin = (PinModel)mixBaseModel.model;
					destroyPin(pin);
				}
			});
			break;
		case SUBSCRIBE:
			BoardModel board = (BoardModel)mixBaseModel.model;
			createSubscription(board);
			break;
		case UNSUBSCRIBE:
			board = (BoardModel)mixBaseModel.model;
			destroySubscription(board);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a loading dialog and sends the board id as a string; on an OK response it marks the
	 * board subscribed, so the next long press offers the unsubscribe menu. The dialog is
	 * dismissed on success, refusal and network error.
	 */
	private void createSubscription(final BoardModel board) {
		if (mLoadingDialog != null) {
			mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "正在订阅");
		}
		PentoService.getInstance().subscriptionCreate("" + board.id, new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				boolean ok = ResultJsonParser.parseOKJson(response);
				if (ok) {
					board.subscribed = true;
				} else {
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Mirrors createSubscription: sends the board id and clears the board's subscribed flag on an
	 * OK response, so the next long press offers subscribing again.
	 */
	private void destroySubscription(final BoardModel board) {
		if (mLoadingDialog != null) {
			mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "正在退订");
		}
		PentoService.getInstance().subscriptionDestroy("" + board.id, new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				boolean ok = ResultJsonParser.parseOKJson(response);
				if (ok) {
					board.subscribed = false;
				} else {
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * On an OK response it removes the pressed entry from the provider's list, refreshes the
	 * adapter, shows a success state and posts a PinDeleteEvent with -1 on the event bus; a
	 * refusal or network error shows a failure state instead.
	 */
	private void destroyPin(final PinModel pin) {
		if (mLoadingDialog != null) {
			mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "正在删除");
		}
		
		PentoService.getInstance().pinDestroy("" + pin.id, new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				boolean ok = ResultJsonParser.parseOKJson(response);
				if (ok) {
					// index is the position captured by the long press that opened the menu.
					mDataProvider.getMixModels().remove(index);
					mAdapter.notifyDataSetChanged();
					if (mLoadingDialog != null) {
						mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS, "删除成功", null);
					}
					BusProvider.getInstance().post(new PinDeleteEvent(pin, -1));
				} else {
					if (mLoadingDialog != null) {
						mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "删除失败", null);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "删除失败", null);
				}
			}
		});
	}
	
	/**
	 * Position of the first visible item from the latest onScroll; 0 until onScroll has run.
	 */
	public int getFirstVisibleItem() {
		return startFirstItemIndex;
	}

	/**
	 * Computed as first + count - 1, so a first visible item of 10 with 6 items visible gives 15.
	 */
	public int getLastVisibleItem() {
		return startLastItemIndex;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public PullToRefreshBase<? extends AbsListView> getPullToRefreshListView() {
		return mPullRefreshListView;
	}

	/**
	 * Sets up the pull view: arrow drawable, last-refresh label, pull listener, a cleared data
	 * list, the adapter and the scroll listener. Calling it again replaces all of these.
	 */
	public void setPullToRefreshListView(
			PullToRefreshBase<? extends AbsListView> pullRefreshListView, MixBaseAdapter customAdapter) {
		mPullRefreshListView = pullRefreshListView;
		mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.up_arrow));
				
		final AbsListView mixModeAbsListView = mPullRefreshListView
				.getRefreshableView();

		// The label shows the time stored for this refresh type and falls back to the default time
		// when none is stored.
		String lastRefreshTime = PreferenceHelper.readLastRefreshTime(mContext, mDataProvider.getRefreshType());
		if (!TextUtils.isEmpty(lastRefreshTime)) {
			mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(mContext.getResources().getString(R.string.last_refresh) + lastRefreshTime);
		} else {
			lastRefreshTime = PreferenceHelper.readDefaultRefreshTime(mContext);
			mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(mContext.getResources().getString(R.string.last_refresh) + lastRefreshTime);
		}
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshBase refreshView) {
						// The flag is set before refresh(false) so onRefreshStart skips the
						// empty-layout loading state and the finish or fail callback ends the pull
						// animation.
						isPullRefresh = true;
						mDataProvider.refresh(false);
					}
				});
		
		// Empties the provider's list before an adapter is attached, so a reused provider starts
		// blank.
		clear();
		
		// A supplied adapter only gets the provider's list; no click listener is attached in this
		// branch, so the controller's long-press menu is wired only for the default adapters.
		if (customAdapter != null) {
			mAdapter = customAdapter;
			mAdapter.setMixModels(mDataProvider.getMixModels());
			if (mixModeAbsListView instanceof ListView) {
				((ListView) mixModeAbsListView).setAdapter(customAdapter);
			} else if (mixModeAbsListView instanceof GridView) {
				((GridView) mixModeAbsListView).setAdapter(customAdapter);
			}
		} else if (mixModeAbsListView instanceof ListView) {
			// Default list: CommonListAdapter with transparent dividers and selector, and a fixed
			// divider height taken from resources.
			final ListView mixListView = (ListView) mixModeAbsListView;
			mAdapter = new CommonListAdapter(mContext,
					mDataProvider.getMixModels());
			mixListView.setAdapter(mAdapter);
			mixListView.setDivider(getContext().getResources().getDrawable(
					android.R.color.transparent));
			mixListView.setDividerHeight(getContext().getResources()
					.getDimensionPixelOffset(R.dimen.sub_list_divider_height));
			mixModeAbsListView.setSelector(android.R.color.transparent);
			((CommonListAdapter) mAdapter)
					.setListClickListener(new CommonListAdapter.CommonListListener() {

						@Override
						public void onItemClick(BaseAdapter adapter,
								View view, int index, int innerIndex) {

							if (onItemListener != null) {

								onItemListener.onItemClick(index, innerIndex);
							}
						}

						@Override
						public void onItemLongClick(BaseAdapter adapter,
								View view, int index, int innerIndex) {
							
							if (onItemListener != null) {

								onItemListener.onItemLongClick(index, innerIndex);
							}
							
							// The controller's own menu opens after the external listener runs,
							// whatever that listener returns.
							onLongClick(index, innerIndex);
						}
					});
		} else if (mixModeAbsListView instanceof GridView) {
			final GridView mixGridView = (GridView) mixModeAbsListView;
			mAdapter = new BoardGridAdapter(mContext,
					mDataProvider.getMixModels());
			// The board search, boutique, hot and like grids hide the private tag; every other
			// refresh type shows it.
			switch (mDataProvider.getRefreshType()) {
			case SEARCH_BOARD:
			case BOUTIQUE_BOARD:
			case HOT_BOARD:
			case LIKE_BOARD:
				((BoardGridAdapter) mAdapter).setHidePrivateTag(true);
				break;
			default:
				((BoardGridAdapter) mAdapter).setHidePrivateTag(false);
				break;
			}
			mixGridView.setAdapter(mAdapter);
			((BoardGridAdapter) mAdapter)
					.setCommonListListener(new CommonListAdapter.CommonListListener() {

						@Override
						public void onItemClick(BaseAdapter adapter,
								View view, int index, int innerIndex) {

							if (onItemListener != null) {

								onItemListener.onItemClick(index, innerIndex);
							}
						}

						@Override
						public void onItemLongClick(BaseAdapter adapter,
								View view, int index, int innerIndex) {

							if (onItemListener != null) {

								onItemListener.onItemLongClick(index, innerIndex);
							}
							
							onLongClick(index, innerIndex);
						}
					});
		}

		// Passes each event to the external scroll listener first, then updates the visible range
		// and decides whether to load more.
		mixModeAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				mScrollState = scrollState;

				if (CommonRefreshController.this.onScrollListener != null) {

					CommonRefreshController.this.onScrollListener
							.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (CommonRefreshController.this.onScrollListener != null) {

					CommonRefreshController.this.onScrollListener.onScroll(
							view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}

				// Worked example: the previous range was 10..15 and the new one is 12..17 with 20
				// items in total. Then 10 <= 12, 15 < 17, 15 > 0 and 20 - (12 + 6) = 2 < 5, so
				// loadMore fires if no load is running and a scroll state has been seen.
				startFirstItemIndex = firstVisibleItem;
				startLastItemIndex = firstVisibleItem + visibleItemCount - 1;

				// Load more while scrolling down and fewer than 5 items remain below the visible ones
				if (((endFirstItemIndex <= startFirstItemIndex) || (endFirstItemIndex <= 0))
						&& (endLastItemIndex < startLastItemIndex) && (endLastItemIndex > 0)
						&& !bLoadMore
						&& totalItemCount
								- (firstVisibleItem + visibleItemCount) < 5
						&& mScrollState != -1) {

					// Set before the request so later scroll events cannot start a second
					// load-more until a finish or fail callback clears it.
					bLoadMore = true;
					mDataProvider.loadMore();
				}

				// Saved as the previous range for the next onScroll comparison.
				endFirstItemIndex = startFirstItemIndex;
				endLastItemIndex = startLastItemIndex;
			}
		});
	}
	
	/**
	 * Records the pressed positions and model, picks a menu for the provider's refresh type and
	 * shows it; returns with no menu when the entry or its model is null.
	 */
	private void onLongClick(int index, int innerIndex) {
		this.index = index;
		this.innerIndex = innerIndex;
		mixBaseModel = mDataProvider
				.getMixModels().get(index);
		if (mixBaseModel == null || mixBaseModel.model == null)
			return;
		
		BoardModel board = null;
		PinModel pin = null;
		
		// Any model that is not a BoardModel is cast to PinModel.
		boolean isBoard = mixBaseModel.model instanceof BoardModel;
		if (isBoard) {
			board = (BoardModel)mixBaseModel.model;
		} else {
			pin = (PinModel)mixBaseModel.model;
		}
		
		switch (mDataProvider.getRefreshType()) {
		case SEARCH_BOARD:
		case BOUTIQUE_BOARD:
		case HOT_BOARD:
		case LIKE_BOARD:
			if (isBoard) {
				if (board.subscribed) {
					bottomMenuController.setBottomMenus(BottomMenuUtils.createUnsubscribeMenuList());
				} else {
					bottomMenuController.setBottomMenus(BottomMenuUtils.createSubscribeMenuList());
				}
			}
			break;
		case MY_SUBSCRIPTIONS:
			if (isBoard) {
				// In subscriptions, inner positions 0 and 1 are the board's cover pins and get a
				// repin menu based on that pin; other inner positions count as a press on the
				// board itself.
				if (innerIndex == 0 || innerIndex == 1) {
					if (board.cover_pins != null && innerIndex < board.cover_pins.size()) {
						PinModel __pin = board.cover_pins.get(innerIndex);
						if (__pin != null) {
							if (__pin.is_repin) {
								bottomMenuController.setBottomMenus(BottomMenuUtils.createRepinAgainMenuList());
							} else {
								bottomMenuController.setBottomMenus(BottomMenuUtils.createRepinMenuList());
							}
						}
					}
				} else {
					if (board.subscribed) {
						bottomMenuController.setBottomMenus(BottomMenuUtils.createUnsubscribeMenuList());
					} else {
						bottomMenuController.setBottomMenus(BottomMenuUtils.createSubscribeMenuList());
					}
				}
			} else {
				if (pin.is_repin) {
					bottomMenuController.setBottomMenus(BottomMenuUtils.createRepinAgainMenuList());
				} else {
					bottomMenuController.setBottomMenus(BottomMenuUtils.createRepinMenuList());
				}
			}
			break;
		case COLLECTION:
			bottomMenuController.setBottomMenus(BottomMenuUtils.createCollectionMenuList());
			break;
		// The owner id comes from mBoardDetailBoard: first its user_id string, where empty falls
		// back to the user object and the literal "null" counts as unknown (-1). The owner gets
		// the collection menu and anyone else gets a repin menu.
		case BOARD_DETAILS:
			BoardDetailsPinsDataProvider boardDetailsDataProvider = (BoardDetailsPinsDataProvider)mDataProvider;
			BoardModel __board = boardDetailsDataProvider.getBoard();
			if (__board != null) {
				long user_id = -1;
				if (mBoardDetailBoard != null) {
					if (!TextUtils.isEmpty(mBoardDetailBoard.user_id)) {
						if ("null".equals(mBoardDetailBoard.user_id)) {
							user_id = -1;
						} else {
							// Long.parseLong throws NumberFormatException if user_id is not
							// numeric.
							user_id = Long.parseLong(mBoardDetailBoard.user_id);
						}
					} else {
						if (mBoardDetailBoard.user != null) {
							user_id = mBoardDetailBoard.user.id;
						}
					}
				}
				boolean isCurrentUserBoard = PentoUtils.isLoginUser(mContext, user_id);
				if (isCurrentUserBoard) {
					bottomMenuController.setBottomMenus(BottomMenuUtils.createCollectionMenuList());
				} else {
					if (pin.is_repin) {
						bottomMenuController.setBottomMenus(BottomMenuUtils.createRepinAgainMenuList());
					} else {
						bottomMenuController.setBottomMenus(BottomMenuUtils.createRepinMenuList());
					}
				}
			} else {
				// Shows no menu while the provider has no board.
				return;
			}
			break;
		case DOMAIN_LIST:
		case SEARCH_PIN:
		case LIKE_PIN:
		case HOT_PIN:
		case BOUTIQUE_PIN:
			if (!isBoard) {
				if (pin.is_repin) {
					bottomMenuController.setBottomMenus(BottomMenuUtils.createRepinAgainMenuList());
				} else {
					bottomMenuController.setBottomMenus(BottomMenuUtils.createRepinMenuList());
				}
			}
			break;
		}
		bottomMenuController.show();
	}

	public void setPullToRefreshListView(
			PullToRefreshBase<? extends AbsListView> pullRefreshListView) {

		setPullToRefreshListView(pullRefreshListView, null);
	}

	public MixBaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemListener(OnItemListener onItemListener) {
		this.onItemListener = onItemListener;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * needLoading reaches onRefreshStart, where it decides whether the empty layout shows its
	 * loading state.
	 */
	public void refresh(boolean needLoading) {
		if (mDataProvider != null) {

			mDataProvider.refresh(needLoading);
		}
	}

	@Override
	public void clear() {
		if (mDataProvider != null) {
			mDataProvider.getMixModels().clear();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Positions are the outer list index and the index within that entry, for example a cover pin
	 * inside a board cell.
	 */
	public interface OnItemListener {

		void onItemClick(int postion, int innerPosition);

		boolean onItemLongClick(int postion, int innerPosition);
	}

	@Override
	public void onLoadMoreStart() {

	}

	@Override
	public void onLoadMoreFinish() {

		mAdapter.notifyDataSetChanged();
		// Reset so the next scroll near the end can trigger another load.
		bLoadMore = false;
		L.d("bLoadMore finish: " + bLoadMore);
	}

	@Override
	public void onLoadMoreFail(Exception error) {
		bLoadMore = false;
	}

	@Override
	public void onRefreshStart(boolean needLoading) {
		// The empty-layout loading state appears only for a programmatic refresh that asked for
		// loading, never for a pull.
		if (mEmptyLayout != null && !isPullRefresh && needLoading) {

			mEmptyLayout.onRefreshStart();
		}
	}

	@Override
	public void onRefreshFinish() {

		if (mEmptyLayout != null) {
			mEmptyLayout.onRefreshFinish(mAdapter.getCount());
		}

		if (!isPullRefresh) {

			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
		} else {
			isPullRefresh = false;
		}
		mAdapter.notifyDataSetChanged();
		bLoadMore = false;

		mPullRefreshListView.onRefreshComplete();
		// The time is stored per refresh type, so each list shows its own last refresh time; it is
		// read back right away to update the label.
		PreferenceHelper.writeLastRefreshTime(mContext, mDataProvider.getRefreshType(), DateUtil.dateToStr(new Date(), "yyyy年MM月dd日 HH:mm"));
		
		String lastRefreshTime = PreferenceHelper.readLastRefreshTime(mContext, mDataProvider.getRefreshType());
		if (!TextUtils.isEmpty(lastRefreshTime)) {
			mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(mContext.getResources().getString(R.string.last_refresh) + lastRefreshTime);
		} else {
			lastRefreshTime = PreferenceHelper.readDefaultRefreshTime(mContext);
			mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(mContext.getResources().getString(R.string.last_refresh) + lastRefreshTime);
		}
	}

	@Override
	public void onRefreshFail(Exception error) {

		if (mEmptyLayout != null) {

			mEmptyLayout.onRefreshFail(mAdapter.getCount());
		}

		if (!isPullRefresh) {

			if (mLoadingDialog != null) {
				mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL,
						R.string.loading_default_fail, null);
			}
		} else {
			
			mPullRefreshListView.onRefreshComplete();
			isPullRefresh = false;
			
			if (mLoadingDialog != null) {
				mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, R.string.loading_default_fail);
			}
		}
	}
	
	public void setEmptyLayout(EmptyHintLayout layout) {
		mEmptyLayout = layout;
	}

	/**
	 * The stored board is used only by onLongClick's BOARD_DETAILS branch to decide whether the
	 * logged-in user owns it.
	 */
	public void boardDetailBoard(BoardModel model) {
		mBoardDetailBoard = model;
	}
}
