/*
 * Fans each styling call out to every SwitchLoadingLayout added to it, so one call styles all
 * those loading layouts at once.
 */
package com.mibedex.pento.library.pulltoswitch;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.mibedex.pento.library.pulltoswitch.internal.SwitchLoadingLayout;

import java.util.HashSet;

public class SwitchLoadingLayoutProxy implements ISwitchLoadingLayout {

	/**
	 * A HashSet, so adding the same layout twice keeps one entry, and the order in which calls
	 * reach layouts is unspecified.
	 */
	private final HashSet<SwitchLoadingLayout> mLoadingLayouts;

	SwitchLoadingLayoutProxy() {
		mLoadingLayouts = new HashSet<SwitchLoadingLayout>();
	}

	/**
	 * Null is ignored, so the forwarding loops never meet a null layout.
	 */
	public void addLayout(SwitchLoadingLayout layout) {
		if (null != layout) {
			mLoadingLayouts.add(layout);
		}
	}

	@Override
	public void setHeaderTitleStr(CharSequence titleStr) {
		for (SwitchLoadingLayout layout : mLoadingLayouts) {
			layout.setHeaderTitleStr(titleStr);
		}
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		for (SwitchLoadingLayout layout : mLoadingLayouts) {
			layout.setLoadingDrawable(drawable);
		}
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		for (SwitchLoadingLayout layout : mLoadingLayouts) {
			layout.setTextTypeface(tf);
		}
	}

}
