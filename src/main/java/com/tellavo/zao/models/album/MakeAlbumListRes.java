package com.tellavo.zao.models.album;

import com.google.gson.annotations.SerializedName;
import com.tellavo.zao.models.VideoClip;

import java.util.List;

/** An album template ("clip") with its pictures ("lists"). */
public class MakeAlbumListRes {
    @SerializedName("clip")
    public VideoClip albumClip;
    @SerializedName("lists")
    public List<PicClip> picClips;
}
