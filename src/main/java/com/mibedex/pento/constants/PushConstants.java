/*
 * Holds the broadcast action strings of a push library, two payload key names and one integer
 * setting.
 */
package com.mibedex.pento.constants;

public class PushConstants {
    
    /**
     * Android matches an intent action by its exact string, so these must equal the actions the
     * library sends, character for character.
     */
    public static final String REGISTRATION_ACTION              = "cn.jpush.android.intent.REGISTRATION";
    public static final String MESSAGE_RECEIVED_ACTION          = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String NOTIFICATION_RECEIVED_ACTION     = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String NOTIFICATION_OPENED_ACTION       = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String PUSH_STATUS_ACTION               = "cn.jpush.android.intent.CONNECTION";
    public static final String K_PUSH_PID                       = "Pid";
    public static final String K_PUSH_TYPE                      = "Type";
    public static final int NIGHT_PUSH_NOTIFICATION_NUMBER      = 1;
}
