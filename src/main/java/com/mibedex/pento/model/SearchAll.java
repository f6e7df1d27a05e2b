/*
 * Holds a combined search result: pin and board totals plus one mixed entry list.
 */
package com.mibedex.pento.model;

import java.util.List;

public class SearchAll {
    public int pin_total;
    public int board_total;
    public List<MixBaseModel> list;
}
