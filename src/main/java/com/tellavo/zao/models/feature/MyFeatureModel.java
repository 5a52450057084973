/*
 * Gson bean for the list of the user's faces; the JSON key "lists" fills featureModels.
 */
package com.tellavo.zao.models.feature;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The user's own faces ("/v1/user/feature/myv2"). */
public class MyFeatureModel {
    /**
     * Stays null when the response has no "lists" key, so callers must handle null as well as an
     * empty list.
     */
    @SerializedName("lists")
    private List<FeatureModel> featureModels;

    public List<FeatureModel> getFeatureModels() {
        return featureModels;
    }

    public void setFeatureModels(List<FeatureModel> featureModels) {
        this.featureModels = featureModels;
    }
}
