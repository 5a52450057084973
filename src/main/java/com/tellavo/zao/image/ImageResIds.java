package com.tellavo.zao.image;

import com.tellavo.zao.R;

/**
 * Resource ids the image loader uses as view tag keys.
 */
public class ImageResIds {
    public static class TagIds {
        public static final int zaoImageLoaderTargetUrl = R.id.zaoImageLoaderTargetUrl;
    }
}
