package com.mibedex.pento.model;

/**
 * One entry of the subscription page's drop-down filter. The long title shows in the list, the
 * short title and category background in the page title; icons are drawable ids, the title colour
 * a colour value.
 */
public class TopSelectModel {

    private String title;

    private String shortTitle;

    private int icon;

    private int selectedIcon;

    /**
     * This is a colour value, not a resource id, unlike icon and selectedIcon.
     */
    private int titleColor;

    private int mark;

    private int categoryBg;

    /**
     * Five int parameters in a row: swapping two of them still compiles and silently shows the
     * wrong icon or colour.
     */
    public TopSelectModel(String title, String shortTitle, int icon, int selectedIcon, int titleColor,
            int mark, int categoryBg) {
        this.title = title;
        this.shortTitle = shortTitle;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.titleColor = titleColor;
        this.mark = mark;
        this.categoryBg = categoryBg;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public int getIcon() {
        return icon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getMark() {
        return mark;
    }

    public int getCategoryBg() {
        return categoryBg;
    }
}
