package com.tellavo.zao.models.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's own face (feature) as the server knows it: its id and the raw thumbnail.
 */
public class FeatureInfo implements Serializable {

    @SerializedName("featureid")
    private String featureId;
    @SerializedName("raw_thumb")
    private String rawThumb;

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public String getRawThumb() {
        return rawThumb;
    }

    public void setRawThumb(String rawThumb) {
        this.rawThumb = rawThumb;
    }
}
