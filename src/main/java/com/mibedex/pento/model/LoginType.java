/*
 * Lists the four ways a user can log in.
 */
package com.mibedex.pento.model;

public enum LoginType {

    WEIBO_LOGIN,
    
    QQ_LOGIN,
    
    EMAIL_LOGIN,
    WECHAT_LOGIN;

}
