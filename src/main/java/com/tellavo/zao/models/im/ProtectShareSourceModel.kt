/*
 * Holds a Gson-mapped share source. The four string fields are nullable and default to null, while
 * mode, width and height are Ints that every constructor call must supply.
 */
package com.tellavo.zao.models.im

import com.google.gson.annotations.SerializedName

class ProtectShareSourceModel(
        @SerializedName("picid") var picid: String? = null,
        @SerializedName("videoid") var videoid: String? = null,
        @SerializedName("url") var url: String? = null,
        @SerializedName("cover") var cover: String? = null,
        @SerializedName("clipid") var clipid: String? = null,
        @SerializedName("mode") var mode: Int,
        @SerializedName("width") var width: Int,
        @SerializedName("height") var height: Int
)
