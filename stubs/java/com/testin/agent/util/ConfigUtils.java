package com.testin.agent.util;

import android.content.Context;

/**
 * Stand-in for the Testin SDK's configuration. There is no remote configuration: reports are
 * uploaded (mode 0; mode 1 would only save them) with a 20 s timeout.
 */
public class ConfigUtils {
    private static final int UPLOAD_MODE_SEND = 0;
    private static final int TIMEOUT_MILLIS = 20000;

    public static int getTimeout(Context context) {
        return TIMEOUT_MILLIS;
    }

    public static int getUploadMode(Context context) {
        return UPLOAD_MODE_SEND;
    }
}
