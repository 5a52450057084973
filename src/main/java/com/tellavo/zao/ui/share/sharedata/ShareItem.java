package com.tellavo.zao.ui.share.sharedata;

import com.tellavo.zao.models.ShareConfig;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model pairing a share type with its share settings, read from share_type and share_info.
 */
public class ShareItem {
    @SerializedName("share_type")
    private String shareType;

    @SerializedName("share_info")
    private ShareConfig shareInfo;

    public String getShareType() {
        return shareType;
    }

    public ShareConfig getShareInfo() {
        return shareInfo;
    }
}
