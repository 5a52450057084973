package com.tellavo.zao.session.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tab of the chat GIF panel: its index and its normal and selected icons.
 */
public class ChatGifType implements Serializable {

    @SerializedName("index")
    private int index;
    @SerializedName("type")
    private int type;
    @SerializedName("icon")
    private String normalIcon;
    @SerializedName("selected_icon")
    private String selectedIcon;
    @SerializedName("is_default")
    private int isDefault;

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public String getNormalIcon() {
        return normalIcon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    /** The tab the panel opens on. */
    public boolean isDefault() {
        return isDefault == 1;
    }
}
