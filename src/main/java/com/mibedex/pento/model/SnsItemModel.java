package com.mibedex.pento.model;

/**
 * One linked third-party account on a user.
 */
public class SnsItemModel extends BaseModel {
    public String type; //账户类型 1-微信 2-微博（新浪） 3-QQ 4-email
    public String sns_id; //该账号的唯一标识
    public String user_id; //此账户对应的第三方用户id
}
