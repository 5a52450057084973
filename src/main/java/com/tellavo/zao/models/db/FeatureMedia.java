/*
 * Holds one face taken from a source image: where it came from, its quality score, the paths of
 * its image and face data files, and its owner and usage state. Its fields fall into two groups.
 * Eighteen are written to and read from the feature_media table by FeatureMediaDao. The rest, such
 * as the bitmap, byte buffers, eye factors and try-use flags, live only in memory and return to
 * their defaults whenever a row is loaded into a new object. The two-argument constructor makes a
 * fresh feature with a generated id, while the eighteen-argument one rebuilds a stored row.
 */
package com.tellavo.zao.models.db;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tellavo.zao.models.IModel;
import com.tellavo.zao.ui.choosemedia.config.MediaSelectionState;
import com.tellavo.zao.util.Md5Utils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

/**
 * 媒体模型类
 */
public class FeatureMedia implements IModel {
    /***************************************** 人脸评分等级 *******************************************/

    public final static float MEDIUM_AVAILABLE_SCORE = 8;                                   // 适中可用人脸分数
    public final static float MIN_AVAILABLE_SCORE = 3;                                      // 不可用人脸分数

    /***************************************** 数据库字段 *******************************************/

    private String featureId;                                            //特征id
    /**
     * Holds one of the MediaType values (0 image, 1 GIF, 2 video) by convention only; the setter
     * and the row constructor accept any int.
     */
    private int type = MediaType.TYPE_IMAGE;                             //特征类型
    @Source
    private int source = Source.SOURCE_CAMERA;                            //特征来源
    /**
     * Stored in a REAL column; bindValues widens the float to double and readEntity narrows it
     * back, so a value such as 8.5f round-trips exactly.
     */
    private float score;                                                 //特征分数（表明其质量）
    private String imagePath;                                            //特征图片的绝对路径
    /**
     * Persisted as 1 or 0 in an INTEGER column and read back as true for any non-zero value.
     */
    private boolean isUsed = false;                                      //特征图片是否被使用

    private boolean isScanedFace = false;                                //特征图片是否扫描过人脸

    private String faceDataPath;                                         //特征数据缓冲地址
    private String faceDataImgPath;                                      //特征列表中，大图地址
    private String sourceImagePath;                                      //原始图片的绝对路径

    /**
     * Part of the id built by the two-argument constructor, so changing it later through
     * setFaceIndex leaves featureId as it was.
     */
    private int faceIndex;                                               // 特征对应在源图上中的人脸索引

    private String ownId;                                               //该特征的拥有者 数据库的_Id

    /**
     * Stored in a NOT NULL INTEGER column, so a feature that was never given a time reads back as
     * 0.
     */
    private long useTime;                                              //该特征使用的时间

    private int status;

    private int is_owner;

    private String remoteid;

    private String name;
    /**
     * Starts at UNKNOWN (-1), so a new object answers false to both isSensitive() and
     * isNotSensitive() until it is set to 0 or 1.
     */
    private int isSensitive = SensitiveType.UNKNOWN;

    /**
     * Has no column, so an object read back from the database gets 3 here again, whatever was set
     * before saving.
     */
    private int featureOwnerType = 3;     //特征的持有者


    /***************************************** UI 部分数据 *******************************************/
    private byte[] imgBuf;                                               //人脸图片buf
    /**
     * Like imgBuf above and every field below it, this is kept in memory only; FeatureMediaDao
     * neither writes nor reads it.
     */
    private byte[] face_big_features_;                                   //人脸特征数据

    /**
     * transient keeps the bitmap out of Java serialization of this object, and it has no column
     * either.
     */
    private transient Bitmap faceBitmap;                                          //人脸bitmap
    private MediaSelectionState featureScore;                           //该特征分数情况
    private float leftEyeCloseFactor;                                   //左眼自定义睁眼程度
    private float rightEyeCloseFactor;                                  //右眼自定义睁眼程度
    private int exceptionVal;                                                //人脸优先级判定异常类型

    private String remoteFeatureId;                                     //UI 部分


    private boolean isTryUse = false;

    private boolean isVerify = false;

    /**
     * -1 is the value before any setUseCount call; a newly loaded row always starts at -1 because
     * the count has no column.
     */
    private int useCount = -1;

    /**
     * 媒体类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {
        int TYPE_IMAGE = 0;

        int TYPE_GIF = 1;

        int TYPE_VIDEO = 2;
    }

    /**
     * 媒体来源
     */
    public @interface Source {
        int SOURCE_CAMERA = 0;                          // 媒体来源：拍照

        int SOURCE_GALLERY = 1;                         // 媒体来源：媒体库
    }

    /**
     * The three states of isSensitive: isSensitive() tests for 0, isNotSensitive() tests for 1,
     * and -1 is the starting state, which neither method treats as true.
     */
    public @interface SensitiveType {
        int INVALIDATE = 0;
        int OK = 1;
        int UNKNOWN = -1;
    }

    /********************************** Getter and Setter ***********************************/

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIs_owner() {
        return is_owner;
    }

    public void setIs_owner(int is_owner) {
        this.is_owner = is_owner;
    }

    public String getRemoteid() {
        return remoteid;
    }

    public void setRemoteid(String remoteid) {
        this.remoteid = remoteid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemoteFeatureId() {
        return remoteFeatureId;
    }

    public void setRemoteFeatureId(String remoteFeatureId) {
        this.remoteFeatureId = remoteFeatureId;
    }

    /**
     * Leaves featureId null. FeatureMediaDao.hasKey reports false for such an object, and
     * inserting it puts NULL into the NOT NULL key column, so an id must be set first.
     */
    public FeatureMedia() {
    }

    /**
     * Sets only the source path, face index and id. imagePath and faceDataPath stay null, so
     * validate() returns false until both are set and point to existing files.
     */
    public FeatureMedia(String sourceImagePath, int faceIndex) {
        this.sourceImagePath = sourceImagePath;
        this.faceIndex = faceIndex;
        // The id is the MD5 of the source path, the face index and the current epoch milliseconds,
        // e.g. "/a.jpg" face 1 at 1234567890123 hashes "/a.jpg_1_1234567890123". faceIndex keeps
        // two faces of one image built in the same millisecond apart, since the id is the table's
        // primary key.
        this.setFeatureId(Md5Utils.md5(sourceImagePath + "_" + faceIndex + "_" + new Date().getTime()));
    }

    public String getImagePath() {
        return imagePath;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setFaceDataPath(String faceDataPath) {
        this.faceDataPath = faceDataPath;
    }

    public void setFaceDataImgPath(String faceDataImgPath) {
        this.faceDataImgPath = faceDataImgPath;
    }

    public void setSourceImagePath(String sourceImagePath) {
        this.sourceImagePath = sourceImagePath;
    }

    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }

    public void setFaceBitmap(Bitmap faceBitmap) {
        this.faceBitmap = faceBitmap;
    }

    public byte[] getFace_big_features_() {
        return face_big_features_;
    }

    public void setFace_big_features_(byte[] face_big_features_) {
        this.face_big_features_ = face_big_features_;
    }

    public byte[] getImgBuf() {
        return imgBuf;
    }

    public void setImgBuf(byte[] imgBuf) {
        this.imgBuf = imgBuf;
    }

    public String getFaceDataPath() {
        return faceDataPath;
    }

    /**
     * True only when faceDataPath and imagePath are both non-empty and each names an existing
     * file. The emptiness test comes first so new File never receives null, which would throw.
     * Each call checks the file system, so a record whose image file was deleted turns false
     * without any field changing.
     */
    public boolean validate() {
        return !TextUtils.isEmpty(faceDataPath) && new File(faceDataPath).exists() &&
                !TextUtils.isEmpty(imagePath) && new File(imagePath).exists();
    }

    public String getFeatureId() {
        return featureId;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setOwnId(String ownId) {
        this.ownId = ownId;
    }

    public String getOwnId() {
        return ownId;
    }

    @Override
    public String toString() {
        // Prints only the id, the score and the four path fields; the bitmap, buffers and flags
        // are left out.
        return "FeatureMedia{" +
                "featureId='" + featureId + '\'' +
                ", score=" + score +
                ", imagePath='" + imagePath + '\'' +
                ", faceDataPath='" + faceDataPath + '\'' +
                ", faceDataImgPath='" + faceDataImgPath + '\'' +
                ", sourceImagePath='" + sourceImagePath + '\'' +
                '}';
    }

    public String getSourceImagePath() {
        return sourceImagePath;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public int getIsSensitive() {
        return isSensitive;
    }

    public void setIsSensitive(int isSensitive) {
        this.isSensitive = isSensitive;
    }

    /**
     * Parameter order matches the column order of feature_media, and FeatureMediaDao.readEntity
     * passes cursor columns 0 to 17 in that order. Memory-only fields keep their declared
     * defaults, for example useCount -1 and featureOwnerType 3.
     */
    public FeatureMedia(String featureId, int type, int source, float score,
                        String imagePath, boolean isUsed, boolean isScanedFace, String faceDataPath,
                        String faceDataImgPath, String sourceImagePath, int faceIndex, String ownId,
                        long useTime, int status, int is_owner, String remoteid, String name,
                        int isSensitive) {
        this.featureId = featureId;
        this.type = type;
        this.source = source;
        this.score = score;
        this.imagePath = imagePath;
        this.isUsed = isUsed;
        this.isScanedFace = isScanedFace;
        this.faceDataPath = faceDataPath;
        this.faceDataImgPath = faceDataImgPath;
        this.sourceImagePath = sourceImagePath;
        this.faceIndex = faceIndex;
        this.ownId = ownId;
        this.useTime = useTime;
        this.status = status;
        this.is_owner = is_owner;
        this.remoteid = remoteid;
        this.name = name;
        this.isSensitive = isSensitive;
    }

    /**
     * True only for INVALIDATE (0). Both UNKNOWN (-1) and OK (1) give false, so false here does
     * not mean the face was checked and found OK.
     */
    public boolean isSensitive() {
        return isSensitive == SensitiveType.INVALIDATE;
    }

    /**
     * True only for OK (1). Together with isSensitive() this splits the three states; for example,
     * -1 answers false to both.
     */
    public boolean isNotSensitive() {
        return isSensitive == SensitiveType.OK;
    }

    public boolean getIsUsed() {
        return this.isUsed;
    }

    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public boolean getIsScanedFace() {
        return this.isScanedFace;
    }

    public void setIsScanedFace(boolean isScanedFace) {
        this.isScanedFace = isScanedFace;
    }


    public int getFaceIndex() {
        return faceIndex;
    }

    public void setFaceIndex(int faceIndex) {
        this.faceIndex = faceIndex;
    }

    public MediaSelectionState getFeatureScore() {
        return featureScore;
    }

    public void setFeatureScore(MediaSelectionState featureScore) {
        this.featureScore = featureScore;
    }

    public float getLeftEyeCloseFactor() {
        return leftEyeCloseFactor;
    }

    public void setLeftEyeCloseFactor(float leftEyeCloseFactor) {
        this.leftEyeCloseFactor = leftEyeCloseFactor;
    }

    public float getRightEyeCloseFactor() {
        return rightEyeCloseFactor;
    }

    public void setRightEyeCloseFactor(float rightEyeCloseFactor) {
        this.rightEyeCloseFactor = rightEyeCloseFactor;
    }

    public int getExceptionVal() {
        return exceptionVal;
    }

    public void setExceptionVal(int exceptionVal) {
        this.exceptionVal = exceptionVal;
    }

    public int getFeatureOwnerType() {
        return featureOwnerType;
    }

    public void setFeatureOwnerType(int featureOwnerType) {
        this.featureOwnerType = featureOwnerType;
    }

    public String getFaceDataImgPath() {
        return this.faceDataImgPath;
    }


    public boolean isTryUse() {
        return isTryUse;
    }

    public void setTryUse(boolean tryUse) {
        isTryUse = tryUse;
    }

    /**
     * Turns the flag into the text "1" or "0". isTryUse has no column, so the result is "0" for
     * any row loaded into a new object.
     */
    public String getTryUseParam() {
        return (isTryUse ? 1 : 0) + "";
    }

    public boolean isVerify() {
        return isVerify;
    }

    public void setVerify(boolean verify) {
        isVerify = verify;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }
}
