/*
 * Lets a new user pick recommended user boards on top of the board ids chosen on the previous
 * screen, then either moves to email registration or registers directly for Weibo and QQ logins.
 * onCreate reads the login type from preferences and the "BoardIds" extra, builds the views for
 * that login type, shows loading and requests recommended user boards for those ids.
 * collectBoardIds joins the incoming ids with the adapter's selection, and registerAccount sends
 * them with the username, email and password stored in preferences. On the Weibo path an optional
 * share runs before registration, and a follow thread is started on each resume.
 */
package com.mibedex.pento.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.UserBoardListAdapter;
import com.mibedex.pento.api.ApiService;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.model.LoginType;
import com.mibedex.pento.util.PrefsUtil;
import com.mibedex.pento.view.LoadingController;
import com.mibedex.pento.view.LoadingType;

/**
 * 
 * 指定我感兴趣的画板页面
 * 
 */
public class InitialInterestsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Comma-separated ids from the "BoardIds" extra; stays null when the intent carries no extras.
	 */
	String boardIds;
	UserBoardListAdapter userBoardAdapter;
	TextView continueText;
	View bottomLayout;
	LoginType loginType;
	Button qqStartButton;
	CheckBox checkBox;
	Platform platform;
	View weiboBottomLayout;
	String imagePath;
	Context context;
	LoadingController loadingController;

	private void initViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		continueText = (TextView) findViewById(R.id.continue_text_view);
		continueText.setOnClickListener(this);
		findViewById(R.id.weibo_start_pento).setOnClickListener(this);
		qqStartButton = (Button) findViewById(R.id.qq_start_pento);
		qqStartButton.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.check_btn);
		bottomLayout = findViewById(R.id.bottom);
		weiboBottomLayout = findViewById(R.id.weibo_bottom_layout);
		userBoardAdapter = new UserBoardListAdapter(this);
		ListView listView = (ListView) findViewById(R.id.user_board_list_view);
		listView.setAdapter(userBoardAdapter);
		// Weibo and QQ hide the continue text and show the bottom bar with only their own start
		// button; email shows just the continue text. Any other type keeps the layout defaults.
		switch (loginType) {
			case WEIBO_LOGIN:
				continueText.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				weiboBottomLayout.setVisibility(View.VISIBLE);
				qqStartButton.setVisibility(View.GONE);
				break;
			case QQ_LOGIN:
				continueText.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				weiboBottomLayout.setVisibility(View.GONE);
				qqStartButton.setVisibility(View.VISIBLE);
				break;
			case EMAIL_LOGIN:
				continueText.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	private void followBoards() {
		ApiService.getInstance().getRecommendedUserBoards(boardIds, new FollowBoardsSuccessListener(this),
				new FollowBoardsErrorListener(this));
	}

	/**
	 * Joins the two id lists, e.g. "3,7" plus a selection of "12,15" gives "3,7,12,15"; with no
	 * selection the incoming ids are returned unchanged.
	 */
	private String collectBoardIds() {
		String recommendBoardIds = userBoardAdapter.getSelectedBoardIds();
		if (!TextUtils.isEmpty(recommendBoardIds)) {
			return boardIds + "," + recommendBoardIds;
		}
		return boardIds;
	}

	/**
	 * Credentials are read from preferences rather than from this screen, so registration uses
	 * whatever values were stored earlier.
	 */
	final void registerAccount() {
		String username = PrefsUtil.getUsername(this);
		String email = PrefsUtil.getEmail(this);
		String password = PrefsUtil.getPassword(this);
		String boards = collectBoardIds();
		ApiService.getInstance().register(boards, password, username, email, new RegisterSuccessListener(this),
				new RegisterErrorListener(this));
	}
	private void shareToWeibo() {
		// The share is attempted only when the checkbox is ticked; otherwise registration starts
		// at once.
		if (checkBox.isChecked()) {
			platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			// If the Weibo platform is not valid the share is skipped and registration runs directly.
			if (platform.isValid()) {
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.text = getResources().getString(R.string.share_pento);
				sp.imagePath = imagePath;
				sp.setShareType(2);
				// The listener is attached before share is called, so any callback is handled.
				platform.SSOSetting(false);
				platform.setPlatformActionListener(new ShareActionListener(this));
				platform.share(sp);
			} else {
				registerAccount();
			}
		} else {
			registerAccount();
		}
	}
	private void registerWithQq() {
		registerAccount();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				this.finish();
				break;
			case R.id.continue_text_view:
				// The email path does not register here: it saves the combined ids to preferences
				// and hands over to EmailRegisterActivity.
				PrefsUtil.saveBoardIds(this, this.collectBoardIds());
				Intent intent = new Intent(this, EmailRegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.weibo_start_pento:
				// Loading is shown before the share or register call starts.
				loadingController.show(LoadingType.LOADING, R.string.loading);
				shareToWeibo();
				break;
			case R.id.qq_start_pento:
				loadingController.show(LoadingType.LOADING, R.string.loading);
				registerWithQq();
				break;
		}

	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_initial_interests);
		loginType = PrefsUtil.getLoginType(this);
		// Both the intent and its extras are checked, so a launch without extras leaves boardIds
		// null instead of failing.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			boardIds = bundle.getString("BoardIds");
		}
		// initViews switches on loginType, so the login type has to be read before this call.
		initViews();
		loadingController = new LoadingController(this);
		loadingController.show(LoadingType.LOADING, R.string.loading);
		// The request uses boardIds, which must already be read from the extras above.
		followBoards();
		PentoApp.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingController != null) {
			loadingController.dismiss();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		pageName = getClass().getSimpleName();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
		// A new WeiboFollowThread is started on every resume for Weibo logins, not only the first.
		if (loginType == LoginType.WEIBO_LOGIN) {
			WeiboFollowThread weiboFollowThread = new WeiboFollowThread(this);
			weiboFollowThread.start();
		}
	}

	@Override
	protected void onStop() {
		if (this.isFinishing() ){
			PentoApp.getInstance().removeActivity(this);
		}
		super.onStop();
	}

}
