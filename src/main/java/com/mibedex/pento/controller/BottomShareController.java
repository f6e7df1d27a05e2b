/*
 * Drives a share sheet: one grid entry per title in R.array.bottom_share_titles, where the grid
 * position picks a ShareSDK platform, an email intent or an SMS intent for the shareData and
 * shareDataType set beforehand. ShareSDK reports back through the PlatformActionListener
 * callbacks, which pack the action kind and outcome into a Message for mHandler. The handler then
 * shows a short status in the LoadingDialog or, after a successful authorization, goes on with the
 * share. Weibo and Douban share through ShareActivity once the account is authorized; the WeChat,
 * QQ and QZone options share directly with built ShareParams.
 */
package com.mibedex.pento.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.BottomShareAdapter;
import com.mibedex.pento.app.ShareActivity;
import com.mibedex.pento.model.BaseModel;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.BottomShareModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RecommendTopicModel;
import com.mibedex.pento.model.ShareDataType;
import com.mibedex.pento.model.ShareType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ShareUtils;
import com.mibedex.pento.view.CustomPopupWindow;
import com.mibedex.pento.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BottomShareController implements BottomShareAdapter.ShareItemClickListener, PlatformActionListener{
	/**
	 * Action kinds, carried in Message.what from the platform callbacks to mHandler.
	 */
	private final static int TYPE_AUTHORIZE = 1;
	private final static int TYPE_SHARE = 2;
	
	/**
	 * Outcomes, carried in Message.arg1. handleMessage checks CLIENT_NOT_EXIST before it looks at
	 * the action kind.
	 */
	private final static int SUCCESS = 1;
	private final static int FAIL = 2;
	private final static int CANCEL = 3;
	private final static int CLIENT_NOT_EXIST = 4;
	
	Activity home;
	View mParentView;
	View root;
	CustomPopupWindow mPopupWindow;
	GridView shareGrid;
	List<BottomShareModel> bottomShares;
	BottomShareAdapter adapter;
	BaseModel shareData;
	ShareDataType shareDataType;
	LoadingDialog mLoadingDialog;
	
	public BottomShareController(Activity context, View parentView, LoadingDialog loadingDialog){
		// Starts with no share data. setShareData must be called before a share item is tapped,
		// because the email, SMS and share-activity paths cast shareData and switch on
		// shareDataType.
		this(context, parentView, null, null, loadingDialog);
	}
	
	public BottomShareController(Activity context, View parentView, BaseModel shareData, ShareDataType shareDataType, LoadingDialog loadingDialog){
		home = context;
		mParentView = parentView;
		this.shareData = shareData;
		this.shareDataType = shareDataType;
		mLoadingDialog = loadingDialog;
		bottomShares = new ArrayList<BottomShareModel>();
		String[] titles = context.getResources().getStringArray(R.array.bottom_share_titles);
		TypedArray icons = context.getResources().obtainTypedArray(R.array.bottom_share_icons);
		// Titles and icons are paired by index, and -1 is the fallback icon id. The index becomes
		// the grid position that share() switches on, so the array order must follow its cases 0
		// to 7.
		for(int i = 0; i < titles.length; i++){
			BottomShareModel bottomShareModel = new BottomShareModel(icons.getResourceId(i, -1), titles[i]);
			bottomShares.add(bottomShareModel);
		}
		// Frees the TypedArray; it must run only after the loop has read every icon.
		icons.recycle();
		
		root = LayoutInflater.from(home).inflate(R.layout.bottom_share_layout, null);
		mPopupWindow = new CustomPopupWindow(root, mParentView);
		Button cancelBtn = (Button)root.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		shareGrid = (GridView)root.findViewById(R.id.share_grid);
		adapter = new BottomShareAdapter(home, bottomShares);
		shareGrid.setAdapter(adapter);
		adapter.setShareItemClickListener(this);
	}
	
	public void setShareData(BaseModel shareData, ShareDataType type){
		this.shareData = shareData;
		this.shareDataType = type;
	}
	
	public void show(){
		// A board with a nonzero is_private is refused with a message, and the sheet never opens.
		// Every other data type, or no data at all, opens the sheet directly.
		if(shareData != null && shareDataType == ShareDataType.BOARD){
			BoardModel board = (BoardModel)shareData;
			if(board.is_private != 0){
				mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.INFO, "请将本子设置为公开后再进行分享");
				return;
			}
		}
		mPopupWindow.showWithAnimation();
	}
	
	public void dismiss(){
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismissWithAnimation();
		}
	}

	@Override
	public void onShareItemClick(BottomShareModel bottomShare, int position) {
		share(bottomShare, position);
	}

	/**
	 * 0 : 微信好友 1 : 朋友圈 2 : 微博 3 : QQ 4 : 豆瓣 5 : QQ空间 6 : 邮件 7 : 短信 
	 * 
	 */
	private void share(BottomShareModel bottomShare, int position) {
		// Only SMS, position 7, may go ahead offline. Any other choice closes the sheet and shows
		// a network failure message, when a dialog exists.
		if (!PentoUtils.isNetworkConnected(home) && position != 7){
			if(mLoadingDialog != null){
				mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "请检查您的网络情况", 600);
			}
			dismiss();
			return ;
		}
		dismiss();
		
		Platform socialPlatform;
		Platform.ShareParams shareParams;
		switch (position) {
		case 0: //微信好友
			socialPlatform = ShareSDK.getPlatform(Wechat.NAME);
			shareParams = ShareUtils.createWechatShareParams(home, shareData, shareDataType, false);
			// The listener is set before share() so that the result callbacks reach this
			// controller.
			socialPlatform.setPlatformActionListener(this);
			socialPlatform.share(shareParams);
			break;
		case 1: //朋友圈
			socialPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
			shareParams = ShareUtils.createWechatShareParams(home, shareData, shareDataType, true);
			socialPlatform.setPlatformActionListener(this);
			socialPlatform.share(shareParams);
			break;
		case 2: //微博
			socialPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
			socialPlatform.setPlatformActionListener(this);
			// An account that is already authorized goes straight to ShareActivity. Otherwise
			// authorize() is called, and mHandler opens ShareActivity when the authorization
			// reports SUCCESS.
			if (socialPlatform.isValid()){
				startShareActivity(ShareType.WEIBO);
			} else {
				socialPlatform.authorize();
			}
			break;
		case 3: //QQ
			socialPlatform = ShareSDK.getPlatform(QQ.NAME);
			shareParams = ShareUtils.createQQShareParams(home, shareData, shareDataType);
			socialPlatform.setPlatformActionListener(this);
			socialPlatform.share(shareParams);
			break;
		case 4: //豆瓣
			socialPlatform = ShareSDK.getPlatform(Douban.NAME);
			socialPlatform.setPlatformActionListener(this);
			if (socialPlatform.isValid()){
				startShareActivity(ShareType.DOUBAN);
			} else {
				socialPlatform.authorize();
			}
			break;
		case 5: //QQ空间
			socialPlatform = ShareSDK.getPlatform(QZone.NAME);
			shareParams = ShareUtils.createQZoneShareParams(home, shareData, shareDataType);
			socialPlatform.setPlatformActionListener(this);
			socialPlatform.share(shareParams);
			break;
		case 6: //邮件
			sendShareEmail();
			break;
		case 7: //短信
			sendShareMessage();
			break;
		}
		dismiss();
	}
	
	/**
	 * Only pins may need a fetch. The pin that counts is pin.pin when present, else the pin
	 * itself. If its content is empty, pinContentShow loads it, stores it on that model and then
	 * calls emailShare. When ok is false or the request fails, the dialog just closes and no email
	 * is composed. Null shareData does nothing.
	 */
	private void sendShareEmail(){
		if(shareData == null){
			return ;
		}
		if(shareDataType == ShareDataType.PIN){
			PinModel pin = (PinModel)shareData;
			if(pin.pin == null){
				if(TextUtils.isEmpty(pin.content)){
					mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "加载中");
					// A final copy is needed so the anonymous listener can write the fetched
					// content back onto the model.
					final PinModel model = pin;
					PentoService.getInstance().pinContentShow(model.id + "", new Response.Listener<JsonObject>() {
						@Override
						public void onResponse(JsonObject response) {
							mLoadingDialog.dismiss();
							boolean ok = response.get("ok").getAsBoolean();
							if(ok){
								// Storing the text on the model matters because emailShare
								// resolves the same pin again from shareData and reads its
								// content.
								model.content = response.get("data").getAsString();
								emailShare();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mLoadingDialog.dismiss();
						}
					});
				}else{
					emailShare();
				}
			}else{
				if(TextUtils.isEmpty(pin.pin.content)){
					mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "加载中");
					final PinModel model = pin.pin;
					PentoService.getInstance().pinContentShow(model.id + "", new Response.Listener<JsonObject>() {
						@Override
						public void onResponse(JsonObject response) {
							mLoadingDialog.dismiss();
							boolean ok = response.get("ok").getAsBoolean();
							if(ok){
								model.content = response.get("data").getAsString();
								emailShare();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mLoadingDialog.dismiss();
						}
					});
				}else{
					emailShare();
				}
			}
		}else {
			emailShare();
		}
	}
	
	/**
	 * Builds the subject and an HTML body for the current data type; a type with no case leaves
	 * both empty. The message/rfc822 type aims the intent at email apps. When no app can take it,
	 * an info message is shown instead.
	 */
	private void emailShare(){
		String subject = "";
		String content = "";
		Intent intent = new Intent(Intent.ACTION_SEND);
		BoardModel board;
		PinModel pin;
		RecommendTopicModel tb;
		switch (shareDataType) {
		case PIN:
			pin = (PinModel)shareData;
			// When the pin wraps another pin in pin.pin, the inner pin supplies the subject text
			// and the body.
			if(pin.pin != null){
				pin = pin.pin;
			}
			subject = pin.text;
			content = ShareUtils.createPinEmailShareContent(home, pin);
			break;
		case BOARD:
			board = (BoardModel)shareData;
			subject = ShareUtils.getShareTitle(home, shareData, ShareType.EMAIL, ShareDataType.BOARD);
			content = ShareUtils.createBoardEmailShareContent(home, board);
			break;
		case TOPIC_BOARD:
		case TOPIC_BOARD_BANNER:
			tb = (RecommendTopicModel)shareData;
			subject = ShareUtils.getShareTitle(home, shareData, ShareType.EMAIL, shareDataType);
			content = ShareUtils.createTopicBoardEmailShareContent(home, tb, shareDataType);
			break;
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
		intent.setType("message/rfc822");
		try{
			home.startActivity(intent);
		}catch (ActivityNotFoundException e) {
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.INFO, "没有邮件客户端!");
		}
	}
	
	private void sendShareMessage(){
		// An sms: URI with no recipient opens a messaging app, and the body is passed in through
		// the sms_body extra.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		String smsBody = "";
		PinModel pin;
		switch (shareDataType) {
		case PIN:
			pin = (PinModel)shareData;
			if(pin.pin != null){
				pin = pin.pin;
			}
			// The text comes from the resolved inner pin, but the URL is built from the outer
			// shareData.
			smsBody = String.format("「%s」全文 : %s @品读",
					pin.text, ShareUtils.getShareUrl(shareData, ShareDataType.PIN));
			break;
		case BOARD:
			smsBody = String.format("%s 详情点击:%s @品读", 
					ShareUtils.getShareTitle(home, shareData, ShareType.MESSAGE, ShareDataType.BOARD), 
					ShareUtils.getShareUrl(shareData, ShareDataType.BOARD));
			break;
		case TOPIC_BOARD:
			smsBody = String.format("%s 详情点击:%s @品读", 
					ShareUtils.getShareTitle(home, shareData, ShareType.MESSAGE, ShareDataType.TOPIC_BOARD), 
					ShareUtils.getShareUrl(shareData, ShareDataType.TOPIC_BOARD));
			break;
		case TOPIC_BOARD_BANNER:
			smsBody = String.format("%s 详情点击:%s @品读", 
					ShareUtils.getShareTitle(home, shareData, ShareType.MESSAGE, ShareDataType.TOPIC_BOARD_BANNER), 
					ShareUtils.getShareUrl(shareData, ShareDataType.TOPIC_BOARD_BANNER));
			break;
		}
		sendIntent.putExtra("sms_body", smsBody);
		try{
			home.startActivity(sendIntent);
		}catch (ActivityNotFoundException e) {
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.INFO, "分享失败!");
		}
	}
	
	
	// msg.what holds the action type, msg.arg1 the result
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The Handler is tied to the looper of the thread that built the controller, so the
			// dialog and activity work below runs there. msg.obj always holds the Platform.
			Platform platform = (Platform)msg.obj;
			// CLIENT_NOT_EXIST is tested first because onError sends it without setting what. Only
			// the WeChat platforms get a message for it.
			if (msg.arg1 == CLIENT_NOT_EXIST){
				if (Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName())) {
					mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.INFO, "微信未安装!");
				}
			} else {
				switch (msg.what) {
					case TYPE_AUTHORIZE:
						// After authorization succeeds, Weibo and Douban open ShareActivity, while
						// QZone shares directly with rebuilt params. A CANCEL outcome shows
						// nothing.
						if (msg.arg1 == SUCCESS) {
							if (platform.getName().equals(SinaWeibo.NAME)) {
								startShareActivity(ShareType.WEIBO);
							} else if (Douban.NAME.equals(platform.getName())) {
								startShareActivity(ShareType.DOUBAN);
							} else if (QZone.NAME.equals(platform.getName())) {
								Platform.ShareParams shareParams = ShareUtils.createQZoneShareParams(home, shareData, shareDataType);
								platform.setPlatformActionListener(BottomShareController.this);
								platform.share(shareParams);
							}
						} else if (msg.arg1 == FAIL) {
							mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "授权失败");
						}
						break;
					case TYPE_SHARE:
						// A CANCEL outcome for a share falls through with no message.
						switch (msg.arg1) {
							case SUCCESS:
								mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.SUCCESS, "分享成功");
								break;
							case FAIL:
								mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "分享失败");
								break;
						}
						break;
				}
			}
			return true;
		}
	});
	
	/**Platform actionListener*/

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
		// Only authorize and share actions are forwarded; for any other action the obtained
		// Message is never sent.
		Message m = mHandler.obtainMessage();
		if (action == Platform.ACTION_AUTHORIZING) {
			m.arg1 = SUCCESS;
			m.what = TYPE_AUTHORIZE;
			m.obj = platform;
			mHandler.sendMessage(m);
		} else if (action == Platform.ACTION_SHARE) {
			m.arg1 = SUCCESS;
			m.what = TYPE_SHARE;
			m.obj = platform;
			mHandler.sendMessage(m);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message m = mHandler.obtainMessage();
		m.arg1 = FAIL;
		// A missing WeChat client replaces the FAIL outcome with CLIENT_NOT_EXIST.
		if(t instanceof WechatClientNotExistException){
			m.arg1 = CLIENT_NOT_EXIST;
			m.obj = platform;
			mHandler.sendMessage(m);
		}else {
			// For any other action, what stays 0 and obj stays null. The message is still sent but
			// matches no case in the handler.
			if (action == Platform.ACTION_AUTHORIZING) {
				m.what = TYPE_AUTHORIZE;
				m.obj = platform;
			} else if (action == Platform.ACTION_SHARE) {
				m.what = TYPE_SHARE;
				m.obj = platform;
			}
			mHandler.sendMessage(m);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// A cancel is forwarded for authorize and share actions, but the handler shows nothing for
		// CANCEL.
		Message m = mHandler.obtainMessage();
		if (action == Platform.ACTION_AUTHORIZING) {
			m.arg1 = CANCEL;
			m.what = TYPE_AUTHORIZE;
			m.obj = platform;
			mHandler.sendMessage(m);
		} else if (action == Platform.ACTION_SHARE) {
			m.arg1 = CANCEL;
			m.what = TYPE_SHARE;
			m.obj = platform;
			mHandler.sendMessage(m);
		}
	}
	
	/**
	 * The enums travel as ordinals under the ShareType and ShareDataType keys, so reordering their
	 * constants changes what ShareActivity receives. The model is passed whole as a Serializable
	 * under ShareContent.
	 */
	private void startShareActivity(ShareType type) {
		Intent intent = new Intent(home, ShareActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ShareContent", shareData);
		bundle.putInt("ShareType", type.ordinal());
		bundle.putInt("ShareDataType", shareDataType.ordinal());
		intent.putExtras(bundle);
		home.startActivity(intent);
		// Plays slide_to_up for the entering screen, and no animation for the screen being left.
		home.overridePendingTransition(R.anim.slide_to_up, 0);
	}
	
}
