/*
 * Holds a guid and url pair read from JSON under those keys, exposed through getters only.
 */
package com.tellavo.zao.ui.web.bean;

import com.google.gson.annotations.SerializedName;

public class FileLink {

    @SerializedName("guid")
    private String guid;

    @SerializedName("url")
    private String url;

    public String getGuid() {
        return guid;
    }

    public String getUrl() {
        return url;
    }
}
