package com.mibedex.pento.model;

/**
 * Kinds of push notification that a PushConfig row can carry.
 */
public enum  PushType {
    PUSH,
    APPLE_PUSH,//苹果推送
    COMMENT,//评论
    COMMON_REPIN,//转入到公共展示板
    LIKE,//喜欢
    NEW_FANS,//新的关注
    NEW_SUBSCRIPTION,//新的板
    PRIVATE_MESSAGE,//聊天
    REPIN,//收集
    SYSTEM,//系统通知
    UNREAD;//未读
}
