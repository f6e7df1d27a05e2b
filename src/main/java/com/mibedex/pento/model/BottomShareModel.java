/*
 * Share option holding an int icon and a title, both set through the constructor.
 */
package com.mibedex.pento.model;

public class BottomShareModel {
	
	public int icon;

	public String title;

	public BottomShareModel(int icon, String title) {
		this.icon = icon;
		this.title = title;
	}

}
