/*
 * Pairs one string with which user attribute changed: avatar, nick or gender.
 */
package com.mibedex.pento.eventbus;

public class UserModifyEvent {

	public String userData;
	public UserModifyEventType type;
	
	public UserModifyEvent(String userData, UserModifyEventType type) {
		this.userData = userData;
		this.type = type;
	}
	
	public enum UserModifyEventType{
		AVATAR_MODIFY, NICK_MODIFY, GENDER_MODIFY
	}
}
