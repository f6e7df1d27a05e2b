/*
 * Lists the two right menu choices, SUBSCRIBE and COLLCETION.
 */
package com.mibedex.pento.model;

public enum RightMenuType {
    SUBSCRIBE, COLLCETION;
}
