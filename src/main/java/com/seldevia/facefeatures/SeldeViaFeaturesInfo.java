/*
 * Holds two per-face feature arrays: float micro-expression features and byte detailed features.
 */
package com.seldevia.facefeatures;

public class SeldeViaFeaturesInfo {
    public float[][] face_small_features_; // 单实例微表情的特征数组。
    public byte[][] face_big_features_; // 单实例详细特征的特征数组。
}
