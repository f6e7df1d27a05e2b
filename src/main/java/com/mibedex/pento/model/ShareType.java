/*
 * Lists the share targets, from WeChat and its moments feed to Weibo, QQ, Douban, Qzone, email and
 * text message.
 */
package com.mibedex.pento.model;

public enum ShareType {
    WECHAT, WECHAT_MOMENTS, WEIBO, QQ, DOUBAN, QZONE, EMAIL, MESSAGE;
}
