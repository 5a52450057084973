/*
 * Glide transformation that fits each bitmap inside a fixed box given at construction, ignoring
 * the size Glide asks for. Equality, hash code and disk cache key all come from the same
 * "ResizeTransform" plus width and height text, so caches treat equal sizes as one transformation.
 */
package com.tellavo.zao.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Scales the image to fit inside width x height (px), keeping its proportions.
 */
public class ResizeTransform extends BitmapTransformation {
    private final int width;
    private final int height;

    public ResizeTransform(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Uses the stored size, not outWidth/outHeight: a 1000x500 bitmap with a 200x200 box
        // becomes 200x100.
        return TransformationUtils.fitCenter(pool, toTransform, width, height);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Must change whenever width or height does, or a cached result of another size would be
        // reused.
        messageDigest.update(("ResizeTransform" + width + "x" + height).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResizeTransform && ((ResizeTransform) o).width == width && ((ResizeTransform) o).height == height;
    }

    @Override
    public int hashCode() {
        return ("ResizeTransform" + width + "x" + height).hashCode();
    }
}
