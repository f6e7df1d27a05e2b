/*
 * Lets the user choose one of four text sizes, coded 1 to 4, starting from the SettingsTextSize
 * extra (2 when the extra is absent). Tapping a row moves the single visible check mark and
 * updates textSize locally. Nothing is returned until the confirm button sends textSize back with
 * RESULT_OK; the cancel button returns RESULT_CANCELED with no data.
 */
package com.mibedex.pento.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;

public class SettingsSubTextSizeActivity extends BaseActivity implements View.OnClickListener {

	ImageView selectTag1, selectTag2, selectTag3, selectTag4;

	/**
	 * The current choice, from 1 (small) to 4 (biggest); it is only read when the result is
	 * confirmed.
	 */
	int textSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_sub_text_size);

		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);

		selectTag1 = (ImageView) findViewById(R.id.select_tag_1);
		selectTag2 = (ImageView) findViewById(R.id.select_tag_2);
		selectTag3 = (ImageView) findViewById(R.id.select_tag_3);
		selectTag4 = (ImageView) findViewById(R.id.select_tag_4);

		findViewById(R.id.small_layout).setOnClickListener(this);
		findViewById(R.id.mid_layout).setOnClickListener(this);
		findViewById(R.id.big_layout).setOnClickListener(this);
		findViewById(R.id.bigger_layout).setOnClickListener(this);

		// A value outside 1 to 4 leaves every check mark hidden. That value is still returned
		// unchanged if the user confirms without picking a size.
		textSize = getIntent().getIntExtra("SettingsTextSize", 2);
		// For example, an extra of 3 shows only selectTag3.
		selectTag1.setVisibility(textSize == 1 ? View.VISIBLE : View.GONE);
		selectTag2.setVisibility(textSize == 2 ? View.VISIBLE : View.GONE);
		selectTag3.setVisibility(textSize == 3 ? View.VISIBLE : View.GONE);
		selectTag4.setVisibility(textSize == 4 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;

		case R.id.right_btn:
			Intent resultIntent = new Intent();
			resultIntent.putExtra("SettingsTextSize", textSize);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
			break;
		// Each size case hides the other three marks before showing its own, so exactly one mark
		// is visible after any tap on a size row.
		case R.id.small_layout:
			selectTag2.setVisibility(View.GONE);
			selectTag3.setVisibility(View.GONE);
			selectTag4.setVisibility(View.GONE);
			selectTag1.setVisibility(android.view.View.VISIBLE);
			textSize = 1;
			break;
		case R.id.mid_layout:
			selectTag1.setVisibility(View.GONE);
			selectTag3.setVisibility(View.GONE);
			selectTag4.setVisibility(View.GONE);
			selectTag2.setVisibility(android.view.View.VISIBLE);
			textSize = 2;
			break;
		case R.id.big_layout:
			selectTag2.setVisibility(View.GONE);
			selectTag1.setVisibility(View.GONE);
			selectTag4.setVisibility(View.GONE);
			selectTag3.setVisibility(android.view.View.VISIBLE);
			textSize = 3;
			break;
		case R.id.bigger_layout:
			selectTag2.setVisibility(View.GONE);
			selectTag3.setVisibility(View.GONE);
			selectTag1.setVisibility(View.GONE);
			selectTag4.setVisibility(android.view.View.VISIBLE);
			textSize = 4;
			break;
		}
	}
	
	/**
	 * Overrides the base onResume, though without the annotation; it starts analytics for this
	 * page, which onPause ends.
	 */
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
}
