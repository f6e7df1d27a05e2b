/*
 * Board record built from server data, extending MixBaseModel with counters, flags, owner,
 * category and pin lists. copy overwrites this board's scalar fields from another board. The
 * getCDN methods turn cover_url into CDN image URLs through CDNImageHelper, and isDelete reads the
 * visible field.
 */
package com.mibedex.pento.model;

import com.mibedex.pento.utils.CDNImageHelper;

import java.util.List;

public class BoardModel extends MixBaseModel {
		
    public String category_id;

    public String cover;

    public String cover_url;

    public int is_private;

    public String name;

    public int pin_count;

    public int recommend;

    public boolean is_read;

    public int subscribe_count;
    public String user_id;

    public int visible;

    public UserModel user;

    public boolean subscribed;

    public InterestModel category;

    public List<PinModel> recommendPinList;
    
    public List<PinModel> cover_pins;
    
    public int unread_count;
    
    
    public String recommend_date;
    
    public String intro;
    
    public boolean isEdit;
    
    public boolean unRead;
    
    public long category_recommend;
    
    public String channel;
    
    public long channel_id;
    
    public String cover_pin_id;
    
    public int is_robot;
    
    public String order_type;
    
    public int priority;
    
    public long source_id;
    
    public boolean _private;

    public boolean _published;
    
    public boolean _sensitive;
    
    public long comment_count;
    
    public String effective_updated_at;
    

    public int is_sensitive;
    
    public long repin_count;
    
    public int top_score;

	/**
	 * Field-by-field overwrite from boardModel, including the inherited created_at and updated_at.
	 * Not copied are id, cover, user_id, user, category, recommendPinList, cover_pins, isEdit and
	 * unRead, which keep this object's values. A null argument throws NullPointerException on the
	 * first read.
	 */
	public void copy (BoardModel boardModel) {
		this.category_id = boardModel.category_id;
		this.created_at = boardModel.created_at;
		this.updated_at = boardModel.updated_at;
		this.cover_url = boardModel.cover_url;
		this.is_private = boardModel.is_private;
		this.name = boardModel.name;
		this.pin_count = boardModel.pin_count;
		this.recommend = boardModel.recommend;
		this.is_read = boardModel.is_read;
		this.subscribe_count = boardModel.subscribe_count;
		this.visible = boardModel.visible;	
		this.subscribed = boardModel.subscribed;
		this.unread_count = boardModel.unread_count;
		this.recommend_date = boardModel.recommend_date;
		this.intro = boardModel.intro;
		this.category_recommend = boardModel.category_recommend;
		this.channel = boardModel.channel;
		this.channel_id = boardModel.channel_id;
		this.cover_pin_id=boardModel.cover_pin_id;
		this.is_robot=boardModel.is_robot;
		this.order_type=boardModel.order_type;
		this.priority=boardModel.priority;
		this.source_id=boardModel.source_id;
		this._private=boardModel._private;
		this._published=boardModel._published;
		this._sensitive=boardModel._sensitive;
		this.comment_count=boardModel.comment_count;
		this.effective_updated_at=boardModel.effective_updated_at;
		this.is_sensitive=boardModel.is_sensitive;
		this.repin_count=boardModel.repin_count;
		this.top_score=boardModel.top_score;
		
	}

    /**
     * All three cover getters pass cover_url, not cover, and differ only in the CDNImageType that
     * CDNImageHelper uses to build the URL.
     */
    public String getCDNBoardCover() {
        return CDNImageHelper.getCDNImageUrl(cover_url,
                CDNImageType.ImageTypeBoardCover);
    }

    public String getCDNBoardDetailCover() {
        return CDNImageHelper.getCDNImageUrl(cover_url,
                CDNImageType.ImageTypeBoardDetailCover);
    }

    public String getCDNBoardCoverV4() {
        return CDNImageHelper.getCDNImageUrl(cover_url, CDNImageType.ImageTypeBoardCoverV4);
    }
    
	/**
	 * Prints every declared field, with user, category and the pin lists rendered by their own
	 * toString. It then appends super.toString() for the inherited part.
	 */
	@Override
	public String toString() {
		return "BoardModel{category_id='" + category_id + "', cover='" + cover
				+ "', cover_url='" + cover_url + "', is_private=" + is_private
				+ ", name='" + name + "', pin_count=" + pin_count
				+ ", recommend=" + recommend + ", is_read=" + is_read
				+ ", subscribe_count=" + subscribe_count + ", user_id='"
				+ user_id + "', visible=" + visible + ", user=" + user
				+ ", subscribed=" + subscribed + ", category=" + category
				+ ", recommendPinList=" + recommendPinList + ", cover_pins="
				+ cover_pins + ", unread_count=" + unread_count
				+ ", recommend_date='" + recommend_date + "', intro='" + intro
				+ "', isEdit=" + isEdit + ", unRead=" + unRead
				+ ", category_recommend=" + category_recommend + ", channel='"
				+ channel + "', channel_id=" + channel_id + ", cover_pin_id='"
				+ cover_pin_id + "', is_robot=" + is_robot + ", order_type='"
				+ order_type + "', priority=" + priority + ", source_id="
				+ source_id + ", _private=" + _private + ", _published="
				+ _published + ", _sensitive=" + _sensitive
				+ ", comment_count=" + comment_count
				+ ", effective_updated_at='" + effective_updated_at
				+ "', is_sensitive=" + is_sensitive + ", repin_count="
				+ repin_count + ", top_score=" + top_score + "} "+super.toString();
	}
	
	/**
	 * Treats visible values of 2 and above as deleted: visible 2 or 3 gives true, while 0 or 1
	 * gives false.
	 */
	public boolean isDelete() {
		return visible >= 2;
	}

}
