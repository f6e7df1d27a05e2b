/*
 * Customises the sharing SDK's authorisation page: it hides the logo and the right-hand menu,
 * restyles the title bar, and slides the page up on open and down on close. onFinish starts the
 * exit slide, and the activity is finished from that animation's end callback.
 */
package com.mibedex.pento.app;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.mibedex.pento.R;

/**
 * 添加各种自定义属性,如title和背景，隐藏平台logo
 */
public class PentoAuthorizeAdapter extends AuthorizeAdapter{

	/**
	 * Set true once onCreate has installed the entry animation, and false when onFinish starts the
	 * exit.
	 */
	private boolean stopFinish;

	@Override
	public void onCreate() {
		super.onCreate();
		hideShareSDKLogo();
		// 修改标题，图标，背景
		TitleLayout title_layout = getTitleLayout();
		title_layout.getChildAt(1).setVisibility(View.GONE); //隐藏右边menu
		title_layout.getBtnBack().setImageResource(R.drawable.close_btn_selector);
		title_layout.getTvTitle().setGravity(Gravity.CENTER);
		title_layout.getTvTitle().setTextColor(Color.BLACK);
		// setPadding takes raw pixels, so the 56 is in px, not dp.
		title_layout.setPadding(0, 0, 56 ,0);// 确保标题栏可以居中
		title_layout.setBackgroundResource(R.drawable.pin_detail_tab_top_bar_bg);
		
		stopFinish = true;
		// The SDK's own pop-up animation is turned off so it does not run together with the custom
		// slide below.
		disablePopUpAnimation();
		//添加从下向上的进入动画
		View view_container = (View) this.getBodyView().getParent();
		// Y goes from 1 to 0 of the view's own height, so the page starts one full height below
		// and moves into place over 300 ms.
		TranslateAnimation alphaAnimation = new TranslateAnimation(

		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,

		Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		alphaAnimation.setDuration(300);
		view_container.setAnimation(alphaAnimation);
		
	}

	@Override
	public boolean onFinish() {
		stopFinish = false;
		final View view_container = (View) this.getBodyView().getParent();
		// Any unfinished entry animation is cleared before the exit slide is set.
		view_container.clearAnimation();
		// Y goes from 0 to 1 of its own height, sliding the page fully down.
		TranslateAnimation translateAnimation = new TranslateAnimation(

		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,

		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				stopFinish = false;
				// The activity is finished only when the slide-out has ended.
				getActivity().finish();
			}
		});

		view_container.setAnimation(translateAnimation);
		// Returns stopFinish, which this method set to false at its start.
		return stopFinish;
	}
}
