/*
 * Pairs one InterestModel with an ADD or REMOVE type, both public fields set at construction.
 */
package com.mibedex.pento.eventbus;

import com.mibedex.pento.model.InterestModel;

public class InterestEvent {
	
	public InterestModel interest;
	public InterestEventType type;
	
	public InterestEvent(InterestModel interest, InterestEventType type) {
		this.interest = interest;
		this.type = type;
	}
	
	public enum InterestEventType{
		ADD, REMOVE
	}
}
