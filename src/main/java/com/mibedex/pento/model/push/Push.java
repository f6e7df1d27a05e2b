/*
 * Turns a JPush notification Intent into a mutable object. The constructor copies the title, alert
 * text, notification id and message id from the extras, and parses the extra JSON into PushExtras
 * with Gson. Subclasses pass the same Intent up and read further keys themselves.
 */
package com.mibedex.pento.model.push;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;

public class Push {

	private String title;
	private String content;
	private PushExtras extras;
	private int notificationId;
	private String msgId;

	public Push(Intent intent) {
		// With no intent or no extras, every field keeps its default: null strings and extras, and
		// notification id 0.
		if (intent == null || intent.getExtras() == null) {
			return;
		}
		this.title = intent.getExtras().getString(
				JPushInterface.EXTRA_NOTIFICATION_TITLE);
		this.content = intent.getExtras().getString(JPushInterface.EXTRA_ALERT);
		// Gson returns null for a null JSON string, so a push without the extra key gets null
		// extras; malformed JSON throws instead.
		this.extras = new Gson().fromJson(intent.getExtras().getString(
				JPushInterface.EXTRA_EXTRA), PushExtras.class);
		this.notificationId = intent.getExtras().getInt(
				JPushInterface.EXTRA_NOTIFICATION_ID);
		this.msgId = intent.getExtras().getString(JPushInterface.EXTRA_MSG_ID);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public PushExtras getExtras() {
		return extras;
	}

	public void setExtras(PushExtras extras) {
		this.extras = extras;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	@Override
	public String toString() {
		return "Push [title=" + title + ", content=" + content + ", extras="
				+ extras + ", notificationId=" + notificationId
				+ ", msgId=" + msgId + "]";
	}

}
