/*
 * Holds result-key constants for the recorder and builds the take_photo path under the app image
 * directory; getTakePhotoDir does not create the folder, so callers call mkdirs.
 */
package com.tellavo.zao.ui.choosemedia.recorder;

import com.tellavo.zao.core.AppDirs;

import java.io.File;

public class RecorderConfig {

    /**
     * 出参-图片的存储路径
     */
    @Deprecated
    public static String KEY_RESULT_PATH = "key_recorder_result_path";

    /**
     * 出参-传递FeatureId
     */
    public static String KEY_RESULT_FEATURE_ID = "key_recorder_result_feature_id";

    public static String getTakePhotoDir() {
        return AppDirs.getImageDir().getAbsolutePath() + File.separator + "take_photo";
    }
}
