/*
 * Shows one bound email address, taken with its id from the launching intent, and lets the user
 * either send a verification for it or remove the binding. A click on either row stores the chosen
 * action in actionType, shows the loading dialog and calls the service. The Volley callbacks hand
 * the JSON or the error to mHandler through PentoUtils, with the request constant as msg.what. The
 * handler reads the reply's ok flag and dismisses the dialog with a matching message. A successful
 * removal returns RESULT_OK with the action type and the email id, then closes the screen; a
 * successful verification sets the same result but leaves the screen open.
 */
package com.mibedex.pento.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.LoadingDialog;

public class SettingsSubBindingDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	

	/**
	 * Intent extra key for actionType in the result, so the caller can tell a removal from a
	 * verification.
	 */
	public static final String EMAIL_ACTION_TYPE="EmailActionType";	
	// 当前将要做操作的类型
	private int actionType = -1;
	/**
	 * These two constants serve both as msg.what codes for mHandler and as the values stored in
	 * actionType.
	 */
	public static final int DELETE_EMAIL=1;
	public static final int VERIFY_EMAIL=2;
	TextView emailText;
	long emailId;
	String email;
	LoadingDialog mLoadingDialog;
	/**
	 * The handler treats arg1 == 1 as a response that arrived; any other arg1 takes the generic
	 * "request failed" dismissal, whichever request it was.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg1==1) { // 成功
				// With a null body neither request case runs, and nothing is dismissed.
				if (msg.obj != null) {
					JsonObject obj = (JsonObject) msg.obj;
					switch (msg.what) {
					case DELETE_EMAIL:
						boolean isDelete=ResultJsonParser.parseOKJson(obj);
						if(isDelete){
							// The result is set and the activity finished only inside the dismiss
							// listener, so the success message is shown before the screen closes;
							// the email id identifies the binding that was removed.
							mLoadingDialog.dismissWithType(
									LoadingDialog.LoadingType.INFO, "取消绑定成功!",
									new LoadingDialog.LoadingDialogDismissListener() {
										@Override
										public void onDismiss() {
											Intent intent = new Intent();
											intent.putExtra(SettingsSubBindingDetailsActivity.EMAIL_ACTION_TYPE, actionType);
											intent.putExtra("email_id", emailId);
											setResult(Activity.RESULT_OK, intent);
											finish();
										}
									});
						}else {
							mLoadingDialog.dismissWithType(
									LoadingDialog.LoadingType.FAIL, "取消绑定失败!",
									null);
						}
						break;
					case VERIFY_EMAIL://验证邮箱
						boolean isVerify=ResultJsonParser.parseOKJson(obj);
						// A verify reply that is not ok dismisses the loading dialog with a failure message.
						if(isVerify){
							// Unlike removal, verification sets RESULT_OK but does not finish, so
							// the result reaches the caller only when the user later leaves this
							// screen.
							Intent intent = new Intent();
							intent.putExtra(SettingsSubBindingDetailsActivity.EMAIL_ACTION_TYPE, actionType);
							setResult(Activity.RESULT_OK, intent);
							mLoadingDialog.dismissWithType(
									LoadingDialog.LoadingType.SUCCESS, "已经成功发送!", null);
						}else {
							mLoadingDialog.dismissWithType(
									LoadingDialog.LoadingType.FAIL, "验证失败!",
									null);
						}
						break;
					}
				}
			}else {
				mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "请求失败", null);
			}
			return true;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_sub_binding_details);
		// The back button, the verify row and the delete row all go to onClick.
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.verify_layout).setOnClickListener(this);
		findViewById(R.id.delete_layout).setOnClickListener(this);
		emailText=(TextView)findViewById(R.id.email);
		// A missing "email_id" extra gives 0, which is still sent to the service as "0".
		emailId=getIntent().getLongExtra("email_id", 0);
		email=getIntent().getStringExtra("email");
		emailText.setText(email);
		
		mLoadingDialog = new LoadingDialog(this);
	
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.verify_layout:
			actionType=VERIFY_EMAIL;
			mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
			// The id is sent as a string built by concatenation, so 42 becomes "42".
			PentoService.getInstance().verifyBindEmail(emailId+"", 
					 new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
            	  PentoUtils.sendSuccessResponseMessage(mHandler, VERIFY_EMAIL, response);
                }
              }, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					PentoUtils.sendErrorResponseMessage(mHandler, VERIFY_EMAIL, error);
				}
			
			});
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.delete_layout:
			actionType=DELETE_EMAIL;
			mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
			PentoService.getInstance().deleteBindEmail(emailId+"", 
					 new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
            	  PentoUtils.sendSuccessResponseMessage(mHandler, DELETE_EMAIL, response);
                }
              }, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					PentoUtils.sendErrorResponseMessage(mHandler, DELETE_EMAIL, error);
				}
			
			});
			break;
		}
	}

	/**
	 * Removes the binding whose id is in the clicked view's tag, rather than the intent's id; the
	 * tag must be a Long or the cast throws. The reply goes through the same DELETE_EMAIL handler
	 * path, and actionType is not changed here.
	 */
	public void delete(View view) {
		Long emailId = (Long) view.getTag();

		PentoService.getInstance().deleteBindEmail(emailId+"",
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						PentoUtils.sendSuccessResponseMessage(mHandler,
								DELETE_EMAIL, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						PentoUtils.sendErrorResponseMessage(mHandler,
								DELETE_EMAIL, error);
					}

				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// ANALYTICS_TAG is set on every resume so that onPause ends the same page name it started.
		ANALYTICS_TAG = this.getClass().getSimpleName();
		MobclickAgent.onPageStart(ANALYTICS_TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ANALYTICS_TAG);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still open, for example when the user leaves during a request, so
		// it does not outlive the activity's window.
		if(mLoadingDialog != null){
			mLoadingDialog.forceDismiss();
		}
	}

}
