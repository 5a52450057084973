/*
 * Holds one row of the unverify_feature_model table. UnVerifyFeatureRecordDao uses the featureId
 * string as the primary key and stores the int in a NOT NULL INTEGER column.
 */
package com.tellavo.zao.models.db;

import com.tellavo.zao.models.IModel;

public class UnVerifyFeatureRecord implements IModel {
    private String featureId;
    private int hasShowTipOnVideoPreAct;

    public UnVerifyFeatureRecord(String featureId, int hasShowTipOnVideoPreAct) {
        this.featureId = featureId;
        this.hasShowTipOnVideoPreAct = hasShowTipOnVideoPreAct;
    }

    /**
     * Leaves featureId null and hasShowTipOnVideoPreAct at 0. A featureId must be set before the
     * DAO inserts the record, because that column is a NOT NULL primary key.
     */
    public UnVerifyFeatureRecord() {

    }

    public String getFeatureId() {
        return this.featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public int getHasShowTipOnVideoPreAct() {
        return this.hasShowTipOnVideoPreAct;
    }

    public void setHasShowTipOnVideoPreAct(int hasShowTipOnVideoPreAct) {
        this.hasShowTipOnVideoPreAct = hasShowTipOnVideoPreAct;
    }
}
