package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for ShareSDK's Platform: one social platform with an in-memory account. Each action
 * answers the listener set at the time of the answer, posted to the calling thread's looper (the
 * main looper if it has none), ending as ShareSDK.setActionResult chose.
 */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;
    /** followFriend's action; LoginActivity skips its answer as action 6 */
    private static final int ACTION_FOLLOWING_USER = 6;

    private final PlatformDb db = new PlatformDb();
    private volatile PlatformActionListener listener;
    private boolean ssoDisabled;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    /** Signed in: the db holds a token. */
    public boolean isValid() {
        return db.getToken() != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Stored only, since sign-in needs no client here; in ShareSDK true makes authorization use
     * its web page instead of the installed app.
     */
    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public void removeAccount() {
        db.clear();
    }

    public void authorize() {
        answer(ACTION_AUTHORIZING, true);
    }

    /** Signs in first when needed, then answers with the user; a failed sign-in ends that step. */
    public void showUser(String account) {
        boolean signInFails = !isValid() && ShareSDK.actionResult != ShareSDK.RESULT_COMPLETE;
        answer(signInFails ? ACTION_AUTHORIZING : ACTION_USER_INFOR, true);
    }

    public void followFriend(String account) {
        answer(ACTION_FOLLOWING_USER, false);
    }

    /**
     * The params are ignored; in ShareSDK they are what gets posted.
     */
    public void share(ShareParams params) {
        answer(ACTION_SHARE, false);
    }

    /** What a failed action reports. */
    protected Throwable actionError() {
        return new Throwable(getName() + " action failed");
    }

    private void answer(final int action, final boolean signIn) {
        final int result = ShareSDK.actionResult;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if (signIn && result == ShareSDK.RESULT_COMPLETE && !isValid()) {
                    db.signIn(getName());
                }
                PlatformActionListener l = listener;
                if (l == null) {
                    return;
                }
                if (result == ShareSDK.RESULT_CANCEL) {
                    l.onCancel(Platform.this, action);
                } else if (result == ShareSDK.RESULT_ERROR) {
                    l.onError(Platform.this, action, actionError());
                } else {
                    l.onComplete(Platform.this, action, db.toMap());
                }
            }
        });
    }

    /** What a share carries. */
    public static class ShareParams {
        public String text;
        public String imagePath;
        private String title;
        private String titleUrl;
        private String imageUrl;
        private String url;
        private String site;
        private String siteUrl;
        private int shareType;
        private Bitmap imageData;

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }
}
