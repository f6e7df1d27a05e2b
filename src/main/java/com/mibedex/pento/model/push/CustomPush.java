/*
 * Holds the fields of a JPush custom message as immutable strings. The constructor is
 * package-private, so code outside this package creates instances through custom() and the
 * Builder. The Builder starts either empty, to be filled by setters, or seeded from an Intent's
 * extras, and build() copies its current values into a new CustomPush. Setters return the builder
 * so calls can chain.
 */
package com.mibedex.pento.model.push;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

public class CustomPush {
	private String title;

	private String message;

	private String extras;

	private String type;

	private String file;

	private String msgId;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getExtras() {
		return extras;
	}

	public String getType() {
		return type;
	}

	public String getFile() {
		return file;
	}

	public String getMsgId() {
		return msgId;
	}

	CustomPush(String title, String message, String extras, String type, String file,
            String msgId) {
		this.title = title;
		this.message = message;
		this.extras = extras;
		this.type = type;
		this.file = file;
		this.msgId = msgId;
	}

	@Override
	public String toString() {
		return "CustomPush [title=" + title + ", message=" + message
				+ ", extras=" + extras + ", type=" + type + ", file=" + file
				+ ", msgId=" + msgId + "]";
	}

	public static Builder custom() {
		return new Builder();
	}

	public static Builder custom(Intent intent) {
		return new Builder(intent);
	}

	public static class Builder {
		private String title;
		private String message;
		private String extras;
		private String type;
		private String file;
		private String msgId;

		public Builder() {

		}

		/**
		 * Reads six JPush extras keys from the Intent, and a key absent from the bundle leaves
		 * that field null. The intent and its extras must be non-null, since getExtras() is
		 * dereferenced with no check.
		 */
		public Builder(Intent intent) {
			this.title = intent.getExtras().getString(JPushInterface.EXTRA_TITLE);
			this.message = intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE);
			this.extras = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
			this.type = intent.getExtras().getString(JPushInterface.EXTRA_CONTENT_TYPE);
			this.file = intent.getExtras().getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH);
			this.msgId = intent.getExtras().getString(JPushInterface.EXTRA_MSG_ID);
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setExtras(String extras) {
			this.extras = extras;
			return this;
		}

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		public Builder setFile(String file) {
			this.file = file;
			return this;
		}

		public Builder setMsgId(String msgId) {
			this.msgId = msgId;
			return this;
		}

		/**
		 * Copies the values at call time, so later setter calls on the same builder don't change
		 * an already built CustomPush.
		 */
		public CustomPush build() {
			return new CustomPush(title, message, extras, type, file, msgId);
		}
	}
}
