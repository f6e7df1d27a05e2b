/*
 * Lets the user edit their nickname and save it in three steps: a format check on the device, a
 * server request asking whether the nickname is taken, then a server request that stores it. The
 * Volley callbacks only forward results to mHandler as messages tagged CHECK_NICK or UPDATE_NICK,
 * so the update request is sent from the handler and only after the check succeeds. On success the
 * new nickname is posted on the event bus and returned to the caller as the "nick" extra with
 * RESULT_OK. The back button returns RESULT_CANCELED without any request.
 */
package com.mibedex.pento.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.UserModifyEvent;
import com.mibedex.pento.model.ErrorModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.utils.VolleyErrorParser;
import com.mibedex.pento.view.LoadingDialog;

/**
 *
 * 帐号昵称设置界面
 *
 */
public class SettingsSubAccountProfileNickActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SettingsSubAccountProfileNickActivity";
	/**
	 * Values for Message.what that tell mHandler which of the two requests a message answers.
	 */
	private static final int CHECK_NICK = 1;
	private static final int UPDATE_NICK = 2;
	LoadingDialog mLoadingDialog;
	EditText nickEdit;
	/**
	 * Holds the nickname last read, first from the intent and then from the edit box before each
	 * request; it fills the "already exists" message.
	 */
	String nick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_sub_account_profile_nick);

		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);

		nickEdit = (EditText) findViewById(R.id.nick_edit);
		// The caller passes the current nickname as the "nick" extra, and its length places the
		// cursor below.
		nick = getIntent().getStringExtra("nick");
		nickEdit.setText(nick);
		nickEdit.setSelection(nick.length());// 光标置于末尾，方便修改

		mLoadingDialog = new LoadingDialog(this);

		// The registration made here is removed in onDestroy.
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onDestroy() {
		BusProvider.getInstance().unregister(this);
		if (mLoadingDialog != null) {
			// Dismisses any dialog still showing before the activity is torn down.
			mLoadingDialog.forceDismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.right_btn:
			checkNickExist();
			break;
		default:
			break;
		}
	}

	/**
	 * 检测昵称是否已存在
	 * 
	 */
	private void checkNickExist() {
		// Read again here so that a later failure message names the text actually submitted.
		nick = nickEdit.getText().toString();
		if (PentoUtils.validateUserNick(nick)) {// 验证昵称
			PentoService.getInstance().checkNick(nickEdit.getText().toString(),
					new Response.Listener<JsonObject>() {
						@Override
						public void onResponse(JsonObject response) {
							PentoUtils.sendSuccessResponseMessage(mHandler, CHECK_NICK, response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							PentoUtils.sendErrorResponseMessage(mHandler, CHECK_NICK, error);
						}
					});
		} else {
			// An invalid format sends no request and shows the failure for 2000 ms.
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
					"昵称格式不正确，请重新输入（1-30个字符，支持中英文、数字、“_\"或减号）！", 2000);
		}
	}

	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// An arg1 of 1 is treated as success with a JsonObject in obj; any other value goes to
			// the error branch.
			if (msg.arg1 == 1) {
				JsonObject json = (JsonObject) msg.obj;
				switch (msg.what) {
				case CHECK_NICK:
					// An OK result means the name is free, so the update request is chained from
					// here; its reply comes back as UPDATE_NICK.
					if (ResultJsonParser.parseOKJson(json)) {
						nick = nickEdit.getText().toString();
						PentoService.getInstance().updateNick(nick,
								new Response.Listener<JsonObject>() {

									@Override
									public void onResponse(JsonObject response) {
										PentoUtils.sendSuccessResponseMessage(
												mHandler, UPDATE_NICK, response);
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										PentoUtils.sendErrorResponseMessage(mHandler,
												UPDATE_NICK, error);
									}
								});
					} else {
						mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, nick
								+ "昵称已存在!");
					}
					break;
				case UPDATE_NICK:
					if (ResultJsonParser.parseOKJson(json)) {
						// Other screens are told of the change through the bus, and the caller
						// gets the same text through the result intent.
						BusProvider.getInstance().post(new UserModifyEvent(
								nickEdit.getText().toString(),
								UserModifyEvent.UserModifyEventType.NICK_MODIFY));
						Intent intent = new Intent();
						intent.putExtra("nick", nickEdit.getText().toString());
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "更新昵称失败!");					}
					break;
				}
			} else {
				// Tries to turn the error body into an ErrorModel and show its parseCode text; an
				// empty body, a parse exception or a non-VolleyError obj all fall back to the
				// generic network failure text.
				VolleyError error = null;
				if (msg.obj instanceof VolleyError) {
					String errorMsg = null;
					error = (VolleyError) msg.obj;
					errorMsg = VolleyErrorParser.parseResponseData(error);
					String showMsg = "网络请求失败";
					Gson gson = new Gson();
					if (TextUtils.isEmpty(errorMsg)) {
						showMsg = "网络请求失败";
					} else {
						try {
							ErrorModel model = gson.fromJson(errorMsg, ErrorModel.class);
							showMsg = model.parseCode(SettingsSubAccountProfileNickActivity.this);
						} catch (Exception e) {
						}
					}
					mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, showMsg);
				} else {
					mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "网络请求失败");
				}
			}
			// Returning false lets the Handler also run its own handleMessage.
			return false;
		}
	});

	@Override
	public void onResume() {
		super.onResume();
		// The same tag is reused in onPause, so page start and end are reported under one name.
		ANALYTICS_TAG = getClass().getSimpleName();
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
