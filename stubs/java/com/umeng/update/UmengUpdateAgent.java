package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng's update agent. There is no update server, so every check answers "no
 * update" (status 1) to the listener set when the answer arrives, posted to the calling thread's
 * looper; with auto popup on, no update means nothing is shown.
 */
public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;

    private static boolean autoPopup = true;
    private static UmengUpdateListener listener;

    /** Back to the defaults: auto popup on, no listener. */
    public static synchronized void setDefault() {
        autoPopup = true;
        listener = null;
    }

    public static synchronized void setUpdateAutoPopup(boolean on) {
        autoPopup = on;
    }

    public static synchronized void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        check();
    }

    public static void forceUpdate(Context context) {
        check();
    }

    /** A response only comes from a check that found an update, which never happens here. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    private static void check() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener l;
                synchronized (UmengUpdateAgent.class) {
                    l = listener;
                }
                if (l != null) {
                    l.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }
}
