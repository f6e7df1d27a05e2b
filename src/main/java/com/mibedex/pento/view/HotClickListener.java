package com.mibedex.pento.view;

import android.view.View;

/**
 * Shared by the five cells of a DiscoveryHotLayout: the cell's Integer tag is its slot in pins.
 * The pin is marked read, then the layout's HotListener, if any, is told.
 */
class HotClickListener implements View.OnClickListener {

    private DiscoveryHotLayout layout;

    HotClickListener(DiscoveryHotLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // A cell without an Integer tag makes this unboxing throw.
        int position = (Integer) v.getTag();
        // The pin is marked read first, even when no listener is set.
        layout.markPinRead(position);
        if (layout.hotListener != null) {
            layout.hotListener.onHotPinClick(layout.pins.get(position));
        }
    }
}
