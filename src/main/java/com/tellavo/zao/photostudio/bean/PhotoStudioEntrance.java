/*
 * Gson model of the photo-studio entrance, with each field filled from the JSON key named in its
 * SerializedName. isShow is a boxed Boolean, so it stays null when its key is absent.
 */
package com.tellavo.zao.photostudio.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Photo-studio entrance shown on the GIF tab.
 */
public class PhotoStudioEntrance {
    @SerializedName("name")
    public String name;
    @SerializedName("title")
    public String title;
    @SerializedName("sub_title")
    public String subTitle;
    @SerializedName("logo")
    public String logo;
    @SerializedName("is_show")
    public Boolean isShow;
}
