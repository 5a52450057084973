/*
 * Holds a Gson-parsed response that splits FeatureModel records into four lists: shared, local,
 * try, and a general list. It also carries two page strings whose field names match their JSON
 * keys, because they have no annotation. A list stays null when its key is absent, so callers must
 * check before iterating. Getters return the stored list itself, so changes a caller makes to it
 * change this model.
 */
package com.tellavo.zao.models.feature;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShareFeatureModel {

    private String face_usage_page;
    private String face_usage_blocked_page;

    @SerializedName("share_lists")
    private List<FeatureModel> shareFeatures;

    @SerializedName("local_lists")
    private List<FeatureModel> localFeatures;

    @SerializedName("try_lists")
    private List<FeatureModel> tryFeatures;

    @SerializedName("lists")
    private List<FeatureModel> features;

    public String getFace_usage_blocked_page() {
        return face_usage_blocked_page;
    }

    public void setFace_usage_blocked_page(String face_usage_blocked_page) {
        this.face_usage_blocked_page = face_usage_blocked_page;
    }

    public String getFace_usage_page() {
        return face_usage_page;
    }

    public void setFace_usage_page(String face_usage_page) {
        this.face_usage_page = face_usage_page;
    }

    public List<FeatureModel> getShareFeatures() {
        return shareFeatures;
    }

    public void setShareFeatures(List<FeatureModel> shareFeatures) {
        this.shareFeatures = shareFeatures;
    }

    public List<FeatureModel> getLocalFeatures() {
        return localFeatures;
    }

    public void setLocalFeatures(List<FeatureModel> localFeatures) {
        this.localFeatures = localFeatures;
    }

    public List<FeatureModel> getTryFeatures() {
        return tryFeatures;
    }

    public void setTryFeatures(List<FeatureModel> tryFeatures) {
        this.tryFeatures = tryFeatures;
    }

    public List<FeatureModel> getFeatures() {
        return features;
    }

    public void setFeatures(List<FeatureModel> features) {
        this.features = features;
    }
}
