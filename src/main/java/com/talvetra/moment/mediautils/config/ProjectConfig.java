/*
 * Holds top-level project settings: a media string, an EffectsConfig and a SourceConfig for the
 * background audio, converted to and from JSON through the two static helpers.
 */
package com.talvetra.moment.mediautils.config;

import com.core.glcore.util.JsonUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProjectConfig implements Serializable {
    @SerializedName("media")
    private String media;//待裁剪音视频
    @SerializedName("effects")
    private EffectsConfig effects;//特效,滤镜，加速配置
    @SerializedName("audio")
    private SourceConfig audio;//背景音

    /**
     * Hands the work to the shared JsonUtil instance, and the keys media, effects and audio fill
     * the three fields, nested objects included.
     */
    public static ProjectConfig fromJson(String str) {
        return JsonUtil.getInstance().fromJson(str, ProjectConfig.class);
    }

    public static String toJson(ProjectConfig data) {
        return JsonUtil.getInstance().toJson(data);
    }


    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public EffectsConfig getEffects() {
        return effects;
    }

    public void setEffects(EffectsConfig effects) {
        this.effects = effects;
    }

    public SourceConfig getAudio() {
        return audio;
    }

    public void setAudio(SourceConfig audio) {
        this.audio = audio;
    }



}
