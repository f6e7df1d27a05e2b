package com.mibedex.pento.model;

/**
 * The response envelope of a single object: {"ok": true, "data": {...}}.
 */
public class RootModel<T> {

    /**
     * ok is parsed but has no getter, so callers read only data.
     */
    private boolean ok;

    private T data;

    public T getData() {
        return data;
    }
}
