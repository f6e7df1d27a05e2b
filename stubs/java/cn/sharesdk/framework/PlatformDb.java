package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for ShareSDK's PlatformDb: the account signed in on one platform, kept in memory. A
 * sign-in fills it with a user made from the platform's name; removeAccount empties it.
 */
public class PlatformDb {
    /**
     * Kept only in memory, so the account is gone when the process ends; ShareSDK's own PlatformDb
     * keeps it on the device between launches.
     */
    private final HashMap<String, String> values = new HashMap<String, String>();

    public synchronized String get(String key) {
        return values.get(key);
    }

    public String getToken() {
        return get("token");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("gender");
    }

    synchronized void signIn(String platformName) {
        String id = platformName.toLowerCase(Locale.US) + "_user";
        values.put("userID", id);
        values.put("nickname", platformName + "用户");
        values.put("icon", "http://" + platformName.toLowerCase(Locale.US) + ".example/avatar/" + id + ".png");
        values.put("token", platformName.toLowerCase(Locale.US) + "_token");
        values.put("gender", "m");
        values.put("unionid", platformName.toLowerCase(Locale.US) + "_union");
    }

    synchronized void clear() {
        values.clear();
    }

    synchronized HashMap<String, Object> toMap() {
        return new HashMap<String, Object>(values);
    }

    @Override
    public synchronized String toString() {
        return values.toString();
    }
}
