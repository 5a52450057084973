/*
 * Callbacks for a feature-extraction run: start, each extracted model with a total, failure, and
 * finish.
 */
package com.tellavo.zao.ui.choosemedia.beauty;

import com.tellavo.zao.models.feature.FeatureModel;

public interface FeatureListener {
    // 开始处理
    void onStart();

    // 特征提取成功
    void onFeature(int total, FeatureModel model);

    // 特征提取失败
    void onError();

    // 特征提取完毕
    void onFinish();
}
