package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for JPush's client API. No push service is reached: init registers the device under an
 * id made from the app's package, stop/resume switch the connection, alias and tags are kept in
 * memory and always set successfully. The EXTRA_* names are the intent extras a push carries.
 */
public class JPushInterface {
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_RICHPUSH_FILE_PATH = "cn.jpush.android.FILE_PATH";
    public static final String EXTRA_RICHPUSH_HTML_PATH = "cn.jpush.android.HTML_PATH";
    public static final String EXTRA_RICHPUSH_HTML_RES = "cn.jpush.android.HTML_RES";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

    private static boolean debugMode;
    private static boolean initialized;
    private static boolean stopped;
    private static String registrationId = "";
    private static String alias;
    private static Set<String> tags;
    private static final HashMap<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

    /**
     * Stored only; unlike JPush, it turns on no log output.
     */
    public static void setDebugMode(boolean on) {
        debugMode = on;
    }

    public static synchronized void init(Context context) {
        initialized = true;
        if (registrationId.length() == 0) {
            registrationId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes())
                    .toString().replace("-", "").substring(0, 16);
        }
    }

    /** Empty until init has registered the device. */
    public static synchronized String getRegistrationID(Context context) {
        return registrationId;
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized boolean getConnectionState(Context context) {
        return initialized && !stopped;
    }

    /** Push statistics per screen are not kept. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static synchronized void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        // Stored but never read, since no notification is shown; JPush styles the notifications
        // that carry this builder id with it.
        builders.put(id, builder);
    }

    /** A null alias or tag set leaves that part as it is; the callback is posted to the calling thread's looper. */
    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
                                       final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (newAlias != null) {
                alias = newAlias;
            }
            if (newTags != null) {
                tags = new HashSet<String>(newTags);
            }
        }
        if (callback == null) {
            return;
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, newAlias, newTags);
            }
        });
    }
}
