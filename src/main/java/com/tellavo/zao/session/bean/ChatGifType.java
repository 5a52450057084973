package com.tellavo.zao.session.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A tab of the chat GIF panel: its index and its normal and selected icons.
 */
public class ChatGifType {

    @SerializedName("index")
    private int index;
    @SerializedName("type")
    private String type;
    @SerializedName("icon")
    private String normalIcon;
    @SerializedName("selected_icon")
    private String selectedIcon;

    public int getIndex() {
        return index;
    }

    public String getType() {
        return type;
    }

    public String getNormalIcon() {
        return normalIcon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }
}
