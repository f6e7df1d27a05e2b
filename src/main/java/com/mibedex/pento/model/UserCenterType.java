/*
 * Names the three user-center tabs: boards, readers and notifications.
 */
package com.mibedex.pento.model;

public enum UserCenterType {
    BOARD, READER, NOTIFICATION;
}
