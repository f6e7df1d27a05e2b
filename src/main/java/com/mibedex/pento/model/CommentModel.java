/*
 * Comment record holding its text and reply text, author, like state and count, the pins involved,
 * and a flag marking classic-reply entries.
 */
package com.mibedex.pento.model;

public class CommentModel extends CommentBaseModel {

	public String text;
	public String reply_text;
	public PinModel pin; //引用的pin
	public String user_pin_id; //评论的pin的id
	public String pin_id; //评论时传的参数

	public UserModel user; //发评论的user

	public boolean is_like;
	public int total_like_count; //点赞数
	public PinModel user_pin; //评论的pin
	public String pin_user_id;

	public boolean isClassic; //是否是经典跟帖的数据

}
