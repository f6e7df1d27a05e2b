/*
 * Collects feedback text and a contact email, checks them locally, and posts them with
 * PentoService.feedbackCreate. Each failed check shows a short prompt and stops before any request
 * is made. Otherwise a loading dialog stays up while the request runs. Both Volley callbacks post
 * only a message code to mHandler, which dismisses the dialog with a failure or a thank-you text.
 * After the success dismissal, CLOSE is posted 300 ms later and finishes the screen.
 */
package com.mibedex.pento.app.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.LoadingDialog;

/**
 * 反馈
 * 
 */
public class SettingsSubFeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message codes for mHandler. FAIL covers both a reply whose "ok" is false and a network
	 * error.
	 */
	private static final int FAIL = 0;
	private static final int SUCCESS = 1;
	private static final int CLOSE = 2;

	private EditText feedbackEdit;
	private EditText emailEdit;
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_sub_feedback);

		feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
		emailEdit = (EditText) findViewById(R.id.email_edit);
		findViewById(R.id.close_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);

		mLoadingDialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			sendFeedback();
			break;
		case R.id.close_btn:
			finish();
			break;
		}
	}
	
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL,
						R.string.tips_feedback_fail, null);
				break;
			case SUCCESS:
				mLoadingDialog.dismissWithType(
						LoadingDialog.LoadingType.SUCCESS,
						R.string.tips_feedback_success_thanks,
						new LoadingDialog.LoadingDialogDismissListener() {
							@Override
							public void onDismiss() {
								// The screen closes 300 ms after the success dialog is dismissed,
								// through a separate CLOSE message.
								mHandler.sendEmptyMessageDelayed(CLOSE, 300);
							}
						});
				break;
			case CLOSE:
				finish();
			}
			// Returning false makes Handler also call its own handleMessage, which does nothing by
			// default, so each message is handled only here.
			return false;
		}
	});

	private void sendFeedback() {
		// Only the comment is trimmed; the email is checked as typed, so a value of spaces alone
		// is not empty and goes on to isEmail.
		String comment = feedbackEdit.getText().toString().trim();
		String email = emailEdit.getText().toString();

		// Comments of 0 to 2 characters after trimming are rejected; for example "ok" (2) is
		// refused and "okay" (4) passes.
		if (TextUtils.isEmpty(comment) || comment.length() <= 2) {
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.PROMPT,
					R.string.tips_feedback_text_short);
			return;
		}
		// The upper bound is inclusive: 500 characters are sent and 501 are refused.
		if (comment.length() > 500) {
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.PROMPT,
					R.string.tips_feedback_text_long);
			return;
		}
		if (TextUtils.isEmpty(email)) {
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.PROMPT,
					R.string.email_required);
			return;
		}
		boolean isEmail = PentoUtils.isEmail(email);
		if(!isEmail){
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.PROMPT,
					R.string.email_incorrect);
			return ;
		}
		mLoadingDialog.show(LoadingDialog.LoadingType.LOADING,
				R.string.tips_sending);
		PentoService.getInstance().feedbackCreate(comment, email,
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						// Success depends only on the reply's boolean "ok" field, not on the HTTP
						// result.
						boolean isOk = response.get("ok").getAsBoolean();
						if (isOk) {
							mHandler.sendEmptyMessage(SUCCESS);
						} else {
							mHandler.sendEmptyMessage(FAIL);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mHandler.sendEmptyMessage(FAIL);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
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
		if(mLoadingDialog != null){
			mLoadingDialog.forceDismiss();
		}
	}
}
