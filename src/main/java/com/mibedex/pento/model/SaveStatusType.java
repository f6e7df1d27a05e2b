/*
 * Seven screen kinds, SEARCH through PIN_DETAIL, that a saved status is tagged with.
 */
package com.mibedex.pento.model;

public enum SaveStatusType {
    SEARCH, USER_CENTER, SUBSCRIPTION, COLLECTION, DISCOVERY, SELECT, PIN_DETAIL;
}
