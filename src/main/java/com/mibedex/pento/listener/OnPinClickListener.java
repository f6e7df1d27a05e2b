/*
 * Callback that receives the pin model when a pin is tapped.
 */
package com.mibedex.pento.listener;

import com.mibedex.pento.model.PinModel;

public interface OnPinClickListener {
	public void onPinClick(PinModel pinModel);
}
