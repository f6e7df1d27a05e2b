package com.mibedex.pento.library.pulltoswitch.internal;

import android.util.Log;

/**
 * Small helpers of the pull-to-switch library.
 */
public class Utils {

	/**
	 * Every warning from the library is logged under this tag.
	 */
	static final String LOG_TAG = "PullToSwitch";

	/**
	 * Warns that a layout uses an old attribute name and names the one to use instead.
	 */
	public static void warnDeprecation(String deprecated, String replacement) {
		Log.w(LOG_TAG, "The attribute " + deprecated + " is deprecated, use " + replacement + " instead");
	}

}
