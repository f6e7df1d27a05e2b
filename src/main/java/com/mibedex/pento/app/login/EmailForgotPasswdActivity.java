/*
 * Lets a user ask for a password-reset email. The entered address is checked locally and then sent
 * through PentoService.forgotPassword, while one LoadingDialog shows progress and then the
 * outcome. A successful reply closes the screen once its dialog is dismissed. A false "ok" flag,
 * an unreadable reply or a network error each end in a failure message on the same dialog. A
 * Handler message posted from onCreate raises the soft keyboard on the email field, and onDestroy
 * force-dismisses the dialog.
 */
package com.mibedex.pento.app.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.model.ErrorModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.VolleyErrorParser;
import com.mibedex.pento.view.LoadingDialog;

public class EmailForgotPasswdActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText	mEmailEdit;
	/**
	 * This field is kept so that the success dismiss listener can finish this screen.
	 */
	Activity			activity;
	LoadingDialog       mLoadingDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_forgot_passwd);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.retrieve_passwd).setOnClickListener(this);
		mEmailEdit = (EditText) findViewById(R.id.email_edit);
		activity = this;
		mLoadingDialog = new LoadingDialog(this);
		// The keyboard is requested 500 ms later, not at once. The handler field below handles the
		// message.
		handler.sendMessageDelayed(handler.obtainMessage(DELAYED_SHOW_SOFTINPUT), 500);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.retrieve_passwd:
			// The address is trimmed first, so a field holding only spaces counts as empty and
			// gets the email_required message.
			final String email = mEmailEdit.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, R.string.email_required);
			} else if (! PentoUtils.validateEmail(email)) {
                mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, R.string.email_incorrect);
			} else {
				mLoadingDialog.show(LoadingDialog.LoadingType.LOADING,R.string.loading);
				PentoService.getInstance().forgotPassword(email, new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						try {
							// The reply must carry a boolean "ok" key. If the key is missing,
							// get() returns null and the NullPointerException falls into the catch
							// below, the same as for a value that isn't boolean.
							if (response.get("ok").getAsBoolean()) {
								mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS,R.string.email_already_sent,new LoadingDialog.LoadingDialogDismissListener() {
									
									@Override
									public void onDismiss() {
										// The screen is finished from the dialog's dismiss
										// callback, not directly in onResponse, so the sent notice
										// is shown first.
										activity.finish();
									}
								});
							} else {
								mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL,R.string.email_not_registered,null);
							}
						} catch (Exception e) {
							// A reply that fails to parse shows a fixed literal message here, not
							// a string resource.
							mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL,"返回结果解析出错!",null);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Holds the raw error body. An empty result selects the generic
						// request_failed text.
						String errorMsg = VolleyErrorParser.parseResponseData(error);
						Gson gson = new Gson();
						String showMsg = "";
						if (TextUtils.isEmpty(errorMsg)) {
							showMsg = getResources().getString(R.string.request_failed);
						} else {
							// A malformed or empty error body falls back to the generic
							// request-failed message, so the loading dialog is still dismissed.
							try {
								ErrorModel object = gson.fromJson(errorMsg, ErrorModel.class);
								showMsg = object.parseCode(EmailForgotPasswdActivity.this);
							} catch (Exception e) {
								showMsg = getResources().getString(R.string.request_failed);
							}
						}
						mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL,showMsg,null);
					}
				});
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ANALYTICS_TAG = this.getClass().getSimpleName();
		MobclickAgent.onPageStart(ANALYTICS_TAG);// 统计页面启动
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ANALYTICS_TAG);
		MobclickAgent.onPause(this);
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case DELAYED_SHOW_SOFTINPUT:
				InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEmailEdit, 0);
				break;
			}
		}
	};
	/**
	 * This message code is used both for the delayed message sent in onCreate and for the switch
	 * in handleMessage.
	 */
	private static final int DELAYED_SHOW_SOFTINPUT=0;
	
	@Override
	protected void onDestroy() {
		if (mLoadingDialog != null) {
			// Closes a dialog that is still open, for example when the screen is left while a
			// request is in flight.
			mLoadingDialog.forceDismiss();
		}
		super.onDestroy();
	}
}
