/*
 * Holds one Gson-mapped entry from ShareModel's verifyFeatureInfo list. Every field, including
 * verifyLevel, is a non-null String.
 */
package com.tellavo.zao.models.share

import com.google.gson.annotations.SerializedName

class ShareVerifyFeatureInfo(
        @SerializedName("featureid") var featureId: String,
        @SerializedName("thumb_blur") var thumbBlur: String,
        @SerializedName("thumb_raw") var thumbRaw: String,
        @SerializedName("remote_faceid") var remoteFaceId: String,
        @SerializedName("verify_level") var verifyLevel: String
)
