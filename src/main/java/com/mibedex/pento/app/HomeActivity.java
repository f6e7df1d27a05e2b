/*
 * Main screen that hosts a left and a right sliding menu around the content fragments, or sends an
 * unregistered user to login and finishes. When the user is registered, onCreate builds both
 * menus, restores the screen saved in the status manager, caches the pin-detail CSS and sends the
 * push registration ID. Delayed work goes through one Handler, each message posted 1000 ms ahead.
 * These messages show the clipboard hint, reopen the last card, or launch a repin. onNewIntent
 * stores each new intent with setIntent, and the onResume that follows reads it in checkIntent to
 * find a shared link.
 */
package com.mibedex.pento.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.fragment.LeftMenuFragment;
import com.mibedex.pento.fragment.RightMenuFragment;
import com.mibedex.pento.fragment.UserCenterFragment;
import com.mibedex.pento.manager.JPushManager;
import com.mibedex.pento.manager.PentoStatusManager;
import com.mibedex.pento.manager.ReadClipboardManager;
import com.mibedex.pento.model.RightMenuType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;

public class HomeActivity extends SlidingFragmentActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private static final String SEND_TEXT_TYPE = "text/plain";
    /**
     * Message codes for the handler's switch, so each one must be distinct.
     */
    private static final int DELAYED_CHECK_PIN = 10;
    private static final int DELAYED_DISPLAY_HINT_INDEX = 0;
    private static final int DELAYED_START_REPIN_INDEX = 5;
    private SlidingMenu mSlidingMenu;
    private FragmentNavManager mFragmentNavManager;
    private LeftMenuFragment leftMenuFragment;
    private RightMenuFragment rightMenuFragment;

    /**
     * Set false in onCreate and true in onDestroy, and exposed through isCustomeDestroyed.
     */
    boolean isDestroyed = false;

    /**
     * Created during activity construction, so it is bound to the main thread's looper and its
     * messages run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAYED_DISPLAY_HINT_INDEX:
                    // Passes a newly inflated copy of the home layout to the clipboard manager,
                    // not the view already on screen.
                    ReadClipboardManager.getIntance().display(getLayoutInflater().inflate(R.layout.activity_home, null));
                    break;
                case DELAYED_START_REPIN_INDEX:
                    String repinUrl = (String) msg.obj;
                    Intent repinIntent = new Intent(HomeActivity.this, RepinActivity.class);
                    repinIntent.putExtra("RepinActivityType", RepinActivity.RepinActivityType.URL_REPIN.ordinal());
                    repinIntent.putExtra("RepinUrl", repinUrl);
                    startActivity(repinIntent);
                    overridePendingTransition(R.anim.slide_to_up, 0);
                    // Clears the action so the checkIntent of a later onResume finds neither SEND
                    // nor VIEW and does not launch the same repin again.
                    getIntent().setAction(null);
                    break;
                case DELAYED_CHECK_PIN:
                    String pid = (String) msg.obj;
                    // The navigation manager is set here, because this message is only posted from
                    // the registered branch of onCreate.
                    mFragmentNavManager.toPinDetailsFragment(pid);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window features requested
        // after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        
        isDestroyed = false;
        PentoApp.getInstance().home = this;

        // Unregistered users go to login, and this activity finishes without creating the menus or
        // the navigation manager.
        if (!PreferenceHelper.readRegisterStatus(this)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            mFragmentNavManager = new FragmentNavManager(this);
            mSlidingMenu = getSlidingMenu();
            configureSlidingMenu();
            
            downloadHtmlResource();
        	pushRegisterToken();
        	// Clears other tracked activities before pushing this one, so home is left as the only
        	// tracked activity.
        	PentoApp.getInstance().finishAllActivity();
        	PentoApp.getInstance().pushCurrentActivity(HomeActivity.this);
            ReadClipboardManager.getIntance().initManager(HomeActivity.this);
            
            //判断是否需要打开上次的卡片详情
            String pid = PentoStatusManager.getInstance().gainCard(this);
            // Reopens the saved card detail one second later, after the restored fragments are in
            // place.
            if (!TextUtils.isEmpty(pid)) {
                handler.sendMessageDelayed(handler.obtainMessage(DELAYED_CHECK_PIN, pid), 1000);
			}
            
            //应用更新
            if(!Intent.ACTION_SEND.equals(getIntent().getAction()) && !Intent.ACTION_VIEW.equals(getIntent().getAction())){
            	UmengUpdateAgent.setDefault();
            	UmengUpdateAgent.update(HomeActivity.this);
            }
            MobclickAgent.openActivityDurationTrack(false); 
            
            //友盟参数控制
            MobclickAgent.updateOnlineConfig( HomeActivity.this );
        }
    }

    private void configureSlidingMenu() {
        setBehindContentView(R.layout.frame_menu_left);
        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        mSlidingMenu.setSecondaryMenu(R.layout.frame_menu_right);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.secondary_shadow);
        // The menu leaves a third of the width uncovered, truncated to int. For example, a 1080 px
        // screen gives an offset of 360, so an open menu covers 720 px.
        mSlidingMenu.setBehindOffset((int) (PentoUtils.getScreenWidth(this) / 3.0));
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlidingMenu.isMenuShowing();

        leftMenuFragment = new LeftMenuFragment();
        // The right menu starts as the subscription type. The COLLECT case below replaces it with
        // a collection menu.
        rightMenuFragment = mFragmentNavManager.createRightMenuFragmentWithType(RightMenuType.SUBSCRIBE);

        //右侧菜单侧滑事件
        mSlidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                L.d("SecondaryOnOpen");
                // Reads the field when the menu opens, so a fragment swapped in by the restore
                // switch below is the one refreshed.
                rightMenuFragment.refresh();
            }
        });

        //左侧菜单侧滑事件
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                leftMenuFragment.refreshUserProfile();

            }
        });

        mFragmentNavManager.replaceFragment(R.id.frame_menu_left, leftMenuFragment);
        mFragmentNavManager.replaceFragment(R.id.frame_menu_right, rightMenuFragment);

        //现在本地最新状态恢复现场
		switch (PentoStatusManager.getInstance().gainMenu(HomeActivity.this)) {
		case COLLECT:
			rightMenuFragment = mFragmentNavManager.createRightMenuFragmentWithType(RightMenuType.COLLCETION);
            mFragmentNavManager.replaceFragment(R.id.frame_menu_right, rightMenuFragment);
			mFragmentNavManager.toCollection(true);
			break;
		case PENTO:
			mFragmentNavManager.toPentoFragment();
			break;
		case SUBSCRIPTION:
			mFragmentNavManager.toSubscription(true);
			break;
		case FIND:
			mFragmentNavManager.toDiscovery();
			break;
		case CENTRE:
			UserCenterFragment.MenuType type;
			// Maps the saved user-center tab to a menu type, and any unrecognised value falls back
			// to FIRST.
			switch (PentoStatusManager.getInstance().gainCentre(this)) {
			case READER:
				type = UserCenterFragment.MenuType.FIRST;
				break;
			case NOTIFY:
				type = UserCenterFragment.MenuType.SECOND;
				break;
			case MESSAGE:
				type = UserCenterFragment.MenuType.THIRD;
				break;

			default:
				type = UserCenterFragment.MenuType.FIRST;
				break;
			}
			mFragmentNavManager.toUserCenter(PreferenceHelper.readUser(this),true,type);
			break;
		default:
			mFragmentNavManager.toPentoFragment();
			break;
		}
    }
    
    public FragmentNavManager getFragmentNavManager(){
    	return mFragmentNavManager;
    }
    
    
	/**
	 * Caches the pin-detail CSS in preferences. A failure is only logged, and any previously
	 * written CSS stays in place.
	 */
	private void downloadHtmlResource(){
    	PentoService.getInstance().getPinDetailCSS(new Response.Listener<String>() {
			@Override
			public void onResponse(String resp) {
				PreferenceHelper.writePinDetailCSS(HomeActivity.this, resp);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				L.e(TAG, error);
			}
		});
    }
    
    /**
     * Sends the push library's registration ID to the server, ignoring both the response and any
     * error.
     */
    public void pushRegisterToken() {
    	String deviceToken = JPushInterface.getRegistrationID(HomeActivity.this);
    	PentoService.getInstance().pushRegisterToken(deviceToken, new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject resp) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True when the key is handled here. Other keys, and held-down back repeats while no menu
        // is open, go to the superclass.
        boolean isDefineKeyDown = true;
        // With either menu open, back only closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
            showContent();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ){
        	L.d("PressBack","keyCode == KeyEvent.KEYCODE_BACK : " + (keyCode == KeyEvent.KEYCODE_BACK));
			// False means there was no fragment left to pop, so the back press counts toward
			// exiting.
			if(!mFragmentNavManager.removeFragment()){
				// Exit needs two presses within 2000 ms. For example, a press at 10000 ms with
				// exitTime 0 shows the toast and sets exitTime to 10000, and a second press at
				// 11500 (gap 1500) exits.
				if ((System.currentTimeMillis() - exitTime) > 2000) {                   
					Toast.makeText(HomeActivity.this, "再按一次退出品读!", Toast.LENGTH_SHORT).show();                                
					exitTime = System.currentTimeMillis();
		        } else {
		        	finish();
		        	MobclickAgent.onKillProcess(this);
		        	System.exit(0);
		        }
			}
        } else {
        	isDefineKeyDown = super.onKeyDown(keyCode, event);
        }
        return isDefineKeyDown;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clipboard hint is shown one second after resume, only when the clipboard check
        // returns true.
        if (ReadClipboardManager.getIntance().checkClipboard()) {
            handler.sendMessageDelayed(handler.obtainMessage(DELAYED_DISPLAY_HINT_INDEX), 1000);
        }
        JPushInterface.resumePush(this);
        JPushInterface.onResume(this);
        JPushManager.getInstance().checkPushStatus(this);

        MobclickAgent.onResume(this);

        // Runs on every resume, including the one that follows onNewIntent, so a newly delivered
        // share intent is handled here.
        checkIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    /**
     * Starts at 0, so the first back press shows the toast rather than exiting.
     */
    long exitTime = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so checkIntent and the repin message read this one and not
        // the launch intent.
        setIntent(intent);

        // Intents without extras are stored but trigger no navigation here.
        if ((intent != null && intent.getExtras() != null)) {
        	// SEND and VIEW intents are left to checkIntent on the next resume.
        	if(Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction())) {
        		/** 如果Intent的Action是Send或者VIEW，本app会拦截并执行repin操作，跳出此处的处理流程 **/
        	}
        	else{
	        	if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) mSlidingMenu.showContent();
	
	            // A Pid opens that pin's details. Otherwise Type 17 opens the user center's THIRD
	            // tab, and any other or missing Type (getInt gives 0) opens SECOND.
	            if (intent.getExtras().getString("Pid") != null) {
	                mFragmentNavManager.toPinDetailsFragment(intent.getExtras().getString("Pid"));
	            } else {
	                if (intent.getExtras().getInt("Type") == 17) {
	                    leftMenuFragment.notifySkipCenter(UserCenterFragment.MenuType.THIRD);
	                } else {
	                    leftMenuFragment.notifySkipCenter(UserCenterFragment.MenuType.SECOND);
	                }
	            }
        	}

        }

    }

    /**
     * 检查 Intent 中分享的链接，有链接时启动 repin 页面
     */
    private void checkIntent() {
        // Intents with no MIME type, including VIEW intents carrying only a URI without a type,
        // produce no repin.
        if (getIntent() == null || getIntent().getType() == null) return;

        String repinUrl = null;

        //App-Sharing process
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) || Intent.ACTION_VIEW.equals(getIntent().getAction())) {
        	// Plain text has the URL extracted from EXTRA_TEXT, while any other type uses the
        	// intent's data URI as the URL.
        	if(SEND_TEXT_TYPE.equals(getIntent().getType())){
        		// 拿到文字类型的Extra，从中提取网页地址
        		repinUrl = PentoUtils.extractUrl(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        	}
        	else{
        		// 拿到Uri，从urI中获取网页地址
        		if(getIntent().getData()==null) return ;
        		repinUrl = getIntent().getData().toString();
        	}
        } 

        // A null or empty result, such as text with no URL in it, starts nothing.
        if(!TextUtils.isEmpty(repinUrl)){
        	handler.sendMessageDelayed(handler.obtainMessage(DELAYED_START_REPIN_INDEX, repinUrl), 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }
    
    public boolean isCustomeDestroyed() {
        return isDestroyed;
    }
}
