/*
 * Bottom menu entry: an action type plus an int title value.
 */
package com.mibedex.pento.model;

public class BottomMenuItem {
	
	public BottomMenuItemType type;
	public int title;

}
