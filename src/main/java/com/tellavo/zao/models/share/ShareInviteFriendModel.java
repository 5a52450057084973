/*
 * Gson target whose share_way array becomes a list of ShareWayModel entries.
 */
package com.tellavo.zao.models.share;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShareInviteFriendModel {

    @SerializedName("share_way")
    public List<ShareWayModel> shareWayModels;

}
