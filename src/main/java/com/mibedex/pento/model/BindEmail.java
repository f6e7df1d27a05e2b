/*
 * Email binding record: a user id, an email and a verified value.
 */
package com.mibedex.pento.model;

public class BindEmail extends BaseModel{
    public long user_id;
    public String email;
    public int verified;
}
