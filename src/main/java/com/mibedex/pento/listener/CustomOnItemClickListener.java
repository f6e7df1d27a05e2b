/*
 * Debounces list item clicks for subclasses that implement customOnItemClick; onItemClick is not
 * final, so an override that skips checkClick also skips the debounce.
 */
package com.mibedex.pento.listener;

import android.view.View;
import android.widget.AdapterView;

public abstract class CustomOnItemClickListener implements AdapterView.OnItemClickListener{
	
	private long mLastClickTime;
	private static final int CLICK_INTERVAL = 1000;
	
	/**
	 * Example: after a click accepted at 5000 ms, one at 6000 ms is dropped because the test is
	 * strictly greater, while one at 6001 ms is accepted. The zero start time lets the first click
	 * through.
	 */
	protected boolean checkClick() {
		if (System.currentTimeMillis() - mLastClickTime > CLICK_INTERVAL) {
			mLastClickTime = System.currentTimeMillis();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(checkClick()){
			customOnItemClick(parent, view, position, id);
		}
	}
	
	public abstract void customOnItemClick(AdapterView<?> parent, View view,int position, long id);
}
