/*
 * Serializable set of unread and new-item counters for comments, followers, friends, messages,
 * interests and private messages.
 */
package com.mibedex.pento.model;

import java.io.Serializable;

public class CountsModel implements Serializable {
    public int unread;
    public int new_comment;
    public int new_follower;
    public int new_friend;
    public int new_message;
    public int new_interest;
    public int pm_unread_count;
}
