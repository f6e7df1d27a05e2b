/*
 * Ranks that UserModel.getUserLevel maps from level 0, 1 and 2, with NORMAL for any other value.
 */
package com.mibedex.pento.model;

public enum UserLevel {
    NORMAL, QUALITY, MASTER;
}
