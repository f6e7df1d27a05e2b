/*
 * Wraps one NormalPush, readable through getPush; toString embeds the push's own string form.
 */
package com.mibedex.pento.eventbus;

import com.mibedex.pento.model.push.NormalPush;

public class NotifyEvent {

	private NormalPush push;

	public NotifyEvent(NormalPush push) {
		this.push = push;
	}
	
	public NormalPush getPush() {
		return push;
	}
	
	@Override
	public String toString() {
		// A null push prints as "null" through string concatenation.
		return "NotifyEvent{push=" + push + "}";
	}
	
}
