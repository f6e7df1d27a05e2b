/*
 * Holds one private message: content, a user id, a referenced user id, a type code, created and
 * updated timestamps, and a separate display time string. The class has a single constructor that
 * sets all eight fields and no empty form, so every value must be supplied when building one. Each
 * field has a getter and a setter that store values without checks.
 */
package com.mibedex.pento.model;

public class PrivateMessage {
    private String content;
    private String created_at;
    private long id;
    private long ref_user_id;
    private String showTime;
    private int type;
    private String updated_at;
    private long user_id;

    /**
     * Arguments are stored in declaration order, with no checks. id, ref_user_id and user_id are
     * all long, so passing them in the wrong order still compiles. The String fields may be null.
     */
    public PrivateMessage(String content, String created_at, long id, long ref_user_id, String showTime, int type, String updated_at, long user_id) {
        this.content = content;
        this.created_at = created_at;
        this.id = id;
        this.ref_user_id = ref_user_id;
        this.showTime = showTime;
        this.type = type;
        this.updated_at = updated_at;
        this.user_id = user_id;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public long getId() {
        return id;
    }

    public long getRef_user_id() {
        return ref_user_id;
    }

    public String getShowTime() {
        return showTime;
    }

    public int getType() {
        return type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRef_user_id(long ref_user_id) {
        this.ref_user_id = ref_user_id;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    /**
     * Quotes the string fields and prints null ones as null. The class extends only Object, so no
     * inherited fields are added.
     */
    @Override
    public String toString() {
        return "PrivateMessage{" +
                "content='" + content + '\'' +
                ", created_at='" + created_at + '\'' +
                ", id=" + id +
                ", ref_user_id=" + ref_user_id +
                ", showTime='" + showTime + '\'' +
                ", type=" + type +
                ", updated_at='" + updated_at + '\'' +
                ", user_id=" + user_id +
                '}';
    }
}
