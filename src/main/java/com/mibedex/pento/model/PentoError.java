/*
 * Plain error result carrying a code, a message and an ok flag.
 */
package com.mibedex.pento.model;

public class PentoError {
    
    public String code;
    
    public String message;
    
    public boolean ok;
}
