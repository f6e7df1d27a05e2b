/*
 * Builds the discovery screen: a pull-to-refresh list of editor columns whose header view holds a
 * today pager with dots, a grid of categories and a grid of users. onActivityCreated runs
 * initView, then loadDataAndShowUi (which builds the adapters and starts the first load), then
 * registerListener. One DiscoveryResult is reused for every load; the data provider fills it and
 * onResult copies each section into four lists that are created once and refilled in place. Otto
 * bus registration spans onAttach to onDetach, so board subscription changes made in board details
 * flow back into the column adapter.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.DiscoveryCategoryAdapter;
import com.mibedex.pento.adapter.DiscoveryUsersAdapter;
import com.mibedex.pento.adapter.EditColumnAdapter;
import com.mibedex.pento.controller.DiscoveryDotController;
import com.mibedex.pento.dataprovider.DiscoveryDataProvider;
import com.mibedex.pento.eventbus.BoardDetailCloseEvent;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.listener.CustomOnClickListener;
import com.mibedex.pento.listener.CustomOnItemClickListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.CategoryModel;
import com.mibedex.pento.model.DiscoveryResult;
import com.mibedex.pento.model.EditColumnModel;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.SearchParams;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页：今日推荐本子、兴趣标签、推荐达人与小编推荐的本子栏目
 */
public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Used as the page name for the analytics page start and end calls in onResume and onPause.
	 */
	private static final String TAG = "DiscoveryFragment";

	private PullToRefreshListView mPtrlvView;
	private EmptyHintLayout mEhlLayout;
	private ImageView mIvUnread;
	private View mHeadView;
	private ViewPager mVpToday;
	private LinearLayout mLlCategory;
	private LinearLayout mLlUsers;
	private CustomOnItemClickListener mCategoryClick;
	private CustomOnItemClickListener mUsersClick;
	private LoadingDialog mDialog;

	private DiscoveryDataProvider mDataProvider;
	/**
	 * Single result object reused across loads: loadData sets its flags, the provider fills it,
	 * and the empty-hint listener reads its total size.
	 */
	private DiscoveryResult mResult = new DiscoveryResult();
	private DiscoveryDotController mDotController;

	/**
	 * Backing list for TodayPagerAdapter, which reads it directly in getCount and instantiateItem.
	 */
	private List<MixBaseModel> mTodays = new ArrayList<MixBaseModel>();
	private List<CategoryModel> mCategorys = new ArrayList<CategoryModel>();
	private List<UserModel> mUsers = new ArrayList<UserModel>();
	private List<EditColumnModel> mColumns = new ArrayList<EditColumnModel>();

	private TodayPagerAdapter mTodayAdapter;
	private DiscoveryCategoryAdapter mCategoryAdapter;
	private DiscoveryUsersAdapter mUsersAdapter;
	private EditColumnAdapter mColumnAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered on attach and unregistered in onDetach, so board-close events can arrive
		// before the views and adapters exist.
		BusProvider.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_discovery, container, false);
		// Discovery is a top-level page, so the side menu may slide open while swipe-back closing
		// stays off.
		home.getSlidingMenu().setSlidingEnabled(true);
		setAllowSwipeToRight(false);
		// 内容放入 swipeRightBackLayout(本页不可右滑关闭)，栏目长按分享的弹窗以它为锚点
		swipeRightBackLayout.setContentView(contentView);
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
		// Views are looked up inside swipeRightBackLayout because onCreateView returned it as the
		// root.
		mPtrlvView = (PullToRefreshListView) swipeRightBackLayout.findViewById(R.id.ptrlv_discovery_view);
		mEhlLayout = (EmptyHintLayout) swipeRightBackLayout.findViewById(R.id.ehl_discovery_empty);
		mIvUnread = (ImageView) swipeRightBackLayout.findViewById(R.id.iv_discovery_unread);
		// Inflated with no parent because it is attached to the list later through addHeaderView.
		mHeadView = LayoutInflater.from(home).inflate(R.layout.discovery_head_layout, null);
		mVpToday = (ViewPager) mHeadView.findViewById(R.id.vp_discovery_today);
		mLlCategory = (LinearLayout) mHeadView.findViewById(R.id.ll_discovery_category);
		// Categories and users are not shown in a GridView; fillRows builds their rows of item
		// views inside these two layouts.
		mLlUsers = (LinearLayout) mHeadView.findViewById(R.id.ll_discovery_users);
		// 今日推荐与 banner 同高
		mHeadView.findViewById(R.id.fl_discovery_today).setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, PentoUtils.calculateHeight(home)));
		// 横向翻页时不触发侧滑菜单
		home.getSlidingMenu().addIgnoredView(mVpToday);
	}

	private void loadDataAndShowUi() {
		mDialog = new LoadingDialog(home);
		mDataProvider = new DiscoveryDataProvider(mEhlLayout);

		mTodayAdapter = new TodayPagerAdapter();
		mVpToday.setAdapter(mTodayAdapter);
		// The dot controller gets the dots container and the pager, and is notified after every
		// reload of the today list.
		mDotController = new DiscoveryDotController(home,
				(LinearLayout) mHeadView.findViewById(R.id.ll_discovery_today_dots), mVpToday);
		mCategoryAdapter = new DiscoveryCategoryAdapter(home, mCategorys);
		mUsersAdapter = new DiscoveryUsersAdapter(home, mUsers);

		mColumnAdapter = new EditColumnAdapter(home, mColumns, mDialog, home, swipeRightBackLayout);
		// The header is added before setAdapter; on older Android releases ListView rejects
		// addHeaderView once an adapter is set.
		mPtrlvView.getRefreshableView().addHeaderView(mHeadView);
		mPtrlvView.setAdapter(mColumnAdapter);

		// The first load asks for loading; a pull refresh calls loadData(false) because the pull
		// indicator is already showing.
		loadData(true);
	}

	private void registerListener() {
		swipeRightBackLayout.findViewById(R.id.btn_discovery_menu).setOnClickListener(this);
		swipeRightBackLayout.findViewById(R.id.btn_discovery_search).setOnClickListener(this);
		mPtrlvView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});
		mCategoryClick = new CustomOnItemClickListener() {
			@Override
			public void customOnItemClick(AdapterView<?> parent, View view, int position, long id) {
				// fillRows passes the list index as the position, so it indexes mCategorys
				// directly.
				mFragmentNavManager.toCategoryDetail(mCategorys.get(position));
			}
		};
		mUsersClick = new CustomOnItemClickListener() {
			@Override
			public void customOnItemClick(AdapterView<?> parent, View view, int position, long id) {
				mFragmentNavManager.toUserCenter(mUsers.get(position), false);
			}
		};
		mEhlLayout.setOnEmptyHintListener(new EmptyHintLayout.OnEmptyHintListener() {
			@Override
			public EmptyHint obtainHint() {
				return EmptyHint.custom().setDisplay(false).build();
			}

			@Override
			public void againRequest() {
				// Retrying from the empty hint runs a load like the first one.
				loadData(true);
			}

			@Override
			public int obtainCount() {
				// The empty layout gets its count from the shared result, so it reflects the most
				// recent load.
				return mResult.getTotalSize();
			}
		});
	}

	/**
	 * 依次加载四类数据，全部返回后刷新界面
	 */
	private void loadData(boolean needLoading) {
		// Both flags are set on the shared result before each request, so the provider sees values
		// for this load and not the previous one.
		mResult.setCoherent(true);
		mResult.setNeedLoading(needLoading);
		mDataProvider.loadData(mResult, new DiscoveryDataProvider.DiscoveryCallback() {
			@Override
			public void onResult() {
				// The callback can arrive after the fragment has been detached; returning early
				// avoids touching views and the activity then.
				if (!isAdded()) {
					return;
				}
				// Each section is cleared before refilling, so a null section in the result leaves
				// that part empty rather than stale.
				mTodays.clear();
				if (mResult.getToday() != null) {
					mTodays.addAll(mResult.getToday());
				}
				mTodayAdapter.notifyDataSetChanged();
				mDotController.notifyDataSetChanged();

				mCategorys.clear();
				if (mResult.getCategory() != null && mResult.getCategory().getData() != null) {
					mCategorys.addAll(mResult.getCategory().getData());
				}
				// Categories are laid out four per row and users three per row; for example 10
				// categories give rows of 4, 4 and 2.
				fillRows(mLlCategory, mCategoryAdapter, 4, mCategoryClick);

				mUsers.clear();
				if (mResult.getUsers() != null && mResult.getUsers().getData() != null) {
					mUsers.addAll(mResult.getUsers().getData());
				}
				fillRows(mLlUsers, mUsersAdapter, 3, mUsersClick);

				mColumns.clear();
				if (mResult.getBoards() != null) {
					mColumns.addAll(mResult.getBoards());
				}
				mColumnAdapter.notifyDataSetChanged();
				// Ends the pull indicator after every result, including the first load, which did
				// not start from a pull.
				mPtrlvView.onRefreshComplete();
			}
		});
	}

	/**
	 * 标签与达人在列表头部按列排成几行，每项由适配器给出(列表头部里的 GridView 每次测量都重新取项，
	 * 取项时设的尺寸又要求重新布局，布局不停)
	 */
	private void fillRows(LinearLayout rows, BaseAdapter adapter, int columns, final CustomOnItemClickListener listener) {
		// Old rows are removed first so repeated loads do not stack duplicate items.
		rows.removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A new row starts whenever i is a multiple of columns; with 3 columns and 7 items,
			// rows start at 0, 3 and 6, holding 3, 3 and 1 items.
			if (i % columns == 0) {
				row = new LinearLayout(home);
				rows.addView(row);
			}
			final int position = i;
			// No convertView is passed, so every item view is created fresh on each fill.
			View item = adapter.getView(i, null, row);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Forwards with a null parent and the position as both position and id; the
					// handlers here use only the position.
					listener.onItemClick(null, v, position, position);
				}
			});
			// Zero width with weight 1 splits each row evenly among its own children, so the lone
			// item in a short last row (the seventh of 7 users) spans the full width.
			row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_discovery_menu:
			// The menu button closes the menu if it is open and opens it otherwise.
			if (home.getSlidingMenu().isMenuShowing()) {
				home.getSlidingMenu().toggle(true);
			} else {
				home.getSlidingMenu().showMenu(true);
			}
			break;
		case R.id.btn_discovery_search:
			mFragmentNavManager.toSearch(SearchParams.SearchFrom.FIND);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onChangedUnread(int unread) {
		super.onChangedUnread(unread);
		// INVISIBLE keeps the badge's space in the title bar when there is nothing unread.
		mIvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 从本子详情返回时同步栏目中该本子的订阅状态
	 */
	@Subscribe
	public void onBoardDetailClose(BoardDetailCloseEvent event) {
		// The adapter is null if the event arrives between onAttach and loadDataAndShowUi.
		if (event != null && mColumnAdapter != null) {
			mColumnAdapter.changedItem(event.board);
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
		// Force-dismisses the shared loading dialog so it does not outlive the fragment.
		if (mDialog != null) {
			mDialog.forceDismiss();
		}
	}

	/**
	 * 今日推荐：每页一个本子
	 */
	private final class TodayPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mTodays.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object, returned from instantiateItem.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged,
			// so a refilled mTodays shows its new boards.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(home).inflate(R.layout.discovery_today_item_layout, container, false);
			// Each today entry is cast to BoardModel, so the list must hold only boards.
			final BoardModel board = (BoardModel) mTodays.get(position).model;
			((SimpleDraweeView) page.findViewById(R.id.sdv_discovery_today_item_cover))
					.setImageURI(UriUtil.parseUriOrNull(board.getCDNBoardCover()));
			((TextView) page.findViewById(R.id.tv_discovery_today_item_name)).setText(board.name == null ? "" : board.name);
			page.setOnClickListener(new CustomOnClickListener() {
				@Override
				public void customOnClick(View v) {
					mFragmentNavManager.toBoardDetailsFragment(board);
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
