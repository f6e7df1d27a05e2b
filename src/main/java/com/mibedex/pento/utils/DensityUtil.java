package com.mibedex.pento.utils;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for the current screen.
 */
public class DensityUtil {

    /**
     * Rounded to the nearest pixel, e.g. 8dp on a density of 1.5 gives 12px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest only for non-negative values. Negative ones
        // round toward zero.
        return (int) (dpValue * scale + 0.5f);
    }
}
