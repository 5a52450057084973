/*
 * Builds the app's file locations. Most live under Zao in the internal files directory, and
 * exported media goes to DCIM/ZAO on external storage. Each face feature gets its own folder,
 * Zao/facecache/<featureId>, which holds face_img, big_face_data and big_face_data_img. Except for
 * getZaoDir, the directory getters create what they return with mkdirs and ignore the result.
 */
package com.tellavo.zao.util;

import android.os.Environment;

import com.tellavo.zao.core.AppDirs;

import java.io.File;

public class FilePathUtil {

    public static File getZaoDir() {
        return new File(AppDirs.getApplication().getFilesDir(), "Zao");
    }

    public static File getDcimDir() {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM" + File.separator + "ZAO");
        file.mkdirs();
        return file;
    }

    public static File getVideoFile(String model) {
        // The name comes from the MD5 of model, so the same model string always maps to the same
        // file.
        return new File(getDcimDir(), "V_" + Md5Utils.md5(model) + ".mp4");
    }

    public static File getGifFile(String model) {
        return new File(getDcimDir(), "GIF_" + Md5Utils.md5(model) + ".gif");
    }

    public static File getPngFile(String model) {
        return new File(getDcimDir(), "PNG_" + Md5Utils.md5(model) + ".png");
    }

    public static File getTmpDir() {
        File file = new File(getZaoDir(), "tmp");
        file.mkdirs();
        return file;
    }

    private static File getFaceCacheDir() {
        File faceCacheDir = new File(getZaoDir(), "facecache");
        faceCacheDir.mkdirs();
        return faceCacheDir;
    }

    private static File getFaceDir(String featureId) {
        // featureId is used unchanged as the folder name, so it must be a single valid path
        // segment.
        File faceDir = new File(getFaceCacheDir(), featureId);
        if (!faceDir.exists()) {
            faceDir.mkdirs();
        }

        return faceDir;
    }

    /**
     * mkdirs also creates the Zao directory if it does not exist yet.
     */
    public static File getFilterDir() {
        File filterDir = new File(getZaoDir(), "recorder_filter");
        filterDir.mkdirs();
        return filterDir;
    }

    public static File getModelDir() {
        File modelDir = new File(getZaoDir(), "recorder_model");
        modelDir.mkdirs();
        return modelDir;
    }

    static File getBigFaceDataFile(String featureId) {
        return new File(getFaceDir(featureId), "big_face_data");
    }

    static File getBigFaceDataImgFile(String featureId) {
        return new File(getFaceDir(featureId), "big_face_data_img");
    }

    public static File getFaceImgFile(String featureId) {
        return new File(getFaceDir(featureId), "face_img");
    }
}
