/*
 * Reads a media item's face-data file into a byte array and attaches it to that same media object.
 * It returns null when the media or path is missing, when the file does not exist, or when reading
 * throws.
 */
package com.tellavo.zao.ui.choosemedia.face;

import com.tellavo.zao.models.db.FeatureMedia;
import com.mm.util.StringUtils2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 获取人脸原始数据
 */
public class FaceDataLoader {

    /**
     * 读取人脸数据文件
     */
    public static FeatureMedia loadFaceData(FeatureMedia media) {
        if (media == null || StringUtils2.isEmpty(media.getFaceDataPath())) {
            return null;
        }
        File faceDataFile = new File(media.getFaceDataPath());
        if (!faceDataFile.exists()) {
            return null;
        }
        // The buffer is sized from the file length, so an empty file yields a zero-length array
        // that is still attached and returned.
        byte[] oByte = new byte[(int) faceDataFile.length()];
        try {

            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(faceDataFile));
            int len = oByte.length;
            bis.read(oByte, 0, len);
            bis.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        media.setFace_big_features_(oByte);
        return media;
    }
}
