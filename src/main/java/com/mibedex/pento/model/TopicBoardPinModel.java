package com.mibedex.pento.model;

/**
 * One item of a topic board's pin list: {"id", "type", "data"}.
 */
public class TopicBoardPinModel<T> extends BaseModel {

    private String type;

    /**
     * The runtime type of data follows type. The caller picks T, and nothing checks that it
     * matches.
     */
    private T data;

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
