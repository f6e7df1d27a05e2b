/*
 * Names the kind of content being shared: pin, board, topic board or topic board banner.
 */
package com.mibedex.pento.model;

public enum ShareDataType {
    PIN, BOARD, TOPIC_BOARD, TOPIC_BOARD_BANNER;
}
