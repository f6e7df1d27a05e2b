/*
 * Shows one pin in full: the title, the source host, an HTML body in a WebView, badges for repins,
 * likes and comments, a user and board header, lists of recommended pins and repins, and bottom
 * actions for liking, repinning, sharing, moving, deleting, reporting and master recommending.
 * onCreate finds the pin from its arguments, either directly (a "pin" object or a "pin_id") or
 * through a paged data provider that also allows pulling up or down to switch to neighbouring
 * pins. onCreateView builds the views and posts a delayed Integer.MAX_VALUE message to mHandler,
 * which calls refresh(); every path of refresh ends in setPinModel, and setPinModel fills every
 * view. Network callbacks and Otto bus events run on mHandler or the main thread and change
 * mPinModel and mOriginPin in place, then update only the views they affect.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.CheckPictureActivity;
import com.mibedex.pento.app.RepinActivity;
import com.mibedex.pento.controller.BottomMenuController;
import com.mibedex.pento.controller.BottomShareController;
import com.mibedex.pento.controller.PinDetailMasterRecController;
import com.mibedex.pento.controller.PinDetailsRecommendPinViewController;
import com.mibedex.pento.controller.PinDetailsRepinViewController;
import com.mibedex.pento.controller.PinDetailsSelectFromViewController;
import com.mibedex.pento.database.dao.ReadLogDao;
import com.mibedex.pento.dataprovider.BaseDataProvider;
import com.mibedex.pento.dataprovider.BasePageDataProvider;
import com.mibedex.pento.dataprovider.DataProviderManager;
import com.mibedex.pento.dataprovider.SubscriptionDataProvider;
import com.mibedex.pento.eventbus.BoardModifyEvent;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.CommentEvent;
import com.mibedex.pento.eventbus.PinDeleteEvent;
import com.mibedex.pento.eventbus.PinEvent;
import com.mibedex.pento.library.pulltoswitch.PullToSwitchBase;
import com.mibedex.pento.library.pulltoswitch.PullToSwitchScrollView;
import com.mibedex.pento.listener.OnClickListener;
import com.mibedex.pento.manager.CacheManager;
import com.mibedex.pento.manager.PentoStatusManager;
import com.mibedex.pento.manager.UserProfileManager;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.BottomMenuItemType;
import com.mibedex.pento.model.ErrorModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.ReadLog;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.model.ShareDataType;
import com.mibedex.pento.model.UserLevel;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.BottomMenuUtils;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.utils.VolleyErrorParser;
import com.mibedex.pento.view.CircleImageView;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.PromptDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PinDetailFragment extends BaseFragment implements
    PinDetailsRecommendPinViewController.RecommendPinListener,
    PinDetailsRepinViewController.RepinListListener {

  /**
   * Message codes for network results that mHandler handles. For these codes handleMessage reads
   * arg1 == 1 as success and expects a JsonObject in msg.obj.
   */
  private static final int SUBSCRIBE_CREATE_WHAT = 1;
  private static final int SUBSCRIBE_DESTROY_WHAT = 2;
  private static final int LIKE_WHAT = 3;
  private static final int REMOVE_LIKE_WHAT = 4;

  /**
   * These UI-only codes are kept far from the result codes 1 to 4 so the two sets cannot collide.
   * 2000 shows the bottom bar again and 2001 resets the WebView height. Integer.MAX_VALUE is a
   * separate code for the first refresh.
   */
  private static final int WEBVIEW_CLEAN_WHAT = 2000;
  private static final int WEBVIEW_CHANGE_HEIGHT = 2001;

  private Button moreBtn;
  private Button collectBtn;
  private TextView collectCount;
  private Button likeBtn;
  private TextView likeCount;
  private TextView commentCount;
  private Button masterRecommendBtn;
  private View userBoardLayout;
  private CircleImageView userAvatar;
  private TextView userName;
  private TextView boardName;
  private TextView domainText;
  private TextView pinTitleTextView;
  private TextView urlTextView;
  private WebView contentWebView;
  private TextView pinDateTextView;
  private LinearLayout recommendPinLayout;
  private PinDetailsRecommendPinViewController recommendPinController;
  private LinearLayout repinListLayout;
  private PinDetailsRepinViewController repinListController;
  private PinDetailsSelectFromViewController mSelectFromViewController;
  private TextView mTvOriginal;
  /**
   * The pin whose text, source, content and counts are shown. When mPinModel wraps another pin
   * (pin.pin != null) this holds the inner pin; otherwise it holds mPinModel itself. setPinModel
   * sets it, and most handlers read it without a null check, so they rely on setPinModel having
   * run first.
   */
  private PinModel mOriginPin;
  private List<PinModel> recommendPinList;
  private List<PinModel> repinList;
  private LinearLayout mLlBottomLayout;
  private BottomMenuController mBottomMenuController;
  private BottomMenuController mReportMenu;
  private BottomShareController mBottomShareController;

  /**
   * The entry being shown, which may be a repin wrapper. Its id is used for like, report, delete,
   * mark-read and the bottom lists, and its board, user, dates and is_repin drive the header and
   * the collect button.
   */
  private PinModel mPinModel;

  private UserModel loginUser;
  private PullToSwitchScrollView pinContentScrollView;

  private PinDetailMasterRecController masterRecController;
  /**
   * Not null only when the fragment was opened from a paged list and that list had a current pin.
   * Switching to the previous or next pin and load-more depend on it.
   */
  private BasePageDataProvider mDataProvider;
  private String mPid;

  View masterRecRoot;

  /**
   * Cache key under which the last shown pin is saved. onCreateView reads it back when the
   * arguments gave no pin, no pin id and no provider.
   */
  private static final String CACHE_PIN_DATA = "cache_pin_data";

  DisplayImageOptions options;
  PageOnLoadMoreListener onLoadMoreListener;
  PromptDialog promptDialog;
  LoadingDialog mLoadingDialog;
  ReadLogDao readLogDao;
  /**
   * onPageFinished treats a page loaded with the clean base URL as the empty placeholder and
   * collapses the WebView to height 0. It treats any other URL, including the data base URL, as
   * real content.
   */
  private static final String WEBVIEW_CLEAN_BASE_URL = "about:clean";
  private static final String WEBVIEW_DATA_BASE_URL = "about:data";
  private static final String TAG = "PinDetailFragment";

  private PinDetailClickListener mClick;

  /**
   * The shared click listener is created here so it already exists when onCreateView wires the
   * buttons to it.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mClick = new PinDetailClickListener();
  }

  /**
   * Reads the arguments in one of two modes. If there is no "DataProviderKey", a "pin" object or a
   * "pin_id" string is used. If the key is present, the current pin of a shared paged provider is
   * used. The dialogs are built here, and the read-log DAO is created only for the subscription
   * feed.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    BusProvider.getInstance().register(this);
    onLoadMoreListener = new PageOnLoadMoreListener();
    String dataProviderKey = (String) getArguments().get("DataProviderKey");
    if (TextUtils.isEmpty(dataProviderKey)) {
      mPinModel = (PinModel) getArguments().getSerializable("pin");
      // A serialized pin takes priority, and its id becomes mPid. With no pin, mPid comes from
      // "pin_id", which may be null, and refresh() then fetches the pin by that id.
      if (mPinModel == null) mPid = getArguments().getString("pin_id");
      else mPid = String.valueOf(mPinModel.id);
    } else {
      mDataProvider = (BasePageDataProvider) DataProviderManager.getDataProvider(dataProviderKey);
      if (mDataProvider != null) {
        mDataProvider.addOnLoadMoreListener(onLoadMoreListener);
        // Both indexes are unboxed from the arguments, so the provider mode requires
        // "CurrentPinIndex" and "CurrentInnerIndex" to be present as ints. An unboxed null would
        // throw a NullPointerException here.
        int currentPinIndex = (int) getArguments().get("CurrentPinIndex");
        int innerIndex = (int) getArguments().get("CurrentInnerIndex");
        mDataProvider.setCurrentIndex(currentPinIndex, innerIndex);
        mPinModel = mDataProvider.getCurrentPinModel();
        if (mPinModel != null) {
          mPid = String.valueOf(mPinModel.id);
          // Posting to mHandler runs the cache write and the saving of the current pin id after
          // onCreate returns, on the handler's thread. These saved values are what the no-argument
          // fallback in onCreateView reads.
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              CacheManager.saveObject(home, mPinModel, CACHE_PIN_DATA);
              PreferenceHelper.writeCurrentPinId(home, mPinModel.id);
            }
          });
        } else {
          // A provider with no current pin is dropped, so the fragment acts as a standalone detail
          // view. In that case mPinModel and mPid both stay null, and onCreateView takes the cache
          // fallback path.
          mDataProvider = null;
        }
      }
    }
    mLoadingDialog = new LoadingDialog(home);
    promptDialog = new PromptDialog(home);
    // readLogDao stays null for every other feed. markRead deletes the local read log only when
    // the DAO exists.
    if (mDataProvider != null) {
      if (mDataProvider.getRefreshType() == RefreshType.MY_SUBSCRIPTIONS) {
        readLogDao = new ReadLogDao();
      }
    }
  }

  /**
   * Builds the three view areas, then the menus and controllers, and then schedules the first
   * refresh with a delay instead of calling it directly. The returned view is
   * swipeRightBackLayout, which wraps the inflated layout.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_pin_detail, null);
    // The sliding menu stays disabled while the detail is open. onScrollToFinish enables it again
    // only when the provider is a SubscriptionDataProvider.
    home.getSlidingMenu().setSlidingEnabled(false);
    swipeRightBackLayout.setContentView(rootView);
    // createContentView must run before the scroll to the top below, because it assigns
    // pinContentScrollView. It also calls setHeaderFooterText, which reads the mDataProvider that
    // onCreate set.
    createTopBarView(rootView);
    createContentView(rootView);
    createBottomBarView(rootView);
    masterRecRoot = rootView.findViewById(R.id.master_rec_layout);
    pinContentScrollView.getSwitchableView().scrollTo(0, 0);

    // The "more" menu handles MOVE directly and asks for confirmation before DELETE. Every other
    // item type is ignored.
    mBottomMenuController = new BottomMenuController(home, home.getSlidingMenu(), BottomMenuUtils
        .createPinDetailsMenuList());
    mBottomMenuController.setBottomMenuItemClickListener(new BottomMenuController.BottomMenuItemClickListener() {
      @Override
      public void onBottomMenuItemClick(BottomMenuItemType type) {
        switch (type) {
          case MOVE:
            movePin();
            break;
          case DELETE:
            promptDialog.show(R.string.destroy_pin_message,
                new PromptDialog.PromptDialogListener() {
                  @Override
                  public void onConfirm() {
                    destroyPin();
                  }
                });
            break;
          default:
            break;
        }
      }
    });

    // mPinModel may still be null here. setPinModel later swaps in the real share data.
    mBottomShareController = new BottomShareController(home, swipeRightBackLayout, mPinModel,
        ShareDataType.PIN, mLoadingDialog);

    // Fallback when the arguments identified nothing. If the cache file exists and reads back a
    // pin, that pin is shown. If the file exists but reads null, the id saved in preferences is
    // used, or the fixed id written in the code when the saved id is -1. If there is no cache file
    // at all, no refresh message is sent and the screen stays empty.
    if (mPinModel == null && mDataProvider == null && mPid == null) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          boolean exists = CacheManager.isExistDataCache(home, CACHE_PIN_DATA);
          if (exists) {
            mPinModel = (PinModel) CacheManager.readObject(home, CACHE_PIN_DATA);
            if (mPinModel != null) mPid = "" + mPinModel.id;
            else {
              long pinId = PreferenceHelper.readCurrentPinId(home);
              if (pinId != -1) mPid = "" + pinId;
              else mPid = "31357146";
            }
            // A 200 ms delay on the cache path and 500 ms otherwise. In both cases the
            // Integer.MAX_VALUE message is what allows finishing, turns on the swipe-back gesture
            // and calls refresh().
            mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 200);
          }
        }
      });
    } else {
      mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
    }

    // Needs masterRecRoot, which is found above. checkAllowFinish asks this controller whether its
    // overlay is showing.
    masterRecController = new PinDetailMasterRecController(home, masterRecRoot, mLoadingDialog);

    // Without a network, a failure notice is shown 500 ms later for 600 ms. The scheduled refresh
    // still runs.
    if (!PentoUtils.isNetworkConnected(home)) {
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "内容加载失败", 600);
        }
      }, 500);
    }

    // Avatars show the default avatar while loading, for an empty URI and on failure, and are
    // cached in memory and on disk.
    options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.user_default_avatar)
        .showImageForEmptyUri(R.drawable.user_default_avatar)
        .showImageOnFail(R.drawable.user_default_avatar)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();

    return swipeRightBackLayout;
  }

  /**
   * The handler uses the looper of the thread that builds the fragment. It returns false for every
   * code except Integer.MAX_VALUE and WEBVIEW_CLEAN_WHAT. That includes WEBVIEW_CHANGE_HEIGHT,
   * which after its height reset falls into the result branch, where arg1 is normally 0 for an
   * empty message.
   */
  private Handler mHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      boolean handled = true;
      if (msg.what == Integer.MAX_VALUE) {
        // isAllowFinish and the swipe gesture come from BaseFragment. Enabling them here means the
        // user cannot swipe back before the first refresh starts.
        isAllowFinish = true;
        swipeRightBackLayout.setEnableGesture(true);
        refresh();
      } else {
        if (msg.what == WEBVIEW_CHANGE_HEIGHT && contentWebView != null) {
          LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) contentWebView.getLayoutParams();
          linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
          contentWebView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件contentWebView
        }
        if (msg.what == WEBVIEW_CLEAN_WHAT) {
          if (mLlBottomLayout != null && mLlBottomLayout.getVisibility() == View.GONE) {
            mLlBottomLayout.setVisibility(View.VISIBLE);
          }
        } else {
          // Only messages marked successful with arg1 == 1 change state. Other messages for these
          // codes are left alone.
          if (msg.arg1 == 1) {
            JsonObject result = (JsonObject) msg.obj;
            switch (msg.what) {
              case SUBSCRIBE_CREATE_WHAT:
                // The subscribed flag follows the server result, so it becomes false on failure.
                // Only a success spreads the new state to the provider's list.
                boolean succes = ResultJsonParser.parseOKJson(result);
                mPinModel.board.subscribed = succes;
                if (succes) {
                  updateSameBoardPin(true);
                }
                break;
              case SUBSCRIBE_DESTROY_WHAT:
                succes = ResultJsonParser.parseOKJson(result);
                // On a successful unsubscribe the flag becomes false. On failure it stays true
                // because the board is still subscribed.
                mPinModel.board.subscribed = succes ? false : true;
                if (succes) {
                  updateSameBoardPin(false);
                }
                break;

              case LIKE_WHAT:
                // The response carries "ok" and, in "data", the new total like count. mOriginPin
                // is updated so the next click on like sends a remove-like request, since the
                // click handler decides by is_like.
                if (result.get("ok").getAsBoolean()) {
                  int likeCountInt = result.get("data").getAsInt();
                  likeCount.setVisibility(View.VISIBLE);
                  likeCount.setText(PentoUtils.getNinetyNinePlus(likeCountInt));
                  likeBtn.setBackgroundResource(R.drawable.bottom_bar_good_btns);
                  likeCount.setBackgroundResource(R.drawable.pin_detail_tab_bar_number_red_bg);
                  mOriginPin.is_like = true;
                  mOriginPin.total_like_count = likeCountInt;
                }
                break;
              case REMOVE_LIKE_WHAT:
                if (result.get("ok").getAsBoolean()) {
                  int likeCountInt = result.get("data").getAsInt();
                  // A count of zero hides the badge. Any other count is shown through
                  // getNinetyNinePlus.
                  if (likeCountInt == 0) likeCount.setVisibility(View.GONE);
                  else {
                    likeCount.setVisibility(View.VISIBLE);
                    likeCount.setText(PentoUtils.getNinetyNinePlus(likeCountInt));
                  }
                  likeBtn.setBackgroundResource(R.drawable.bottom_bar_good_btn_selector);
                  likeCount.setBackgroundResource(R.drawable.pin_detail_tab_bar_number_default_bg);
                  mOriginPin.is_like = false;
                  mOriginPin.total_like_count = likeCountInt;
                }
                break;
              default:
                break;
            }
          }
          handled = false;
        }
      }

      return handled;
    }
  });

  /**
   * Copies the new subscription state to every board with the same id, and to every pin whose
   * board has the same id, in the provider's mixed list. This way neighbouring pins show the right
   * state after a switch. It requires mPinModel.board to be set, and without a provider it does
   * nothing.
   */
  private void updateSameBoardPin(boolean isSubscribe) {
    if (mDataProvider != null) {
      for (MixBaseModel model : mDataProvider.getMixModels()) {
        if (model != null && model.model != null) {
          if (model.model instanceof BoardModel) {
            BoardModel board = (BoardModel) model.model;
            if (board.id == mPinModel.board.id) {
              board.subscribed = isSubscribe;
            }
          } else if (model.model instanceof PinModel) {
            PinModel pin = (PinModel) model.model;
            if (pin.board != null && pin.board.id == mPinModel.board.id) {
              pin.board.subscribed = isSubscribe;
            }
          }
        }
      }
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Runs when the swipe-back finishes. The load-more listener is removed so that a later
   * onLoadMoreFinish cannot move the provider on behalf of a closed fragment, and the card saved
   * in setPinModel is cleared.
   */
  @Override
  public void onScrollToFinish() {
    if (mDataProvider != null) {
      mDataProvider.currentPageChange();
      mDataProvider.removeOnLoadMoreListener(onLoadMoreListener);
      if (mDataProvider instanceof SubscriptionDataProvider) {
        home.getSlidingMenu().setSlidingEnabled(true);
      }
    }
    PentoStatusManager.getInstance().clearCard(home);
  }

  /**
   * The user and board header starts hidden. setBoardData later shows either the header or the
   * domain text.
   */
  private void createTopBarView(View rootView) {
    userBoardLayout = rootView.findViewById(R.id.user_board_layout);
    userAvatar = (CircleImageView) rootView.findViewById(R.id.user_avatar);
    userName = (TextView) rootView.findViewById(R.id.user_name);
    boardName = (TextView) rootView.findViewById(R.id.board_name);
    masterRecommendBtn = (Button) rootView.findViewById(R.id.master_recommend_btn);
    masterRecommendBtn.setOnClickListener(mClick);
    domainText = (TextView) rootView.findViewById(R.id.domain);
    userAvatar.setOnClickListener(mClick);
    userName.setOnClickListener(mClick);
    boardName.setOnClickListener(mClick);
    domainText.setOnClickListener(mClick);
    userBoardLayout.setVisibility(View.GONE);
  }

  /**
   * Sets up the pull-to-switch container, the WebView and its client, the recommend and repin list
   * controllers, the select-from view, and the URL link.
   */
  private void createContentView(View rootView) {
    pinTitleTextView = (TextView) rootView.findViewById(R.id.pin_title);
    urlTextView = (TextView) rootView.findViewById(R.id.url);
    pinDateTextView = (TextView) rootView.findViewById(R.id.pin_time);
    pinContentScrollView = (PullToSwitchScrollView) rootView.findViewById(R.id.pin_content);
    // BOTH is only a starting value. setHeaderFooterText narrows it at once, and sets DISABLED
    // when there is no provider.
    pinContentScrollView.setMode(PullToSwitchBase.Mode.BOTH);
    pinContentScrollView.getLoadingLayoutProxy()
        .setLoadingDrawable(home.getResources().getDrawable(R.drawable.up_arrow_w));
    setHeaderFooterText();

    // The switch callbacks use mDataProvider without a null check. setHeaderFooterText disables
    // both pulls whenever the provider is null, so these callbacks can only fire when a provider
    // exists.
    pinContentScrollView.setOnSwitchListener(new PullToSwitchBase.OnSwitchListener<ScrollView>() {
      @Override
      public void onPullDownToSwitch(PullToSwitchBase<ScrollView> switchView) {
        // Pull down goes to the previous pin. If prev() fails the container bounces back;
        // otherwise the down animation plays and its end calls refresh() to show the new current
        // pin.
        if (!mDataProvider.prev()) {
          pinContentScrollView.smoothScrollTo(0);
          pinContentScrollView.reset();
        } else {
          executeAnimation(R.anim.scroll_to_down);
        }
      }

      @Override
      public void onPullUpToSwitch(PullToSwitchBase<ScrollView> switchView) {
        // Pull up goes to the next pin. If there is none yet, more items are requested, and
        // PageOnLoadMoreListener moves forward once they arrive.
        if (!mDataProvider.next()) {
          mDataProvider.loadMore();
          pinContentScrollView.smoothScrollTo(0);
          pinContentScrollView.reset();
        } else {
          executeAnimation(R.anim.scroll_to_up);
        }
      }
    });
    contentWebView = (WebView) rootView.findViewById(R.id.html_content);
    contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
    contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    contentWebView.setVerticalScrollBarEnabled(false);
    contentWebView.setVerticalScrollbarOverlay(false);
    contentWebView.setHorizontalScrollBarEnabled(false);
    contentWebView.setHorizontalScrollbarOverlay(false);
    // JavaScript must be on for the injected scripts. They call back through JsInterface under the
    // name "webviewListener".
    contentWebView.getSettings().setJavaScriptEnabled(true);
    contentWebView.addJavascriptInterface(new JsInterface(), "webviewListener");
    contentWebView.setWebViewClient(new WebViewClient() {
      // Counts the resource loads of the current page. onPageFinished resets it, so the first load
      // of each page can be recognised.
      int loadResourceTimes = 0;

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if (contentWebView == null) {
          return;
        }
        // On the first resource of a page, the height is set back to wrap content and the outer
        // scroll goes to the top, so a new pin does not open at the previous pin's scroll
        // position.
        if (loadResourceTimes == 0) {
          contentWebView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
          contentWebView.requestFocus();
          pinContentScrollView.getSwitchableView().scrollTo(0, 0);
        }
        loadResourceTimes++;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (contentWebView == null) {
          return;
        }
        // Real content returns to wrap-content height and shows the bottom bar after 300 ms
        // through WEBVIEW_CLEAN_WHAT. The clean placeholder, or a null URL, collapses the WebView
        // to height 0 so the old height leaves no empty gap.
        if (url != null && !url.equals(WEBVIEW_CLEAN_BASE_URL)) {

          LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) contentWebView.getLayoutParams();
          linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
          contentWebView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件contentWebView

          mHandler.sendEmptyMessageDelayed(WEBVIEW_CLEAN_WHAT, 300);
        } else {
          LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) contentWebView.getLayoutParams();
          linearParams.height = 0;
          contentWebView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件contentWebView
        }
        // A page that loaded no resources never reached the scroll in onLoadResource, so the
        // scroll to the top happens here instead.
        if (loadResourceTimes == 0) {
          pinContentScrollView.getSwitchableView().scrollTo(0, 0);
        }
        contentWebView.requestFocus();
        loadResourceTimes = 0;
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("jumpvideo://")) {
          url = url.replaceAll("jumpvideo://", "");
        }
        startBrowser(url);
        return true;
      }
    });

    // Both list controllers report clicks through onClickPin, onClickUser and onClickBoard in this
    // fragment.
    recommendPinLayout = (LinearLayout) rootView.findViewById(R.id.recommend_pin_list_layout);
    repinListLayout = (LinearLayout) rootView.findViewById(R.id.repin_list_layout);
    recommendPinController = new PinDetailsRecommendPinViewController(home);
    recommendPinController.setRootView(recommendPinLayout);
    repinListController = new PinDetailsRepinViewController(home);
    repinListController.setRootView(repinListLayout);
    recommendPinController.setListener(this);
    repinListController.setListener(this);

    LinearLayout mSelectFromView = (LinearLayout) rootView.findViewById(R.id
        .select_from_layout);
    mSelectFromViewController = new PinDetailsSelectFromViewController(home);
    mSelectFromViewController.setRootView(mSelectFromView);
    mSelectFromViewController.setOnSelectFromClickListener(new PinDetailsSelectFromClickListener());
    urlTextView.setOnClickListener(new PinDetailsUriClickListener());
  }

  /**
   * Wires the bottom buttons to the shared click listener. The report text gets its own listener,
   * which opens a separate report menu built without the sliding menu.
   */
  private void createBottomBarView(View rootView) {

    mLlBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_fragment_pin_detail_bottom_layout);
    Button backBtn = (Button) rootView.findViewById(R.id.back);
    moreBtn = (Button) rootView.findViewById(R.id.more);
    collectBtn = (Button) rootView.findViewById(R.id.collect);
    Button shareBtn = (Button) rootView.findViewById(R.id.share);
    likeBtn = (Button) rootView.findViewById(R.id.like);
    Button commentBtn = (Button) rootView.findViewById(R.id.comment);
    collectCount = (TextView) rootView.findViewById(R.id.collect_count);
    likeCount = (TextView) rootView.findViewById(R.id.like_count);
    commentCount = (TextView) rootView.findViewById(R.id.comment_count);
    TextView mTvReport = (TextView) rootView.findViewById(R.id.report);

    mReportMenu = new BottomMenuController(home, BottomMenuUtils.createReportMenuList());

    backBtn.setOnClickListener(mClick);
    moreBtn.setOnClickListener(mClick);
    collectBtn.setOnClickListener(mClick);
    shareBtn.setOnClickListener(mClick);
    likeBtn.setOnClickListener(mClick);
    commentBtn.setOnClickListener(mClick);
    likeBtn.setOnClickListener(mClick);
    mTvReport.setOnClickListener(new PinDetailReportClickListener());
    mReportMenu.setBottomMenuItemClickListener(new PinDetailReportMenuItemClickListener());
    mTvOriginal = (TextView) rootView.findViewById(R.id.show_original);

    mTvOriginal.setOnClickListener(new PinDetailsCheckOriginalClickListener());
  }

  /**
   * Opens the source of mOriginPin. setPinData shows the URL view only when the source is a valid
   * URL with a readable host.
   */
  private final class PinDetailsUriClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      startBrowser(mOriginPin.source);
    }
  }

  /**
   * The "show original" view is hidden when the source is empty. The check here also prevents an
   * empty URL from reaching startBrowser.
   */
  private final class PinDetailsCheckOriginalClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (!TextUtils.isEmpty(mOriginPin.source)) {
        startBrowser(mOriginPin.source);
      }
    }
  }

  /**
   * A null board is ignored; any other board opens its detail screen.
   */
  private final class PinDetailsSelectFromClickListener implements
      PinDetailsSelectFromViewController.OnSelectFromClickListener {
    @Override
    public void onClick(BoardModel board) {
      if (board != null) mFragmentNavManager.toBoardDetailsFragment(board);
    }
  }

  /**
   * Maps each report menu item to a numeric issue type: ADVERTISE 1, CHEAT 2, ILLEGAL 3, EROTICISM
   * 4, ATTACK 5, HARASS 6. Any other item sends 0. The id reported is mPinModel's, which may
   * belong to a repin wrapper and not to mOriginPin. With no pin loaded, a failure notice is shown
   * and no request is sent.
   */
  private final class PinDetailReportMenuItemClickListener implements BottomMenuController
      .BottomMenuItemClickListener {
    private SendReportListener mListener = new SendReportListener();

    public PinDetailReportMenuItemClickListener() {
    }

    @Override
    public void onBottomMenuItemClick(BottomMenuItemType type) {
      if (mPinModel == null) {
        mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "举报失败");
      } else {
        mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "正在举报");
        int issueType = 0;
        switch (type) {
          case ADVERTISE:
            issueType = 1;
            break;
          case CHEAT:
            issueType = 2;
            break;
          case ILLEGAL:
            issueType = 3;
            break;
          case EROTICISM:
            issueType = 4;
            break;
          case ATTACK:
            issueType = 5;
            break;
          case HARASS:
            issueType = 6;
            break;
          default:
            break;
        }
        PentoService.getInstance().sendReport(String.valueOf(mPinModel.id),
            String.valueOf(issueType), mListener, mListener).setTag(this);
      }
    }

    /**
     * Closes the loading dialog in all three outcomes: ok true shows the success text, while ok
     * false and a network error show the failure text.
     */
    private final class SendReportListener implements Response
        .Listener<JsonObject>, Response.ErrorListener {

      @Override
      public void onResponse(JsonObject response) {
        if (response.get("ok").getAsBoolean()) {
          mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS, "举报成功", null);
        } else {
          mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS, "举报失败", null);
        }
      }

      @Override
      public void onErrorResponse(VolleyError error) {
        mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS, "举报失败", null);
      }
    }
  }

  private final class PinDetailReportClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      mReportMenu.show();
    }
  }

  /**
   * The single place where a pin becomes the shown pin. pinModel must not be null. mOriginPin must
   * be set before setPinData, because setPinData reads counts and content from it. For example, if
   * entry 10 is a repin of pin 7, the title, body, source and counts come from pin 7, while the
   * board, user, date and is_repin come from entry 10. The card saved here is cleared in
   * onScrollToFinish.
   */
  public void setPinModel(PinModel pinModel) {
    mPinModel = pinModel;
    mBottomShareController.setShareData(pinModel, ShareDataType.PIN);
    mPid = "" + mPinModel.id;
    mOriginPin = mPinModel.pin == null ? mPinModel : mPinModel.pin;
    masterRecController.setPinId(mPid);
    setPinData();
    markRead();
    refreshBottomList();
    mSelectFromViewController.setPinInfo(mPinModel);
    PentoStatusManager.getInstance().saveCard(home, mPid);
    if (TextUtils.isEmpty(mOriginPin.source)) {
      mTvOriginal.setVisibility(View.GONE);
    } else {
      mTvOriginal.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sends a single ReadLog as a one-element JSON array, and only for pins not yet read. On ok,
   * is_read is set so later refreshes do not send it again, and the matching local log is deleted
   * when the DAO exists. Errors are ignored and is_read stays false, so the next setPinModel tries
   * again.
   */
  public void markRead() {
    if (!mPinModel.is_read) {
      final ReadLog readLog = new ReadLog();
      readLog.click = true;
      readLog.time = new Date().getTime();
      readLog.type = "pin";
      readLog.id = mPinModel.id;
      List<ReadLog> readLogs = new ArrayList<>();
      readLogs.add(readLog);

      Gson gson = new Gson();
      String body = gson.toJson(readLogs);
      PentoService.getInstance().streamMarkRead(body, new Response.Listener<JsonObject>() {
        @Override
        public void onResponse(JsonObject response) {
          boolean isOk = ResultJsonParser.parseOKJson(response);
          mPinModel.is_read = isOk;
          if (isOk) {
            if (readLogDao != null) {
              readLogDao.delete(readLog);
            }
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
      }).setTag(this);
    }
  }

  /**
   * Chooses the source in this order: the provider's current pin, then the pin already held, then
   * a fetch by mPid. Any exception from focusing the WebView is swallowed.
   */
  public void refresh() {
    if (mDataProvider != null) setPinModel(mDataProvider.getCurrentPinModel());
    else if (mPinModel != null) setPinModel(mPinModel);
    else refreshPin();
    if (contentWebView != null) {
      try {
        contentWebView.requestFocus();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Fetches the pin by mPid and shows it through setPinModel. A null parse result or a network
   * error leaves the screen as it is.
   */
  private void refreshPin() {
    PentoService.getInstance().pinShowById(mPid, new Response.Listener<JsonObject>() {
      @Override
      public void onResponse(JsonObject response) {
        PinModel pin = ResultJsonParser.parsePinJson(response);
        if (pin != null) setPinModel(pin);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
      }
    }).setTag(this);
  }

  /**
   * Hides the bottom bar and loads the empty placeholder page before fetching the body. If
   * stopping or clearing the WebView throws, no fetch is made. The fetched body is stored in
   * mOriginPin.content, so switching back to this pin later goes through setPinData's direct path
   * without another request. A fetch error posts WEBVIEW_CLEAN_WHAT, which shows the bottom bar
   * again.
   */
  public void refreshPinContent() {
    if (mLlBottomLayout != null && mLlBottomLayout.getVisibility() == View.VISIBLE) {
      mLlBottomLayout.setVisibility(View.GONE);
    }
    if (contentWebView != null) {
      try {
        contentWebView.stopLoading();
        contentWebView.loadDataWithBaseURL(WEBVIEW_CLEAN_BASE_URL, "", "text/html", "utf-8", null);
      } catch (Exception e) {
        return;
      }
      PentoService.getInstance().pinContentShow("" + mOriginPin.id, new Response
          .Listener<JsonObject>() {
        @Override
        public void onResponse(JsonObject response) {
          boolean ok = response.get("ok").getAsBoolean();
          if (ok) {
            String content = response.get("data").getAsString();
            if (contentWebView != null && mOriginPin != null && content != null) {
              mOriginPin.content = content;
              new InjectJsCssTask().execute(mOriginPin.content);
            }
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          mHandler.sendEmptyMessage(WEBVIEW_CLEAN_WHAT);
        }
      }).setTag(this);
    }
  }

  /**
   * Reading the assets and preferences is done off the main thread. hasWindowLocation is written
   * in doInBackground and read in onPostExecute, and AsyncTask makes that value visible to the
   * main thread. A body containing the redirect script becomes a URL to load directly; any other
   * body becomes a full HTML page.
   */
  private class InjectJsCssTask extends AsyncTask<String, Void, String> {
    boolean hasWindowLocation = false;

    @Override
    protected String doInBackground(String... params) {
      String result = null;
      if (params != null && params.length > 0) {
        String content = params[0];
        hasWindowLocation = hasWindowLocation(content);
        if (hasWindowLocation) {
          result = PentoUtils.extractUrl(content);
        } else {
          result = injectJsCss(content);
        }
      }
      return result;
    }

    @Override
    protected void onPostExecute(String s) {
      // The WebView and pin are checked again because the response can arrive after the views were
      // torn down or the pin changed.
      if (contentWebView != null && mOriginPin != null) {
        if (mLlBottomLayout != null && mLlBottomLayout.getVisibility() == View.VISIBLE) {
          mLlBottomLayout.setVisibility(View.GONE);
        }
        if (hasWindowLocation) {
          if (!TextUtils.isEmpty(s)) {
            try {
              // For the redirect case the JavaScript bridge is removed before the outside URL is
              // loaded. An empty extracted URL loads nothing, so the placeholder stays.
              contentWebView.removeJavascriptInterface("webviewListener");
              contentWebView.loadUrl(s);
            } catch (Exception e) {
            }
          }
        } else {
          mOriginPin.mix_content = s;
          try {
            // The bridge is added again because an earlier redirect page may have removed it. The
            // wrapped page is loaded with the data base URL, which onPageFinished treats as real
            // content.
            contentWebView.addJavascriptInterface(new JsInterface(), "webviewListener");
            contentWebView.loadDataWithBaseURL(WEBVIEW_DATA_BASE_URL, mOriginPin.mix_content,
                "text/html", "UTF-8", null);
          } catch (Exception e) {
          }
        }
      }
    }
  }

  /**
   * Replaces the board with the server's copy and rewrites its name in the angle-quotes format.
   * onBoardModify calls it when a matching board is updated. Errors leave the old board in place.
   */
  public void refreshBoard() {
    PentoService.getInstance().boardShow("" + mPinModel.board.id, new Response.Listener<JsonObject>() {
      @Override
      public void onResponse(JsonObject response) {
        mPinModel.board = ResultJsonParser.parseBoardShow(response);
        boardName.setText(String.format(getString(R.string.angle_quotes), mPinModel.board.name));
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

      }
    }).setTag(this);
  }

  /**
   * Two independent requests keyed by mPinModel's id. On success each list is cleared and then
   * filled. On error only the matching layout is hidden.
   */
  private void refreshBottomList() {
    PentoService.getInstance().pinCFRecommend("" + mPinModel.id, new Response.Listener<JsonObject>() {
      @Override
      public void onResponse(JsonObject response) {
        recommendPinList = ResultJsonParser.parsePinsJson(response);
        recommendPinController.clear();
        recommendPinController.setPinList(recommendPinList);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        recommendPinLayout.setVisibility(View.GONE);
      }
    }).setTag(this);

    PentoService.getInstance().pinRepinList("" + mPinModel.id, new Response.Listener<JsonObject>() {
      @Override
      public void onResponse(JsonObject response) {
        repinList = ResultJsonParser.parsePinsJson(response);
        repinListController.clear();
        repinListController.setPinList(repinList);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        repinListLayout.setVisibility(View.GONE);
      }
    }).setTag(this);
  }

  /**
   * Guarded by isAdded because bus events can call it as well as setPinData. It shows the user and
   * board header only when both exist; otherwise it shows mOriginPin's domain, which is clickable.
   */
  private void setBoardData() {
    if (home != null && isAdded()) {
      if (mPinModel.user != null && mPinModel.board != null) {
        userBoardLayout.setVisibility(View.VISIBLE);
        domainText.setVisibility(View.GONE);
        boardName.setText(String.format(home.getString(R.string.angle_quotes), mPinModel
            .board.name));
        userName.setText(mPinModel.user.nick);
        ImageLoader.getInstance().displayImage(mPinModel.user.icon_url, userAvatar, options);
      } else {
        userBoardLayout.setVisibility(View.GONE);
        domainText.setVisibility(View.VISIBLE);
        domainText.setText(mOriginPin.domain);
      }
    }
  }

  private void setPinData() {
    pinTitleTextView.setText(mOriginPin.text);
    if (TextUtils.isEmpty(mOriginPin.source)) {
      urlTextView.setVisibility(View.GONE);
    } else {
      if (PentoUtils.isUrl(mOriginPin.source)) {
        urlTextView.setVisibility(View.VISIBLE);
        try {
          URI uri = URI.create(mOriginPin.source);
          urlTextView.setText(uri.getHost());
        } catch (Exception e) {
          urlTextView.setVisibility(View.GONE);
        }
      } else {
        urlTextView.setVisibility(View.GONE);
      }
    }

    // With no cached body, refreshPinContent fetches it. Otherwise the placeholder is loaded first
    // so the previous pin's body does not stay visible while the task wraps the cached body.
    if (TextUtils.isEmpty(mOriginPin.content)) {
      refreshPinContent();
    } else {
      if (contentWebView != null && mOriginPin != null) {
        if (mLlBottomLayout != null && mLlBottomLayout.getVisibility() == View.VISIBLE) {
          mLlBottomLayout.setVisibility(View.GONE);
        }
        if (contentWebView == null) return;
        try {
          contentWebView.stopLoading();
        } catch (Exception e) {
          return;
        }
        contentWebView.loadDataWithBaseURL(WEBVIEW_CLEAN_BASE_URL, "", "text/html", "utf-8", null);
        new InjectJsCssTask().execute(mOriginPin.content);
      }

    }
    // The date shown is recommend_date if set, else updated_at, else created_at, formatted by
    // pinTimeFormat.
    String date;
    if (!TextUtils.isEmpty(mPinModel.recommend_date)) {
      date = mPinModel.recommend_date;
    } else if (!TextUtils.isEmpty(mPinModel.updated_at)) {
      date = mPinModel.updated_at;
    } else {
      date = mPinModel.created_at;
    }
    pinDateTextView.setText(PentoUtils.pinTimeFormat(date));

    // The collect state comes from the shown entry, while the counts below come from mOriginPin.
    if (mPinModel.is_repin) {
      collectCount.setBackgroundResource(R.drawable.pin_detail_tab_bar_number_yellow_bg);
      collectBtn.setBackgroundResource(R.drawable.bottom_bar_collect_btns);
    } else {
      collectCount.setBackgroundResource(R.drawable.pin_detail_tab_bar_number_default_bg);
      collectBtn.setBackgroundResource(R.drawable.bottom_bar_collect_btn);
    }

    if (mOriginPin.repin_count > 0) {
      collectCount.setVisibility(View.VISIBLE);
      collectCount.setText(PentoUtils.getNinetyNinePlus(mOriginPin.repin_count));
    } else {
      collectCount.setVisibility(View.GONE);
    }

    if (mOriginPin.comment_count > 0) {
      commentCount.setVisibility(View.VISIBLE);
      commentCount.setText(PentoUtils.getNinetyNinePlus(mOriginPin.comment_count));
    } else {
      commentCount.setVisibility(View.GONE);
    }

    if (mOriginPin.is_like) {
      likeCount.setBackgroundResource(R.drawable.pin_detail_tab_bar_number_red_bg);
      likeBtn.setBackgroundResource(R.drawable.bottom_bar_good_btns);
    } else {
      likeCount.setBackgroundResource(R.drawable.pin_detail_tab_bar_number_default_bg);
      likeBtn.setBackgroundResource(R.drawable.bottom_bar_good_btn);
    }

    if (mOriginPin.total_like_count > 0) {
      likeCount.setVisibility(View.VISIBLE);
      likeCount.setText(PentoUtils.getNinetyNinePlus(mOriginPin.total_like_count));
    } else {
      likeCount.setVisibility(View.GONE);
    }

    // The more menu (move and delete) is shown only for the logged-in user's own pins.
    if (PentoUtils.isLoginUser(home, mPinModel.user)) {
      moreBtn.setVisibility(View.VISIBLE);
    } else {
      moreBtn.setVisibility(View.GONE);
    }

    // The master recommend button needs a logged-in user at MASTER level. It is hidden for
    // everyone else and when no one is logged in.
    loginUser = UserProfileManager.getInstance().getUser();
    if (loginUser != null) {
      if (loginUser.getUserLevel() == UserLevel.MASTER) {
        masterRecommendBtn.setVisibility(View.VISIBLE);
      } else {
        masterRecommendBtn.setVisibility(View.GONE);
      }
    } else {
      masterRecommendBtn.setVisibility(View.GONE);
    }

    setBoardData();
  }


  /**
   * Sets the pull directions from the provider's position and puts the neighbouring pins' titles
   * on the header and footer. For example, a pin in the middle with a previous and a next pin gets
   * BOTH. The top pin with a next pin gets PULL_FROM_END. A pin with no previous pin and no next
   * pin gets DISABLED. When isLoadMore() is true the footer shows the last-page text.
   */
  public void setHeaderFooterText() {
    if (mDataProvider == null) {
      pinContentScrollView.setMode(PullToSwitchBase.Mode.DISABLED);
    } else {
      pinContentScrollView.setMode(PullToSwitchBase.Mode.BOTH);
      PinModel prevPin;
      PinModel nextPin;

      boolean isStartEnable;
      boolean isEndEnable;
      if (mDataProvider.isTop()) {
        //第一页
        isStartEnable = false;
        pinContentScrollView.setMode(PullToSwitchBase.Mode.PULL_FROM_END);
      } else {
        prevPin = mDataProvider.getPrevPinModel();
        if (prevPin == null) {
          isStartEnable = false;
        } else {
          // A neighbouring pin that wraps another pin is unwrapped, so the title is the inner
          // pin's text, matching what the body would show.
          prevPin = prevPin.pin == null ? prevPin : prevPin.pin;
          isStartEnable = true;
          pinContentScrollView.setHeaderHeaderTitleStr(prevPin.text);
        }
      }
      if (mDataProvider.isLoadMore()) {
        isEndEnable = false;
        pinContentScrollView.setMode(PullToSwitchBase.Mode.PULL_FROM_START);
        pinContentScrollView.setFooterHeaderTitleStr(getResources().getString(R.string.last_page));
      } else {
        nextPin = mDataProvider.getNextPinModel();
        if (nextPin == null) {
          isEndEnable = false;
        } else {
          nextPin = nextPin.pin == null ? nextPin : nextPin.pin;
          isEndEnable = true;
          pinContentScrollView.setFooterHeaderTitleStr(nextPin.text);
        }

      }

      // This final decision replaces the intermediate setMode calls above, so only the two flags
      // determine the resulting mode.
      if (isStartEnable && isEndEnable) {
        pinContentScrollView.setMode(PullToSwitchBase.Mode.BOTH);
      } else {
        if (isStartEnable) {
          pinContentScrollView.setMode(PullToSwitchBase.Mode.PULL_FROM_START);
        } else {
          pinContentScrollView.setMode(PullToSwitchBase.Mode.PULL_FROM_END);
        }
        if (!isStartEnable && !isEndEnable) {
          pinContentScrollView.setMode(PullToSwitchBase.Mode.DISABLED);
        }
      }

    }
  }

  /**
   * Registered in onCreate and removed in onScrollToFinish. When more items arrive it moves
   * forward with next(true) and plays the up animation, and the animation's end shows the new pin.
   */
  private class PageOnLoadMoreListener implements BaseDataProvider.OnLoadMoreListener {

    @Override
    public void onLoadMoreStart() {
    }

    @Override
    public void onLoadMoreFinish() {
      mDataProvider.next(true);
      executeAnimation(R.anim.scroll_to_up);
    }

    @Override
    public void onLoadMoreFail(Exception error) {
    }
  }

  /**
   * Only the two scroll animations are started. When either ends, the container is reset, the pull
   * modes are worked out again for the new position, and refresh() shows the provider's current
   * pin. Any other id is loaded but never started.
   */
  public void executeAnimation(final int animId) {
    Animation anim = AnimationUtils.loadAnimation(home, animId);
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        switch (animId) {
          case R.anim.scroll_to_down:
          case R.anim.scroll_to_up:
            pinContentScrollView.reset();
            setHeaderFooterText();
            refresh();
            break;
          default:
            break;
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    if (animId == R.anim.scroll_to_up || animId == R.anim.scroll_to_down) {
      pinContentScrollView.startAnimation(anim);
    }
  }

  /**
   * Deletes by mPinModel's id. On ok the current item is removed from the provider's list, a
   * PinDeleteEvent is posted so other screens can drop it, and this fragment closes itself. Both a
   * non-ok reply and a network error keep the fragment open and show the failure text.
   */
  private void destroyPin() {
    mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "正在删除");
    PentoService.getInstance().pinDestroy("" + mPinModel.id, new Response.Listener<JsonObject>() {
      @Override
      public void onResponse(JsonObject response) {
        mLoadingDialog.dismiss();
        boolean ok = ResultJsonParser.parseOKJson(response);
        if (ok) {
          if (mDataProvider != null) {
            mDataProvider.getMixModels().remove(mDataProvider.getCurrentIndex());
            BusProvider.getInstance().post(new PinDeleteEvent(mPinModel, mDataProvider
                .getCurrentIndex()));
          }
          remove();
        } else {
          mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "删除失败", null);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "删除失败", null);
      }
    }).setTag(this);
  }

  /**
   * Opens RepinActivity in MOVE mode with a reduced copy of the pin, not the full model.
   */
  private void movePin() {
    Log.d(TAG, " MovePin ");
    Intent intent = new Intent(home, RepinActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("pin", createEasyPin());
    bundle.putInt("RepinActivityType", RepinActivity.RepinActivityType.MOVE.ordinal());
    intent.putExtras(bundle);
    home.startActivity(intent);
    home.overridePendingTransition(R.anim.slide_to_up, 0);
  }

  /**
   * The copy carries only the id, the board id and the inner pin's source. With no pin loaded it
   * returns an empty PinModel.
   */
  private PinModel createEasyPin() {
    PinModel pinModel;
    if (mPinModel == null) {
      pinModel = new PinModel();
    } else {
      pinModel = new PinModel();
      pinModel.id = mPinModel.id;
      if (mPinModel.board != null) {
        BoardModel boardModel = new BoardModel();
        boardModel.id = mPinModel.board.id;
        pinModel.board = boardModel;
      }
      if (mPinModel.pin != null) {
        PinModel pin = new PinModel();
        pin.source = mPinModel.pin.source;
        pinModel.pin = pin;
      }
    }
    return pinModel;
  }

  /**
   * Checks the network before leaving. The full pin is passed in REPIN mode, and the result
   * returns through onPinEvent.
   */
  private void repin() {
    if (!PentoUtils.isNetworkConnected(home)) {
      mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
          home.getString(R.string.network_not_connected_hint_info), 600);
    } else {
      Intent intent = new Intent(home, RepinActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("pin", mPinModel);
      bundle.putInt("RepinActivityType", RepinActivity.RepinActivityType.REPIN.ordinal());
      intent.putExtras(bundle);
      home.startActivity(intent);
      home.overridePendingTransition(R.anim.slide_to_up, 0);
    }
  }

  /**
   * Matches on the inner pin's id, so events about any repin of the same inner pin also update
   * this screen. REPIN only ever turns the collect button yellow and only shows a count above
   * zero; it never clears either. MOVE replaces the board and redraws the header.
   */
  @Subscribe
  public void onPinEvent(PinEvent event) {
    if (event.pin != null) {
      PinModel eventOriginalPin;
      if (event.pin.pin != null) {
        eventOriginalPin = event.pin.pin;
      } else {
        eventOriginalPin = event.pin;
      }
      if (eventOriginalPin.id == mOriginPin.id) {
        switch (event.type) {
          case REPIN:
            mPinModel.is_repin = event.pin.is_repin;
            if (mPinModel.is_repin) {
              collectCount.setBackgroundResource(R.drawable.pin_detail_tab_bar_number_yellow_bg);
              collectBtn.setBackgroundResource(R.drawable.bottom_bar_collect_btns);
            }
            if (eventOriginalPin.repin_count > 0) {
              collectCount.setVisibility(View.VISIBLE);
              collectCount.setText(PentoUtils.getNinetyNinePlus(eventOriginalPin.repin_count));
            }

            mOriginPin.is_repin = eventOriginalPin.is_repin;
            mOriginPin.repin_count = eventOriginalPin.repin_count;
            mOriginPin.comment_count = eventOriginalPin.comment_count;

            if (mOriginPin.comment_count > 0) {
              commentCount.setVisibility(View.VISIBLE);
              commentCount.setText(PentoUtils.getNinetyNinePlus(mOriginPin.comment_count));
            }
            break;
          case MOVE:
            mPinModel.board = event.pin.board;
            setBoardData();
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * A back action first closes an open master recommend overlay and stops the fragment from
   * finishing.
   */
  @Override
  public boolean checkAllowFinish() {
    boolean allowFinish = super.checkAllowFinish();
    if (masterRecController.isShowing()) {
      masterRecController.hide();
      allowFinish = false;
    }
    return allowFinish;
  }

  /**
   * Asks the server whether the user may recommend and opens the overlay on ok. An error body is
   * parsed as JSON into ErrorModel. The code "RECOMMEND_LIMIT" opens a prompt that links to the
   * master recommend list. An empty body, or one that cannot be parsed, shows the generic
   * request-failed text.
   */
  private void canRecommend() {
    PentoService.getInstance().canRecommendTest(new Response.Listener<JsonObject>() {
      @Override
      public void onResponse(JsonObject response) {
        boolean ok = ResultJsonParser.parseOKJson(response);
        if (ok) {
          masterRecController.show();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        String errorMsg = VolleyErrorParser.parseResponseData(error);
        Gson gson = new Gson();
        String showMsg;
        if (TextUtils.isEmpty(errorMsg)) {
          showMsg = home.getResources().getString(R.string.request_failed);
          mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, showMsg, null);
        } else {
          try {
            ErrorModel model = gson.fromJson(errorMsg, ErrorModel.class);
            showMsg = model.parseCode(home);
            if ("RECOMMEND_LIMIT".equals(model.code)) {
              promptDialog.showWithRightImageText(showMsg, R.drawable.master_list_btn, "品鉴录",
                  new PromptDialog.PromptDialogListener() {
                    @Override
                    public void onConfirm() {
                      if (mFragmentNavManager != null)
                        mFragmentNavManager.toMasterRecommendFragment(null);
                    }
                  });
            }
          } catch (Exception e) {
            e.printStackTrace();
            showMsg = home.getResources().getString(R.string.request_failed);
            mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, showMsg, null);
          }
        }
      }
    });
  }

  /**
   * Called by the recommend and repin list controllers; opens a new detail screen for the tapped
   * pin.
   */
  @Override
  public void onClickPin(PinModel pin) {
    mFragmentNavManager.toPinDetailsFragment(pin);
  }

  @Override
  public void onClickUser(UserModel user) {
    mFragmentNavManager.toUserCenter(user, false);
  }

  @Override
  public void onClickBoard(BoardModel board) {
    if (mFragmentNavManager != null) {
      mFragmentNavManager.toBoardDetailsFragment(board);
    }
  }

  /**
   * Plain substring test for an inline window.location redirect script. Empty or null content is
   * never treated as a redirect.
   */
  private boolean hasWindowLocation(String content) {
    return TextUtils.isEmpty(content) ? false : content.contains("<script>window.location=");
  }

  /**
   * Builds a whole HTML page. The head holds one script block with jQuery first, so the flash and
   * pin-detail scripts after it can use it. The body holds the stored CSS with its newlines
   * removed, and the content inside div#text. Empty content returns an empty string, which
   * onPostExecute loads as a blank page.
   */
  private String injectJsCss(String content) {
    if (TextUtils.isEmpty(content)) return "";
    String style = PreferenceHelper.readPinDetailCSS(home, "");
    style = style.replace("\n", "");
    String flash = PentoUtils.getExtractFlashFromAssets(home);
    String jquery = PentoUtils.getJqueryFromAssets(home);
    String js = PentoUtils.getPinDetailJsFromAssets(home);

    String jsScript = String.format("<script>%s %s %s</script>", jquery, flash, js);
    String content2 = String.format("<head><meta name='viewport' content='text/html;charset=gb2312 " +
        "width=device-width'>%s</head><body><style>%s</style><div class=\"all\"><div id=\"common\" " +
        "class=\"common\"><div class='text' id='text'>%s</div></div></div></body>", jsScript, style, content);
    return content2;
  }

  /**
   * Adds one to the comment count for each event about this inner pin. pin_id is parsed with
   * Long.valueOf, so a value that is not numeric throws a NumberFormatException.
   */
  @Subscribe
  public void onCommentEvent(CommentEvent commentEvent) {
    if (commentEvent.comment != null && !TextUtils.isEmpty(commentEvent.comment.pin_id)) {
      long pinId = Long.valueOf(commentEvent.comment.pin_id);
      if (mOriginPin.id == pinId) {
        mOriginPin.comment_count++;
        if (mOriginPin.comment_count > 0) {
          commentCount.setVisibility(View.VISIBLE);
          commentCount.setText(PentoUtils.getNinetyNinePlus(mOriginPin.comment_count));
        }
      }
    }
  }

  /**
   * Acts only when the event's board is this pin's board. UPDATE fetches the board again and
   * DESTROY closes this fragment.
   */
  @Subscribe
  public void onBoardModify(BoardModifyEvent event) {
    if (event != null) {
      if (event != null && event.board != null && mPinModel != null && mPinModel.board != null
          && event.board.id == mPinModel.board.id) {
        switch (event.type) {
          case UPDATE:
            refreshBoard();
            break;
          case DESTROY:
            mFragmentNavManager.removeFragment(this);
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Bridge called by the injected page script. Because these methods run on a WebView thread and
   * not the main thread, the height change is posted to mHandler and not applied here.
   */
  public class JsInterface {
    public String[] mUrls;

    /**
     * Opens the picture viewer at the tapped index with the URL list that onResult stored earlier.
     * mUrls is null if the page never reported it. The extra keys must match what
     * CheckPictureActivity reads.
     */
    @JavascriptInterface
    public void onClick(int position) {
      Intent intent = new Intent(home.getApplicationContext(), CheckPictureActivity.class);
      intent.putExtra("Postion", position);
      intent.putExtra("Urls", mUrls);
      startActivity(intent);
    }

    @JavascriptInterface
    public void onResult(String[] urls) {
      mUrls = urls;
    }

    @JavascriptInterface
    public void onDomContentLoaded() {
      mHandler.sendEmptyMessage(WEBVIEW_CHANGE_HEIGHT);
    }
  }

  /**
   * Starts the analytics page timer under TAG; onPause ends it with the same TAG.
   */
  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(TAG);
  }

  /**
   * Sends the URL through extractUrl and opens the trimmed result with ACTION_VIEW. An empty
   * result opens nothing.
   */
  private void startBrowser(String url) {
    String extractUrl = PentoUtils.extractUrl(url);
    if (!TextUtils.isEmpty(extractUrl)) {
      String str = extractUrl.trim();
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      Uri content_url = Uri.parse(str);
      intent.setData(content_url);
      startActivity(intent);
    }
  }

  /**
   * Dismisses the dialog, stops bus delivery and tears down the WebView before the base class runs
   * onDestroy.
   */
  @Override
  public void onDestroy() {
    if (mLoadingDialog != null) {
      mLoadingDialog.forceDismiss();
    }
    BusProvider.getInstance().unregister(this);
    destroyWebView(contentWebView);
    L.d("FragmentDestroy",getClass().getSimpleName()+": onDestroy");
    super.onDestroy();
  }

  /**
   * Stops loading, loads about:blank, clears history and the drawing cache, and then calls
   * destroy(). Any exception along the way is only printed.
   */
  private void destroyWebView(WebView webView) {
    if (webView != null) {
      try {
        webView.stopLoading();
        webView.clearFormData();
        webView.clearAnimation();
        webView.clearDisappearingChildren();
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.destroyDrawingCache();
        webView.destroy();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Closes the analytics page timer that onResume opened.
   */
  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(TAG);
  }

  /**
   * One listener for every bottom and header button, dispatched by view id. It acts only when the
   * inherited checkClick() returns true.
   */
  private final class PinDetailClickListener extends OnClickListener {
    @Override
    public void onClick(View v) {
      super.onClick(v);
      if (checkClick()) {
        switch (v.getId()) {
          case R.id.board_name:
            onClickBoard(mPinModel.board);
            break;
          case R.id.user_avatar:
          case R.id.user_name:
            onClickUser(mPinModel.user);
            break;
          case R.id.master_recommend_btn:
            canRecommend();
            break;
          case R.id.domain:
            mFragmentNavManager.toDomainFragment(mOriginPin.domain);
            break;
          case R.id.back:
            swipeRightBackLayout.scrollToFinish();
            break;
          case R.id.more:
            mBottomMenuController.show();
            break;
          case R.id.collect:
            repin();
            break;
          case R.id.share:
            mBottomShareController.show();
            break;
          case R.id.like:
            // Whether a like or a remove-like is sent depends on mOriginPin.is_like, but the
            // request uses mPinModel's id. The result goes to mHandler as LIKE_WHAT or
            // REMOVE_LIKE_WHAT, which updates the badge and the flag. On error, the failure notice
            // is posted to the handler's thread before the error message is sent.
            if (mOriginPin != null) {
              if (!mOriginPin.is_like) {
                PentoService.getInstance().likeService("" + mPinModel.id, new Response.Listener<JsonObject>() {
                  @Override
                  public void onResponse(JsonObject response) {
                    PentoUtils.sendSuccessResponseMessage(mHandler, LIKE_WHAT, response);
                  }
                }, new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                    if (mHandler != null) {
                      mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                          if (mLoadingDialog != null) {
                            mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "评价内容失败", 600);
                          }
                        }
                      });
                    }
                    PentoUtils.sendErrorResponseMessage(mHandler, LIKE_WHAT, error);
                  }
                }).setTag(PinDetailFragment.this);
              } else {
                PentoService.getInstance().removeLikeService("" + mPinModel.id, new Response.Listener<JsonObject>() {
                  @Override
                  public void onResponse(JsonObject response) {
                    PentoUtils.sendSuccessResponseMessage(mHandler, REMOVE_LIKE_WHAT, response);
                  }
                }, new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                    if (mHandler != null) {
                      mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                          if (mLoadingDialog != null) {
                            mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "评价内容失败", 600);
                          }
                        }
                      });
                    }
                    PentoUtils.sendErrorResponseMessage(mHandler, REMOVE_LIKE_WHAT, error);
                  }
                }).setTag(PinDetailFragment.this);
              }
            }
            break;
          case R.id.comment:
            mFragmentNavManager.toPinCommentFragment(mPinModel);
            break;
          default:
            break;
        }
      }
    }
  }
}
