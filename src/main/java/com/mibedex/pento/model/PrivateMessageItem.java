/*
 * Holds one private-message entry: a user id, a referenced user model with that user's id, an
 * unread count, the last message text and a display time string. The constructor sets only the
 * three identity fields, so the others stay null or zero until assigned.
 */
package com.mibedex.pento.model;

public class PrivateMessageItem extends BaseModel {
    public String showTime;
    public long user_id;//userId
    public UserModel ref_user;
    public int unread_count;
    public String last_message;
    public long ref_user_id;

    public PrivateMessageItem(long user_id, UserModel ref_user, long ref_user_id) {
        this.user_id = user_id;
        this.ref_user = ref_user;
        this.ref_user_id = ref_user_id;
    }

    @Override
    public String toString() {
        return "PrivateMessage{" +
                "showTime='" + showTime + '\'' +
                ", user_id=" + user_id +
                ", ref_user=" + ref_user +
                ", unread_count=" + unread_count +
                ", ref_user_id=" + ref_user_id +
                ", last_message='" + last_message + '\'' +
                '}';
    }
}
