package com.tellavo.zao.models;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of a clip list as the server sends it: theme is the kind (100 video clip, 103 album)
 * and source the clip itself, with the material fields of the user's own uploads.
 */
public class ThemeModel {

    @SerializedName("theme")
    public int theme;
    @SerializedName("source")
    public SourceBean source;

    public int getTheme() {
        return theme;
    }

    public SourceBean getSource() {
        return source;
    }

    public static class SourceBean {
        @SerializedName("id")
        public String id;
        @SerializedName("url")
        public String url;
        @SerializedName("fast_h264")
        public String fast_h264;
        @SerializedName("cover")
        public String cover;
        @SerializedName("pre_cover")
        public String pre_cover;
        @SerializedName("desc")
        public String desc;
        @SerializedName("title")
        public String title;
        @SerializedName("goto_index")
        public int gotoIndex;
        @SerializedName("logmap")
        public String logMap;
        @SerializedName("allow_remove")
        public int allowRemove;
        @SerializedName("material_label")
        public MaterialLabel materialLabel;
        @SerializedName("material_goto")
        public String materialGoto;
        @SerializedName("material_status")
        public int materialStatus;
        /** Selected in the material manager's selection mode; not sent by the server. */
        public transient boolean materialSelect;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getFast_h264() {
            return fast_h264;
        }

        public boolean isMaterialSelect() {
            return materialSelect;
        }
    }

    /** The status label on a material card. */
    public static class MaterialLabel {
        @SerializedName("text")
        public String text;
        @SerializedName("color")
        public String color;
    }
}
