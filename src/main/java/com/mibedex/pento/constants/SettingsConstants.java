/*
 * Holds key names for text size, read mark and push configuration, and the string values that
 * identify kinds of push.
 */
package com.mibedex.pento.constants;

public class SettingsConstants {
    
    /**
     * The push config keys are "type" and "value", the same text as JsonKey.K_TYPE and
     * JsonKey.K_VALUE.
     */
    public static final String K_PUSH_CONFIG_TYPE_KEY             = "type";
    public static final String K_PUSH_CONFIG_TYPE_VALUE           = "value";
    
    public static final String K_CONTENT_TEXT_SIZE        = "ContentTextSize";
    public static final String K_PAGE_READ_MARK           = "PageReadMark";
    /**
     * PUSH_TYPE_PUSH_KEY ("push") and PUSH_TYPE_PUSH are separate constants with different values,
     * so they are not interchangeable.
     */
    public static final String PUSH_TYPE_PUSH_KEY         = "push";
    public static final String PUSH_TYPE_UNREAD           = "unread";
    public static final String PUSH_TYPE_LIKE             = "like";
    public static final String PUSH_TYPE_COMMENT          = "comment";
    public static final String PUSH_TYPE_REPIN            = "repin";
    public static final String PUSH_TYPE_NEW_FANS         = "new_fans";
    public static final String PUSH_TYPE_PUSH             = "";
    public static final String PUSH_TYPE_PRIVATE_MESSAGE_TYPE= "private_message_type";
    public static final String PUSH_TYPE_APPLE_PUSH       = "apple_push";
    public static final String PUSH_TYPE_COMMON_REPIN     = "common_repin";
    public static final String PUSH_TYPE_NEW_SUBSCRIPTION = "new_subscription";
    public static final String PUSH_TYPE_SYSTEM           = "system";
}
