package com.tellavo.zao.models.im;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user a clip can be shared to, from the server's share info or built from a chat session.
 * status: 0 not sent, 1 sent, -1 sending.
 */
public class ShareUserModel implements Serializable {

    @SerializedName("avatar")
    public String avatar;
    @SerializedName("name")
    public String name;
    @SerializedName("remarkname")
    public String remarkname;
    @SerializedName("userid")
    public String userId;
    @SerializedName("status")
    public int status;

    public ShareUserModel() {
    }

    public ShareUserModel(String avatar, String name, String remarkname, String userId) {
        this.avatar = avatar;
        this.name = name;
        this.remarkname = remarkname;
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public String getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The remark name when one is set, else the name. */
    public String getShowName() {
        return TextUtils.isEmpty(remarkname) ? name : remarkname;
    }
}
