/*
 * Shows the tort complaint text from a bundled HTML asset in a WebView, reusing the agreement
 * screen layout with its own title, and closes when the OK button is tapped.
 */
package com.mibedex.pento.app.settings;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;

/**
 * 侵权申述
 */
public class TortComplainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		Button okBtn = (Button) findViewById(R.id.ok_btn);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.settings_tort_complain);
		WebView agreeContent = (WebView) findViewById(R.id.agreement_web_view);
		WebSettings webSettings = agreeContent.getSettings();
		// Together these lay the page out on a wide viewport and zoom it out so its full width
		// fits the screen.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		agreeContent.loadUrl("file:///android_asset/tort_complain.html");
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Applied right after finish so the closing screen slides down instead of using
				// the default transition; no enter animation is used.
				overridePendingTransition(0, R.anim.slide_to_down);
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
}
