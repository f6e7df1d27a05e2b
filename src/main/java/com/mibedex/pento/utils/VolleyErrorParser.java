package com.mibedex.pento.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Reads what the server sent with an error status. The body is an ErrorModel
 * ({"ok":false,"code":"...","message":"..."}) that callers parse themselves.
 */
public class VolleyErrorParser {

    /**
     * Returns the error body as text, or null when the error carries no response (no network,
     * timeout) or an empty one.
     */
    public static String parseResponseData(VolleyError error) {
        if (error == null || error.networkResponse == null) {
            return null;
        }
        NetworkResponse response = error.networkResponse;
        // An empty body counts as no body, so callers never get an empty string.
        if (response.data == null || response.data.length == 0) {
            return null;
        }
        try {
            // The charset comes from the Content-Type header, or UTF-8 when the header names none.
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // A charset name the runtime does not know falls back to the platform default charset.
            return new String(response.data);
        }
    }
}
