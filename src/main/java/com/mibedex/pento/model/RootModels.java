/*
 * Holds a parsed list response: the items, the ok flag and a count. Only the item list can be read
 * back or replaced.
 */
package com.mibedex.pento.model;

import java.util.List;

/**
 * The response envelope of a list: {"ok": true, "data": [...]}.
 */
public class RootModels<T> {

    private boolean ok;

    private List<T> data;

    private int count;

    public RootModels(List<T> data, boolean ok, int count) {
        this.data = data;
        this.ok = ok;
        this.count = count;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
