package com.mibedex.pento.model;

/**
 * One row of the left menu: its title and its icon, normal and selected.
 */
public class LeftMenuListItem {

    private String title;

    private int icon;

    private int selectedIcon;

    /**
     * There are no setters, so an item keeps its title and icons once built.
     */
    public LeftMenuListItem(String title, int icon, int selectedIcon) {
        this.title = title;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }
}
