package com.mibedex.pento.manager;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * Alias, tags manager
 * <p>
 * <br/>
 * <b> 描述:</b> 设置标签Tags 和 别名，超时时自动重试
 */

public class AliasTagsManager {

    /**
     * One shared instance holds the retry counter, so concurrent setAliasAndTags calls draw on the
     * same retry budget.
     */
    private static AliasTagsManager mManager = new AliasTagsManager();
    private int mRetryNumber = AliasTagsManager.MAX_RETRY_NUMBER;
    private static final int MAX_RETRY_NUMBER = 2;

    private AliasTagsManager() {
        super();
    }

    public static AliasTagsManager getInstance() {

        synchronized (mManager) {
            return mManager;
        }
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

        setAliasAndTags(context, alias, null, callback);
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

        setAliasAndTags(context, null, tags, callback);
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
    public void setAliasAndTags(final Context context, String alias, Set<String> tags,
            final TagAliasSetCallback callback) {

        JPushInterface.setAliasAndTags(context, alias, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int stauts, String resultAlias, Set<String> resultTags) {

                switch (stauts) {
                case ResponseCode.SETTING_TIMEOUT:
                    // With MAX_RETRY_NUMBER 2 the check passes at 2, 1 and 0, so a timing-out
                    // request is sent up to three more times before the timeout code reaches the
                    // callback.
                    if (mRetryNumber >= 0) {
                        mRetryNumber--;
                        // The retry resends the alias and tags echoed back in the result, not the
                        // original arguments, and the callback is left to the final attempt.
                        setAliasAndTags(context, resultAlias, resultTags, callback);
                        return;
                    }
                    break;
                }

                // Any final outcome, success, error or exhausted retries, restores the budget for
                // the next request.
                mRetryNumber = AliasTagsManager.MAX_RETRY_NUMBER;

                if (callback != null) {
                    callback.onResult(stauts);
                }
            }
        });
    }

    /**
     * Use defines.
     */
    public static interface TagAliasSetCallback {

        void onResult(int stauts);
    }

    /**
     * Response code
     * 
     */
    public static class ResponseCode {

        public static final int SETTING_SUCCEED = 0;
        public static final int NULLITY_SETTING       = 6001;
        public static final int SETTING_TIMEOUT       = 6002;

        public static final int ALIAS_ILLEGALITY      = 6003;
        public static final int ALIAS_OVERLENGTH      = 6004;
        public static final int TAG_ILLEGALITY        = 6005;
        public static final int TAG_OVERLENGTH        = 6006;
        public static final int TAGS_NUMBER_OVERLENGTH= 6007;
        public static final int TOTAL_LENGTH_ERROR    = 6008;

        public static final int SETTING_NUMBER_ERROR  = 6011;
    }
}
