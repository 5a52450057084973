/*
 * Holds the Gson-parsed result of uploading a feature: its id, verify status, remaining count,
 * remote face id, verify way, level, title, description and cover. Getters and setters read and
 * write the fields directly. toString builds a short debug string from only some of them.
 */
package com.tellavo.zao.models.feature;

import com.google.gson.annotations.SerializedName;

public class UploadFeatureRes {
    @SerializedName("featureid")
    private String featureId;
    // 验证状态
    private int verify;
    // 剩余试用次数
    @SerializedName("remaining_use_count")
    private int remainUseCount;
    // 远程faceid
    @SerializedName("remote_faceid")
    private String remoteFaceId;

    /**
     * Kept as the raw int from verify_way; nothing here turns it into a boolean or checks its
     * range.
     */
    @SerializedName("verify_way")
    private int verifyWayVal;

    @SerializedName("verify_level")
    private String verifyLevel;

    @SerializedName("verify_title")
    private String verifyTitle;

    @SerializedName("verify_desc")
    private String verifyDesc;

    @SerializedName("feature_cover")
    private String featureCover;

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public int getRemainUseCount() {
        return remainUseCount;
    }

    public void setRemainUseCount(int remainUseCount) {
        this.remainUseCount = remainUseCount;
    }

    public String getRemoteFaceId() {
        return remoteFaceId;
    }

    public void setRemoteFaceId(String remoteFaceId) {
        this.remoteFaceId = remoteFaceId;
    }

    public int getVerifyWayVal() {
        return verifyWayVal;
    }

    public void setVerifyWayVal(int verifyWayVal) {
        this.verifyWayVal = verifyWayVal;
    }

    public String getVerifyLevel() {
        return verifyLevel;
    }

    public void setVerifyLevel(String verifyLevel) {
        this.verifyLevel = verifyLevel;
    }

    public String getVerifyTitle() {
        return verifyTitle;
    }

    public void setVerifyTitle(String verifyTitle) {
        this.verifyTitle = verifyTitle;
    }

    public String getVerifyDesc() {
        return verifyDesc;
    }

    public void setVerifyDesc(String verifyDesc) {
        this.verifyDesc = verifyDesc;
    }

    public String getFeatureCover() {
        return featureCover;
    }

    public void setFeatureCover(String featureCover) {
        this.featureCover = featureCover;
    }

    /**
     * Prints only featureId, verify, remainUseCount and remoteFaceId, leaving out the verify way,
     * level, title, description and cover. Null strings print as the word null inside quotes, for
     * example featureId a1, verify 1, count 3 and a null remote id give
     * UploadFeatureRes{featureId='a1', verify=1, remainUseCount=3, remoteFaceId='null'}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UploadFeatureRes{");
        sb.append("featureId='").append(featureId).append('\'');
        sb.append(", verify=").append(verify);
        sb.append(", remainUseCount=").append(remainUseCount);
        sb.append(", remoteFaceId='").append(remoteFaceId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
