/*
 * Styling calls for a switch loading layout: title text, loading drawable and text typeface.
 */
package com.mibedex.pento.library.pulltoswitch;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ISwitchLoadingLayout {
	public void setHeaderTitleStr(CharSequence titleStr);
	public void setLoadingDrawable(Drawable drawable);
	public void setTextTypeface(Typeface tf);
}
