/*
 * Holds one recommendation entry: a pin, the user who recommended it, a title, the viewer's like
 * flag and a like count. It stores both the nested PinModel and UserModel objects and their
 * numeric ids, and nothing here keeps each object and its id in step, so code that sets one should
 * also set the other. toString adds the inherited BaseModel text after this class's fields.
 */
package com.mibedex.pento.model;

public class ExpertTargetModel extends BaseModel {

    private boolean isLike;
    private long likeCount;
    private PinModel pin;
    private long pin_id;
    private UserModel recommendUser;
    private long recommend_user_id;
    private String title;
    
    public ExpertTargetModel() {
        super();
    }
    
    /**
     * Stores every argument as given, with no checks. pin and recommendUser may be null while
     * pin_id and recommend_user_id still hold values.
     */
    public ExpertTargetModel(boolean isLike, long likeCount, PinModel pin,
            long pin_id, UserModel recommendUser, long recommend_user_id,
            String title) {
        super();
        this.isLike = isLike;
        this.likeCount = likeCount;
        this.pin = pin;
        this.pin_id = pin_id;
        this.recommendUser = recommendUser;
        this.recommend_user_id = recommend_user_id;
        this.title = title;
    }

    public boolean isLike() {
        return this.isLike;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public long getLikeCount() {
        return this.likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public PinModel getPin() {
        return this.pin;
    }

    public void setPin(PinModel pin) {
        this.pin = pin;
    }

    public long getPin_id() {
        return this.pin_id;
    }

    public void setPin_id(long pin_id) {
        this.pin_id = pin_id;
    }

    public UserModel getRecommendUser() {
        return this.recommendUser;
    }

    public void setRecommendUser(UserModel recommendUser) {
        this.recommendUser = recommendUser;
    }

    public long getRecommend_user_id() {
        return this.recommend_user_id;
    }

    public void setRecommend_user_id(long recommend_user_id) {
        this.recommend_user_id = recommend_user_id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * The title is printed in single quotes. pin and recommendUser are printed through their own
     * toString, so a null object prints as null.
     */
    @Override
    public String toString() {
        return "ExpertTargetModel{" +
                "isLike=" + isLike +
                ", likeCount=" + likeCount +
                ", pin=" + pin +
                ", pin_id=" + pin_id +
                ", recommendUser=" + recommendUser +
                ", recommend_user_id=" + recommend_user_id +
                ", title='" + title + '\'' +
                "} " + super.toString();
    }

}
