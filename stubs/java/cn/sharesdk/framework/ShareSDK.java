package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.LinkedHashMap;

/**
 * Stand-in for ShareSDK's entry point: the platforms by name, one instance each, with their
 * accounts kept in memory. No social service is reached. Tests choose how actions end with
 * setActionResult; by default every sign-in and share completes.
 */
public class ShareSDK {
    public static final int RESULT_COMPLETE = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_CANCEL = 2;

    static volatile int actionResult = RESULT_COMPLETE;

    private static final LinkedHashMap<String, Platform> platforms = new LinkedHashMap<String, Platform>();
    private static Context appContext;
    private static boolean removeCookieOnAuthorize;
    private static int connTimeout;
    private static int readTimeout;

    /** How the following platform actions end (RESULT_COMPLETE, RESULT_ERROR or RESULT_CANCEL). */
    public static void setActionResult(int result) {
        actionResult = result;
    }

    public static synchronized void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * These three settings are stored only, as no request is made; in ShareSDK they govern its web
     * sign-in and network requests.
     */
    public static void removeCookieOnAuthorize(boolean remove) {
        removeCookieOnAuthorize = remove;
    }

    public static void setConnTimeout(int millis) {
        connTimeout = millis;
    }

    public static void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    public static synchronized void stopSDK() {
        appContext = null;
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    /** The platform of that name, or null for a name no platform has. */
    public static synchronized Platform getPlatform(String name) {
        for (Platform platform : getPlatformList()) {
            if (platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }

    public static synchronized Platform[] getPlatformList() {
        if (platforms.isEmpty()) {
            Platform[] all = {new SinaWeibo(), new QQ(), new QZone(), new Wechat(), new WechatMoments(), new Douban()};
            for (Platform platform : all) {
                platforms.put(platform.getName(), platform);
            }
        }
        return platforms.values().toArray(new Platform[platforms.size()]);
    }
}
