package com.testin.agent;

import android.content.Context;

import com.testin.agent.crash.CrashHandler;

/**
 * Stand-in for the Testin crash-report SDK's entry point: init installs the crash handler, which
 * keeps reports in memory instead of sending them.
 */
public class TestinAgent {
    public static void init(Context context) {
        CrashHandler handler = CrashHandler.getInstance(context.getApplicationContext());
        if (Thread.getDefaultUncaughtExceptionHandler() != handler) {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
