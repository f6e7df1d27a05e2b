/*
 * Base click listener whose onClick does nothing; subclasses override it and call checkClick
 * themselves to drop clicks within 1000 ms of the last accepted one.
 */
package com.mibedex.pento.listener;

import android.view.View;

public class OnClickListener implements View.OnClickListener {
	private long mLastClickTime;
	private static final int CLICK_INTERVAL = 1000;

	@Override
	public void onClick(View v) {
		
	}
	
	protected boolean checkClick() {
		if (System.currentTimeMillis() - mLastClickTime > CLICK_INTERVAL) {
			mLastClickTime = System.currentTimeMillis();
			return true;
		} else {
			return false;
		}
	}
	
}
