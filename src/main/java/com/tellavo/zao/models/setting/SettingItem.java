package com.tellavo.zao.models.setting;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Entity for table "setting_item" and Gson bean of one row of the server's settings page. Its
 * sub entries are stored as JSON text. firstItem/lastItem mark the ends of a section and are not
 * stored.
 */
public class SettingItem {

    @SerializedName("title")
    private String title;
    @SerializedName("icon")
    private String icon;
    @SerializedName("sub")
    private List<SubItem> subList;
    private transient boolean firstItem;
    private transient boolean lastItem;

    public SettingItem() {
    }

    public SettingItem(String title, String icon, List<SubItem> subList) {
        this.title = title;
        this.icon = icon;
        this.subList = subList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<SubItem> getSubList() {
        return subList;
    }

    public void setSubList(List<SubItem> subList) {
        this.subList = subList;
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

    /** One entry under a setting row: its text and the scheme it opens. */
    public static class SubItem {
        @SerializedName("title")
        public String title;
        @SerializedName("desc")
        public String desc;
        @SerializedName("goto")
        public String gotoX;
    }
}
