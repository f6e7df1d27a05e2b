/*
 * Debounces view clicks: the final onClick forwards to customOnClick only when more than 1000 ms
 * have passed since the last accepted click on this instance.
 */
package com.mibedex.pento.listener;

import android.view.View;

public abstract class CustomOnClickListener implements View.OnClickListener{

	private long mLastClickTime;
	private static final int CLICK_INTERVAL = 1000;

	@Override
	public final void onClick(View v) {
		if (checkClick()) {
			customOnClick(v);
		}
	}
	
	public abstract void customOnClick(View v);
	
	/**
	 * Timing runs from the last accepted click; rejected clicks do not push the window forward.
	 */
	protected boolean checkClick() {
		if (System.currentTimeMillis() - mLastClickTime > CLICK_INTERVAL) {
			mLastClickTime = System.currentTimeMillis();
			return true;
		} else {
			return false;
		}
	}
	
}
