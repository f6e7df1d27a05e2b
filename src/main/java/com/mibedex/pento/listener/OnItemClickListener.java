/*
 * Base item click listener whose onItemClick does nothing; subclasses override it and call
 * checkClick to drop clicks within 1000 ms of the last accepted one.
 */
package com.mibedex.pento.listener;

import android.view.View;
import android.widget.AdapterView;

public class OnItemClickListener implements AdapterView.OnItemClickListener {

	// 记录最后一次点击时间
	private long mLastClickTime;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	/**
	 * 控制连续点击时间
	 */
	protected boolean checkClick() {
		if (System.currentTimeMillis() - mLastClickTime > CLICK_INTERVAL) {
			mLastClickTime = System.currentTimeMillis();
			return true;
		} else {
			return false;
		}
	}

	private static final int CLICK_INTERVAL = 1000;

}
