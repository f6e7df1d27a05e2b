/*
 * Holds one boolean flag, set at construction and changeable later through setSend.
 */
package com.mibedex.pento.eventbus;

public class MessageEvent {

	private boolean isSend;
	
	public MessageEvent(boolean isSend) {
		this.isSend = isSend;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}
	
}
