/*
 * Integer codes for initialize types: 1, then 1 shifted left once (2), then 3.
 */
package com.mibedex.pento.constants;

public class ExtraValue {

	public static final int	V_INITIALIZE_TYPE_INIT               = 0x01;
    public static final int V_INITIALIZE_TYPE_EMAIL_REGISTERED   = V_INITIALIZE_TYPE_INIT<<1;
    public static final int V_INITIALIZE_TYPE_UPDATE             = 3; 

}
