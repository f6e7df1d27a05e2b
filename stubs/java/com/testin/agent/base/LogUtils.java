package com.testin.agent.base;

import android.util.Log;

/** Stand-in for the Testin SDK's logger. */
public class LogUtils {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
