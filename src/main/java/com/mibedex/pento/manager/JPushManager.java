package com.mibedex.pento.manager;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.mibedex.pento.R;
import com.mibedex.pento.manager.AliasTagsManager.TagAliasSetCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * JPush manager
 */

public class JPushManager {

    private static final String TAG = "JPushManager";

    private static final JPushManager mManager = new JPushManager();

    private JPushManager() {
        super();
    }

    public static JPushManager getInstance() {

        synchronized (mManager) {
            return mManager;
        }
    }

    /**
     * Registers this style under builder id 1, so a push message that names that id gets
     * auto-cancel, vibration and lights.
     */
    @SuppressWarnings("deprecation")
    public void setNightNotifi(Context context) {

        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);

        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    /**
     * Sets alias.
     * 
     * @param context
     *            the context
     * @param alias
     *            the alias
     * @param callback
     *            the callback
     */
    public void setAlias(final Context context, String alias, final TagAliasSetCallback callback) {

        AliasTagsManager.getInstance().setAlias(context, alias, callback);
    }

    /**
     * Sets tags.
     * 
     * @param context
     *            the context
     * @param tags
     *            the tags
     * @param callback
     *            the callback
     */
    public void setTags(final Context context, Set<String> tags, final TagAliasSetCallback callback) {

        AliasTagsManager.getInstance().setTags(context, tags, callback);
    }

    /**
     * Sets alias and tags.
     * 
     * @param context
     *            the context
     * @param alias
     *            the alias
     * @param tags
     *            the tags
     * @param callback
     *            the callback
     */
    public void setAliasAndTags(final Context context, String alias, Set<String> tags, final TagAliasSetCallback callback) {

        AliasTagsManager.getInstance().setAliasAndTags(context, alias, tags, callback);
    }

    /**
     * 设置调试模式
     * 
     * @param isTest
     */
    public void setDebugMode(Context context, boolean isTest) {

        Set<String> tags = new HashSet<String>();
        if (isTest) {
            // The tag set replaces every tag on the device, so test builds carry only the dev tag.
            tags.add("dev");
        } else {
            // The set is already empty; an empty set removes all tags, taking a release build out
            // of the dev group.
            tags.clear();
        }

        // The callback ignores the result, so a failure after the timeout retries goes unnoticed.
        setTags(context, tags, new TagAliasSetCallback() {
            @Override
            public void onResult(int stauts) {
            }
        });
    }

    /**
     * Re-initializes JPush when it is not connected.
     * 
     * @param context
     */
    public void checkPushStatus(Context context) {

        // Calling init again is how a dropped push connection is restored.
        if (!JPushInterface.getConnectionState(context)) {
            // reconnect
            JPushInterface.init(context);
        }
    }
}
