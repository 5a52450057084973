/*
 * Extends the base parameters with per-face 96- and 137-point landmarks, Euler angles and tracking
 * IDs, plus an integer that selects the big-feature version from the nested constants.
 */
package com.seldevia.facefeatures;

import com.seldevia.SeldeViaBaseParams;

public class SeldeViaFeaturesParams extends SeldeViaBaseParams {
    public float[][] multi_landmarks_96_; // 多实例96点人脸关键点数组，每张人脸由192个浮点数表示(x1,y1,x1,y1,...)。
    public float[][] multi_landmarks_137_; // 多实例137点人脸关键点数组，每张人脸由274个浮点数表示(x1,y1,x1,y1,...)。
    public float[][] multi_euler_angles_; // 多实例欧拉角数组，每张人脸由3个浮点数表示(pitch yaw roll)。
    public int[] multi_tracking_id_; // 多实例跟踪ID数组，第i个表示第i张人脸(人脸每序号按照人脸框的面积降序排列)的跟踪ID。

    /**
     * Defaults to V3. Assign only one of the nested constants, because their values are not a
     * plain 0–3 sequence.
     */
    public int big_features_version_=BigFeatureVersion.V3;

    // 提取大特征版本枚举变量
    public class BigFeatureVersion {
        // V0/V1版本系统参数是相同的，区别在于big_features的配置，
        // 注意：当启用V0部分参数无法使用，具体请详见对应模型的使用说明
        public static final int V0=1597463007;
        public static final int V1=1597463022;
        // V2版本提取系数人脸微表情特征
        public static final int V2=1597462955;
        // V3 版本字节特征
        public static final int V3=1597462989;

    };
}
