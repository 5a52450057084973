package com.tellavo.zao.ui.choosemedia.recorder.verify.filter;

import android.graphics.Bitmap;

/**
 * Filter for the verification preview that blends the frames with a colour image
 * (R.mipmap.ic_verify_filter_color); the recorder's filter group renders it.
 */
public class BlendFilterGroup {
    private final Bitmap blendImage;

    public BlendFilterGroup(Bitmap blendImage) {
        this.blendImage = blendImage;
    }
}
