package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for Umeng's analytics agent. Nothing is sent: page and activity durations are measured
 * in memory and, in debug mode, written to the log. There are no online parameters to update.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean debugMode;
    private static boolean activityDurationTrack = true;
    private static final HashMap<String, Long> pageStarts = new HashMap<String, Long>();

    public static void setDebugMode(boolean on) {
        debugMode = on;
    }

    public static void updateOnlineConfig(Context context) {
    }

    /** Whether onResume/onPause also time each activity as a page. */
    public static void openActivityDurationTrack(boolean on) {
        activityDurationTrack = on;
    }

    public static void onResume(Context context) {
        if (activityDurationTrack) {
            onPageStart(context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        if (activityDurationTrack) {
            onPageEnd(context.getClass().getName());
        }
    }

    public static synchronized void onPageStart(String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        if (debugMode && start != null) {
            Log.d(TAG, page + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    /** Ends every open page before the process goes. */
    public static synchronized void onKillProcess(Context context) {
        pageStarts.clear();
    }
}
