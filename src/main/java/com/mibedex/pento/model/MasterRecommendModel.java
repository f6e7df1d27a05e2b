/*
 * Public-field recommendation record with int ids. As a MixBaseModel it also carries model, type
 * and mixModelType.
 */
package com.mibedex.pento.model;

public class MasterRecommendModel extends MixBaseModel{
    
    public boolean isLike;
    public int likeCount;
    public PinModel pin;
    public int pin_id;
    public UserModel recommendUser;
    public int recommend_user_id;
    public String title;
}
