/*
 * Carries a PinModel together with an int index, both public fields.
 */
package com.mibedex.pento.eventbus;

import com.mibedex.pento.model.PinModel;

/**
 * 用于删除pin
 * 
 */
public class PinDeleteEvent {
	
	public PinModel pin;
	
	public int index;
	
	public PinDeleteEvent(PinModel pin, int index) {
		this.pin = pin;
		this.index = index;
	}
}
