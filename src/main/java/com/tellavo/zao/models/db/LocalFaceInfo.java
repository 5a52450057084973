/*
 * Holds one locally kept face record: the remote face id that LocalFaceInfoDao uses as the primary
 * key, its feature data as text, a status code and a count of remaining uses. Every field is
 * stored in local_face_info.
 */
package com.tellavo.zao.models.db;

import com.tellavo.zao.models.IModel;

public class LocalFaceInfo implements IModel {
    private String remoteFaceId;
    private String featureData;
    private int status;
    private int remainUseCount; // 剩餘使用次數

    /**
     * Argument order matches the table's column order, which LocalFaceInfoDao.readEntity relies
     * on.
     */
    public LocalFaceInfo(String remoteFaceId, String featureData, int status, int remainUseCount) {
        this.remoteFaceId = remoteFaceId;
        this.featureData = featureData;
        this.status = status;
        this.remainUseCount = remainUseCount;
    }

    public LocalFaceInfo() {
    }

    public String getRemoteFaceId() {
        return remoteFaceId;
    }

    public void setRemoteFaceId(String remoteFaceId) {
        this.remoteFaceId = remoteFaceId;
    }

    public String getFeatureData() {
        return featureData;
    }

    public void setFeatureData(String featureData) {
        this.featureData = featureData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRemainUseCount() {
        return remainUseCount;
    }

    public void setRemainUseCount(int remainUseCount) {
        this.remainUseCount = remainUseCount;
    }

    @Override
    public String toString() {
        // Leaves featureData out and prints only the id, the status and the remaining count.
        return "LocalFaceInfo{" +
                "" +
                ", remoteFaceId='" + remoteFaceId + '\'' +
                ", status=" + status +
                ", remainUseCount=" + remainUseCount +
                '}';
    }
}
