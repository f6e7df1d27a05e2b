/*
 * Actions that a bottom menu item can stand for, used as BottomMenuItem.type.
 */
package com.mibedex.pento.model;

public enum BottomMenuItemType {

	CAMERA, PHOTO_ALBUM, REPIN, REPIN_AGAIN, MOVE, DELETE, SUBSCRIBE, UNSUBSCRIBE, SHARE, ADVERTISE, CHEAT, ILLEGAL, EROTICISM, ATTACK, HARASS
}
