/*
 * Matches a face image against locally stored face records and maintains those records keyed by
 * remote face id. queryFaceInfo extracts features with a short-lived FaceFeatureExtractor and
 * loads every stored row. It decodes each row's comma-separated feature string with
 * stringToFeature and keeps the best-scoring row at or above the threshold. featureToString
 * produces that string format for storage. The class also issues a per-install id persisted in
 * key-value storage.
 */
package com.tellavo.zao.ui.choosemedia.face;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.models.db.LocalFaceInfo;
import com.tellavo.zao.models.db.LocalFaceInfoDao;
import com.tellavo.zao.database.repository.LocalFaceInfoRepository;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.tellavo.zao.util.ZaoLog;
import com.mm.util.StringUtils2;
import com.seldevia.facefeatures.SeldeViaFeatures;

import java.util.List;
import java.util.UUID;

/**
 * 本地人脸比对
 */
public class LocalFaceVerifyService {

    private LocalFaceInfoRepository daoManager;

    public LocalFaceVerifyService() {
        daoManager = new LocalFaceInfoRepository();
    }

    /**
     * 提取前 比较某张图片与数据库中的人脸相似度
     */
    public LocalFaceInfo queryFaceInfo(byte[] jpgImage) {
        /**
         * 1. 提取人脸特征
         * 2. 与数据库中的特征进行比对
         */
        if (jpgImage == null || jpgImage.length == 0) {
            ZaoLog.logDebugTag("LocalFaceVerifyService", "queryFaceInfo: face_big_features_ is empty");
            return null;
        }
        // 提特征
        FaceFeatureExtractor extractor = new FaceFeatureExtractor();
        extractor.loadModel();
        float[] features = extractor.extractFeatures(jpgImage);
        extractor.release();

        if (features == null || features.length == 0) {
            ZaoLog.logDebugTag("LocalFaceVerifyService", "queryFaceInfo: featureSmallData is empty");
            return null;
        }


        // Every stored record is loaded and compared with no filtering, so the cost grows with the
        // number of rows.
        List<LocalFaceInfo> faceInfos = daoManager.getLocalFaceInfoDao().queryBuilder()
                .list();
        if (faceInfos == null || faceInfos.size() == 0) {
            ZaoLog.logDebugTag("LocalFaceVerifyService", "queryFaceInfo: faceInfos is empty");
            return null;
        }

        LocalFaceInfo result = null;
        // Starting at 0 means only positive scores can win. Because the comparison is strict, the
        // earlier row is kept on equal scores. For example, scores 0.8 and 0.9 that both pass the
        // threshold return the 0.9 row.
        float bestScore = 0.000f;
        SeldeViaFeatures verifyHelper = new SeldeViaFeatures();
        for (LocalFaceInfo local : faceInfos) {
            float[] cacPointArray = stringToFeature(local.getFeatureData());

            // Rows whose stored string is empty or fails to parse are skipped rather than failing
            // the whole query.
            if (cacPointArray == null || cacPointArray.length == 0) {
                continue;
            }

            float score = verifyHelper.CompareFeatures(features, cacPointArray);
            MDLog.d("LocalFaceVerifyService", "queryFaceInfo: CompareFeatures val:" + score);

            // 存在多张人脸匹配的情况，这种情况取人脸相似度最高的一张
            if (score >= MMCVHelper.matchThreshold && score > bestScore) {
                ZaoLog.logDebugTag("LocalFaceVerifyService", "queryFaceInfo: find a similar face:" + local.toString());
                bestScore = score;
                result = local;
            }
        }
        verifyHelper.Release();
        return result;
    }

    public String getInstallId() {
        // The id is generated on the first call that finds no stored value; the stored value is
        // returned from then on.
        String installId = KvStorage.getAppString("key_install_id", "");
        if (StringUtils2.isEmpty(installId)) {
            installId = generateId();
            KvStorage.putAppValue("key_install_id", installId);
        }
        return installId;
    }


    public void saveFaceInfo(LocalFaceInfo faceInfo) {
        // 从数据库查询 是否包含此人脸记录
        List<LocalFaceInfo> local = daoManager.getLocalFaceInfoDao().queryBuilder().where(LocalFaceInfoDao.Properties.RemoteFaceId.eq(faceInfo.getRemoteFaceId()))
                .list();
        // An existing row with the same remote face id selects update over insert, so repeated
        // saves do not add rows for one remote id.
        if (local != null && local.size() > 0) {
            // 如果有，则更新
            daoManager.getLocalFaceInfoDao().update(faceInfo);
        } else {
            // 如果没有 则新增
            daoManager.getLocalFaceInfoDao().insert(faceInfo);
        }
    }


    public LocalFaceInfo queryFaceInfoByRemoteId(String remoteId) {
        List<LocalFaceInfo> local = daoManager.getLocalFaceInfoDao().queryBuilder().where(LocalFaceInfoDao.Properties.RemoteFaceId.eq(remoteId))
                .list();
        if (local != null && local.size() > 0) {
            // If several rows share the remote id, the first one in query order is returned.
            return local.get(0);
        } else {
            return null;
        }
    }


    public static String generateId() {
        // A random UUID with its hyphens removed yields a 32-character hex string.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String featureToString(final float[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Each value is followed by a comma, so {1.0, 2.5} becomes "1.0,2.5,".
        for (float d : data) {
            builder.append(d).append(",");
        }
        return builder.toString();
    }

    public static float[] stringToFeature(String featureString) {
        if (StringUtils2.isEmpty(featureString)) {
            return null;
        }
        try {
            // String.split drops trailing empty strings, so the trailing comma from
            // featureToString adds no element and "1.0,2.5," parses back to two floats. Any
            // non-numeric entry makes parseFloat throw, and null is returned.
            String[] arr = featureString.split(",");
            float[] data = new float[arr.length];
            for (int i = 0; i < arr.length; i++) {
                data[i] = Float.parseFloat(arr[i]);
            }
            return data;
        } catch (Exception e) {
            ZaoLog.logDebugTag("LocalFaceVerifyService", "convertStrToFeatureData error");
            ZaoLog.logException("LocalFaceVerifyService", e);
        }
        return null;
    }

    public void deleteAll2() {
        daoManager.getLocalFaceInfoDao().deleteAll();
    }
}
