/*
 * Shows the account settings screen: the stored nickname, the bind state of the Douban and Sina
 * Weibo platforms held by ShareSDK, and a logout entry. Clicking a platform row either unbinds it
 * after a prompt or starts ShareSDK authorization. The result comes back through onComplete, which
 * forwards a Message to mHandler so that the nickname rows are updated on the main thread. Logout
 * clears local data on a worker thread, then uses the same handler to close every activity and
 * open LoginActivity. Nickname changes arrive either as the result of request code 8 or as a
 * UserModifyEvent on the Otto bus, which the activity registers for in onCreate and unregisters
 * from in onDestroy.
 */
package com.mibedex.pento.app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.app.LoginActivity;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.database.dao.ReadLogDao;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.UserModifyEvent;
import com.mibedex.pento.model.LoginType;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.PromptDialog;

import java.util.HashMap;

public class SettingsSubAccountManageActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener{
	/**
	 * Message what codes for mHandler; they only need to differ from each other, because
	 * handleMessage compares msg.what against each in turn.
	 */
	private final static int LOGOUT_WHAT = 1;
	private final static int AUTHORIZE_WHAT = 2;
	private final static int AUTHORIZE_WHAT_FAIL = 3;
	private static final String TAG = "SettingsSubAccountManageActivity";
	View nickLayout;
	TextView nickText;
	View renrenLayout;
	View renrenBottomLine;
	View sinaWeiboLayout;
	TextView doubanNick;
	TextView weiboNick;
	/**
	 * Holds the platform picked by the latest click on the renren or Sina Weibo row; the unbind
	 * confirmation listener reads this field again at the moment it is confirmed.
	 */
	Platform mPlatform = null;
	LoadingDialog mLoadingDialog;
	PromptDialog promptDialog;
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_sub_account_manage);
		findViewById(R.id.back_btn).setOnClickListener(this);
		nickText = (TextView) findViewById(R.id.nick);
		sinaWeiboLayout = findViewById(R.id.sina_weibo_layout);
		renrenLayout = findViewById(R.id.renren_layout);
		nickLayout = findViewById(R.id.nick_layout);
		sinaWeiboLayout.setOnClickListener(this);
		nickLayout.setOnClickListener(this);
		renrenLayout.setOnClickListener(this);
		findViewById(R.id.logout_layout).setOnClickListener(this);
		renrenBottomLine = renrenLayout.findViewById(R.id.renren_bottom_split_line);
		doubanNick = (TextView) renrenLayout.findViewById(R.id.renren_nick);
		weiboNick = (TextView) sinaWeiboLayout.findViewById(R.id.weibo_nick);
		mLoadingDialog = new LoadingDialog(this);
		promptDialog = new PromptDialog(this);
		initWithData();
		// While registered, onUserModifyEvent receives UserModifyEvent posts; onDestroy undoes
		// this registration.
		BusProvider.getInstance().register(this);
	}

	/**
	 * Fills the nickname and binding rows from stored preferences and ShareSDK state; a null
	 * stored user leaves the nickname text as the layout set it.
	 */
	private void initWithData() {
		UserModel user = PreferenceHelper.readUser(this);
		if (user != null) {
			nickText.setText(user.nick);
		}
		LoginType loginType = PreferenceHelper.readLoginType(this);
		// Under Weibo login the Weibo row is hidden and the split line under the renren row is
		// shown in its place; any other login type shows the row and hides that line.
		if (loginType == LoginType.WEIBO_LOGIN) {
			sinaWeiboLayout.setVisibility(View.GONE);
			renrenBottomLine.setVisibility(View.VISIBLE);
		} else {
			sinaWeiboLayout.setVisibility(View.VISIBLE);
			renrenBottomLine.setVisibility(View.GONE);
		}
		
		Platform douban_platform = ShareSDK.getPlatform(this, Douban.NAME);
		Platform weibo_platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		// Both platforms report their action results to this activity's onComplete, onError and
		// onCancel.
		douban_platform.setPlatformActionListener(this);
		weibo_platform.setPlatformActionListener(this);
		if (douban_platform.isValid()) {
			doubanNick.setText(douban_platform.getDb().getUserName());
		} else {
			doubanNick.setText("");
		}
		if (weibo_platform.isValid()) {
			// With Weibo login the Weibo nickname is not written, since its row is hidden.
			if (loginType != LoginType.WEIBO_LOGIN) {
				weiboNick.setText(weibo_platform.getDb().getUserName());
			}
		} else {
			weiboNick.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Back, nickname and logout return early; the two platform rows only set mPlatform and
		// fall through to the bind or unbind step below.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			return;
		case R.id.nick_layout:
			Intent intent = new Intent();
			intent.setClass(this, SettingsSubAccountProfileActivity.class);
			// Request code 8 is matched in onActivityResult, which reads the nick extra that the
			// profile screen puts on its result.
			startActivityForResult(intent, 8);
			return;
		case R.id.renren_layout:
			mPlatform = ShareSDK.getPlatform(this, Douban.NAME);
			break;
		case R.id.sina_weibo_layout:
			mPlatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			break;
		case R.id.logout_layout:
			promptDialog.show(R.string.logout_message, new PromptDialog.PromptDialogListener() {
				@Override
				public void onConfirm() {
					logout();
				}
			});
			return;
		}

		// A bound platform is unbound after confirmation, otherwise authorization starts
		if (mPlatform != null) {
			if (mPlatform.isValid()) {
				promptDialog.show("确定要取消绑定吗？", new PromptDialog.PromptDialogListener() {
					@Override
					public void onConfirm() {
						mPlatform.removeAccount();
						// The listener serves both rows, so the platform name decides which
						// nickname row is cleared.
						if (mPlatform.getName().equals(Douban.NAME)) {
							doubanNick.setText("");
						} else if (mPlatform.getName().equals(SinaWeibo.NAME)) {
							weiboNick.setText("");
						}
					}
				});
			} else {
				// A successful result reaches onComplete, which hands the platform to mHandler to
				// fill the matching nickname row.
				mPlatform.authorize();
			}
		}
	}
	
	/**
	 * The loading dialog is shown first and all clearing runs on a worker thread; the UI is
	 * touched again only when mHandler receives LOGOUT_WHAT.
	 */
	private void logout() {
		mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "正在注销");
		new Thread() {
			@Override
			public void run() {
				ReadLogDao mReadLogDao = new ReadLogDao();
				// Local read log, preferences, access token and cache folder are cleared before
				// any platform is unbound.
				mReadLogDao.clear();
				PreferenceHelper.clear(SettingsSubAccountManageActivity.this);
				PreferenceHelper.removePentoAccessToken(SettingsSubAccountManageActivity.this);
				PentoUtils.clearCacheFolder(SettingsSubAccountManageActivity.this);
				Platform[] platforms = ShareSDK.getPlatformList();
				// Every ShareSDK platform that is still valid is unbound, not only the two shown
				// on this screen.
				for (Platform platform : platforms) {
					if (platform.isValid()) {
						platform.removeAccount();
					}
				}
				// Both response listeners ignore the outcome of the push token removal; the
				// registration id is read here, before stopPush runs.
				PentoService.getInstance().pushRemoveToken(JPushInterface.getRegistrationID(SettingsSubAccountManageActivity.this), new Response.Listener<JsonObject>() {
					@Override public void onResponse(JsonObject response) {}
				}, new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError error) {}
				});
				JPushInterface.stopPush(mContext);
				// The worker thread cannot touch views, so it signals completion by message; the
				// handler dismisses the dialog and opens the login screen.
				mHandler.sendEmptyMessage(LOGOUT_WHAT);
			}
		}.start();
	}
	/**
	 * finishAllActivity closes the other screens; then the login screen starts and this activity
	 * finishes itself.
	 */
	private void startLoginActivity() {
		PentoApp.getInstance().finishAllActivity();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The handler is built while the activity is constructed on the main thread, so every view
	 * update for bind results and logout runs here. AUTHORIZE_WHAT carries the Platform in
	 * msg.obj.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == AUTHORIZE_WHAT) {
				mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.SUCCESS, "已经绑定成功", 600);
				Platform platform = (Platform) msg.obj;
				PlatformDb platformDB = platform.getDb();
				// Any platform other than Douban updates the Weibo nickname row.
				if (platform.getName().equals(Douban.NAME)) {
					doubanNick.setText(platformDB.getUserName());
				} else {
					weiboNick.setText(platformDB.getUserName());
				}
			} else if (msg.what == LOGOUT_WHAT) {
				mLoadingDialog.dismiss();
				startLoginActivity();
			} else if (msg.what == AUTHORIZE_WHAT_FAIL) {
				mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "绑定失败", 600);
			}
			// Returning true marks every message as handled, including unknown what values.
			return true;
		}
	});
	
	@Override
	public void onComplete(Platform platform, int act, HashMap<String, Object> res) {
		// Only an act value of 1 counts as a successful bind; every other act value posts the fail
		// message.
		if (act == 1) {
			// The platform travels in msg.obj so the handler can read its name and user name on
			// the main thread.
			Message msg = mHandler.obtainMessage();
			msg.obj = platform;
			msg.what = AUTHORIZE_WHAT;
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(AUTHORIZE_WHAT_FAIL));
		}
	}
	@Override
	public void onError(Platform platform, int act, Throwable e) {
	}
	
	@Override
	public void onCancel(Platform platform, int act) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 8 with data is used, whatever the resultCode, and an empty nick keeps
		// the current text.
		if (data != null && requestCode == 8) {
			String nick = data.getStringExtra("nick");
			if (!TextUtils.isEmpty(nick)) {
				nickText.setText(nick);
			}
		}
	}
	@Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        if (mLoadingDialog != null) {
        	mLoadingDialog.forceDismiss();
        }
        super.onDestroy();
    }
	@Subscribe
    public void onUserModifyEvent(UserModifyEvent event) {
        // Events without user data are ignored, and only NICK_MODIFY changes this screen; other
        // types such as AVATAR_MODIFY have no effect here.
        if (event == null || event.userData == null) {
            return;
        }
        if (event.type == UserModifyEvent.UserModifyEventType.NICK_MODIFY) {
           nickText.setText(event.userData);
        }
    }
	
	  @Override
	    public void onResume() {
	        super.onResume();
	        // ANALYTICS_TAG comes from BaseActivity; setting it here makes onPause end the same
	        // page name that onResume started.
	        ANALYTICS_TAG = this.getClass().getSimpleName();
	        MobclickAgent.onPageStart(ANALYTICS_TAG);
	        MobclickAgent.onResume(this);
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd(ANALYTICS_TAG);
	        MobclickAgent.onPause(this);
	    }
}
