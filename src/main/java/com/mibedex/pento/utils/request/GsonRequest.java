/*
 * Turns a Volley network response into an object of one class using Gson, then hands it to a
 * listener. Subclasses choose the HTTP method, the body and the params.
 */
package com.mibedex.pento.utils.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends PentoRequest<T> {

    private final Gson mGson;
    private final Class<T> mClass;
    private final Response.Listener<T> mListener;

    public GsonRequest(int method, String url,Class<T> clazz, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.mClass = clazz;
        this.mListener = listener;
        this.mGson = new Gson();
    }


    /**
     * Decodes the body with the charset named in the response headers, parses it into mClass, and
     * attaches cache metadata taken from the same headers. A bad charset or malformed JSON becomes
     * a ParseError, which goes to the error listener instead of being thrown.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsedResponse;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            parsedResponse = Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsedResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            parsedResponse = Response.error(new ParseError(e));
        }
        return parsedResponse;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

}
