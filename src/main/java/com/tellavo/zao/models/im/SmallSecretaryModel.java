package com.tellavo.zao.models.im;

import com.google.gson.annotations.SerializedName;

/**
 * JSON data of a card message from the assistant account: title, subtitle, content, cover and
 * the scheme it opens; text is the list preview.
 */
public class SmallSecretaryModel {

    @SerializedName("text")
    private String text;
    @SerializedName("title")
    private String title;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("content")
    private String content;
    @SerializedName("cover")
    private String cover;
    @SerializedName("goto")
    private String gotoX;

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public String getGotoX() {
        return gotoX;
    }
}
