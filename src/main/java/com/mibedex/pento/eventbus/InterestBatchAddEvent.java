/*
 * Carries a whole list of InterestModel objects in one event rather than one event per interest.
 */
package com.mibedex.pento.eventbus;

import com.mibedex.pento.model.InterestModel;

import java.util.List;

/**
 * 批量添加兴趣
 * 
 */
public class InterestBatchAddEvent {
	
	public List<InterestModel> interests;
	
	public InterestBatchAddEvent(List<InterestModel> interests) {
		this.interests = interests;
	}
}
