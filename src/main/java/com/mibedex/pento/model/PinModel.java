/*
 * Represents a pin and works out what to show when its own fields are empty. A pin may refer to
 * another pin (pin) and to a reply pin (reply_pin). getText, getShort_content and the private
 * getImage_url each try their own value first, then reply_pin's, then pin's, and they try pin only
 * when reply_pin is non-null. The CDN helpers pass image_url to CDNImageHelper with a size type.
 * getPinStatus classifies the pin from visible, board, user and source.
 */
package com.mibedex.pento.model;

import android.text.TextUtils;

import com.mibedex.pento.utils.CDNImageHelper;

public class PinModel extends MixBaseModel {
    
    public int comment_count;
    
    public String content;
    
    public String mix_content;
    
    public String image;
    
    public String image_url;
    
    public float image_height;
    
    public float image_width;
    
    public int repin_count;
    
    public int read_count;
    
    public String text;
    
    public String recommend_date;
    
    public int recommend;
    
    public UserModel user;
    
    public BoardModel board;
    
    /**
     * When set, getPinStatus checks board, user and source on this pin instead of on the current
     * object.
     */
    public PinModel pin;
    
    public PinModel reply_pin;
    
    public String reply_pin_id;
    
    public String short_content;
    public String intro;
    
    public String content_id;
    
    public String source;
    
    public String domain;
    
    public int domain_id;
    
    /**
     * getPinStatus treats any value of 2 or more as deleted.
     */
    public int visible;
    
    public boolean is_like;
    
    public int like_count;
    
    public int total_like_count;
    
    public boolean is_read;
    
    public boolean is_repin;
    
    public String sourceContent;
    
    public boolean _private;
    
    public boolean _published;
    
    public boolean _sensitive;
    
    public long board_id;
    
    public long category_id;
    
    public String effective_updated_at;
    
    public String image_url_s;
    
    public int is_private;
    
    public int is_sensitive;
    
    public long pin_id;
    
    public String source_content_id;
    
    public long tid;
    
    public int top_score;
    
    public long user_id;

    /**
     * Uses the raw image_url field with no fallback. getImageUrlByPC gives the same size with the
     * reply_pin and pin fallback.
     */
    public String getCDNImageUrl() {
        return CDNImageHelper.getCDNImageUrl(image_url, CDNImageType.ImageTypePinCover);
    }
    
    public String getCDNPinCoverSmall(){
        return CDNImageHelper.getCDNImageUrl(image_url, CDNImageType.ImageTypePinCoverSmall);
    }
    
    public String getCDNDailyRecommendSmall(){
        return CDNImageHelper.getCDNImageUrl(image_url, CDNImageType.ImageTypeDailyRecommendCoverSmall);
    }
    
    public String getCDNDailyRecommendLarge(){
        return CDNImageHelper.getCDNImageUrl(image_url, CDNImageType.ImageTypeDailyRecommendCoverLarge);
    }
    
    public String getCDNDailyRecommendTop(){
        return CDNImageHelper.getCDNImageUrl(image_url, CDNImageType.ImageTypeDailyRecommendCoverTop);
    }
    
    /**
     * Converts its argument, not the image_url field that the argument shadows.
     */
    public String getCDNPentoRecommendCover(String image_url){
        return CDNImageHelper.getCDNImageUrl(image_url, CDNImageType.ImageTypePentoRecommendTopicCover);
    }

    /**
     * Checks run in order and the first match wins. visible of 2 or more gives PIN_DELETED. Next,
     * a missing board or user on pin (or on this pin when pin is null) gives PIN_NO_BOARD_USER.
     * Next, if reply_pin is null or its own status is PIN_NO_BOARD_USER, the source test decides.
     * Otherwise the result is PIN_NORMAL. Example: visible 0, pin null, board and user set,
     * reply_pin null and source "" gives PIN_ORIGIN_NO_SOURCE.
     */
    public PinStatus getPinStatus() {

        if (visible >= 2) {
            return PinStatus.PIN_DELETED;
        }

        PinModel originalPin;
        if (this.pin != null) {
            originalPin = pin;
        } else {
            originalPin = this;
        }

        if (originalPin.board == null || originalPin.user == null) {
            return PinStatus.PIN_NO_BOARD_USER;
        } else if (this.reply_pin == null || reply_pin.getPinStatus() == PinStatus.PIN_NO_BOARD_USER) {

            // source is read from originalPin, so when pin is set, the referenced pin's source
            // decides the result.
            if (TextUtils.isEmpty(originalPin.source)) {
                return PinStatus.PIN_ORIGIN_NO_SOURCE;
            }
            return PinStatus.PIN_ORIGIN_HAS_SOURCE;
        }
        return PinStatus.PIN_NORMAL;
    }
    
    @Override
    public String toString() {
        return "PinModel{" +
                "comment_count=" + comment_count +
                ", content='" + content + '\'' +
                ", mix_content='" + mix_content + '\'' +
                ", image='" + image + '\'' +
                ", image_url='" + image_url + '\'' +
                ", image_height=" + image_height +
                ", image_width=" + image_width +
                ", repin_count=" + repin_count +
                ", read_count=" + read_count +
                ", text='" + text + '\'' +
                ", recommend_date='" + recommend_date + '\'' +
                ", recommend=" + recommend +
                ", user=" + user +
                ", board=" + board +
                ", pin=" + pin +
                ", reply_pin=" + reply_pin +
                ", reply_pin_id='" + reply_pin_id + '\'' +
                ", short_content='" + short_content + '\'' +
                ", content_id='" + content_id + '\'' +
                ", source='" + source + '\'' +
                ", domain='" + domain + '\'' +
                ", domain_id=" + domain_id +
                ", visible=" + visible +
                ", is_like=" + is_like +
                ", like_count=" + like_count +
                ", total_like_count=" + total_like_count +
                ", is_read=" + is_read +
                ", is_repin=" + is_repin +
                ", sourceContent='" + sourceContent + '\'' +
                ", _private=" + _private +
                ", _published=" + _published +
                ", _sensitive=" + _sensitive +
                ", board_id=" + board_id +
                ", category_id=" + category_id +
                ", effective_updated_at='" + effective_updated_at + '\'' +
                ", image_url_s='" + image_url_s + '\'' +
                ", is_private=" + is_private +
                ", is_sensitive=" + is_sensitive +
                ", pin_id=" + pin_id +
                ", source_content_id='" + source_content_id + '\'' +
                ", tid=" + tid +
                ", top_score=" + top_score +
                ", user_id=" + user_id +
                "} " + super.toString();
    }

    public enum PinStatus {
        PIN_NORMAL, PIN_DELETED, PIN_NO_BOARD_USER, PIN_ORIGIN_NO_SOURCE, PIN_ORIGIN_HAS_SOURCE
    }
    
    // 返回单页中文案、单页封面、兴趣页Pin封面
    public String getText(){
        // Example: text is empty, reply_pin is set with empty text, and pin.text is "a", so the
        // result is "a". When reply_pin is null, pin is never consulted and the result is null.
        String pin_text = null;
        if(!TextUtils.isEmpty(this.text)){
            pin_text = this.text;
        }else{
            if(this.reply_pin != null){
                if(!TextUtils.isEmpty(reply_pin.text)){
                    pin_text = reply_pin.text;
                }else if(this.pin != null && !TextUtils.isEmpty(pin.text)){
                    pin_text = pin.text;
                }
            }
            
        }
        return pin_text;
    }

    /**
     * getImage_url returns either null or a non-empty string. So this null check and the isEmpty
     * check in getImageUrlByPRC reject the same cases.
     */
    public String getImageUrlByPC() {
        String image_url = getImage_url();
        if(image_url == null){
            return null;
        }
        return CDNImageHelper.getCDNImageUrl(image_url, CDNImageType.ImageTypePinCover);
    }
    

    /**
     * Resolves the URL the same way as getImageUrlByPC but converts it with the pento recommend
     * topic cover type.
     */
    public String getImageUrlByPRC() {
        String image_url = getImage_url();
        if(TextUtils.isEmpty(image_url)){
            return null;
        }
        return getCDNPentoRecommendCover(image_url);
    }
    
    /**
     * Applies getText's fallback chain to image_url. Despite the getter-style name, it resolves a
     * value rather than reading the field.
     */
    private String getImage_url(){
        String cover_url = null;
        if(!TextUtils.isEmpty(this.image_url)){
            cover_url = this.image_url;
        }else{
            if(this.reply_pin != null){
                if(!TextUtils.isEmpty(reply_pin.image_url)){
                    cover_url = reply_pin.image_url;
                }else if(this.pin != null && !TextUtils.isEmpty(pin.image_url)){
                    cover_url = pin.image_url;
                }
            }
            
        }
        return cover_url;
    }
    
    /**
     * Applies the same fallback chain as getText to short_content. Callers of this method get the
     * resolved value, while toString prints the raw field.
     */
    public String getShort_content(){
        String short_content = null;
        if(!TextUtils.isEmpty(this.short_content)){
            short_content = this.short_content;
        }else{
            if(this.reply_pin != null){
                if(!TextUtils.isEmpty(reply_pin.short_content)){
                    short_content = reply_pin.short_content;
                }else if(this.pin != null && !TextUtils.isEmpty(pin.short_content)){
                    short_content = pin.short_content;
                }
            }
            
        }
        return short_content;
    }
}
