/*
 * Shows the user's bound email addresses and lets them add one from a footer edit box, delete a
 * verified one, or open a details screen for any row. The list, add and delete requests all report
 * back through mHandler with what set to EMAILS_LIST, ADD_EMAIL or DELETE_EMAIL. For a success
 * message the handler updates bindEmails, rebuilds settingsItems from it with
 * setupSettingsItemList and hands the result to the adapter. The list is loaded in onCreate and
 * loaded again when the details screen returns RESULT_OK, unless that result asks for a local
 * removal.
 */
package com.mibedex.pento.app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.SettingsListAdapter;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.model.BindEmail;
import com.mibedex.pento.model.PentoError;
import com.mibedex.pento.model.SettingsItemModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.utils.VolleyErrorParser;
import com.mibedex.pento.view.CustomClickableSpan;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.PromptDialog;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐号绑定邮箱界面
 *
 */
public class SettingsSubBindingActivity extends BaseActivity implements View.OnClickListener,
		SettingsListAdapter.SettingsItemListener {
	/**
	 * Values of BindEmail.verified; a row whose email has any other value gets no type set.
	 */
	private static final int NO_VERIFIED = 0;
	private static final int VERIFIED = 1;
	/**
	 * Values for Message.what. EMAILS_LIST shares the value 1 with VERIFIED, but the two are
	 * compared against different fields.
	 */
	private static final int EMAILS_LIST = 1;
	private static final int DELETE_EMAIL = 2;
	private static final int ADD_EMAIL = 3;

	private final static String TAG = "SettingsSubBindingActivity";
	ListView bindEmailListView;
	TextView bottomTips;
	SettingsListAdapter adapter;
	List<SettingsItemModel> settingsItems;
	List<BindEmail> bindEmails;
	TextView addEmailText;
	EditText addEmailEdit;
	LoadingDialog mLoadingDialog;
	PromptDialog mPromptDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_sub_binding);
		
		findViewById(R.id.left_btn).setOnClickListener(this);
		
		// The footer holds the add text, the edit box and the tips, so they scroll below the last
		// email row.
		View footer = LayoutInflater.from(this).inflate(
				R.layout.activity_settings_sub_binding_footer, null);
		
		bindEmailListView = (ListView) findViewById(R.id.bind_email_list);
		addEmailEdit = (EditText) footer.findViewById(R.id.add_email_edit);
		addEmailText = (TextView) footer.findViewById(R.id.add_email_text);
		bottomTips = (TextView) footer.findViewById(R.id.bottom_tips);
		
		adapter = new SettingsListAdapter(this);
		adapter.setSettingsItemListener(this);
		// The footer is added before setAdapter, which older Android releases require.
		bindEmailListView.addFooterView(footer);
		bindEmailListView.setAdapter(adapter);

		// The span makes the address text in the tips tappable; a tap opens the contacts insert
		// screen prefilled with a name, the address and a company link.
		SpannableString spannableString = new SpannableString("add@mailhub.example");
		CustomClickableSpan clickableSpan = new CustomClickableSpan();
		clickableSpan.setClickableSpanListener(new CustomClickableSpan.CustomClickableSpanListener() {
			
			@Override
			public void onClick(View widget) {
				Intent it = new Intent(ContactsContract.Intents.Insert.ACTION);
				it.setType("vnd.android.cursor.dir/person");
				it.putExtra(ContactsContract.Intents.Insert.NAME, "保存到品读");
				it.putExtra(ContactsContract.Intents.Insert.PHONE, "");
				it.putExtra(ContactsContract.Intents.Insert.EMAIL, "add@mailhub.example");
				it.putExtra(ContactsContract.Intents.Insert.COMPANY,
						"http://www.mailhub.example");
				startActivity(it);
			}
		});
		// The span covers the whole address string.
		spannableString.setSpan(clickableSpan, 0, "add@mailhub.example".length(),
		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		bottomTips.append(getResources().getString(R.string.settings_sub_bind_bottom_tips));
		bottomTips.append(spannableString);
		// Without LinkMovementMethod the clickable span would not receive taps.
		bottomTips.setMovementMethod(LinkMovementMethod.getInstance());
		
		addEmailText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the add text for an empty, focused edit box and opens the soft keyboard
				// for it.
				v.setVisibility(View.GONE);
				addEmailEdit.setVisibility(View.VISIBLE);
				addEmailEdit.setText("");
				addEmailEdit.requestFocus();
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.showSoftInput(addEmailEdit, 0);  
			}
		});
		
		addEmailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The format check runs on the trimmed text. An invalid address shows a failure
				// for 600 ms and sends no request.
				if(!PentoUtils.isEmail(v.getText().toString().trim())){
					mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "请输入正确的邮箱", 600);
				}else{
					PentoService.getInstance().addBindEmail(v.getText().toString(),
							new Response.Listener<JsonObject>() {

								@Override
								public void onResponse(JsonObject response) {
									PentoUtils.sendSuccessResponseMessage(
											mHandler, ADD_EMAIL, response);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									PentoUtils.sendErrorResponseMessage(mHandler, ADD_EMAIL,
											error);
								}
							});
				}
				// Returning false leaves the editor action unconsumed, so default handling still
				// runs.
				return false;
			}
		});
		
		// Both dialogs exist before loadBindEmails, whose reply is shown through mLoadingDialog.
		mLoadingDialog = new LoadingDialog(this);
		mPromptDialog = new PromptDialog(this);
		
		loadBindEmails();
	}

	/**
	 * Rebuilds settingsItems from scratch: it stays empty when there are no emails, otherwise a
	 * NONE header comes first, then one row per email. Example: one unverified and one verified
	 * email give three items: NONE, an arrow row with the "not verified" text, and a DELETE row.
	 * Row positions are therefore one higher than bindEmails indexes.
	 */
	private void setupSettingsItemList() {
		String noVerifiedStr = getResources().getString(R.string.settings_sub_bind_no_verified);
		settingsItems = new ArrayList<SettingsItemModel>();
		if (bindEmails != null && bindEmails.size() > 0) {
			SettingsItemModel settingsItem = new SettingsItemModel();
			settingsItem.type = SettingsItemModel.SettingsItemType.NONE;
			settingsItems.add(settingsItem);
			
			for (BindEmail bindEmail : bindEmails) {
				SettingsItemModel settingsItem2 = new SettingsItemModel();
				settingsItem2.title = bindEmail.email;
				settingsItem2.id = bindEmail.id;
				if (bindEmail.verified == NO_VERIFIED) {
					settingsItem2.type = SettingsItemModel.SettingsItemType.BLUE_TITLE_TEXT_ARROW;
					settingsItem2.rightText = noVerifiedStr;
				} else if (bindEmail.verified == VERIFIED) {
					settingsItem2.type = SettingsItemModel.SettingsItemType.DELETE;
				}
				settingsItems.add(settingsItem2);
			}
		}
	}

	private void deleteBindEmailById(long id) {
		// 删除对应id的邮箱列表内容
		if (bindEmails != null) {
			int size = bindEmails.size();
			// Walking backward means remove(i) never shifts an index still to be visited, so every
			// entry with the id is removed.
			for (int i = size - 1; i >= 0; i--) {
				BindEmail bindEmail = bindEmails.get(i);
				if (bindEmail.id == id) {
					bindEmails.remove(i);
				}
			}
		}
	}

	private void loadBindEmails() {
		PentoService.getInstance().showBindEmails(new Response.Listener<JsonObject>() {

					@Override
					public void onResponse(JsonObject response) {
						PentoUtils.sendSuccessResponseMessage(mHandler, EMAILS_LIST, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PentoUtils.sendErrorResponseMessage(mHandler, EMAILS_LIST, error);
					}
				});
	}

	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A success message whose obj is null is skipped entirely and the list is not rebuilt.
			if(msg.arg1 == 1){
				if (msg.obj != null) {
					JsonObject json = (JsonObject) msg.obj;
					switch (msg.what) {
					case EMAILS_LIST:
						// The server list replaces the whole local list.
						bindEmails = ResultJsonParser.parseBindEmails(json);
						break;
					case DELETE_EMAIL:
						boolean isDelete = ResultJsonParser.parseOKJson(json);
						if (isDelete) {
							mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.SUCCESS, "删除成功!");
							// arg2 carries the email id set in onDelete, widened to long for the
							// id comparison.
							deleteBindEmailById(msg.arg2);
						}
						break;
					case ADD_EMAIL:
							// The success text is shown and the footer is reset to its add-text
							// state without checking the reply body. The parsed email, if any, is
							// appended.
							mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.SUCCESS,
									"添加成功,绑定确认邮件已发送，请尽快查看邮件!");
							addEmailText.setVisibility(View.VISIBLE);
							addEmailEdit.clearFocus();
							addEmailEdit.setVisibility(View.GONE);

							BindEmail bindEmail = ResultJsonParser.parseBindEmail(json);
							if (bindEmail != null) {
								// If ADD_EMAIL arrives before EMAILS_LIST has filled bindEmails,
								// the list starts with only this email.
								if (bindEmails == null) {
									bindEmails = new ArrayList<BindEmail>();
								}
								bindEmails.add(bindEmail);
							}
						break;
					}
					// Every success message rebuilds the full item list, so the adapter always
					// mirrors bindEmails.
					setupSettingsItemList();
					adapter.setSettingsItems(settingsItems);
					adapter.notifyDataSetChanged();
				}
			}else{
				// The error body is parsed for a PentoError code. "EMAIL_EXISTS" gets its own
				// text; any other code, or any exception while parsing, shows the generic failure.
				VolleyError error = (VolleyError)msg.obj;
				try {
					String strData = VolleyErrorParser.parseResponseData(error);
					Gson gson = new Gson();
					String errorCode = gson.fromJson(strData, PentoError.class).code;
					if ("EMAIL_EXISTS".equals(errorCode)) {
						mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "此邮箱已绑定，请输入其他邮箱!");
					}else{
						mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "请求失败");
					}
				}catch (Exception e) {
					mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "请求失败");
				}
			}
			// Returning true marks the message as handled.
			return true;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.add_email_text:
			addEmailText.setVisibility(View.GONE);
			addEmailEdit.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onToggle(ToggleButton toggleBtn, boolean on) {

	}

	@Override
	/** 条目点击时的监听方法 */
	public void onSettingsItemClick(View v) {
		SettingsListAdapter.SettingsItemViewHolder viewHolder = (SettingsListAdapter.SettingsItemViewHolder) v.getTag();
		// The holder position indexes settingsItems, where index 0 is the header item.
		SettingsItemModel item = settingsItems.get(viewHolder.position);

		// 跳转到绑定邮箱详细（验证）界面
		Intent intent = new Intent();
		intent.putExtra("email_id", item.id);
		intent.putExtra("email", item.title);
		intent.setClass(SettingsSubBindingActivity.this, SettingsSubBindingDetailsActivity.class);
		// The reply arrives in onActivityResult, which does not check this request code.
		startActivityForResult(intent, 6);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an EmailActionType of 1 with a nonzero email_id removes the row locally without a
		// request. A missing extra defaults to DELETE_EMAIL (2), which, like an id of 0, leads to
		// a full reload. Results other than RESULT_OK change nothing.
		if (resultCode == Activity.RESULT_OK) {
			int emailActionType = data.getIntExtra("EmailActionType", DELETE_EMAIL);
			if (emailActionType == 1) {
				long emaild = data.getLongExtra("email_id", 0);
				if (emaild != 0) {
					deleteBindEmailById(emaild);
					setupSettingsItemList();
					adapter.setSettingsItems(settingsItems);
					adapter.notifyDataSetChanged();
					return;
				}
			}

			loadBindEmails();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDelete(final View view) {
        // The delete request is sent only from onConfirm, after the user accepts the prompt.
        mPromptDialog.show("确定删除绑定邮箱?", new PromptDialog.PromptDialogListener() {
            @Override
            public void onConfirm() {
                // The delete view's tag is read as a Long email id.
                final Long emailId = (Long) view.getTag();
                PentoService.getInstance().deleteBindEmail("" + emailId, new Response.Listener<JsonObject>() {

                    @Override
                    public void onResponse(JsonObject response) {
                        // The message is built by hand so arg2 can carry the id; arg1 is 1 here
                        // and 0 in the error path, matching the handler's success test.
                        Message msg = mHandler.obtainMessage();
                        msg.arg2 = emailId.intValue();
                        msg.arg1 = 1;
                        msg.obj = response;
                        msg.what = DELETE_EMAIL;
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg = mHandler.obtainMessage();
                        msg.arg2 = emailId.intValue();
                        msg.arg1 = 0;
                        msg.obj = error;
                        msg.what = DELETE_EMAIL;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        });
    }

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

	@Override
	protected void onDestroy() {
		// Dismisses any dialog still showing as the activity is destroyed.
		super.onDestroy();
		if (mLoadingDialog != null) {
			mLoadingDialog.forceDismiss();
		}
	}
}
