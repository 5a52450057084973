/*
 * Gson wrapper that reads the JSON array under clip_list into a list of VideoClip.
 */
package com.tellavo.zao.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendVideoClip {
    @SerializedName("clip_list")
    public List<VideoClip> clipList;
}
