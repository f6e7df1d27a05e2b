/*
 * Shows the app's bundled agreement HTML page in a WebView and closes with a slide-down exit
 * animation when the OK button is pressed, reporting page start and end plus resume and pause to
 * the Umeng analytics agent.
 */
package com.mibedex.pento.app.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;

public class AgreementActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		Button okBtn=(Button)findViewById(R.id.ok_btn);
		WebView agreeContent=(WebView)findViewById(R.id.agreement_web_view);
		WebSettings webSettings=agreeContent.getSettings();
		// Overview mode together with a wide viewport fits the page to the screen width instead of
		// showing it at full zoom.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		agreeContent.loadUrl("file:///android_asset/agreement.html");
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// This is called right after finish(), so the exit uses no enter animation and
				// slide_to_down as the exit.
				AgreementActivity.this.overridePendingTransition(0,R.anim.slide_to_down);
			}
		});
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
}
