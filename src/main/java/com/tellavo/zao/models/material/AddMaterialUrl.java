/*
 * Gson target holding three URL strings. The JSON key url fills webUrl, and absent keys stay null.
 */
package com.tellavo.zao.models.material;

import com.google.gson.annotations.SerializedName;

public class AddMaterialUrl {
    @SerializedName("video_url" )
    public String videoUrl;
    @SerializedName("url")
    public String webUrl;
    @SerializedName("album_url")
    public String albumUrl;
}
