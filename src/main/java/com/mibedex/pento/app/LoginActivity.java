/*
 * Runs the app's entry screen: a timed splash, a staggered reveal of the login buttons, and
 * sign-in through Sina Weibo, QQ, WeChat or e-mail. The start-up sequence runs as messages to
 * mHandler, and each case schedules the next one after its own animation's duration, so the order
 * comes from delays rather than listeners. Third-party sign-in goes from ShareSDK authorization to
 * onComplete, then through the handler to a PentoService login call, and then to
 * processLoginResponse, which opens HomeActivity or InitialActivity. New Weibo users first go
 * through a paged import of their friend ids, whose progress is kept in fields shared by
 * onResponse and onErrorResponse.
 */
package com.mibedex.pento.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.login.AgreementActivity;
import com.mibedex.pento.app.login.EmailLoginActivity;
import com.mibedex.pento.app.login.InitialActivity;
import com.mibedex.pento.listener.CustomOnClickListener;
import com.mibedex.pento.model.AuthModel;
import com.mibedex.pento.model.LoginType;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.model.WeiboFriendsImportModel;
import com.mibedex.pento.model.WeiboIdsModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.service.SinaWeiboService;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.CustomClickableSpan;
import com.mibedex.pento.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own click listener, ShareSDK action listener and Volley listener. The two Volley
 * callbacks on this class serve only the paged Weibo friend-id requests; each login call uses its
 * own anonymous listeners.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, Response.Listener<JsonObject>, Response.ErrorListener {

    private static final String TAG = "LoginActivity";
    /**
     * ShareSDK result codes posted from onComplete and onError. They are kept apart from the
     * animation codes, which count up from 1 to 14, so that no two messages share a value.
     */
    private static final int SHARESDK_COMPLETE_INDEX = 20;
    private static final int SHARESDK_ERROR_INDEX = SHARESDK_COMPLETE_INDEX + 1;
    /**
     * Start-up message codes. Each value is one more than the previous one, so a new code added in
     * the middle shifts every code after it.
     */
    private static final int ANIM_START = 1;
    private static final int BTN_ANIM_START = ANIM_START + 1;
    private static final int QQ_BTN_ANIM = BTN_ANIM_START + 1;
    private static final int EMAIL_BTN_ANIM = QQ_BTN_ANIM + 1;
    private static final int WEIBO_BTN_ANIM = EMAIL_BTN_ANIM + 1;
    private static final int LEFT_LINE_ANIM = WEIBO_BTN_ANIM + 1;
    private static final int RIGHT_LINE_ANIM = LEFT_LINE_ANIM + 1;
    private static final int TOP_LINE_ANIM = RIGHT_LINE_ANIM + 1;
    private static final int BOTTOM_LINE_ANIM = TOP_LINE_ANIM + 1;
    private static final int AGREEMENT_TEXT_ANIM = BOTTOM_LINE_ANIM + 1;
    private static final int PENTO_BTN_APPEAR_ANIM = AGREEMENT_TEXT_ANIM + 1;
    private static final int PENTO_BTN_DISAPPEAR_ANIM = PENTO_BTN_APPEAR_ANIM + 1;
    private static final int PENTO_CHECK_INITIALIZE = PENTO_BTN_DISAPPEAR_ANIM + 1;
    private static final int SPLASH_FIRST_PUBLISH_LOGO_GONE = PENTO_CHECK_INITIALIZE + 1;
    /**
     * Results of the profile request made by checkInitialize. They are posted back to the handler
     * so that they are handled on the handler's thread.
     */
    private static final int PENTO_USER_PROFILE_SUCCESS_WHAT = 200;
    private static final int PENTO_USER_PROFILE_FAILURE_WHAT = 201;
    /**
     * Splash codes. SPECIAL_SPLASH_FINISH hides the channel-specific image and then chains into
     * PENTO_SPLASH_FINISH.
     */
    private static final int PENTO_SPLASH_FINISH = 100;
    private static final int SPECIAL_SPLASH_FINISH = 101;

    LoadingDialog mLoadingDialog;
    /**
     * Auth data from the latest successful ShareSDK callback. processLoginResponse reads the
     * user's name, icon and gender from it, and the friend import reads the uid and token from it.
     * It stays null until shareSdkComplete or shareSdkError sets it.
     */
    PlatformDb mPlatformDb;
    Context context;
    /**
     * The platform chosen by the last social-login click. onClick authorizes it, and onDestroy
     * unbinds its listener.
     */
    Platform platform = null;
    private Button weixinBtn;
    private Button weiboBtn;
    private Button qqBtn;
    private Button emailBtn;
    private Button pentoBtn;
    private View leftLine;
    private View rightLine;
    private View topLine;
    private View bottomLine;
    private View topLayout;
    TextView agreementTextView;
    private ImageView splashFirstPublishLogo;
    private ImageView specialSplashImage;
    private FrameLayout mWeiboFriendsImportLayout;
    private LinearLayout mFriendsImportBtnLayout;
    private TextView mPromptText;
    private SimpleDraweeView mGifView;

    /**
     * Friend ids gathered across pages during a Weibo import. Both lists are created in onCreate
     * and are only ever appended to.
     */
    List<Long> bilateralIds;
    List<Long> friendsIds;
    Set<WeiboFriendsImportModel> weiboFriendsImportModels;

    /**
     * Tells onResponse which paging phase is active: bilateral ids (paged by page number) or
     * followed ids (paged by cursor).
     */
    private FriendshipsAPIType mFriendshipsAPIType;
    /**
     * Paging position for the friend-id requests. Both values are reset to 0 and 1 whenever a
     * phase ends or a request fails.
     */
    int cursor;
    int page;

    /**
     * The Handler is built during activity construction, so its messages run on that same thread.
     * This lets the network and ShareSDK callbacks touch views safely by posting here.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ANIM_START: {
                    // Moves the logo. Whether a first-run version button or the login buttons come
                    // next depends on the stored version code.
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.login_trans_anim);
                    anim.setFillAfter(true);
                    topLayout.startAnimation(anim);
                    int sharePreVersionWhat = PreferenceHelper.readVersionCode(LoginActivity.this);
                    int currentVersionCode = PentoUtils.getVersionCode(LoginActivity.this);
                    // When the stored version code differs from the installed one (for example,
                    // stored 0 after a fresh install against current 12), the version button is
                    // shown and waits for a tap. Otherwise the initialization check runs once the
                    // logo animation ends.
                    if (sharePreVersionWhat != currentVersionCode) {
                        mHandler.sendEmptyMessageDelayed(
                                PENTO_BTN_APPEAR_ANIM, anim.getDuration());
                    } else {
                        mHandler.sendEmptyMessageDelayed(
                                PENTO_CHECK_INITIALIZE, anim.getDuration());
                    }
                    // Hides the channel launch logo at the same moment the logo animation
                    // finishes, whichever branch was taken above.
                    mHandler.sendEmptyMessageDelayed(SPLASH_FIRST_PUBLISH_LOGO_GONE,anim.getDuration());
                }
                break;
                case BTN_ANIM_START: {
                    L.d("BTN_ANIM_START");
                    // First link of the button chain: WeChat, then QQ, e-mail, Weibo, the four
                    // divider lines and finally the agreement text. Each link schedules the next
                    // after its own duration.
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.login_appear_anim);
                    anim.setFillAfter(true);
                    weixinBtn.startAnimation(anim);
                    mHandler.sendEmptyMessageDelayed(QQ_BTN_ANIM, anim.getDuration());
                    // Resets the update agent to its defaults and runs an update check each time
                    // the buttons are revealed.
                    UmengUpdateAgent.setDefault();
                    UmengUpdateAgent.update(LoginActivity.this);
                }
                break;

                case QQ_BTN_ANIM: {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.login_appear_anim);
                    anim.setFillAfter(true);
                    qqBtn.startAnimation(anim);
                    mHandler.sendEmptyMessageDelayed(EMAIL_BTN_ANIM, anim.getDuration());
                }
                break;

                case EMAIL_BTN_ANIM: {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.login_appear_anim);
                    anim.setFillAfter(true);
                    emailBtn.startAnimation(anim);
                    mHandler.sendEmptyMessageDelayed(WEIBO_BTN_ANIM, anim.getDuration());
                }
                break;

                case WEIBO_BTN_ANIM: {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.login_appear_anim);
                    anim.setFillAfter(true);
                    weiboBtn.startAnimation(anim);
                    mHandler.sendEmptyMessageDelayed(LEFT_LINE_ANIM, anim.getDuration());
                }
                break;

                case LEFT_LINE_ANIM: {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.login_appear_anim);
                    anim.setFillAfter(true);
                    leftLine.startAnimation(anim);
                    mHandler.sendEmptyMessageDelayed(RIGHT_LINE_ANIM, anim.getDuration());
                }
                break;

                case RIGHT_LINE_ANIM: {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.login_appear_anim);
                    anim.setFillAfter(true);
                    rightLine.startAnimation(anim);
                    mHandler.sendEmptyMessageDelayed(TOP_LINE_ANIM, anim.getDuration());
                }
                break;

                case TOP_LINE_ANIM: {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.login_appear_anim);
                    anim.setFillAfter(true);
                    topLine.startAnimation(anim);
                    mHandler.sendEmptyMessageDelayed(BOTTOM_LINE_ANIM, anim.getDuration());
                }
                break;

                case BOTTOM_LINE_ANIM: {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.login_appear_anim);
                    anim.setFillAfter(true);
                    bottomLine.startAnimation(anim);
                    mHandler.sendEmptyMessageDelayed(AGREEMENT_TEXT_ANIM, anim.getDuration());
                }
                break;

                // The last link of the chain; it schedules nothing further.
                case AGREEMENT_TEXT_ANIM: {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.login_appear_anim);
                    anim.setFillAfter(true);
                    agreementTextView.startAnimation(anim);
                }
                break;

                case PENTO_BTN_APPEAR_ANIM: {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.login_appear_anim);
                    anim.setFillAfter(true);
                    // Waits for a tap on pentoBtn; onClick stores the version code and posts
                    // PENTO_BTN_DISAPPEAR_ANIM.
                    pentoBtn.startAnimation(anim);
                }
                break;

                case PENTO_BTN_DISAPPEAR_ANIM: {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.login_disappear_anim);
                    // Fill-after is off here, so the button returns to its laid-out state once the
                    // disappear animation ends.
                    anim.setFillAfter(false);
                    pentoBtn.startAnimation(anim);
                    mHandler.sendEmptyMessageDelayed(PENTO_CHECK_INITIALIZE, anim.getDuration());

                }
                break;

                case PENTO_CHECK_INITIALIZE: {
                    checkInitialize();
                }
                break;

                case SPLASH_FIRST_PUBLISH_LOGO_GONE:
                    splashFirstPublishLogo.setVisibility(View.GONE);
                    break;

                case SPECIAL_SPLASH_FINISH:
                    specialSplashImage.setVisibility(View.GONE);
                    mHandler.sendEmptyMessageDelayed(PENTO_SPLASH_FINISH, 200);
                    break;

                case PENTO_SPLASH_FINISH: {
                    // Skips the login screen only if all three are true: the register flag is set,
                    // registered_v is exactly 3, and a token is stored. Any other combination
                    // plays the login animation.
                    if (PreferenceHelper.readRegisterStatus(context) &&
                            PreferenceHelper.readRegistered_v(context) == 3 &&
                            PreferenceHelper.readPentoAccessToken(context) != null) {
                        startHomeActivity();
                    } else {
                        mHandler.sendEmptyMessageDelayed(ANIM_START, 300);
                    }
                    break;
                }

                case PENTO_USER_PROFILE_SUCCESS_WHAT: {
                    mLoadingDialog.dismiss();
                    // A null body is handled the same way as a profile with no user: the user is
                    // sent to InitialActivity with type 3.
                    if (msg.obj == null) {
                        startInitialActivity(3);
                        break;
                    }
                    JsonObject json = (JsonObject) msg.obj;
                    try {
                        UserModel userModel = ResultJsonParser.parseUserJson(json);
                        if (userModel != null) {
                            // A profile below version 3 still needs initialization. Version 3 or
                            // higher is saved so that the next launch can go straight home from
                            // PENTO_SPLASH_FINISH.
                            if (userModel.registered_v < 3) {
                                L.d("registered_v < 3");
                                startInitialActivity(3);
                            } else {
                                PreferenceHelper.writeRegistered_v(
                                        context, userModel.registered_v);
                                startHomeActivity();
                            }
                        } else {
                            startInitialActivity(3);
                        }
                    } catch (Exception e) {
                        // ANIM_START + 1 equals BTN_ANIM_START, so a parse exception replays the
                        // button reveal after 600 ms.
                        mHandler.sendEmptyMessageDelayed(ANIM_START + 1, 200 * 3);
                    }
                }
                break;

                case PENTO_USER_PROFILE_FAILURE_WHAT: {
                    mLoadingDialog.dismiss();
                    startInitialActivity(3);
                    break;
                }

                case SHARESDK_COMPLETE_INDEX: {
                    // 成功
                    shareSdkComplete((Platform) msg.obj);
                    break;
                }

                case SHARESDK_ERROR_INDEX: {
                    // 错误
                    shareSdkError((Platform) msg.obj, msg.arg1);
                    break;
                }
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Decides what happens after the logo animation for a user who registered but has a
     * registered_v below 3. With a network, a non-empty token and a stored gender, it fetches the
     * profile, and the result comes back as message 200 or 201. If any of these is missing, the
     * stored preferences are cleared. Users outside that case, and those whose preferences were
     * cleared, go straight to the button reveal.
     */
    private void checkInitialize() {
        if (PreferenceHelper.readRegisterStatus(context) && PreferenceHelper.readRegistered_v(context) < 3) {
            boolean hasNetwork = PentoUtils.isNetworkConnected(this);
            if (hasNetwork) {
                String token = PreferenceHelper.readPentoAccessToken(context);
                String gender = PreferenceHelper.readGender(context);
                if (!TextUtils.isEmpty(token) && (gender != null)) {
                    mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
                    PentoService.getInstance().userProfile(new Response.Listener<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject jsonObject) {
                            Message message = mHandler.obtainMessage();
                            message.what = PENTO_USER_PROFILE_SUCCESS_WHAT;
                            message.obj = jsonObject;
                            mHandler.sendMessage(message);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Message message = mHandler.obtainMessage();
                            message.what = PENTO_USER_PROFILE_FAILURE_WHAT;
                            message.obj = volleyError;
                            mHandler.sendMessage(message);
                        }
                    });
                    // Returns early so the buttons are not revealed while the profile request is
                    // pending; the result handler decides what comes next.
                    return;
                }
            }
            PreferenceHelper.clear(context);
        }
        mHandler.sendEmptyMessage(BTN_ANIM_START);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before initView because the handler cases and the span listener use this field as
        // their Context.
        context = this;
        setContentView(R.layout.activity_login);
        initView();
        // Created after initView. The friend-id lists are first used only once a Weibo import
        // starts.
        bilateralIds = new ArrayList<>();
        friendsIds = new ArrayList<>();
        PentoApp.getInstance().pushCurrentActivity(this);
    }

    private void initView() {
        findViewById(R.id.return_btn).setOnClickListener(this);
        findViewById(R.id.one_more_time_btn).setOnClickListener(this);
        mPromptText = (TextView) findViewById(R.id.prompt_text);
        mFriendsImportBtnLayout = (LinearLayout) this.findViewById(R.id.friends_import_btn_layout);
        mWeiboFriendsImportLayout = (FrameLayout) findViewById(R.id.weibo_friends_import_layout);
        mGifView = (SimpleDraweeView) findViewById(R.id.weibo_friends_import_loading);
        topLayout = findViewById(R.id.login_pento_logo);
        pentoBtn = (Button) findViewById(R.id.pento_btn);
        splashFirstPublishLogo = (ImageView) findViewById(R.id.splash_first_publish_logo);
        specialSplashImage = (ImageView) findViewById(R.id.special_splash_image);
        // Shows the app's version name inside the first-run button label.
        pentoBtn.setText(String.format("品读%s", PentoUtils.getVersionName(this)));
        // This button uses CustomOnClickListener rather than this, but it forwards to the same
        // onClick switch.
        pentoBtn.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void customOnClick(View v) {
                LoginActivity.this.onClick(v);
            }
        });
        weixinBtn = (Button) findViewById(R.id.weixin_login_btn);
        weiboBtn = (Button) findViewById(R.id.weibo_login_btn);
        qqBtn = (Button) findViewById(R.id.qq_login_btn);
        emailBtn = (Button) findViewById(R.id.email_login_btn);
        leftLine = findViewById(R.id.parting_line_left);
        rightLine = findViewById(R.id.parting_line_right);
        topLine = findViewById(R.id.parting_line_top);
        bottomLine = findViewById(R.id.parting_line_bottom);
        weixinBtn.setOnClickListener(this);
        weiboBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);
        emailBtn.setOnClickListener(this);
        String userAgreeStr = getResources().getString(R.string.user_agreement);
        agreementTextView = (TextView) findViewById(R.id.agreement_text);
        SpannableString sp = new SpannableString(userAgreeStr);
        @SuppressWarnings("deprecation")
        final CustomClickableSpan clickableSpan = new CustomClickableSpan(getResources().getColor(R.color.pento_link_underline_color), true);
        clickableSpan.setClickableSpanListener(new CustomClickableSpan.CustomClickableSpanListener() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, AgreementActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_to_up, 0);
            }
        });
        // The span covers the whole agreement string, so tapping anywhere in it opens
        // AgreementActivity. LinkMovementMethod below is needed for the span to receive taps.
        sp.setSpan(clickableSpan, 0, userAgreeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTextView.append(sp);
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        setSplashFirstPublishLogo();
        // Loads a bundled animated image with autoplay off. friendsImportStart and
        // friendsImportFail start and stop it through the controller's Animatable.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(PentoUtils.getFrescoLocalResUri(R.drawable.login_weibo_friends_import_loading)).build();
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(false)
                .setOldController(mGifView.getController())
                .build();
        mGifView.setController(draweeController);
        mLoadingDialog = new LoadingDialog(this);
        // Starts the whole splash sequence. The "mm" channel shows its special image for 1000 ms
        // and then waits a further 200 ms. Every other channel goes to the splash check after 600
        // ms.
        if (PentoUtils.getAppChannel().equals("mm")) {
            mHandler.sendEmptyMessageDelayed(SPECIAL_SPLASH_FINISH, 1000);
        } else {
            mHandler.sendEmptyMessageDelayed(PENTO_SPLASH_FINISH, 300 * 2);
        }
    }

    private void setSplashFirstPublishLogo() {
        //mm 渠道显示特殊启动图，其他渠道按渠道显示首发标志
        if (PentoUtils.getAppChannel().equals("mm")) {
            specialSplashImage.setVisibility(View.VISIBLE);
            specialSplashImage.setImageResource(R.drawable.splash_mm);
        } else {
            specialSplashImage.setVisibility(View.GONE);
            // Maps the channel name to a drawable choice. A channel not listed keeps -1, matches
            // no case below and leaves the logo view with whatever the layout set.
            int type = -1;
            switch (PentoUtils.getAppChannel()) {
                case "qq":
                    type = 1;
                    break;
                case "sougou":
                    type = 2;
                    break;
                case "sougou_helper":
                    type = 3;
                    break;
                case "huawei":
                    type = 0;
                    break;
            }
            switch (type) {
                case 0:
                    splashFirstPublishLogo.setImageResource(R.drawable.splash_first_publish_huawei);
                    break;
                case 1:
                    splashFirstPublishLogo.setImageResource(R.drawable.splash_first_publish_qq);
                    break;
                case 2:
                    splashFirstPublishLogo.setImageResource(R.drawable.splash_first_publish_sougou);
                    break;
                case 3:
                    splashFirstPublishLogo.setImageResource(R.drawable.splash_first_publish_sougou_helper);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking for the analytics agent; onPause closes it with the matching end call.
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        L.d("Destroy", getClass().getSimpleName() + " :" + "onDestroy");
        if (mLoadingDialog != null) {
            mLoadingDialog.forceDismiss();
        }
        if (platform != null) {
            // 解绑监听器
            platform.setPlatformActionListener(null);
        }
        // Drops every pending start-up, animation and result message, so no delayed step touches
        // views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        PentoApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Cases that return handle themselves fully. Cases that break fall through to the
        // authorization step below, which acts on the platform field as it stands.
        switch (v.getId()) {
            case R.id.weixin_login_btn: {
                boolean hasNetwork = PentoUtils.isNetworkConnected(this);
                if (hasNetwork) {
                    platform = ShareSDK.getPlatform(this, Wechat.NAME);
                } else {
                    // Without a network, the failure prompt is shown for 600 ms and no platform is
                    // chosen, so nothing is authorized.
                    mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "请检查您的网络情况", 600);
                    return;
                }
            }
            break;

            case R.id.qq_login_btn: {
                boolean hasNetwork = PentoUtils.isNetworkConnected(this);
                if (hasNetwork) {
                    platform = ShareSDK.getPlatform(this, QQ.NAME);
                } else {
                    mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "请检查您的网络情况", 600);
                    return;
                }
            }
            break;

            case R.id.weibo_login_btn: {
                boolean hasNetwork = PentoUtils.isNetworkConnected(this);
                if (hasNetwork) {
                    platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                } else {
                    mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "请检查您的网络情况", 600);
                    return;
                }
            }
            break;

            case R.id.email_login_btn: {
                Intent intent = new Intent(this, EmailLoginActivity.class);
                startActivity(intent);
                return;
            }

            case R.id.pento_btn: {
                // Saving the current version code makes the next ANIM_START take the no-button
                // branch.
                PreferenceHelper.writeVersionCode(this, PentoUtils.getVersionCode(this));
                mHandler.sendEmptyMessage(PENTO_BTN_DISAPPEAR_ANIM);
            }
            break;
            case R.id.return_btn:
                // The two buttons of the friend-import overlay. Return only closes the overlay,
                // and retry starts a fresh id fetch.
                mWeiboFriendsImportLayout.setVisibility(View.GONE);
                return;
            case R.id.one_more_time_btn:
                friendsImportStart();
                return;
        }
        if (platform != null) {
            //移除授权
            if (platform.isValid()) {
                // Drops any authorization ShareSDK has kept, so the user signs in again each time
                // instead of reusing an old session.
                platform.removeAccount();
            }
            platform.setPlatformActionListener(this);
            if (platform.getName().equals(Wechat.NAME)) {
                platform.SSOSetting(true);
            }
            // Asks for the signed-in user's own profile. The outcome arrives in onComplete,
            // onError or onCancel with an action code.
            platform.showUser(null);
        }
    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // 关注操作的回调不处理
        if (action != 6) {
            // Posts to the handler with the action in arg1 and the platform in obj.
            // shareSdkComplete reads only the platform.
            mHandler.sendMessage(mHandler.obtainMessage(SHARESDK_COMPLETE_INDEX, action, -1, platform));
        }
    }

    /**
     * Starts the backend login once authorization has succeeded. It needs both a uid and a token
     * from the platform's database. Weibo sends these two; QQ sends the same pair; WeChat also
     * sends the unionid field. Each path ends in processLoginResponse, or in a "login failed"
     * dialog when the request fails.
     */
    private void shareSdkComplete(Platform platform) {
        mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
        // The database is kept in a field because processLoginResponse and the Weibo import read
        // from it after the network reply.
        mPlatformDb = platform.getDb();
        String uid = mPlatformDb.getUserId();
        String token = mPlatformDb.getToken();
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            if (platform.getName().equals(SinaWeibo.NAME)) {
                PentoService.getInstance().loginWithWeibo(uid, token, new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject json) {
                        processLoginResponse(platform,json);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "登录失败!", null);
                    }
                });
            } else if (platform.getName().equals(QQ.NAME)) {
                mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
                loginWithQQ(platform,uid,token);
            } else if (platform.getName().equals(Wechat.NAME)) {
                mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
                String unionid = mPlatformDb.get("unionid");
                loginWithWechat(platform,uid,token,unionid);
            }
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        L.d(platform.getName() + " error " + t);
        // The action code goes in arg1 so that shareSdkError can tell authorization failures from
        // profile failures.
        mHandler.sendMessage(mHandler.obtainMessage(SHARESDK_ERROR_INDEX, action, -1, platform));
    }

    private void shareSdkError(Platform platform, int action) {
        if (action == Platform.ACTION_AUTHORIZING) {
            mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, R.string.auth_fail);
        } else if (action == Platform.ACTION_USER_INFOR) {
            // For QQ, a failed profile request still attempts a login with whatever uid and token
            // the database holds. Other platforms just show a failure prompt.
            if (platform.getName().equals(QQ.NAME)) {
                mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
                mPlatformDb = platform.getDb();
                String uid = mPlatformDb.getUserId();
                String token = mPlatformDb.getToken();
                loginWithQQ(platform,uid,token);
            } else {
                if (platform.getName().equals(Wechat.NAME)) {
                    L.d(platform.getDb() + "");
                }
                mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, R.string.user_intro_fail);
            }
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        L.d("cancel");
        // Only a cancelled authorization shows a prompt; cancels with any other action code are
        // only logged.
        if (action == Platform.ACTION_AUTHORIZING) {
            mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.PROMPT, R.string.auth_cancel);
        }
    }

    /**
     * Sends the QQ open id and token to the backend and routes the reply to processLoginResponse
     * with the same platform.
     */
    private void loginWithQQ(final Platform platform, String openId, String accessToken) {
        PentoService.getInstance().loginWithQQ(openId, accessToken, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject json) {
                processLoginResponse(platform,json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "登录失败!", null);
            }
        });
    }

    /**
     * Like loginWithQQ, but also sends the WeChat union id taken from the platform database.
     */
    private void loginWithWechat(final Platform platform, String openId, String accessToken, String unionId) {
        PentoService.getInstance().loginWithWechat(openId, accessToken, unionId, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject json) {
                processLoginResponse(platform,json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "登录失败!", null);
            }
        });
    }

    /**
     * A null platform leaves the loading dialog as it is. An unparsable auth response shows a
     * login failure.
     */
    private void processLoginResponse(Platform platform, JsonObject json){
        if (platform != null) {
            AuthModel loginUser = ResultJsonParser.parseAuthModelJson(json);
            if (loginUser != null) {
                // The backend token is stored before any branching. The name, icon and gender come
                // from mPlatformDb, not from the platform argument.
                PreferenceHelper.writePentoAccessToken(this, loginUser.token);
                saveUserInfo(platform, mPlatformDb.getUserName(), mPlatformDb.getUserIcon(), mPlatformDb.getUserGender());
                // A non-zero registered value means the account already exists. Zero is treated as
                // a new sign-up.
                if (loginUser.user.registered != 0) {
                    if(SinaWeibo.NAME.equals(platform.getName())) {
                        PreferenceHelper.writeLoginType(this, LoginType.WEIBO_LOGIN);
                    } else if(QQ.NAME.equals(platform.getName())) {
                        PreferenceHelper.writeLoginType(this, LoginType.QQ_LOGIN);
                    } else if(Wechat.NAME.equals(platform.getName())) {
                        PreferenceHelper.writeLoginType(this, LoginType.WECHAT_LOGIN);
                    }
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()){
                        mLoadingDialog.dismiss();
                    }
                    // The register flag, together with a registered_v of 3 and a stored token, is
                    // what PENTO_SPLASH_FINISH checks to skip this screen on a later launch.
                    PreferenceHelper.writeRegisterStatus(context, true);
                    // Only exactly 3 goes home and is saved; any other value, even above 3, sends
                    // the user to initialization type 3.
                    if (loginUser.user.registered_v != 3) {
                        startInitialActivity(3);
                    } else {
                        PreferenceHelper.writeRegistered_v(context, loginUser.user.registered_v);
                        startHomeActivity();
                    }
                } else {
                	if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                		mLoadingDialog.dismiss();
                	}
                    // A new Weibo user has no login type written here. friendsImportEnd writes it
                    // once the import finishes or is skipped.
                    if(SinaWeibo.NAME.equals(platform.getName())) {
                        /*微博登录 关注品读Pento*/
                        platform.followFriend("品读Pento");
                        /*获取互相关注 uid 和单向关注 uid 并导入*/
                        friendsImportStart();
                    } else if(QQ.NAME.equals(platform.getName())) {
                        PreferenceHelper.writeLoginType(this, LoginType.QQ_LOGIN);
                        // New QQ and WeChat users go to initialization type 1, the same type used
                        // after the Weibo import.
                        startInitialActivity(1);
                    } else if(Wechat.NAME.equals(platform.getName())) {
                        PreferenceHelper.writeLoginType(this, LoginType.WECHAT_LOGIN);
                        startInitialActivity(1);
                    }
                }
            } else {
                mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "登录失败!", null);
            }
        }
    }

    /**
     * Failure of any friend-id page. Paging is reset so that a retry begins from page 1 and cursor
     * 0, and the retry overlay is shown.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        cursor = 0;
        page = 1;
        friendsImportFail();
    }

    /**
     * Handles one page of friend ids and requests the next. Bilateral ids are paged by page number
     * and move on to followed ids once a page is short or 2000 ids are collected. Followed ids are
     * paged by next_cursor until it comes back as 0 or 2000 ids are collected. For example, a
     * reply with 50 ids and next_cursor 50 leads to a request with cursor 50, and a later
     * next_cursor of 0 ends paging and uploads everything gathered.
     */
    @Override
    public void onResponse(JsonObject jsonObject) {
        Gson gson = new Gson();
        WeiboIdsModel model = gson.fromJson(jsonObject, WeiboIdsModel.class);
        if (mFriendshipsAPIType == FriendshipsAPIType.BILATERALIDS) {
            bilateralIds.addAll(model.ids);
            if (model.ids.size() >= 2000 && bilateralIds.size() < 2000) {
                page += 1;
                SinaWeiboService.bilateralIds(mPlatformDb.getUserId(), mPlatformDb.getToken(), page, this, this);
            } else {
                page = 1;
                cursor = 0;
                // Switching the phase before sending the request makes the reply land in the
                // FRIENDSIDS branch.
                mFriendshipsAPIType = FriendshipsAPIType.FRIENDSIDS;
                SinaWeiboService.friendsIds(mPlatformDb.getUserId(), mPlatformDb.getToken(), cursor, this, this);
            }
        } else if (mFriendshipsAPIType == FriendshipsAPIType.FRIENDSIDS) {
            friendsIds.addAll(model.ids);
            cursor = model.next_cursor;
            if (cursor == 0 || friendsIds.size() >= 2000) {
                page = 1;
                cursor = 0;
                processWeiboFriendsImport();
            } else {
                SinaWeiboService.friendsIds(mPlatformDb.getUserId(), mPlatformDb.getToken(), cursor, this, this);
            }
        }
    }

    /**
     * Uploads the collected ids as a JSON array. The reply's "ok" boolean decides between
     * finishing and showing the retry overlay.
     */
    private void processWeiboFriendsImport() {
        constructImportParams();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(weiboFriendsImportModels);
        PentoService.getInstance().weiboFriendsImport(jsonStr, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (jsonObject.get("ok").getAsBoolean()) {
                    friendsImportEnd();
                } else {
                    friendsImportFail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                friendsImportFail();
            }
        });
    }

    /**
     * Builds a new set on every call from the current contents of both id lists. Bilateral ids get
     * friend_type "1" and followed ids get "2", with each id turned into its decimal string.
     */
    private void constructImportParams() {
        weiboFriendsImportModels = new HashSet<>();
        for (Long id : bilateralIds) {
            WeiboFriendsImportModel model = new WeiboFriendsImportModel();
            model.weibo_id = id + "";
            model.friend_type = "1";
            weiboFriendsImportModels.add(model);
        }
        for (Long id : friendsIds) {
            WeiboFriendsImportModel model = new WeiboFriendsImportModel();
            model.weibo_id = id + "";
            model.friend_type = "2";
            weiboFriendsImportModels.add(model);
        }
    }

    /**
     * Starts the Weibo import from the first bilateral page. If no platform database has been set,
     * it skips straight to the end step, which still goes to initialization.
     */
    private void friendsImportStart() {
        if (mPlatformDb == null) {
            friendsImportEnd();
        } else {
            mFriendshipsAPIType = FriendshipsAPIType.BILATERALIDS;
            SinaWeiboService.bilateralIds(mPlatformDb.getUserId(), mPlatformDb.getToken(), 1, this, this);
            mGifView.setVisibility(View.VISIBLE);
            Animatable animatable = null;
            // The animated image may not have finished loading, so both the controller and its
            // Animatable are checked before starting.
            if (mGifView.getController() != null) {
                animatable = mGifView.getController().getAnimatable();
            }
            if (animatable != null) {
                animatable.start();
            }
            mWeiboFriendsImportLayout.setVisibility(View.VISIBLE);
            mFriendsImportBtnLayout.setVisibility(View.GONE);
            mPromptText.setText("正在为你筛选最靠谱的内容");
        }
    }

    /**
     * The only place a Weibo sign-up writes its login type. It then opens initialization type 1.
     */
    private void friendsImportEnd() {
        mWeiboFriendsImportLayout.setVisibility(View.GONE);
    	PreferenceHelper.writeLoginType(this, LoginType.WEIBO_LOGIN);
        startInitialActivity(1);
    }

    /**
     * Stops the loading animation and shows the retry and return buttons. The collected id lists
     * are left as they are.
     */
    private void friendsImportFail() {
        Animatable animatable = null;
        if (mGifView.getController() != null) {
            animatable = mGifView.getController().getAnimatable();
        }
        if (animatable != null) {
            animatable.stop();
        }
        mGifView.setVisibility(View.GONE);
        mFriendsImportBtnLayout.setVisibility(View.VISIBLE);
        mPromptText.setText("网络不给力，筛选失败");
    }

    /**
     * This activity stays alive under InitialActivity. The button reveal is replayed 600 ms later,
     * so the buttons are shown again when the user comes back.
     */
    private void startInitialActivity(int initializeType) {
        Intent intent = new Intent(this, InitialActivity.class);
        intent.putExtra("initialize_type", initializeType);
        startActivity(intent);
        mHandler.sendEmptyMessageDelayed(BTN_ANIM_START, 200 * 3);
    }

    private void startHomeActivity() {
        Intent intent = new Intent(context, HomeActivity.class);
        startActivity(intent);
        // Finishes this activity so that back navigation from home does not return to the login
        // screen.
        finish();
    }

    private void saveUserInfo(Platform platform, String nick, String icon, String gender) {
        if (platform.getName().equals(QQ.NAME)) {
            if (TextUtils.isEmpty(nick)) {
                // QQ users with an empty nickname are stored with the placeholder "qzuser"; other
                // platforms store the name as given.
                nick = "qzuser";
            }
        }
        PreferenceHelper.writeNick(this, nick);
        PreferenceHelper.writeIcon(this, icon);
        PreferenceHelper.writeGender(this, convertGender(platform, gender));
    }

    /**
     * Turns the platform's gender value into the app's "1" or "2". For WeChat, "1" becomes "2" and
     * anything else, null included, becomes "1". For other platforms, "m" or "男" becomes "1" and
     * anything else, null included, becomes "2".
     */
    private String convertGender(Platform platform, String gender) {
        if (Wechat.NAME.equals(platform.getName())) {
            if ("1".equals(gender)) {
                return "2";
            } else {
                return "1";
            }
        } else {
            if ("m".equals(gender) || "男".equals(gender)) {
                return "1";
            } else {
                return "2";
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Selects which branch of onResponse handles the current page; friendsImportStart sets it and
     * onResponse changes it.
     */
    enum FriendshipsAPIType {
        FRIENDSIDS, BILATERALIDS
    }
}
