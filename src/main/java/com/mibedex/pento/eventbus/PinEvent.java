/*
 * Describes an action on a pin: the pin, one of five action types, and two positions.
 */
package com.mibedex.pento.eventbus;

import com.mibedex.pento.model.PinModel;

public class PinEvent {
    
    public PinModel pin;
    public PinEventType type;
    public int index = -1;
    public int innerIndex = -1;
    
    public PinEvent(PinModel pin, PinEventType type, int index, int innerIndex) {
        this.pin = pin;
        this.type = type;
        this.index = index;
        this.innerIndex = innerIndex;
    }
    
    /**
     * The two-argument form sets both index and innerIndex to -1.
     */
    public PinEvent(PinModel pin, PinEventType type) {
        this(pin, type, -1, -1);
    }
    
    public enum PinEventType{
        REPIN, URL_REPIN, MOVE, LIST_REPIN, LIST_MOVE
    }
}
