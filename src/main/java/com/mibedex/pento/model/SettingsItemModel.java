/*
 * Describes one row of a settings list: an id, a title, a row style, optional right-hand text and
 * an on flag for toggle rows.
 */
package com.mibedex.pento.model;

public class SettingsItemModel {

    /**
     * Picks the row layout, such as an arrow, a toggle, plain text or a delete row.
     */
    public enum SettingsItemType {
        NONE, ARROW, TOGGLE, TEXT, TEXT_ARROW, BLUE_TITLE_TEXT_ARROW, DELETE;
    }

    public long id;
    public String title;
    public SettingsItemType type;
    public String rightText;
    public boolean on;

    @Override
    public String toString() {
        return "SettingsItemModel{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", rightText='" + rightText + '\'' +
                ", on=" + on +
                '}';
    }
}
