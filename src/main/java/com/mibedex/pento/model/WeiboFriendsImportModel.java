/*
 * Holds one imported Weibo friend: a relationship code and a Weibo id.
 */
package com.mibedex.pento.model;

public class WeiboFriendsImportModel {

    public String friend_type;//双方关系 0:互关 1:关注 2：粉丝
    public String weibo_id;//微博ID的一串数字

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Equality depends only on weibo_id, so two entries with the same id but different friend_type
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof WeiboFriendsImportModel) {
            WeiboFriendsImportModel friend = (WeiboFriendsImportModel) o;
            return weibo_id.equals(friend.weibo_id);
        } else {
            return false;
        }
    }
}
