/*
 * Reports whether any decoder among the device's regular codecs lists the HEVC MIME type, matched
 * without regard to case. Encoders are skipped, and the first match returns true.
 */
package com.dorviria.config.feature.flag.source;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** The H.265 playback switch: on when this device has an HEVC video decoder. */
public class FeatureSwitch {

    public static boolean isEnabled() {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if ("video/hevc".equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no HEVC decoder is found or when listing the codecs threw.
        return false;
    }
}
