package com.mibedex.pento.model;

/**
 * One choice of the private-message push setting: its label and the value sent to the server.
 */
public class MsgConfigItem {

    private String name;

    /**
     * number is the value sent to the server. name only labels the choice.
     */
    private int number;

    public MsgConfigItem(String name, int number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }
}
