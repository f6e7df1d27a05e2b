/*
 * Names the two values a switch can take: pin or board.
 */
package com.mibedex.pento.model;

public enum PinBoardSwitchType {
    SWITCH_PIN, SWITCH_BOARD,
}
