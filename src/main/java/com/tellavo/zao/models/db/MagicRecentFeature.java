/*
 * Holds one row of the recent-picture table as a plain bean whose getters and setters
 * MagicRecentFeatureDao calls when binding and reading columns.
 */
package com.tellavo.zao.models.db;

/**
 * Entity for table "magic_recent_feature": a recently used picture (uri scheme and path) of the
 * magic picture picker.
 */
public class MagicRecentFeature {

    /**
     * Primary key. The column is TEXT NOT NULL, so a row with a null uuid is rejected on insert.
     */
    private String uuid;
    private String schmea;
    private String content;
    /**
     * A primitive long mapped to a NOT NULL column, so a fresh instance stores 0 until it is set.
     */
    private long recentUseTimeStamp;

    public MagicRecentFeature() {
    }

    public MagicRecentFeature(String uuid, String schmea, String content, long recentUseTimeStamp) {
        this.uuid = uuid;
        this.schmea = schmea;
        this.content = content;
        this.recentUseTimeStamp = recentUseTimeStamp;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSchmea() {
        return schmea;
    }

    public void setSchmea(String schmea) {
        this.schmea = schmea;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getRecentUseTimeStamp() {
        return recentUseTimeStamp;
    }

    public void setRecentUseTimeStamp(long recentUseTimeStamp) {
        this.recentUseTimeStamp = recentUseTimeStamp;
    }
}
