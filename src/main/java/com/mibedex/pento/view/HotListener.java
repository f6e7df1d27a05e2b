package com.mibedex.pento.view;

import com.mibedex.pento.model.PinModel;

/**
 * The page holding a DiscoveryHotLayout learns through this which hot pin was tapped.
 */
public interface HotListener {

    /**
     * Gets the pin from the layout's pins list at the tapped cell's slot.
     */
    void onHotPinClick(PinModel pin);
}
