package com.tellavo.zao.models.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in user's own profile as the settings page shows it: name, avatar, face, whether
 * "task finished" notifications are on (task_finish 0, as
 * AccountHeaderViewHolder reads it) and the page that edits the profile.
 */
public class PersonalData implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("feature_info")
    private FeatureInfo featureInfo;
    @SerializedName("task_finish")
    public int task_finish;
    @SerializedName("goto")
    private GotoX gotoX;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public FeatureInfo getFeatureInfo() {
        return featureInfo;
    }

    public void setFeatureInfo(FeatureInfo featureInfo) {
        this.featureInfo = featureInfo;
    }

    public GotoX getGotoX() {
        return gotoX;
    }

    /** Pages reached from the profile, as paths. */
    public static class GotoX implements Serializable {
        @SerializedName("edit_profile")
        private String edit_profile;

        public String getEdit_profile() {
            return edit_profile;
        }
    }
}
