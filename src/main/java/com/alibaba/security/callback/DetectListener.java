package com.alibaba.security.callback;

import android.content.Context;

/**
 * 人脸扫描结果监听
 *
 */
public interface DetectListener {

    /**
     * 检测开始
     */
    void onStart();

    /**
     * 检测中，百分比
     *
     * @param duration 当前时长
     * @param total    总时长
     */
    void onProgress(int duration, int total);

    /**
     * 绘制自定义遮罩层
     */
    void drawOverlay(Context context, int width, int height, int centorRadius, int moveX);

    /**
     * Receives each frame as NV21 bytes along with a float array of results for that frame.
     */
    void onFrameData(byte[] nv21Byte, float[] result);
}
