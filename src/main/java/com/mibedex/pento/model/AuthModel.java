/*
 * Auth result carrying a token, a valid value and its user.
 */
package com.mibedex.pento.model;

public class AuthModel extends BaseModel{

    public String token;

    public int valid;

    public UserModel user;
    

}
