package com.tellavo.zao.models.setting;

/**
 * A fixed row of the settings list built by the app itself (blacklist, check update, laboratory,
 * log out, clear cache), with the text shown on its right.
 */
public class CustomItemModel {

    private String name;
    private int icon;
    private String showText;
    private boolean firstItem;
    private boolean lastItem;

    public CustomItemModel(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public boolean isFirstItem() {
        return firstItem;
    }

    public void setFirstItem(boolean firstItem) {
        this.firstItem = firstItem;
    }

    public boolean isLastItem() {
        return lastItem;
    }

    public void setLastItem(boolean lastItem) {
        this.lastItem = lastItem;
    }
}
