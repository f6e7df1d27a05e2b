/*
 * Builds the share payloads for pins, boards and topic boards: ShareSDK parameter objects for
 * WeChat, WeChat Moments, QQ and QZone, plain text for Weibo-style posts, and HTML mail bodies
 * filled from asset templates. Each builder branches on the ShareDataType, casts the BaseModel to
 * the matching model class, then calls getShareTitle for the caption and getShareUrl for the link,
 * so both must accept the same data type. A pin that wraps another pin takes its title, text and
 * image from the inner pin but its link and id from the outer one. The class keeps no state, and
 * every method is static.
 */
package com.mibedex.pento.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.mibedex.pento.model.BaseModel;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RecommendTopicModel;
import com.mibedex.pento.model.ShareDataType;
import com.mibedex.pento.model.ShareType;

import java.net.URI;

public class ShareUtils {
	
	/**标题额外大小*/
	public static final int TITLE_EXTRA_SIZE=7;
	
	/**微信标题最大128个字*/
	public static final int WECHAT_TITLE_MAX=128; 
	/**微信文本最大256个字*/
	public static final int WECHAT_TEXT_MAX=256; 
	
	/**QQ标题最大30个字*/
	public static final int QQ_TITLE_MAX=30; 
	/**QQ文本最大40个字*/
	public static final int QQ_TEXT_MAX=40; 
	
	/**微博文本最大140个字*/
	public static final int WEIBO_TEXT_MAX=140;
	
	/**QQ空间标题最大200个字*/
	public static final int QZONE_TITLE_MAX=200; 
	/**QQ空间文本最大600个字*/
	public static final int QZONE_TEXT_MAX=600; 
	
	public static final int DOUBLE_SLASH_SIZE="//".length();
	public static final String DOUBLE_SLASH="//";
	
	/**
	 * 创建微信分享参数
	 * @param baseModel 模型
	 * @param shareDataType 要分享的数据类型
	 * @param weChatMoments 是否分享到朋友圈
	 */
	public static Platform.ShareParams createWechatShareParams(Context context, BaseModel baseModel, ShareDataType shareDataType, boolean weChatMoments ) {
		// A null model yields null rather than empty params, so callers must check the result
		// before handing it to a platform.
		Wechat.ShareParams wechatShareParams =  null;
		if(baseModel == null) return wechatShareParams;
		wechatShareParams=new Wechat.ShareParams();
		wechatShareParams.setShareType(Platform.SHARE_WEBPAGE);
		if(shareDataType == ShareDataType.PIN){
			PinModel pin=(PinModel)baseModel;
			// A repin carries its source in pin.pin; the inner pin supplies the image and text,
			// while the URL below still uses the outer pin's id.
			PinModel activeParent = (pin.pin != null)?pin.pin:pin;
			// With no CDN image the bundled app icon is sent as raw bytes instead, so WeChat
			// always gets a picture.
			if(TextUtils.isEmpty(activeParent.getCDNImageUrl())){
				wechatShareParams.setImageData(PentoUtils.getIconFromAssets(context));
			}else{
				wechatShareParams.setImageUrl(activeParent.getCDNImageUrl());
			}
			if(weChatMoments){
				wechatShareParams.setTitle(getShareTitle(context, baseModel, ShareType.WECHAT_MOMENTS, ShareDataType.PIN));
			}else{
				wechatShareParams.setTitle(getShareTitle(context, baseModel, ShareType.WECHAT, ShareDataType.PIN));
			}
			String content = activeParent.short_content;
			if(content != null){
				if(content.length()>WECHAT_TEXT_MAX){
					// Over-long text is cut to one less than the limit, e.g. 300 characters become
					// 255, while text of exactly 256 is kept whole.
					content=content.substring(0, WECHAT_TEXT_MAX-1);
				}
				wechatShareParams.setText(content); 
			}else{
				wechatShareParams.setText("");
			}
			wechatShareParams.setUrl(getShareUrl(pin, ShareDataType.PIN));
		}else if(shareDataType == ShareDataType.BOARD){
			BoardModel board=(BoardModel)baseModel;
			if(weChatMoments){
				wechatShareParams.setTitle(getShareTitle(context, baseModel, ShareType.WECHAT_MOMENTS, ShareDataType.BOARD));
			}else{
				wechatShareParams.setTitle(getShareTitle(context, baseModel, ShareType.WECHAT, ShareDataType.BOARD));
			}
			if(!TextUtils.isEmpty(board.getCDNBoardCover())){
				wechatShareParams.setImageUrl(board.getCDNBoardCover());
			}else{
				wechatShareParams.setImageData(PentoUtils.getIconFromAssets(context));
			}
			// An empty intro leaves the text unset here, unlike the pin branch, which sets an
			// empty string.
			if(!TextUtils.isEmpty(board.intro)){
				wechatShareParams.setText(board.intro);
			}
			wechatShareParams.setUrl(getShareUrl(board, ShareDataType.BOARD));
		}else{
			// Every data type other than PIN and BOARD lands here, and the casts run before the
			// topic check, so the model must be a RecommendTopicModel wrapping a BoardModel.
			RecommendTopicModel recommendTopicModel=(RecommendTopicModel)baseModel;
			BoardModel board=(BoardModel)recommendTopicModel.getValue_object();
			// For any other data type the params come back with only the webpage share type set.
			if(shareDataType == ShareDataType.TOPIC_BOARD || shareDataType == ShareDataType.TOPIC_BOARD_BANNER){
				if(weChatMoments){
					wechatShareParams.setTitle(getShareTitle(context, recommendTopicModel, ShareType.WECHAT_MOMENTS, shareDataType));
				}else{
					wechatShareParams.setTitle(getShareTitle(context, recommendTopicModel, ShareType.WECHAT, shareDataType));
				}
				if(!TextUtils.isEmpty(board.getCDNBoardCover())){
					wechatShareParams.setImageUrl(board.getCDNBoardCover());
				}else{
					wechatShareParams.setImageData(PentoUtils.getIconFromAssets(context));
				}
				if(!TextUtils.isEmpty(board.intro)){
					wechatShareParams.setText(board.intro);
				}
				wechatShareParams.setUrl(getShareUrl(recommendTopicModel, shareDataType));
			}
		}
		// The returned object is a Wechat.ShareParams in both cases; only the title wording tells
		// chat and Moments apart.
		return wechatShareParams;
	}
	
	/**
	 * 创建分享到QQ的分享参数
	 * @param shareDataType 分享数据的类型
	 */
	public static Platform.ShareParams createQQShareParams(Context context, BaseModel baseModel, ShareDataType shareDataType) {
		QQ.ShareParams qqParams = null;
		if(baseModel == null) return qqParams;
		qqParams=new QQ.ShareParams();
		// Starts empty so data types outside the three branches fall through to the icon fallback
		// below.
		String imageUrl = "";
		if(shareDataType == ShareDataType.PIN){
			PinModel pin=(PinModel)baseModel;
			PinModel activeParent =(pin.pin == null)?pin:pin.pin;
			qqParams.setTitle(getShareTitle(context, baseModel, ShareType.QQ, ShareDataType.PIN));
			qqParams.setTitleUrl(getShareUrl(pin, ShareDataType.PIN));
			String content = activeParent.short_content;
			if(!TextUtils.isEmpty(content)){
				if(content.length()>QQ_TEXT_MAX){
					content=content.substring(0, QQ_TEXT_MAX-1);
				}
				qqParams.setText(content);
			}else{
				qqParams.setText("");
			}
			// The image URL is only collected here and applied once after the branches, for all
			// data types alike.
			imageUrl = activeParent.getCDNImageUrl();
		}else if(shareDataType == ShareDataType.BOARD){
			BoardModel board=(BoardModel)baseModel;
			qqParams.setTitle(getShareTitle(context, baseModel, ShareType.QQ, ShareDataType.BOARD));
			qqParams.setTitleUrl(getShareUrl(board, ShareDataType.BOARD));
			imageUrl = board.getCDNBoardCover();
			if(!TextUtils.isEmpty(board.intro)){
				qqParams.setText(board.intro);
			}else{
				qqParams.setText("");
			}
		}else if(shareDataType == ShareDataType.TOPIC_BOARD || shareDataType == ShareDataType.TOPIC_BOARD_BANNER){
			RecommendTopicModel recommendTopicModel=(RecommendTopicModel)baseModel;
			BoardModel board=(BoardModel)recommendTopicModel.getValue_object();
			qqParams.setTitle(getShareTitle(context, baseModel, ShareType.QQ, shareDataType));
			qqParams.setTitleUrl(getShareUrl(recommendTopicModel, shareDataType));
			imageUrl = board.getCDNBoardCover();
			if(!TextUtils.isEmpty(board.intro)){
				qqParams.setText(board.intro);
			}
		}
		// Without a remote image the local icon path is used, and if that is empty too the share
		// goes out with no image.
		if(TextUtils.isEmpty(imageUrl)){
			String imagePath = PentoUtils.getIconImagePath(context);
			if(!TextUtils.isEmpty(imagePath)){
				qqParams.setImagePath(imagePath);
			}
		}else{
			qqParams.setImageUrl(imageUrl);
		}
		return qqParams;
	}
	
	/**
	 * 创建分享到QQ空间的分享参数
	 * @param shareDataType 分享数据的类型
	 */
	public static Platform.ShareParams createQZoneShareParams(Context context, BaseModel baseModel, ShareDataType shareDataType) {
		QZone.ShareParams qzoneParams = null;
		if(baseModel == null) return qzoneParams;
		qzoneParams=new QZone.ShareParams();
		// Same layout as the QQ builder, except that missing text becomes a single space and the
		// site name and URL are always added.
		String imageUrl = "";
		if(shareDataType == ShareDataType.PIN){
			PinModel pin=(PinModel)baseModel;
			PinModel activeParent = (pin.pin == null)?pin:pin.pin;
			qzoneParams.setTitle(getShareTitle(context, baseModel, ShareType.QZONE, ShareDataType.PIN));
			String content = activeParent.short_content;
			if(!TextUtils.isEmpty(content)){
				if(content.length()>QZONE_TEXT_MAX){
					content=content.substring(0, QZONE_TEXT_MAX-1);
				}
				qzoneParams.setText(content);
			}else{
				// A single space, not an empty string, is the fallback text for QZone in every
				// branch.
				qzoneParams.setText(" ");
			}
			imageUrl = activeParent.getCDNImageUrl();
			qzoneParams.setTitleUrl(getShareUrl(pin, ShareDataType.PIN));
		}else if(shareDataType == ShareDataType.BOARD){
			BoardModel board=(BoardModel)baseModel;
			qzoneParams.setTitle(getShareTitle(context, baseModel, ShareType.QZONE, ShareDataType.BOARD));
			imageUrl = board.getCDNBoardCover();
			qzoneParams.setTitleUrl(getShareUrl(board, ShareDataType.BOARD));
			if(!TextUtils.isEmpty(board.intro)){
				qzoneParams.setText(board.intro);
			}else{
				qzoneParams.setText(" ");
			}
		}else{
			RecommendTopicModel recommendTopicModel=(RecommendTopicModel)baseModel;
			BoardModel board=(BoardModel)recommendTopicModel.getValue_object();
			if(shareDataType == ShareDataType.TOPIC_BOARD || shareDataType == ShareDataType.TOPIC_BOARD_BANNER){
				qzoneParams.setTitle(getShareTitle(context, baseModel, ShareType.QZONE, shareDataType));
				imageUrl = board.getCDNBoardCover();
				qzoneParams.setTitleUrl(getShareUrl(recommendTopicModel, shareDataType));
				if(!TextUtils.isEmpty(board.intro)){
					qzoneParams.setText(board.intro);
				}else{
					qzoneParams.setText(" ");
				}
			}
		}
		// Set after the branches, so the site fields are present even for data types no branch
		// handles.
		qzoneParams.setSite("品读");
		qzoneParams.setSiteUrl("http://www.share-site.example");
		if(TextUtils.isEmpty(imageUrl)){
			String imagePath = PentoUtils.getIconImagePath(context);
			if(!TextUtils.isEmpty(imagePath)){
				qzoneParams.setImagePath(imagePath);
			}
		}else{
			qzoneParams.setImageUrl(imageUrl);
		}
		return qzoneParams;
	}
	
	/**
	 * 创建pin的微博分享内容 format:
	 * 我在品读收集/发现了一篇好文「标题」! 全文: 链接
	 */
	public static String createPinWeiboShareContent(Context context, PinModel pin, ShareType shareType){
		String content = "";
		if(pin != null){
			// The headline text comes from the inner pin, while the login check and the link below
			// use the outer pin's user and id.
			PinModel activeParent = (pin.pin != null)?pin.pin:pin;
			// The wording differs when the pin's owner is the logged-in user ("collected") rather
			// than someone else ("found").
			if(PentoUtils.isLoginUser(context, pin.user)){
				content = String.format("我在品读收集了一篇好文「%s」!", activeParent.text);
			}else{
				content = String.format("我在品读发现了一篇好文「%s」!", activeParent.text);
			}
			// Built directly from pin.id, which gives the same link as getShareUrl with
			// ShareDataType.PIN.
			String previewUrl = String.format("http://www.share-site.example/pin/%d", pin.id);
			String shareUrlFormat = "%s 全文: %s @ShareSite";
			// Douban posts drop the trailing @ mention; a null shareType keeps the default format.
			if(shareType!=null && shareType == ShareType.DOUBAN){
				shareUrlFormat = "%s 全文: %s";
			}
			content = String.format(shareUrlFormat, content, previewUrl);
		}
		return content;
	}

	/**
	 * 创建专题(ShareDataType)的微博分享内容 format:
	 * 标题 |详情点击：链接
	 */
	public static String createTopicBoardWeiboShareContent(Context context, RecommendTopicModel recommendTopicModel, ShareType shareType, ShareDataType shareDataType){
		String content = "";
		if(recommendTopicModel != null){
			// The caption is chosen by shareType inside getShareTitle, so a Weibo or Douban share
			// gets the default topic phrase.
			String title = getShareTitle(context, recommendTopicModel, shareType, shareDataType);
			content = title;
			String previewUrl = ShareUtils.getShareUrl(recommendTopicModel, shareDataType);
			String shareUrlFormat = "%s |详情点击：%s @ShareSite";
			// As in the pin version, only the @ mention is removed for Douban.
			if(shareType!=null && shareType == ShareType.DOUBAN){
				shareUrlFormat = "%s |详情点击：%s";
			}
			content = String.format(shareUrlFormat, content, previewUrl);
		}
		return content;
	}
	
	/**
	 * 创建board的微博分享内容 format:
	 * 我把有趣内容收集在品读《名称》! / 我在品读《名称》发现很多有趣内容!
	 * 详情点击:链接
	 */
	public static String createBoardWeiboShareContent(Context context, BoardModel board, ShareType shareType){
		String content = "";
		if(board != null){
			if(PentoUtils.isLoginUser(context, board.user)){
				content = String.format("我把有趣内容收集在品读《%s》!", board.name);
			}else{
				content = String.format("我在品读《%s》发现很多有趣内容!", board.name);
			}
			String previewUrl = String.format("http://www.share-site.example/board/%d", board.id);
			String shareUrlFormat = "%s 详情点击:%s @ShareSite";
			// For Douban both the link label and the trailing mention change, not just the suffix.
			if(shareType!=null && shareType == ShareType.DOUBAN){
				shareUrlFormat = "%s 请阅读:%s";
			}
			content = String.format(shareUrlFormat, content, previewUrl);
		}
		return content;
	}
	
	/**
	 * 创建专题(ShareDataType)的邮件分享内容, 由 email_board_content.html 模板填充
	 */
	public static String createTopicBoardEmailShareContent(Context context, RecommendTopicModel recommendTopicModel, ShareDataType shareDataType){
		String content = "";
		// The instanceof test makes a topic whose value object is not a BoardModel give an empty
		// string instead of a cast failure.
		if((shareDataType == ShareDataType.TOPIC_BOARD || shareDataType == ShareDataType.TOPIC_BOARD_BANNER) &&
		   recommendTopicModel != null && recommendTopicModel.getValue_object() instanceof BoardModel ){
			BoardModel board=(BoardModel)recommendTopicModel.getValue_object();
			// The author placeholder is always filled with an empty string in topic mails.
			String fromUser = "";
			String boardContent = PentoUtils.getStringFromAssets(context, "email_board_content.html");
			if(!TextUtils.isEmpty(boardContent)){
				boardContent=boardContent.replace("{%board_name%}", TextUtils.htmlEncode(board.name));
				boardContent=boardContent.replace("{%board_intro%}", (board.intro == null)?"":TextUtils.htmlEncode(board.intro));
				// The link is the topic or banner URL of the RecommendTopicModel, not the board's
				// own page.
				boardContent=boardContent.replace("{%board_list_url%}", getShareUrl(recommendTopicModel, shareDataType)).replace("{%author%}", fromUser);
				content=boardContent;
			}
		}
		return content;
	}
	
	
	/**
	 * 创建board的邮件分享内容, 由 email_board_content.html 模板填充
	 */
	public static String createBoardEmailShareContent(Context context, BoardModel board){
		String content = "";
		if(board != null){
			String fromUser = "";
			String boardContent = PentoUtils.getStringFromAssets(context, "email_board_content.html");
			if(!TextUtils.isEmpty(boardContent)){
				boardContent=boardContent.replace("{%board_name%}", TextUtils.htmlEncode(board.name));
				boardContent=boardContent.replace("{%board_intro%}", (board.intro == null)?"":TextUtils.htmlEncode(board.intro));
				// Board mails link to the board page by the board's own id.
				boardContent=boardContent.replace("{%board_list_url%}", String.format("http://www.share-site.example/board/%d", board.id));
				// The nick is HTML-encoded like the other fields, since it is placed into the HTML
				// template; with no user or nick the author stays empty.
				if(board.user != null && !TextUtils.isEmpty(board.user.nick)){
					fromUser = TextUtils.htmlEncode(board.user.nick);
				}
				boardContent=boardContent.replace("{%author%}", fromUser);
				content=boardContent;
			}
		}
		return content;
	}
	
	
	
	/**
	 * 创建pin的邮件分享内容, 由 email_pin_head.html 模板填充标题、来源和正文
	 */
	public static String createPinEmailShareContent(Context context, PinModel pin){
		String content = "";
		if(pin != null){
			String pinContent0 = PentoUtils.getStringFromAssets(context, "email_pin_head.html");
			if(!TextUtils.isEmpty(pinContent0)){
				PinModel activeParent = (pin.pin != null)?pin.pin:pin;
				// The source link prefers the inner pin's original source and falls back to the
				// pin's own share URL.
				String sourceCDNImageUrl = activeParent.source;
				if(TextUtils.isEmpty(sourceCDNImageUrl)){
					sourceCDNImageUrl = getShareUrl(pin, ShareDataType.PIN);
				}
				// If no URL can be extracted, the site's home URL is used, so URI.create below
				// always gets a string; it throws IllegalArgumentException on malformed syntax.
				sourceCDNImageUrl = PentoUtils.extractUrl(sourceCDNImageUrl);
				if(sourceCDNImageUrl==null){
					sourceCDNImageUrl = "http://www.share-site.example";
				}
				URI uri = URI.create(sourceCDNImageUrl);
				String host = String.format("%s://%s",uri.getScheme(), uri.getHost());
				
				if(TextUtils.isEmpty(host)){
					host = " ";
					pinContent0 = pinContent0.replace("来源:", " ");
				}
				// Title and source are HTML-encoded because they are inserted as text into the
				// HTML template; the title comes from the outer pin.
				pinContent0 = pinContent0.replace("{%title%}", TextUtils.htmlEncode(pin.text))
							   .replace("{%source%}", TextUtils.htmlEncode(host))
							   .replace("{%source_href%}", TextUtils.htmlEncode(sourceCDNImageUrl));
				
				// The body is inserted last and not encoded, since it is HTML; doing it last keeps
				// placeholder-like text inside the article from being replaced by the earlier
				// calls.
				String pinContent =	pinContent0.replace("{%content%}", PentoUtils.removeImgTag(pin.content));
				
				content = pinContent;
			}
		}
		return content;
	}

	/**
	 * 各种分享（ShareDataType)的分享小标题
	 */
	public static String getShareTitle(Context context, BaseModel baseModel, ShareType shareType, ShareDataType shareDataType){
		String str = "";
		// A null model, or a data type with no branch, returns an empty string.
		if(baseModel != null ){
			if(shareDataType == ShareDataType.PIN ){
				PinModel pin=(PinModel)baseModel;
				// Pin titles use the inner pin's text; an empty text skips the switch and yields
				// an empty title.
				PinModel activeParent = (pin.pin == null)?pin:pin.pin;
				if(!TextUtils.isEmpty(activeParent.text)){
					// Switching on a null shareType throws NullPointerException, so callers must
					// pass a share type for pins. Weibo and any type without a case get an empty
					// title.
					switch (shareType) {
						case WEIBO:
							break;
						case WECHAT:
							str = activeParent.text;
							if(str.length() > WECHAT_TITLE_MAX){
								// Cuts to 121 characters before the brackets are added, leaving
								// room for them and the Moments suffix.
								str=str.substring(0, WECHAT_TITLE_MAX-TITLE_EXTRA_SIZE);
							}
							str="「" +str+ "」";
							break;
						case WECHAT_MOMENTS:
							str = activeParent.text;
							if(str.length() > WECHAT_TITLE_MAX){
								str=str.substring(0, WECHAT_TITLE_MAX-TITLE_EXTRA_SIZE);
							}
							str="「" +str+ "」,推荐!";
							break;
						case QQ:
							str = activeParent.text;
							if(str.length() > QQ_TITLE_MAX){
								// QQ and QZone titles are cut to one less than their limit, e.g.
								// 40 characters become 29 for QQ; no brackets are added.
								str=str.substring(0, QQ_TITLE_MAX-1);
							}
							break;
						case QZONE:
							str = activeParent.text;
							if(str.length() > QZONE_TITLE_MAX){
								str=str.substring(0, QZONE_TITLE_MAX-1);
							}
							break;
						default:
							break;
					}
				}
			}else if(shareDataType == ShareDataType.BOARD){
				BoardModel board=(BoardModel)baseModel;
				// The default board phrase set here stays for WeChat, Moments, QQ and every type
				// without its own case.
				if(PentoUtils.isLoginUser(context, board.user)){
					str = String.format("我把有趣内容收集在品读《%s》!", board.name);
				}else{
					str = String.format("我在品读《%s》发现很多有趣内容!", board.name);
				}
				// Only QZone and Email replace the default wording; both still pick their phrasing
				// from board ownership.
				switch (shareType) {
					case WECHAT:
						break;
					case WECHAT_MOMENTS:
						break;
					case QQ:
						break;
					case QZONE:
						if(PentoUtils.isLoginUser(context, board.user)){
							str = String.format("我把有趣的事收集在品读《%s》!|来自品读", board.name);
						}else{
							str = String.format("我在品读《%s》发现很多有趣的事!|来自品读" , board.name);
						}
						break;
					case EMAIL:
						if(PentoUtils.isLoginUser(context, board.user)){
							str = String.format("我把好文章收集在品读《%s》!", board.name);
						}else{
							str = String.format("我在品读《%s》发现很多好文章!", board.name);
						}
						break;
					default:
						break;
				}
			}else if(shareDataType == ShareDataType.TOPIC_BOARD || shareDataType == ShareDataType.TOPIC_BOARD_BANNER){
				RecommendTopicModel recommendTopicModel=(RecommendTopicModel)baseModel;
				BoardModel board=(BoardModel)recommendTopicModel.getValue_object();
				// The base topic phrase is kept for QQ and unlisted types; WeChat and Moments swap
				// in the "很赞" wording.
				str = String.format("我在品读发现一个有趣的专题《%s》!", board.name);
				switch (shareType) {
					case WECHAT:
						str = String.format("我在品读发现一个很赞的专题《%s》!", board.name);
						break;
					case WECHAT_MOMENTS:
						str = String.format("我在品读发现一个很赞的专题《%s》!", board.name);
						break;
					case QQ:
						break;
					case QZONE:
						// QZone appends the "|来自品读" suffix to the base phrase rather than
						// replacing it.
						str = str + "|来自品读";
						break;
					default:
						break;
				}
			}
		}
			
		return str;
	}
	
	/**
	 * get share url        分享到微信,微信朋友圈,QQ,QQ空间需要分享的连接
	 * @param shareDataType 分享数据的类型 
	 */
	public static String getShareUrl(BaseModel baseModel,ShareDataType shareDataType){
		String shareUrl = "";
		// A null data type or a null model throws NullPointerException here; unlisted data types
		// give an empty string.
		switch (shareDataType) {
		case BOARD:
			shareUrl = String.format("http://www.share-site.example/board/%d", baseModel.id);
			break;
		case PIN:
			shareUrl = String.format("http://www.share-site.example/pin/%d", baseModel.id);
			break;
		case TOPIC_BOARD:
			// Topic and banner links use the RecommendTopicModel's own id, not the id of the board
			// it wraps.
			shareUrl = String.format("http://www.share-site.example/topic/%d", baseModel.id);
			break;
		case TOPIC_BOARD_BANNER:
			shareUrl = String.format("http://www.share-site.example/banner/%d", baseModel.id);
			break;
		default:
			break;
		}
		return shareUrl;
	}
	
}
