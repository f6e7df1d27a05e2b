package com.mibedex.pento.model;

/**
 * One item of the recommend stream: type "pin" carries a PinModel as data, type "topic" a
 * RecommendTopicModel. id (from BaseModel) pages the stream; date is the server time, which the
 * parser replaces with the day label shown above the item.
 */
public class RecommendModel<T> extends BaseModel {

    private String type;

    private String date;

    private T data;

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    /**
     * The parser writes the day label here. After parsing, getDate returns that label, not a
     * server time.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public T getData() {
        return data;
    }
}
