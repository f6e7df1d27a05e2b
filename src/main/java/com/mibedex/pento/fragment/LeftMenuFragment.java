/*
 * Runs the left sliding menu: a user header, four navigation entries and a settings button. On
 * attach it takes the HomeActivity and its navigation manager and registers a profile callback,
 * while Otto registration spans onCreate to onDestroy. The header first shows the user stored in
 * preferences and is replaced on each successful profile refresh, which also updates the unread
 * badge. Each navigation click opens a page, saves the choice through PentoStatusManager,
 * highlights the entry and closes the menu.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.LeftMenuListAdapter;
import com.mibedex.pento.app.FragmentNavManager;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.settings.SettingsActivity;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.NotifyEvent;
import com.mibedex.pento.listener.CustomOnClickListener;
import com.mibedex.pento.listener.CustomOnItemClickListener;
import com.mibedex.pento.manager.PentoStatusManager;
import com.mibedex.pento.manager.UserProfileManager;
import com.mibedex.pento.model.LeftMenuListItem;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧菜单：用户头部(进入我的个人中心)、首页/发现/订阅/珍藏四项，以及设置
 */
public class LeftMenuFragment extends Fragment {

	private static final String TAG = "LeftMenuFragment";

	private HomeActivity home;
	private FragmentNavManager mFragmentNavManager;

	private CircleImageView mCivHead;
	private TextView mTvNick;
	private ImageView mIvUnread;
	private LeftMenuListAdapter mAdapter;
	private UserModel mUser; // 最近一次刷新到的资料(带未读数)，个人中心据此打开有未读的栏目

	private LeftMenuUserProfileCallback mUserProfileCallback = new LeftMenuUserProfileCallback();

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.email_default_avatar)
			.showImageForEmptyUri(R.drawable.email_default_avatar)
			.showImageOnFail(R.drawable.email_default_avatar)
			.cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casts the host activity, so this fragment can only be attached to a HomeActivity.
		home = (HomeActivity) activity;
		mFragmentNavManager = home.getFragmentNavManager();
		// Paired with removeUserProfileCallback in onDetach.
		UserProfileManager.getInstance().addUserProfileCallback(mUserProfileCallback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu_left, container, false);
		mCivHead = (CircleImageView) rootView.findViewById(R.id.civ_left_menu_head);
		mTvNick = (TextView) rootView.findViewById(R.id.tv_left_menu_nick);
		mIvUnread = (ImageView) rootView.findViewById(R.id.iv_left_menu_unread);
		ListView listView = (ListView) rootView.findViewById(R.id.lv_left_menu_list);

		// 顺序与 PentoStatusManager.gainMenuSelected 的下标一致
		List<LeftMenuListItem> items = new ArrayList<LeftMenuListItem>();
		items.add(new LeftMenuListItem("首页", android.R.drawable.ic_menu_view, android.R.drawable.ic_menu_view));
		items.add(new LeftMenuListItem("发现", android.R.drawable.ic_menu_compass, android.R.drawable.ic_menu_compass));
		items.add(new LeftMenuListItem("订阅", android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_agenda));
		items.add(new LeftMenuListItem("珍藏", android.R.drawable.ic_menu_save, android.R.drawable.ic_menu_save));
		mAdapter = new LeftMenuListAdapter(home, items);
		// Restores the entry saved by saveMenu so the highlight survives restarts.
		mAdapter.setSelectedItem(PentoStatusManager.getInstance().gainMenuSelected(home));
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new MenuItemClickListener());

		rootView.findViewById(R.id.ll_left_menu_user).setOnClickListener(new CustomOnClickListener() {
			@Override
			public void customOnClick(View v) {
				// Uses the stored user until a profile refresh succeeds, since only the refreshed
				// one carries unread counts.
				mFragmentNavManager.toMineCenter(mUser != null ? mUser : PreferenceHelper.readUser(home));
				PentoStatusManager.getInstance().saveMenu(home, PentoStatusManager.MenuItem.CENTRE);
				// The centre is not one of the list entries, so no entry stays highlighted.
				mAdapter.clearSelectedItem();
				home.getSlidingMenu().showContent();
			}
		});
		rootView.findViewById(R.id.btn_left_menu_settings).setOnClickListener(new CustomOnClickListener() {
			@Override
			public void customOnClick(View v) {
				home.startActivity(new Intent(home, SettingsActivity.class));
				// Settings slides in upward with no exit animation for the home screen.
				home.overridePendingTransition(R.anim.slide_to_up, 0);
			}
		});
		showUser(PreferenceHelper.readUser(home));
		return rootView;
	}

	/**
	 * 左侧菜单打开时刷新用户头部与未读提示
	 */
	public void refreshUserProfile() {
		// mTvNick is null before onCreateView, so calls made earlier do nothing.
		if (mTvNick == null) {
			return;
		}
		showUser(PreferenceHelper.readUser(home));
		// The result comes back through LeftMenuUserProfileCallback, not as a return value.
		UserProfileManager.getInstance().refreshUserInfo(false);
	}

	/**
	 * 推送点击后打开我的个人中心的指定栏目
	 */
	public void notifySkipCenter(UserCenterFragment.MenuType type) {
		mFragmentNavManager.toUserCenter(PreferenceHelper.readUser(home), true, type);
		PentoStatusManager.getInstance().saveMenu(home, PentoStatusManager.MenuItem.CENTRE);
		// The adapter is null if this runs before the menu view was created.
		if (mAdapter != null) {
			mAdapter.clearSelectedItem();
		}
	}

	private void showUser(UserModel user) {
		mTvNick.setText(user == null || user.nick == null ? "" : user.nick);
		// A null user gives a null uri, which shows the default avatar set for empty uris.
		ImageLoader.getInstance().displayImage(user == null ? null : user.icon_url, mCivHead, options);
	}

	/**
	 * 收到通知推送时显示未读提示
	 */
	@Subscribe
	public void onNotifyEvent(NotifyEvent event) {
		if (mIvUnread != null) {
			// The badge is only shown here; a later profile refresh with no unread items hides it.
			mIvUnread.setVisibility(View.VISIBLE);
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
	public void onDestroy() {
		// Unregisters before super, mirroring the registration in onCreate.
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		UserProfileManager.getInstance().removeUserProfileCallback(mUserProfileCallback);
	}

	private final class MenuItemClickListener extends CustomOnItemClickListener {

		@Override
		public void customOnItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions follow the item order built in onCreateView; any other position returns
			// without changing the highlight or closing the menu.
			switch (position) {
			case 0:
				mFragmentNavManager.toPentoFragment();
				PentoStatusManager.getInstance().saveMenu(home, PentoStatusManager.MenuItem.PENTO);
				break;
			case 1:
				mFragmentNavManager.toDiscovery();
				PentoStatusManager.getInstance().saveMenu(home, PentoStatusManager.MenuItem.FIND);
				break;
			case 2:
				mFragmentNavManager.toMySubscription();
				PentoStatusManager.getInstance().saveMenu(home, PentoStatusManager.MenuItem.SUBSCRIPTION);
				break;
			case 3:
				mFragmentNavManager.toCollection();
				PentoStatusManager.getInstance().saveMenu(home, PentoStatusManager.MenuItem.COLLECT);
				break;
			default:
				return;
			}
			mAdapter.setSelectedItem(position);
			mAdapter.notifyDataSetChanged();
			home.getSlidingMenu().showContent();
		}
	}

	/**
	 * 资料刷新后更新头部；未读数为通知与私信未读之和
	 */
	private final class LeftMenuUserProfileCallback implements UserProfileManager.UserProfileCallback {

		@Override
		public void onResult(int status, UserModel user, boolean isAuto) {
			// Other statuses, a null user and callbacks before the views exist are ignored.
			if (status != UserProfileManager.ProfileStatus.REFRESH_SUCCEED || user == null || mTvNick == null) {
				return;
			}
			mUser = user;
			showUser(user);
			// Adds notifications and private messages, so 2 new messages plus 1 private message
			// gives 3 and shows the badge; null counts give 0 and hide it.
			int count = user.counts == null ? 0 : user.counts.new_message + user.counts.pm_unread_count;
			mIvUnread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
