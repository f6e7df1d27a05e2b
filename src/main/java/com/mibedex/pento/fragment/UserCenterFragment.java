/*
 * Builds a user's profile page: a header with avatar, nick and three counted tabs, and below it a
 * pull-to-refresh list or grid whose content depends on the selected tab and on whether the page
 * belongs to the logged-in user. The fragment arguments "User", "Type" and "Top" drive setup.
 * onCreateView binds views, picks the tab, creates every provider/adapter pair the mode needs, and
 * only then wires listeners, because those listeners reach the adapters and the controller. One
 * PullRefreshController is shared and rebound to a different provider, view and adapter each time
 * changedUi switches tabs. Otto events, profile callbacks and unread callbacks keep the header
 * counts and the current list up to date.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.PrivateMessageAdapter;
import com.mibedex.pento.adapter.UserCenterBoardAdapter;
import com.mibedex.pento.adapter.UserCenterNotifyAdapter;
import com.mibedex.pento.adapter.UserCenterReaderAdapter;
import com.mibedex.pento.app.ModifyBoardActivity;
import com.mibedex.pento.controller.BottomMenuController;
import com.mibedex.pento.controller.BottomShareController;
import com.mibedex.pento.controller.PullRefreshController;
import com.mibedex.pento.dataprovider.BaseDataProvider;
import com.mibedex.pento.dataprovider.UserCenterBoardProvider;
import com.mibedex.pento.dataprovider.UserCenterNotifyProvider;
import com.mibedex.pento.dataprovider.UserCenterPrivateMessageProvider;
import com.mibedex.pento.dataprovider.UserCenterReaderProvider;
import com.mibedex.pento.dataprovider.UserCenterSubscriptionProvider;
import com.mibedex.pento.eventbus.BoardModifyEvent;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.MessageEvent;
import com.mibedex.pento.eventbus.UserModifyEvent;
import com.mibedex.pento.listener.UserCenterListener;
import com.mibedex.pento.manager.PentoStatusManager;
import com.mibedex.pento.manager.UserProfileManager;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.BottomMenuItemType;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.PrivateMessageItem;
import com.mibedex.pento.model.ShareDataType;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.BottomMenuUtils;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.CircleImageView;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

public class UserCenterFragment extends BaseFragment {
    private static final String TAG = "UserCenterFragment";

    /**
     * The three header tabs. loadDataAndShowUi picks one by ordinal from the "Type" argument, so
     * their order matters: 0 is FIRST, 1 is SECOND and 2 is THIRD. An int outside 0..2 makes
     * values()[...] throw.
     */
    public static enum MenuType { FIRST, SECOND, THIRD }
    /**
     * Passed to notifiDataChanged to choose which of the two pull-to-refresh views is shown; any
     * value other than LIST_VIEW_TYPE shows the grid.
     */
    private static final int LIST_VIEW_TYPE = 0;
    private static final int GRID_VIEW_TYPE = 1;

    private View mRootView;
    private Button mBtnLeft;
    private ImageView mIvUnread, mIvMessage;

    // 头部的信息
    private CircleImageView mCivHead;
    /**
     * One label and one count per tab. Their meaning changes with isMine, as set in
     * loadProviderAndAdapter and updateNumber.
     */
    private TextView mTvNick, mTvFirstText, mTvFirstNumber, mTvTwoText, mTvTwoNumber, mTvThressText, mTvThressNumber;
    private FrameLayout mFlFirst, mFlTwo, mFlThress;
    private ImageView mIvFirstIcon, mIvTwoIcon;

    private PullToRefreshListView mPrlvView;
    private PullToRefreshGridView mPrgvView;
    private PullRefreshController mController;
    private EmptyHintLayout mEmptyLayout;
    private LoadingDialog mDialog;

    /**
     * The selected tab. changedUi reads it to bind data, and so do the empty-hint and refresh-fail
     * listeners, the item click listener and onUserProfileCallback.
     */
    private MenuType mCurrentType = MenuType.FIRST;
    private UserModel mCurrentUser;
    /**
     * The reader pair is created in both modes. The notify and private-message pairs exist only
     * when isMine is true, and the board and subscription pairs only when it is false; the other
     * pairs stay null.
     */
    private UserCenterReaderProvider mReaderProvider;
    private UserCenterReaderAdapter mReaderAdapter;
    private UserCenterNotifyProvider mNotifiProvider;
    private UserCenterNotifyAdapter mNotifyAdapter;
    private UserCenterPrivateMessageProvider mPrivateMessageProvider;
    private PrivateMessageAdapter mMessageAdapter;
    private UserCenterBoardProvider mBoardProvider;
    private UserCenterBoardAdapter mBoardAdapter;
    private UserCenterSubscriptionProvider mSubscriptionProvider;
    private UserCenterBoardAdapter mSubscriptionAdapter;

    /**
     * Set once in loadDataAndShowUi by comparing the shown user's id with the stored uid. It
     * decides the tab labels, which providers exist, what each count means and which events are
     * acted on.
     */
    private boolean isMine; //区分自己的用户中心 和 别人的用户中心

    /**
     * Built at the end of onCreateView and used for every avatar load.
     */
    DisplayImageOptions options;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers the @Subscribe methods below with the event bus. onDetach unregisters them, so
        // events are only handled while the fragment is attached.
        BusProvider.getInstance().register(this);
        UserProfileManager.getInstance().refreshUserInfo(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_user_center, null);
        // A true "Top" means the fragment is shown at top level with the menu button. Otherwise
        // the content is placed inside the base class's swipeRightBackLayout and the sliding menu
        // is disabled. getArguments() must not be null here.
        if (getArguments().getBoolean("Top")){
            mRootView = contentView;
        } else {
            mRootView = swipeRightBackLayout;
            home.getSlidingMenu().setSlidingEnabled(false);
            swipeRightBackLayout.setContentView(contentView);
        }
        setAllowSwipeToRight(false);

        // This order is required. initView must bind the views before loadDataAndShowUi fills
        // them. registerListener must come last because the adapters and mController are created
        // in loadDataAndShowUi.
        initView();
        loadDataAndShowUi();
        registerListener();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.email_default_avatar) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.email_default_avatar)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.email_default_avatar)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .build();
        return mRootView;
    }

    private void initView() {
        mBtnLeft= (Button)mRootView.findViewById(R.id.left_btn);
        // The left button opens the sliding menu, so it is shown only when the fragment is at top
        // level.
        if (getArguments().getBoolean("Top")){
            mBtnLeft.setVisibility(View.VISIBLE);
        } else {
            mBtnLeft.setVisibility(View.GONE);
        }

        mIvUnread = (ImageView)mRootView.findViewById(R.id.iv_user_center_unread);
        mIvMessage= (ImageView)mRootView.findViewById(R.id.iv_fragment_user_center_meg);

        mCivHead = (CircleImageView)mRootView.findViewById(R.id.user_avatar);
        mTvNick  = (TextView)mRootView.findViewById(R.id.user_nick);
        mFlFirst = (FrameLayout)mRootView.findViewById(R.id.user_menu_first);
        mIvFirstIcon = (ImageView)mRootView.findViewById(R.id.user_menu_first_icon);
        mTvFirstText = (TextView)mRootView.findViewById(R.id.user_menu_first_text);
        mTvFirstNumber = (TextView)mRootView.findViewById(R.id.user_menu_first_number);
        mFlTwo = (FrameLayout)mRootView.findViewById(R.id.user_menu_two);
        mIvTwoIcon = (ImageView)mRootView.findViewById(R.id.user_menu_two_icon);
        mTvTwoText = (TextView)mRootView.findViewById(R.id.user_menu_two_text);
        mTvTwoNumber = (TextView)mRootView.findViewById(R.id.user_menu_two_number);
        mFlThress= (FrameLayout)mRootView.findViewById(R.id.user_menu_three);
        mTvThressText = (TextView)mRootView.findViewById(R.id.user_menu_three_text);
        mTvThressNumber = (TextView)mRootView.findViewById(R.id.user_menu_three_number);

        mPrlvView = (PullToRefreshListView)mRootView.findViewById(R.id.pin_list_view);
        mPrgvView = (PullToRefreshGridView)mRootView.findViewById(R.id.board_grid_view);
        mEmptyLayout = (EmptyHintLayout)mRootView.findViewById(R.id.ehl_user_center_empty_layout);
    }

    /**
     * Reads the "User" argument, which must be non-null since its id is read at once. It then
     * computes isMine, fills the header from the argument data, chooses the tab, creates the
     * controller and the providers, starts a fresh profile request and shows the chosen tab.
     */
    private void loadDataAndShowUi() {
        mDialog = new LoadingDialog(home);
        mCurrentUser = (UserModel) getArguments().getSerializable("User");
        isMine = mCurrentUser.id == PreferenceHelper.readUid(home);

        updateUserInfo();

        // For example, Type 1 selects SECOND. checkMenuType may then override the choice.
        mCurrentType = MenuType.values()[getArguments().getInt("Type")];
        checkMenuType();

        // The controller starts with no provider; notifiDataChanged binds one when changedUi runs.
        mController = new PullRefreshController(
                home, null, mEmptyLayout, mDialog);
        loadProviderAndAdapter();
        updateUser();
        changedUi();
    }

    /**
     * Redraws the header from mCurrentUser. The private-message icon appears only on other users'
     * pages, since a user cannot message themselves.
     */
    private void updateUserInfo() {
        if (mCurrentUser != null){
            if (isMine){
                mIvMessage.setVisibility(View.GONE);
            } else {
                mIvMessage.setVisibility(View.VISIBLE);
            }

            mTvNick.setText(mCurrentUser.nick);
            ImageLoader.getInstance().displayImage(mCurrentUser.icon_url, mCivHead, options);

            updateNumber(mCurrentUser);
        }
    }

    /**
     * The three numbers mean different things in each mode. On your own page they are readers, new
     * notifications (new_message) and unread private messages. On another user's page they are
     * boards, readers and subscriptions. A zero count shows as empty text. Plain counts of 100 or
     * more show "99+", so 150 gives "99+" and 42 gives "42". Reader and subscription counts go
     * through PentoUtils.getTenThousandCount instead.
     */
    private void updateNumber(UserModel user) {
        if (user != null) {
            if (isMine) {
                mTvFirstNumber.setText(user.reader_count==0?"":PentoUtils.getTenThousandCount(home, user.reader_count));
                // counts may be null. In that case both unread numbers are cleared, as if they
                // were zero.
                if (user.counts != null && user.counts.new_message != 0) {
                    // Board的私信 => 通知
                    mTvTwoNumber.setText(user.counts.new_message>=100?"99+":String.valueOf(user.counts.new_message));
                } else {
                    mTvTwoNumber.setText("");
                }
                if (user.counts != null && user.counts.pm_unread_count != 0) {
                    // 用户之间的私信 => 私信
                    mTvThressNumber.setText(user.counts.pm_unread_count>=100?"99+":String.valueOf(user.counts.pm_unread_count));
                } else {
                    mTvThressNumber.setText("");
                }

            } else {
                // A nested ternary: 0 gives "", 100 or more gives "99+", anything else gives the
                // number itself.
                mTvFirstNumber.setText(user.board_count==0?"":user.board_count>=100?"99+":String.valueOf(user.board_count));
                mTvTwoNumber.setText(user.reader_count==0?"":PentoUtils.getTenThousandCount(home, user.reader_count));
                mTvThressNumber.setText(user.subscribe_count==0?"":PentoUtils.getTenThousandCount(home, user.subscribe_count));
            }
        }
    }

    /**
     * On another user's page the tab is always FIRST. On your own page a requested FIRST is
     * redirected to the first tab with unread items: new_message > 0 gives SECOND, otherwise
     * pm_unread_count > 0 gives THIRD. For example, Type 0 with new_message 3 opens notifications.
     * A requested SECOND or THIRD is kept as it is.
     */
    private void checkMenuType() {
        if (!isMine){
            mCurrentType = MenuType.FIRST;

        } else {
            if (mCurrentUser == null){
                mCurrentType = MenuType.FIRST;

            } else if (mCurrentType == MenuType.FIRST ){
                if (mCurrentUser.counts != null && mCurrentUser.counts.new_message > 0){
                    mCurrentType = MenuType.SECOND;

                } else if (mCurrentUser.counts != null && mCurrentUser.counts.pm_unread_count > 0){
                    mCurrentType = MenuType.THIRD;

                } else {
                    mCurrentType = MenuType.FIRST;
                }
            }
        }
    }

    /**
     * setCompoundDrawables draws each drawable within its own bounds. Without the setBounds calls
     * the icons would have zero size and not appear.
     */
    private void loadProviderAndAdapter() {
        Drawable mSubscriptionDrawable = getResources().getDrawable(R.drawable.user_center_subscribe_icon);
        mSubscriptionDrawable.setBounds(0, 0, mSubscriptionDrawable.getMinimumWidth(), mSubscriptionDrawable.getMinimumHeight());

        Drawable mMessageDrawable = getResources().getDrawable(R.drawable.user_center_private_message_icon);
        mMessageDrawable.setBounds(0, 0, mMessageDrawable.getMinimumWidth(), mMessageDrawable.getMinimumHeight());

        // The reader list exists in both modes. It is the FIRST tab on your own page and the
        // SECOND tab on another user's page.
        mReaderProvider = new UserCenterReaderProvider(
                String.valueOf(mCurrentUser.id));
        mReaderAdapter = new UserCenterReaderAdapter(home, mReaderProvider.getMixModels());
        if (isMine) {
            mTvFirstText.setText("读者");
            mIvFirstIcon.setImageResource(R.drawable.user_center_reader_icon);
            mTvTwoText.setText("通知");
            mIvTwoIcon.setImageResource(R.drawable.user_center_notice_icon);

            mNotifiProvider = new UserCenterNotifyProvider();
            mNotifyAdapter = new UserCenterNotifyAdapter(
                    home, mNotifiProvider.getMixModels(), mDialog);

            mTvThressText.setText("私信");
            mTvThressText.setCompoundDrawables(mMessageDrawable, null, null, null);
            mPrivateMessageProvider = new UserCenterPrivateMessageProvider();
            mMessageAdapter = new PrivateMessageAdapter(
                    home, mPrivateMessageProvider.getMixModels());

        } else {
            mTvFirstText.setText("本子");
            mIvFirstIcon.setImageResource(R.drawable.user_center_my_note_icon);
            mBoardProvider = new UserCenterBoardProvider(String.valueOf(mCurrentUser.id),isMine);
            mBoardAdapter = new UserCenterBoardAdapter(home, mBoardProvider.getMixModels(),isMine);

            mTvTwoText.setText("读者");
            mIvTwoIcon.setImageResource(R.drawable.user_center_reader_icon);

            mTvThressText.setText("订阅");
            mTvThressText.setCompoundDrawables(mSubscriptionDrawable, null, null, null);
            mSubscriptionProvider = new UserCenterSubscriptionProvider(String.valueOf(mCurrentUser.id));
            mSubscriptionAdapter = new UserCenterBoardAdapter(home, mSubscriptionProvider.getMixModels());
        }
    }

    /**
     * Requests a fresh profile: userProfile for yourself, showUser by id for others. On an "ok"
     * response that parses to a non-null model, mCurrentUser is replaced and the header redrawn.
     * Errors are ignored, so the header keeps the argument's data. The selected tab is not
     * recomputed from the new counts.
     */
    private void updateUser() {
        if (isMine) {
            PentoService.getInstance().userProfile(new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    if (response.get("ok").getAsBoolean()) {
                        UserModel userModel = ResultJsonParser.parseUserJson(response);
                        if (userModel != null) {
                            mCurrentUser = userModel;
                            updateUserInfo();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            });
        } else {
            PentoService.getInstance().showUser(String.valueOf(mCurrentUser.id), new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    if (response.get("ok").getAsBoolean()) {
                        UserModel userModel = ResultJsonParser.parseUserJson(response);
                        if (userModel != null) {
                            mCurrentUser = userModel;
                            updateUserInfo();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            });
        }
    }

    /**
     * Clears all three tab highlights, highlights the selected one, then binds the matching data.
     * Own page: FIRST is readers, SECOND notifications, THIRD private messages, all in the list.
     * Other user's page: FIRST is boards in the grid, SECOND readers in the list, THIRD
     * subscriptions in the grid.
     */
    private void changedUi() {
        mFlFirst.setBackgroundResource(0);
        mFlTwo.setBackgroundResource(0);
        mFlThress.setBackgroundResource(0);

        if (mCurrentType == MenuType.FIRST) {
            mFlFirst.setBackgroundResource(R.drawable.user_center_icon_selected);
            if (isMine) {
                notifiDataChanged(mReaderProvider, mPrlvView, mReaderAdapter, LIST_VIEW_TYPE);
            } else {
                notifiDataChanged(mBoardProvider, mPrgvView, mBoardAdapter, GRID_VIEW_TYPE);
            }
        } else if (mCurrentType == MenuType.SECOND) {
            mFlTwo.setBackgroundResource(R.drawable.user_center_icon_selected);
            if (isMine) {
                notifiDataChanged(mNotifiProvider, mPrlvView, mNotifyAdapter, LIST_VIEW_TYPE);
            } else {
                notifiDataChanged(mReaderProvider, mPrlvView, mReaderAdapter, LIST_VIEW_TYPE);
            }
        } else {
            mFlThress.setBackgroundResource(R.drawable.user_center_icon_selected);
            if (isMine) {
                notifiDataChanged(mPrivateMessageProvider, mPrlvView, mMessageAdapter,
                        LIST_VIEW_TYPE);
            } else {
                notifiDataChanged(mSubscriptionProvider, mPrgvView, mSubscriptionAdapter,
                        GRID_VIEW_TYPE);
            }
        }
        // Requests another profile refresh after every tab switch.
        UserProfileManager.getInstance().refreshUserInfo(false);
    }

    /**
     * Rebinds the shared controller to the given provider, view and adapter. While the base
     * class's isAllowFinish is false, the first load is deferred by 500 ms through mHandler; after
     * that, each call refreshes at once. The refresh itself shows the loading state because true
     * is passed.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void notifiDataChanged(
            BaseDataProvider provider, PullToRefreshBase<? extends AbsListView> pullRefreshListView,
            BaseAdapter adapter, int type) {
        mController.setDataProvider(provider);
        mController.setPullToRefreshListView(pullRefreshListView, adapter);

        if (!isAllowFinish){
            // Integer.MAX_VALUE is only a message code; mHandler recognises it in handleMessage.
            mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
        } else {
            mController.refresh(true);
        }

        if (type == LIST_VIEW_TYPE) {
            mPrgvView.setVisibility(View.GONE);
            mPrlvView.setVisibility(View.VISIBLE);
        } else {
            mPrgvView.setVisibility(View.VISIBLE);
            mPrlvView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the deferred first refresh. It then sets isAllowFinish and enables the swipe gesture,
     * so later notifiDataChanged calls refresh directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Integer.MAX_VALUE){
                if (mController != null){
                    mController.refresh(true);
                }
                isAllowFinish = true;
                swipeRightBackLayout.setEnableGesture(true);
            }
        }
    };

    /**
     * One click listener serves the header button, the message icon and all three tabs,
     * dispatching by view id. The adapter listener is attached only to adapters that exist in the
     * current mode; calling it on the others would hit null.
     */
    private void registerListener() {
        UserCenterClickListener mClickListener = new UserCenterClickListener();
        mBtnLeft.setOnClickListener(mClickListener);
        mIvMessage.setOnClickListener(mClickListener);

        mFlFirst.setOnClickListener(mClickListener);
        mFlTwo.setOnClickListener(mClickListener);
        mFlThress.setOnClickListener(mClickListener);

        UserCenterAdapterListener mAdapterListener = new UserCenterAdapterListener();
        mReaderAdapter.setUserCenterListener(mAdapterListener);
        if (isMine) {
            mNotifyAdapter.setNotifyListener(mAdapterListener);
            mMessageAdapter.setMessageListener(mAdapterListener);
        } else {
            mBoardAdapter.setUserCenterListener(mAdapterListener);
            mSubscriptionAdapter.setUserCenterListener(mAdapterListener);
        }

        mController.setOnRefreshFailListener(new UserCenterRefreshFailListener());
        mEmptyLayout.setOnEmptyHintListener(new UserCenterEmptyHintListener());
        // Only the list view gets an item click listener. The grid tabs rely on the adapter
        // callbacks instead.
        mPrlvView.setOnItemClickListener(new UserCenterMessageItemClickListener());
    }

    @Override
    protected void onUserProfileCallback(int status, UserModel userModel, boolean isAuto) {
        super.onUserProfileCallback(status, userModel, isAuto);
        if (isMine) {
            UserModel updateUser = null;
            if (status != 0 || userModel == null) {
                updateUser = mCurrentUser;
            } else {
                updateUser = userModel;

                if (isMine && isAuto) {
                    if (mCurrentType == MenuType.SECOND) {
                        if (updateUser.counts != null && updateUser.counts.new_message > 0) {
                            mController.refresh(false);
                        }
                    } else if (mCurrentType == MenuType.THIRD) {
                        if (updateUser.counts != null && updateUser.counts.pm_unread_count> 0) {
                            mController.refresh(false);
                        }
                    }
                }
            }

            // 更新数字
            updateNumber(updateUser);
        }
    }

    @Override
    protected void onChangedUnread(int unread) {
        super.onChangedUnread(unread);
        if (isMine) {
            if (unread > 0) {
                mIvUnread.setVisibility(View.VISIBLE);
            } else {
                mIvUnread.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Subscribe
    public void onUserModifyEvent(UserModifyEvent event) {
        if(event == null || event.userData == null || event.type == null || !isMine) return;

        switch (event.type) {
            case AVATAR_MODIFY:
                mCurrentUser.icon_url = event.userData;
                ImageLoader.getInstance().displayImage(mCurrentUser.icon_url, mCivHead, options);
                break;
            case NICK_MODIFY:
                mCurrentUser.nick = event.userData;
                mTvNick.setText(event.userData);
                break;
        }
    }

    @Subscribe
    public void onBoardModify (BoardModifyEvent event) {
        if (event != null && event.board != null && event.board.user != null && event.board.user.id == mCurrentUser.id) {
            mController.refresh(false);
        }
    }

    @Subscribe
    public void onMessageNotify(MessageEvent event) {
        if (event.isSend()){
            if (mCurrentUser != null && mCurrentUser.id == PreferenceHelper.readUid(home)){
                if (mCurrentType == MenuType.THIRD){
                    mController.refresh(false);
                }
            }
        }
        UserProfileManager.getInstance().refreshUserInfo(false);
    }

    @Override
    public void onDetach() {
        BusProvider.getInstance().unregister(this);
        super.onDetach();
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
        if(mDialog != null)mDialog.forceDismiss();
        L.d("FragmentDestroy", getClass().getSimpleName() + ": onDestroy");
        super.onDestroy();
    }

    /**
     * Routes header clicks by view id; ids that are not listed are ignored.
     */
    private final class UserCenterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.left_btn:
                    onLeftBtnClick();
                    break;
                case R.id.iv_fragment_user_center_meg:
                    onMessageBtnClick();
                    break;
                case R.id.user_menu_first:
                    onFirstMenuClick();
                    break;
                case R.id.user_menu_two:
                    onSecondMenuClick();
                    break;
                case R.id.user_menu_three:
                    onThirdMenuClick();
                    break;
                default:
                    break;
            }
        }

        /**
         * If the sliding menu is open, toggle closes it; otherwise it is opened.
         */
        private void onLeftBtnClick() {
            if (home.getSlidingMenu().isMenuShowing()) {
                home.getSlidingMenu().toggle(true);
            } else {
                home.getSlidingMenu().showMenu(true);
            }
        }

        /**
         * Opens a private conversation with the shown user. Both id fields of the item use that
         * user's id.
         */
        private void onMessageBtnClick() {
            home.getFragmentNavManager().toPrivateMessage(
                    new PrivateMessageItem(mCurrentUser.id, mCurrentUser, mCurrentUser.id));
        }

        /**
         * On your own page each tab click also saves the tab (READER, NOTIFY or MESSAGE) to
         * PentoStatusManager. Clicking the tab that is already selected still rebinds and
         * refreshes through changedUi.
         */
        private void onFirstMenuClick() {
            if (isMine) {
                PentoStatusManager.getInstance().saveCentre(home, PentoStatusManager.CentreItem.READER);
            }
            mCurrentType = MenuType.FIRST;
            changedUi();
        }

        private void onSecondMenuClick() {
            if (isMine) {
                PentoStatusManager.getInstance().saveCentre(home, PentoStatusManager.CentreItem.NOTIFY);
            }
            mCurrentType = MenuType.SECOND;
            changedUi();
        }

        private void onThirdMenuClick() {
            if (isMine) {
                PentoStatusManager.getInstance().saveCentre(home, PentoStatusManager.CentreItem.MESSAGE);
            }
            mCurrentType = MenuType.THIRD;
            changedUi();
        }
    }

    /**
     * Receives navigation and action callbacks from all the adapters. It holds the long-pressed
     * board, which the bottom menu's item listener reads.
     */
    private final class UserCenterAdapterListener implements UserCenterListener {
        /**
         * Set by otherBoardLongClick. doSubscribe and doUnsubscribe clear it right after sending
         * their request; doShare leaves it set.
         */
        private MixBaseModel mLongClickModel;

        private BottomMenuController mMenuController;
        private BottomShareController mShareController;

        /**
         * The menu starts with the unsubscribe list. otherBoardLongClick replaces it on every long
         * press to match the board's state.
         */
        public UserCenterAdapterListener() {
            mMenuController = new BottomMenuController(home, BottomMenuUtils.createUnsubscribeMenuList());
            mShareController = new BottomShareController(home, home.getSlidingMenu(), mDialog);
            mMenuController.setBottomMenuItemClickListener(new UserCenterMenuItemClickListener());
        }

        @Override
        public void toUserCenter(UserModel user) {
            home.getFragmentNavManager().toUserCenter(user, false);
        }

        @Override
        public void toPin(PinModel pin) {
            home.getFragmentNavManager().toPinDetailsFragment(pin);
        }

        @Override
        public void toBoard(BoardModel board) {
            // Another user's private board triggers a brief tip, but navigation still happens.
            if(!isMine && board.is_private == 1) {
                mDialog.showForAWhile(LoadingDialog.LoadingType.LOADING, R.string.alert_tip_board_private);
            }
            home.getFragmentNavManager().toBoardDetailsFragment(board);
        }

        @Override
        public void toCreateBoard() {
            Intent intent = new Intent(home, ModifyBoardActivity.class);
            home.startActivity(intent);
            // The new activity slides up while the current one has no exit animation (0).
            home.overridePendingTransition(R.anim.slide_to_up, 0);
        }

        @Override
        public void delPrivateMessage(
                final PrivateMessageItem message, SwipeLayout layout, final int position){
            mDialog.show(LoadingDialog.LoadingType.LOADING, "删除中...");
            PentoService.getInstance().obtainMessageList(
                    String.valueOf(message.ref_user_id), null, new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    if (response.get("ok").getAsBoolean()) {
                        PentoService.getInstance().delMessage(
                                String.valueOf(message.ref_user_id), new Response.Listener<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject response) {
                                if(response.get("ok").getAsBoolean()) {
                                    mDialog.showForAWhile(LoadingDialog.LoadingType.SUCCESS,
                                            "删除成功", 600);
                                    //删除成功之后刷新私信列表
                                    mController.refresh(false);
                                } else {
                                    mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
                                            "删除失败", 600);
                                }
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
                                        "删除失败", 600);
                            }
                        });
                    } else {
                        mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
                                "删除失败", 600);
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
                            "删除失败", 600);
                }
            });
        }

        @Override
        public void otherBoardLongClick(MixBaseModel model) {
            if (model == null || model.model == null) return;
            mLongClickModel = model;

            if (((BoardModel) mLongClickModel.model).subscribed) {
                mMenuController.setBottomMenus(BottomMenuUtils.createUnsubscribeMenuList());
            } else {
                mMenuController.setBottomMenus(BottomMenuUtils.createSubscribeMenuList());
            }
            mMenuController.show();
        }

        @Override
        public void toMasterRecommend() {
            if (home != null && home.getFragmentNavManager() != null){
                home.getFragmentNavManager().toMasterRecommendFragment(null);
            }
        }

        private final class UserCenterMenuItemClickListener implements
                BottomMenuController.BottomMenuItemClickListener {
            @Override
            public void onBottomMenuItemClick(BottomMenuItemType type) {
                // Menu types without a case are ignored.
                switch (type) {
                    case SUBSCRIBE:
                        doSubscribe();
                        break;
                    case UNSUBSCRIBE:
                        doUnsubscribe();
                        break;
                    case SHARE:
                        doShare();
                        break;
                }
            }

            /**
             * Refuses to subscribe to your own board; user_id is parsed with Long.parseLong, so it
             * must be a numeric string. The board id is converted to a string before the request,
             * so clearing mLongClickModel afterwards does not affect the callbacks.
             */
            private void doSubscribe() {
                if (mLongClickModel == null || mLongClickModel.model == null) return;

                BoardModel mode = (BoardModel) mLongClickModel.model;
                if (Long.parseLong(mode.user_id) == PreferenceHelper.readUid(home)) {
                    mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
                            "不能订阅自己的本",
                            600);
                    return;
                }

                mDialog.show(LoadingDialog.LoadingType.LOADING, "正在订阅");
                PentoService.getInstance().subscriptionCreate(
                        String.valueOf(mLongClickModel.model.id),
                        new Response.Listener<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject response) {
                                if(response.get("ok").getAsBoolean()) {
                                    mDialog.showForAWhile(LoadingDialog.LoadingType.SUCCESS,
                                            "订阅成功",
                                            600);
                                    // Reloads the open tab so the subscription state shown in the
                                    // list matches the server.
                                    mController.refresh(false);
                                } else {
                                    mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
                                            "订阅失败",
                                            600);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
                                        "订阅失败",
                                        600);
                            }
                        });
                mLongClickModel = null;
            }

            /**
             * Unlike doSubscribe, this checks only mLongClickModel itself before reading its
             * model's id.
             */
            private void doUnsubscribe() {
                if (mLongClickModel == null) return;

                mDialog.show(LoadingDialog.LoadingType.SUCCESS, "正在退订");
                PentoService.getInstance().subscriptionDestroy( String.valueOf(mLongClickModel.model.id),
                        new Response.Listener<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject response) {
                                if(response.get("ok").getAsBoolean()) {
                                    mDialog.showForAWhile(LoadingDialog.LoadingType.SUCCESS,
                                            "退订成功",
                                            600);
                                    mController.refresh(false);
                                } else {
                                    mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
                                            "退订失败",
                                            600);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
                                        "退订失败",
                                        600);
                            }
                        });
                mLongClickModel = null;
            }

            /**
             * Sharing requires a BoardModel. The model is handed to the share controller before
             * the sheet is shown.
             */
            private void doShare() {
                if (mLongClickModel == null || mLongClickModel.model == null
                        || !(mLongClickModel.model instanceof BoardModel)) return;

                mShareController.setShareData(mLongClickModel.model, ShareDataType.BOARD);
                mShareController.show();
            }
        }
    }

    /**
     * Supplies the empty-state content. Returning null when not attached matters because getString
     * throws on a detached fragment.
     */
    private final class UserCenterEmptyHintListener implements EmptyHintLayout.OnEmptyHintListener {
        @Override
        public int obtainCount() {
            return 0;
        }

        @Override
        public EmptyHint obtainHint() {
            // Own page: FIRST shows the reader_empty text, SECOND hides the hint, THIRD shows
            // message_empty. Other user's page: FIRST shows a hint without text, SECOND and THIRD
            // hide it.
            EmptyHint hint = null;
            if (!isAdded()) return hint;

            if (isMine) {
                if (mCurrentType == MenuType.FIRST) {
                    hint = EmptyHint.custom().setDisplay(true)
                            .setEmptyInfo(getString(R.string.reader_empty)).build();
                } else if (mCurrentType == MenuType.SECOND) {
                    hint = EmptyHint.custom().setDisplay(false).build();
                } else if (mCurrentType == MenuType.THIRD) {
                    hint = EmptyHint.custom().setDisplay(true)
                            .setEmptyInfo(getString(R.string.message_empty)).build();
                }

            } else {
                if (mCurrentType == MenuType.FIRST) {
                    hint = EmptyHint.custom().setDisplay(true).build();
                } else if (mCurrentType == MenuType.SECOND) {
                    hint = EmptyHint.custom().setDisplay(false).build();
                } else if (mCurrentType == MenuType.THIRD) {
                    hint = EmptyHint.custom().setDisplay(false).build();
                }
            }
            return hint;
        }

        @Override
        public void againRequest() {
            if(mController != null){
                mController.refresh(true);
            }
        }
    }

    /**
     * Gives the controller an error text for the tab that failed. It returns null while detached
     * for the same getString reason.
     */
    private final class UserCenterRefreshFailListener implements PullRefreshController.OnRefreshFailListener {

        @Override
        public String obtainHint() {
            String s = null;
            if (!isAdded()) {
                return s;
            }
            if (isMine) {
                if (mCurrentType == MenuType.FIRST) {
                    s = getString(R.string.user_center_reader_error_hint_info);

                } else if (mCurrentType == MenuType.SECOND) {
                    s = getString(R.string.user_center_notify_error_hint_info);

                } else if (mCurrentType == MenuType.THIRD) {
                    s = getString(R.string.user_center_message_error_hint_info);
                }

            } else {
                if (mCurrentType == MenuType.FIRST) {
                    s = getString(R.string.user_center_board_error_hint_info);

                } else if (mCurrentType == MenuType.SECOND) {
                    s = getString(R.string.user_center_reader_error_hint_info);

                } else if (mCurrentType == MenuType.THIRD) {
                    s = getString(R.string.user_center_subscribe_error_hint_info);
                }
            }
            return s;
        }
    }

    /**
     * Opens a conversation when a row of your own private-message list is tapped; other tabs and
     * other users' pages ignore list clicks.
     */
    private final class UserCenterMessageItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            //去掉下拉刷新的一个布局View
            int index = position - 1;
            if (isMine) {
                if (mCurrentType == MenuType.THIRD) {
                    // 跳转到私信页
                    PrivateMessageItem item = (PrivateMessageItem) mPrivateMessageProvider.getMixModels().get(index).model;
                    home.getFragmentNavManager().toPrivateMessage(item);
                }
            }
        }
    }

}
