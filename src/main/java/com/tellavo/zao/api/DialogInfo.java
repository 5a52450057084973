/*
 * Dialog settings read from the envelope's ecmd key; ApiResultCallback opens a dialog from them
 * only when display is 2.
 */
package com.tellavo.zao.api;

import com.google.gson.annotations.SerializedName;

public class DialogInfo {
    @SerializedName("display")
    public int display;
    @SerializedName("title")
    public String title;
    @SerializedName("ok")
    public String okText;
    @SerializedName("cancel")
    public String cancelText;
}
