package com.mibedex.pento.utils.request;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Base of the app's own Volley requests; subclasses parse the response and deliver it.
 */
public abstract class PentoRequest<T> extends Request<T> {

    /**
     * Passes the method, url and error listener on to Volley; delivering the parsed result is left
     * to subclasses.
     */
    public PentoRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

}
