package com.mibedex.pento.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed read log leaves the pin unread, so the next tap on it sends the log again.
 */
class ReadLogErrorCallback implements Response.ErrorListener {

    /**
     * The layout is not kept, and a failure changes nothing.
     */
    ReadLogErrorCallback(DiscoveryHotLayout layout) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
