/*
 * Reads duration, size, rotation and frame rate of a video through a software retriever into a
 * Video object, storing rotation in bitrate and frame rate in rotation; loadInfoNormalized then
 * swaps width and height for a 90 or 270 degree rotation.
 */
package com.tellavo.zao.util.upload.compress;

import android.text.TextUtils;

import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft;

/**
 * 获取视频信息类
 */
public class VideoInfoLoader {

    /**
     * 加载视频信息.
     *
     * @param video 视频信息
     * @return 获取视频信息是否成功
     */
    public static final boolean loadInfo(Video video) {
        String path = video.filePath;
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("Video path cannot be null.");
        }
        boolean isSuccess = false;
        VideoDataRetrieverBySoft retriever = new VideoDataRetrieverBySoft();
        try {
            // When init fails or anything throws, the fields keep their previous values and false
            // is returned.
            if (retriever.init(path)) {
                video.durationMs = retriever.getDuration() / 1000;
                // 使用 bitrate 记录 rotation
                video.setVideoWidth(retriever.getWidth());
                video.setVideoHeight(retriever.getHeight());
                video.bitrate = retriever.getRotation();
                // 使用 rotation 记录 framerate
                video.rotation = (int) retriever.getFrameRate();
                isSuccess = true;
            }
        } catch (Throwable tr) {
            com.tellavo.zao.util.CommonUtil.reportError(tr);
        } finally {
            retriever.release();
        }
        return isSuccess;
    }

    /**
     * 加载视频信息, 并根据需要旋转视频宽高.
     *
     * @param video 视频信息
     * @return 获取视频信息是否成功
     */
    public static boolean loadInfoNormalized(Video video) {
        // The swap runs even when loading failed, using whatever bitrate already held; e.g.
        // 1920x1080 at 90 becomes 1080x1920.
        boolean isSuccess = loadInfo(video);
        if (video.bitrate == 90 || video.bitrate == 270) {
            int tmp = video.getVideoWidth();
            video.setVideoWidth(video.getVideoHeight());
            video.setVideoHeight(tmp);
        }
        return isSuccess;
    }
}
