/*
 * Tells whether a comment replies to another comment or to a pin.
 */
package com.mibedex.pento.model;

public enum CommentType {
    REPLY_COMMENT,//回复评论
    REPLY_PIN     //回复pin
}
