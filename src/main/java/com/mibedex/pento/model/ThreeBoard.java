/*
 * Groups up to three board models; any slot stays null until assigned.
 */
package com.mibedex.pento.model;

public class ThreeBoard {

    public BoardModel firstBoard;
    public BoardModel secondBoard;
    public BoardModel thirdBoard;

}
