package com.mibedex.pento.view;

import android.os.Handler;

/**
 * Handler of a DiscoveryHotLayout, on its context's main thread. No message is sent to it.
 */
class HotHandler extends Handler {

    HotHandler(DiscoveryHotLayout layout) {
        // Bound to the main looper, so anything posted runs on the UI thread, whichever thread
        // created the handler.
        super(layout.getContext().getMainLooper());
    }
}
