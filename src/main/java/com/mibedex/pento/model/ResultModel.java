/*
 * Wraps a response: a success flag and a payload of any BaseModel subtype.
 */
package com.mibedex.pento.model;

public class ResultModel extends BaseModel {
    public boolean ok;
    public BaseModel data;
}
