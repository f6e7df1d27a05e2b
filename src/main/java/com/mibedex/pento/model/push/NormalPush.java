/*
 * Extends the common Push fields with the content type and the rich-push HTML path and resource,
 * read from the same JPush Intent and all mutable through setters.
 */
package com.mibedex.pento.model.push;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

public class NormalPush extends Push {
	private String type;
	private String fileHtml;
	private String fileStr;

	/**
	 * The base constructor tolerates a null intent, but the three reads after it call getExtras()
	 * directly, so this constructor needs a non-null intent with extras.
	 */
	public NormalPush(Intent intent) {
		super(intent);
		this.type = intent.getExtras().getString(JPushInterface.EXTRA_CONTENT_TYPE);
		this.fileHtml = intent.getExtras().getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);
		this.fileStr = intent.getExtras().getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileHtml() {
		return fileHtml;
	}

	public void setFileHtml(String fileHtml) {
		this.fileHtml = fileHtml;
	}

	public String getFileStr() {
		return fileStr;
	}

	public void setFileStr(String fileStr) {
		this.fileStr = fileStr;
	}

	@Override
	public String toString() {
		return "NormalPush [type=" + type + ", fileHtml=" + fileHtml
				+ ", fileStr=" + fileStr + ", toString()=" + super.toString()
				+ "]";
	}


}
