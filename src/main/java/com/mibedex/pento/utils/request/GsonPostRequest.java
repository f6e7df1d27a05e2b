/*
 * Sends a POST whose form fields come from the map given at construction, and hands the JSON reply
 * to GsonRequest to parse into the requested class.
 */
package com.mibedex.pento.utils.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

public class GsonPostRequest<T> extends GsonRequest<T> {
    private Map<String, String> params;

    public GsonPostRequest(String url, Class<T> clazz, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, clazz, listener, errorListener);

        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

}
