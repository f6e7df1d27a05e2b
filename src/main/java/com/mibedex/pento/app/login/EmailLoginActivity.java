/*
 * Signs a user in by email and password. login() checks the input in a fixed order and then calls
 * PentoService.loginWithEmail. On a parsed auth reply it stores the token, registration flag,
 * login type and gender in preferences, then routes to HomeActivity or InitialActivity. The
 * activity registers with PentoApp in onCreate and removes itself in onStop once finishing. One
 * LoadingDialog is shared by the validation messages and the request. The other buttons lead to
 * password recovery or, after saving the email login type, to registration.
 */
package com.mibedex.pento.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.model.AuthModel;
import com.mibedex.pento.model.ErrorModel;
import com.mibedex.pento.model.LoginType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.utils.VolleyErrorParser;
import com.mibedex.pento.view.LoadingDialog;

public class EmailLoginActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = EmailLoginActivity.class.getSimpleName();
	LoadingDialog mLoadingDialog;
	EditText mPasswordEdit;
	EditText mEmailEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_login);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.forgot_password_text).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		mEmailEdit = (EditText) findViewById(R.id.email_edit);
		mPasswordEdit = (EditText) findViewById(R.id.password_edit);
		mLoadingDialog = new LoadingDialog(this);
		// Pairs with removeActivity in onStop, which runs only when this activity is finishing.
		PentoApp.getInstance().pushCurrentActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.forgot_password_text:
			Intent intent = new Intent(this,
					EmailForgotPasswdActivity.class);
			startActivity(intent);
			break;
		case R.id.register:
			// The email login type is saved before registration opens, so it is already stored
			// when that screen starts.
			PreferenceHelper.writeLoginType(this, LoginType.EMAIL_LOGIN);
			Intent i = new Intent(this,
					EmailRegisterActivity.class);
			startActivity(i);
			break;
		case R.id.login:
			login();
			break;
		}

	}

	private void login() {
		String email = mEmailEdit.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces count toward the
		// six-character minimum.
		String password = mPasswordEdit.getText().toString();
		if (TextUtils.isEmpty(email)) {
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
					R.string.email_required);
			return;
		} else if (TextUtils.isEmpty(password)) {
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
					R.string.password_required);
			return;
		} else if (!PentoUtils.validateEmail(email)) {
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,
					R.string.email_incorrect);
			return;
		} 	else if (password.length() < 6) {
            mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,R.string.password_less_six);
        } else if (!PentoUtils.validatePassword(password)) {
            mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,R.string.password_invalidate);
        } else {
			mLoadingDialog.show(LoadingDialog.LoadingType.LOADING,R.string.loading);
			PentoService.getInstance().loginWithEmail(email, password,
					new Response.Listener<JsonObject>() {
						@Override
						public void onResponse(JsonObject response) {
							final AuthModel authModel = ResultJsonParser
									.parseAuthModelJson(response);
							// A null model means the reply could not be read as an auth result,
							// and it is reported as request_failed.
							if (authModel != null) {
								Activity activity = EmailLoginActivity.this;
								// The token and flags are written before any navigation, so they
								// are already stored when the next screen starts.
								PreferenceHelper.writePentoAccessToken(activity, authModel.token);
								PreferenceHelper.writeRegisterStatus(activity, true);
								PreferenceHelper.writeLoginType(EmailLoginActivity.this, LoginType.EMAIL_LOGIN);
								// With no user object, the token is still stored but no screen is
								// opened; the dialog is just dismissed.
								if (authModel.user != null) {
									PreferenceHelper.writeGender(activity,
											authModel.user.gender + "");
									// Both values must match to reach HomeActivity. For example,
									// registered_v 3 with registered 1 goes home, while
									// registered_v 2, or registered 0, goes to InitialActivity.
									if (authModel.user.registered_v == 3
											&& authModel.user.registered == 1) {
										Intent intent = new Intent(
												EmailLoginActivity.this,
												HomeActivity.class);
										activity.startActivity(intent);
									} else {
										Intent intent = new Intent(
												EmailLoginActivity.this,
												InitialActivity.class);
										// Passes initialize_type 3 and the gender converted to a
										// string, the same form that writeGender stored above.
										intent.putExtra("initialize_type", 3);
										intent.putExtra("gender", authModel.user.gender + "");
										activity.startActivity(intent);
									}
								}
								// Dismisses without a type, so a successful login shows no result
								// message before the next screen.
								mLoadingDialog.dismiss();
							} else {
								mLoadingDialog
										.dismissWithType(LoadingDialog.LoadingType.FAIL,R.string.request_failed,null);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							String errorMsg = VolleyErrorParser
									.parseResponseData(error);
							Gson gson = new Gson();
							String showMsg = "";
							if (TextUtils.isEmpty(errorMsg)) {
								showMsg = getResources().getString(
										R.string.request_failed);
							} else {
								try {
									ErrorModel object = gson.fromJson(
											errorMsg, ErrorModel.class);
									// parseCode turns the server error into display text using
									// this activity as context. A body that Gson can't read falls
									// into the catch and shows request_failed.
									showMsg = object.parseCode(EmailLoginActivity.this);
								} catch (Exception e) {
									e.printStackTrace();
									showMsg = getResources().getString(
											R.string.request_failed);
								}
							}
							mLoadingDialog
									.dismissWithType(LoadingDialog.LoadingType.FAIL,showMsg,null);
						}
					});
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mLoadingDialog != null) {
			mLoadingDialog.forceDismiss();
		}
		super.onDestroy();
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
	
	@Override
	protected void onStop() {
		// Only a finishing activity is removed from PentoApp; one that is merely stopped behind
		// another screen stays registered.
		if (isFinishing()) {
            PentoApp.getInstance().removeActivity(this);
        }
		super.onStop();
	}
}
