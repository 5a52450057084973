/*
 * Glide transformation that clips a bitmap to a rounded rectangle with its own radius per corner.
 * With CENTER_CROP the bitmap is first cropped to the requested size; any other scale type keeps
 * its own size. The source is painted through a shader that fills a rounded-rect path on a pooled
 * ARGB_8888 bitmap, so only the area inside the path is drawn. The disk key, equals and hashCode
 * all cover the four radii and the scale type.
 */
package com.tellavo.zao.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Rounds each corner with its own radius (px), after a center crop when the view crops its image.
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private final int topLeft;
    private final int bottomLeft;
    private final int topRight;
    private final int bottomRight;
    private final ImageView.ScaleType scaleType;

    public RoundedCornersTransform(int topLeft, int bottomLeft, int topRight, int bottomRight, ImageView.ScaleType scaleType) {
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.scaleType = scaleType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // For other scale types the radii apply to the bitmap's own pixels, not to the view's
        // size.
        Bitmap source = scaleType == ImageView.ScaleType.CENTER_CROP
                ? TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight) : toTransform;
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        // Alpha is needed for the corners that fall outside the path.
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Path and bitmap are the same size, so each pixel comes from the same spot in the source;
        // CLAMP only matters at the edges.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        // The radii go in as x and y pairs, clockwise from top-left to top-right, bottom-right and
        // bottom-left, which is not the constructor's argument order.
        path.addRoundRect(new RectF(0, 0, w, h), new float[]{
                topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The scale type is included because it changes the output for the same radii.
        messageDigest.update(("RoundedCornersTransform" + topLeft + "," + bottomLeft + "," + topRight + ","
                + bottomRight + "," + scaleType).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        return topLeft == other.topLeft && bottomLeft == other.bottomLeft && topRight == other.topRight
                && bottomRight == other.bottomRight && scaleType == other.scaleType;
    }

    @Override
    public int hashCode() {
        return ("RoundedCornersTransform" + topLeft + "," + bottomLeft + "," + topRight + "," + bottomRight + "," + scaleType).hashCode();
    }
}
