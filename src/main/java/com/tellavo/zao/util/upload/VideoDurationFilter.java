/*
 * Photo picker filter that rejects videos whose duration falls outside a range given in seconds;
 * items that are not videos by title always pass.
 */
package com.tellavo.zao.util.upload;

import com.tellavo.zao.ui.photopicker.entity.Photo;
import com.tellavo.zao.ui.photopicker.filter.IncapableCause;
import com.tellavo.zao.ui.photopicker.filter.PhotoFilter;

public class VideoDurationFilter implements PhotoFilter {
    private int minSeconds;
    private int maxSeconds;
    private String message;

    public VideoDurationFilter(int minSeconds, int maxSeconds, String message) {
        this.minSeconds = minSeconds;
        this.maxSeconds = maxSeconds;
        this.message = message;
    }

    @Override
    public IncapableCause check(Photo item) {

        if (!Photo.isVideo(item.title)) {
            return null;
        }
        // Duration is compared in milliseconds with inclusive bounds; e.g. min 3 and max 60 reject
        // 2999 and 60001 but accept 3000 and 60000.
        if ((item.duration > maxSeconds * 1000)
                || (item.duration < minSeconds * 1000)) {
            return new IncapableCause(1, message);
        }

        return null;
    }
}
