/*
 * Static helpers that read a video's duration or rotation with MediaMetadataRetriever, check
 * whether a path exists, and parse numbers. Every helper except the rotation read turns failures
 * into fallback values.
 */
package com.tellavo.zao.video.media;

import android.media.MediaMetadataRetriever;

import com.tellavo.zao.util.ZaoLog;

import java.io.File;

public class VideoFileUtils {

    public static long getVideoDuration(String videoURL) {
        try {
            File file = new File(videoURL);
            // A missing file returns 0 before any retriever is created.
            if(!file.exists()) {
                return 0L;
            }
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(videoURL);
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // If the duration key is absent or not numeric, parseLong returns -1. Callers can
                // therefore see either -1 or 0 for a failed read.
                return parseLong(duration);
            } finally {
                // Releasing in finally frees the retriever even when reading throws.
                mmr.release();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVideoRotation(String videoURL) throws java.io.IOException {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoURL);
            // This may be null when the file has no rotation entry. Errors from setDataSource
            // propagate to the caller.
            String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            ZaoLog.logDebugTag("getVideoInf", "rotation:" + rotation);
            return rotation;
        } finally {
            mmr.release();
        }
    }

    public static boolean fileExists(String filePath) {
        try {
            return new File(filePath).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static float parseFloat(String value) {
        try {
            // A null or malformed string yields 0f.
            return Float.valueOf(Float.parseFloat(value));
        } catch (Exception e) {
            return 0f;
        }
    }

    public static long parseLong(String str) {
        long value = -1;
        try {
            value = Long.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

}
