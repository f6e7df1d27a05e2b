package com.mibedex.pento.utils.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * POST request whose body is the given JSON text as it stands (the read-log array, the Weibo ids);
 * the JSON reply is parsed as in GsonRequest. The token travels in the url, since the body holds
 * no form fields.
 */
public class JsonBodyPostRequest<T> extends GsonRequest<T> {

    /**
     * Used both in the Content-Type header and for encoding the body, so the two always agree.
     */
    private static final String CHARSET = "utf-8";

    private final String mBody;

    public JsonBodyPostRequest(String url, Class<T> clazz, String body, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, clazz, listener, errorListener);

        // Sent as given; the text is not checked to be valid JSON.
        this.mBody = body;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + CHARSET;
    }

    /**
     * A null body is sent as an empty one.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        // With no body text there are no bytes to hand to Volley.
        if (mBody == null) {
            return null;
        }
        try {
            return mBody.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Reached only if the runtime has no UTF-8; the platform default charset is used
            // instead.
            return mBody.getBytes();
        }
    }
}
