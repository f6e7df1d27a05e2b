package com.mibedex.pento.view;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.mibedex.pento.utils.ResultJsonParser;

/**
 * Answer of the read log sent for one hot pin: once the server takes it, the pin in that slot is
 * read, and the next setPins shows it in the read colour.
 */
class ReadLogSuccessCallback implements Response.Listener<JsonObject> {

    private DiscoveryHotLayout layout;
    private int position;

    ReadLogSuccessCallback(DiscoveryHotLayout layout, int position) {
        this.layout = layout;
        this.position = position;
    }

    @Override
    public void onResponse(JsonObject response) {
        // The slot was fixed when the log was sent. is_read takes whatever parseOKJson returns, so
        // a reply that is not ok leaves the pin unread.
        layout.pins.get(position).is_read = ResultJsonParser.parseOKJson(response);
    }
}
