/*
 * Holds one make_video_feature row as a plain bean read and written by MakeVideoFeatureDao. id is
 * the autoincrement key, and each of the other four fields maps to one column.
 */
package com.tellavo.zao.models.db;

/**
 * Entity for table "make_video_feature": a face used in a video make, with whether its guide was
 * shown.
 */
public class MakeVideoFeature {

    /**
     * A boxed Long, so a new, unsaved feature can have no id. An insert then lets SQLite assign
     * one, and the DAO stores it back here.
     */
    private Long id;
    private String featureId;
    private int featureOwnerType;
    private int makeStatus;
    /**
     * Stored as INTEGER 1 or 0.
     */
    private boolean showGuide;

    public MakeVideoFeature() {
    }

    public MakeVideoFeature(Long id, String featureId, int featureOwnerType, int makeStatus, boolean showGuide) {
        this.id = id;
        this.featureId = featureId;
        this.featureOwnerType = featureOwnerType;
        this.makeStatus = makeStatus;
        this.showGuide = showGuide;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public int getFeatureOwnerType() {
        return featureOwnerType;
    }

    public void setFeatureOwnerType(int featureOwnerType) {
        this.featureOwnerType = featureOwnerType;
    }

    public int getMakeStatus() {
        return makeStatus;
    }

    public void setMakeStatus(int makeStatus) {
        this.makeStatus = makeStatus;
    }

    public boolean isShowGuide() {
        return showGuide;
    }

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
    }
}
