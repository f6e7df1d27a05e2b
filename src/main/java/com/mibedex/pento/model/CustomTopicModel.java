package com.mibedex.pento.model;

import java.util.List;

/**
 * The data of a custom topic: type "pin" with a list of pins, or "board" with a list of boards.
 */
public class CustomTopicModel<T> {

    private String type;

    /**
     * The element type T must fit type. Nothing here checks that it does.
     */
    private List<T> list;

    public String getType() {
        return type;
    }

    public List<T> getList() {
        return list;
    }
}
