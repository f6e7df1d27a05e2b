/*
 * Mutable holder built with no arguments: the type stays null and repinAgain stays false until
 * their setters are called.
 */
package com.mibedex.pento.eventbus;

import com.mibedex.pento.app.RepinActivity;

public class RepinEvent {
	
	private RepinActivity.RepinActivityType mType;
	private boolean repinAgain;
	
	public void setType(RepinActivity.RepinActivityType type) {
		this.mType = type;
	}
	
	public RepinActivity.RepinActivityType getType() {
		return this.mType;
	}

	public void setRepinAgain(boolean repinAgain) {
		this.repinAgain = repinAgain;
	}

	public boolean isRepinAgain() {
		return repinAgain;
	}
	
}
