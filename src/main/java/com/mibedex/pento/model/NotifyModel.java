/*
 * Holds one notification: sender, int type code, target id, content, an optional pin and target
 * object, and a NotifyType value. The int type and the notifyType enum are separate fields, and
 * nothing here keeps them in agreement.
 */
package com.mibedex.pento.model;

import java.util.List;

public class NotifyModel extends BaseModel {
    public int from_user_id;
    public String showTime;
    public UserModel from;
    public int type;
    public int target_id;
    public String content;
    public PinModel pin;
    public BaseModel target;
    public int user_id;
    /**
     * A raw List with no element type, so reads need a cast and the compiler checks nothing about
     * what it holds.
     */
    public List toList;
    public NotifyType notifyType;

    /**
     * Quotes showTime and content and prints nested objects through their own toString. Unlike
     * ExpertTargetModel and PinModel, it does not append the inherited BaseModel text.
     */
    @Override
    public String toString() {
        return "NotifyModel{" +
                "from_user_id=" + from_user_id +
                ", showTime='" + showTime + '\'' +
                ", from=" + from +
                ", type=" + type +
                ", target_id=" + target_id +
                ", content='" + content + '\'' +
                ", pin=" + pin +
                ", target=" + target +
                ", user_id=" + user_id +
                ", toList=" + toList +
                ", notifyType=" + notifyType +
                '}';
    }

    public static enum NotifyType {
        NOTIFY_TYPE_SYSTEM,
        NOTIFY_TYPE_NEW_FANS,
        NOTIFY_TYPE_NEW_SUBSCRIPTION,
        NOTIFY_TYPE_COMMENT,
        NOTIFY_TYPE_LIKE,
        NOTIFY_TYPE_REPIN,
        NOTIFY_TYPE_UNREAD,
        NOTIFY_TYPE_REPLY_COMMENT,
        NOTIFY_TYPE_PRIASE_COMMENT,
        NOTIFY_TYPE_UNDEFINED,
        NOTIFY_TYPE_RECOMMEND,
        NOTIFY_TYPE_COMMON_REPIN,
        NOTIFY_TYPE_CHANNEL_RECOMMEND,
        NOTIFY_TYPE_BOUTIQUE,
        COMMON_MESSAGE,
        RECOMMEND_PIN,
        PRIVATE_MESSAGE,
        LEAVE_MESSAGE,
        PRAISE_EXPERT
    }
}
