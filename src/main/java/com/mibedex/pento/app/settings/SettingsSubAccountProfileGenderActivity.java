/*
 * Gender picker in which the male_layout row sets 1 and the female_layout row sets 2, with a check
 * mark on the chosen row. The starting value comes from the gender extra. Confirming sends the
 * value through PentoService, and only a response that ResultJsonParser accepts finishes the
 * screen with RESULT_OK and the gender extra. A rejected or failed request shows a fail dialog and
 * keeps the screen open.
 */
package com.mibedex.pento.app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.LoadingDialog;

public class SettingsSubAccountProfileGenderActivity extends BaseActivity implements View.OnClickListener {
	ImageView selectTag1;
	ImageView selectTag2;
	LoadingDialog mLoadingDialog;
	/**
	 * Current choice, 1 or 2, changed by the row clicks; it starts from the caller's extra, with 1
	 * as the default.
	 */
	int gender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_sub_account_profile_gender);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		selectTag1 = (ImageView) findViewById(R.id.select_tag_1);
		selectTag2 = (ImageView) findViewById(R.id.select_tag_2);
		findViewById(R.id.male_layout).setOnClickListener(this);
		findViewById(R.id.female_layout).setOnClickListener(this);
		
		gender = getIntent().getIntExtra("gender", 1);
		// Any starting value other than 1 marks the second row.
		if (gender == 1) {
			selectTag1.setVisibility(View.VISIBLE);
			selectTag2.setVisibility(View.GONE);
		} else {
			selectTag2.setVisibility(View.VISIBLE);
			selectTag1.setVisibility(View.GONE);
		}
		mLoadingDialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Returning RESULT_CANCELED makes the profile screen ignore the result.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.right_btn:
			updateGender();
			break;
		case R.id.male_layout:
			selectTag1.setVisibility(View.VISIBLE);
			selectTag2.setVisibility(View.GONE);
			gender = 1;
			break;
		case R.id.female_layout:
			selectTag1.setVisibility(View.GONE);
			selectTag2.setVisibility(View.VISIBLE);
			gender = 2;
			break;
		}
	}
	
	private void updateGender() {
		// Gender is sent as a decimal string. On a rejected response or a network error only the
		// dialog appears, so the user can press right_btn again to retry.
		PentoService.getInstance().updateGender(""+gender, new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				boolean result = ResultJsonParser.parseOKJson(response);
				if (result) {
					Intent intent = new Intent();
					intent.putExtra("gender", gender);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "更新性别失败!");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "网络请求失败!");
			}
		});
	}
	  @Override
	    public void onResume() {
	        super.onResume();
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
@Override
protected void onDestroy() {
	super.onDestroy();
	if (mLoadingDialog != null) {
		mLoadingDialog.forceDismiss();
	}
}
}
