/*
 * Holds one page of Weibo ids with next and previous cursors and a total count.
 */
package com.mibedex.pento.model;

import java.util.List;

public class WeiboIdsModel {
    public List<Long> ids;

    public int next_cursor;
    public int previous_cursor;
    public int total_number;

}
