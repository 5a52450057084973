/*
 * Decodes, downscales, rotates, crops and saves bitmaps, and asks the media scanner to index
 * files. The scaling paths read only the image bounds first to choose a scale, then decode with a
 * sample size, resize to the exact target, and correct orientation from the EXIF tag via
 * readRotationFromPath and exifOrientationToDegrees. ScaledImage pairs the resulting bitmap with
 * the divisor applied to the source size. Several steps recycle their input once a new bitmap
 * exists, so a caller must not keep using a bitmap it passed in unless the method returned that
 * same object.
 */
package com.tellavo.zao.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.core.AppDirs;
import com.mm.util.StringUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils2 {

    /**
     * Returns false only for a null or empty path; otherwise it sends the scan broadcast and
     * returns true without checking the outcome.
     */
    public static boolean scanFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(file)));
        AppDirs.getApplication().sendBroadcast(scanIntent);
        return true;
    }

    /**
     * 把bitmap存为png文件
     */
    public static boolean saveAsPng(Bitmap bitmap, File out) {

        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the 85 quality value does not change the output; the stream is
            // closed on every path, and failure to open or write yields false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Bitmap decodeBitmap(String bitmapPath, Bitmap.Config inPreferredConfig) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = inPreferredConfig;
        // decodeFile gives null for a missing or undecodable file, and rotateByExif passes null
        // through.
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        bitmap = rotateByExif(bitmap, bitmapPath);
        return bitmap;
    }

    public static boolean needOptimizeSize(String pImagePath, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decoding allocates no pixels; on a decode error the bounds come back as -1,
        // so the method returns false.
        BitmapFactory.decodeFile(pImagePath, options);
        ZaoLog.logDebug("tang-------needOptimizeImageSize SIZE " + options.outWidth + ":" + options.outHeight + "    " + maxWidth + "  " + maxHeight);
        // Each side is tested against both limits, so the result is true when either side exceeds
        // the smaller limit; 900x900 with maxWidth 1000 and maxHeight 800 returns true.
        return options.outHeight > maxWidth
                || options.outHeight > maxHeight
                || options.outWidth > maxWidth
                || options.outWidth > maxHeight;
    }

    public static int[] getImageSize(String pImagePath) {
        // Result is {width, height}; an empty path gives {0, 0}, and an unreadable file gives -1
        // values.
        int[] imgSize = {0, 0};
        if (StringUtils2.isEmpty(pImagePath)) {
            return imgSize;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pImagePath, options);
        imgSize[0] = options.outWidth;
        imgSize[1] = options.outHeight;
        return imgSize;
    }

    /**
     * 压缩图片
     */
    public static ScaledImage compressImage(String pictruePath, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(pictruePath, options);
        int maxSize, minSize;
        maxSize = options.outHeight;
        minSize = options.outWidth;
        if (options.outWidth > options.outHeight) {
            maxSize = options.outWidth;
            minSize = options.outHeight;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("原图分辨率是 " + options.outWidth + ":" + options.outHeight + "   路径是 " + pictruePath + "  ");
        float scale = 1.0f;
        // 输出缩放日志
        sb.append("\n图片比例是 其他比例");
        if (maxSize >= maxHeight) {
            scale = (float) maxSize / maxHeight;
        } else if (minSize > maxWidth) {
            scale = (float) minSize / maxWidth;
        }
        int w, h;
        w = (int) (options.outWidth / scale);
        h = (int) (options.outHeight / scale);
        sb.append("\n最终计算出来的缩放比是" + scale + "\n最终理想分辨率是 " + w + ":" + h);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The sample size only shrinks the decode to save memory; the decoder rounds 3 down to 2,
        // giving 2000x1500, and createScaledBitmap then produces the exact w by h.
        if (scale > 2) {
            decodeOptions.inSampleSize = (int) scale;
        }
        Bitmap srcBitmap = BitmapFactory.decodeFile(pictruePath, decodeOptions);
        Bitmap bmp = srcBitmap == null ? null : Bitmap.createScaledBitmap(srcBitmap, w, h, true);
        // createScaledBitmap returns the source itself when the size is unchanged, so the source
        // is recycled only when a distinct bitmap came back.
        if (srcBitmap != null && !srcBitmap.equals(bmp)) {
            // 缩放得到了新图
            if (!srcBitmap.isRecycled()) {
                srcBitmap.recycle(); // 释放srcBitmap所占的内存
            }
        }
        Bitmap bitmap = bmp;
        // If scaling produced nothing, a full-size decode is tried instead while the computed
        // scale is still reported; a missing file leaves the bitmap null.
        if (bmp == null || bmp.isRecycled()) {
            bitmap = BitmapFactory.decodeFile(pictruePath);
        }
        ZaoLog.logDebug("tang-----图片缩放调试信息 " + sb.toString());
        return new ScaledImage(scale,
                rotateByExif(bitmap, pictruePath));
    }

    /**
     * 按最大宽高缩放图片，再按给定角度旋转
     */
    public static ScaledImage scaleBitmap(final Bitmap srcBitmap, int maxWidth, int maxHeight, int rotation, boolean isSrcRecycle) {
        int width, height;
        width = srcBitmap.getWidth();
        height = srcBitmap.getHeight();
        final int maxSize = Math.max(width, height);
        final int minSize = Math.min(width, height);
        float scale = 1.0f;
        if (maxSize >= maxHeight) {
            scale = (float) maxSize / maxHeight;
        } else if (minSize > maxWidth) {
            scale = (float) minSize / maxWidth;
        }
        int w, h;
        w = (int) (width / scale);
        h = (int) (height / scale);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (scale > 2) {
            options.inSampleSize = (int) scale;
        }
        Bitmap bmp = Bitmap.createScaledBitmap(srcBitmap, w, h, true);
        if (bmp != srcBitmap && isSrcRecycle) {
            // 缩放得到了新图
            srcBitmap.recycle(); // 释放srcBitmap所占的内存
        }
        return new ScaledImage(scale, rotateBitmap(bmp, rotation, isSrcRecycle));
    }

    /**
     * 根据图片的EXIF方向信息旋转图片
     */
    public static Bitmap rotateByExif(Bitmap image, String pImgPath) {
        if (image == null) return null;
        int degree = readRotationFromPath(pImgPath);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // Rotating by 90 or 270 swaps width and height in the new bitmap; the filter flag
            // smooths the resampling.
            Bitmap newImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            image.recycle();
            return newImage;
        }
        return image;
    }

    /**
     * Like rotateByExif, but it takes the angle from the caller and recycles the input only on
     * request; an angle of 0 returns the input object itself.
     */
    public static Bitmap rotateBitmap(Bitmap image, int degree, boolean pIsSrcRecycle) {
        if (image == null) return null;
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap newImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            if (pIsSrcRecycle) {
                image.recycle();
            }
            return newImage;
        }
        return image;
    }

    /**
     * Crops the largest centered square, whose side is the shorter edge; for 1080x1920 the side is
     * 1080, offsetX is 540-540=0 and offsetY is 960-540=420. Any exception is logged and yields
     * null.
     */
    public static Bitmap cropCenterSquare(Bitmap in) {
        try {
            if (in == null) {
                return null;
            }

            int w = in.getWidth();
            int h = in.getHeight();

            int zoneSize;
            int offsetX, offsetY;  // 裁剪区域左上角的坐标。

            zoneSize = w > h ? h : w;
            offsetX = w / 2;
            offsetY = h / 2;

            offsetX -= zoneSize / 2;
            offsetY -= zoneSize / 2;

            return Bitmap.createBitmap(in, offsetX, offsetY, zoneSize, zoneSize);
        } catch (Exception e) {
            MDLog.printErrStackTrace("ZAO", e);
            return null;
        }
    }

    /**
     * Only IOException is caught and mapped to 0 degrees.
     */
    public static int readRotationFromPath(String pathName) {
        try {
            final ExifInterface exifReader = new ExifInterface(pathName);
            return exifOrientationToDegrees(exifReader);
        } catch (IOException e) {
            MDLog.printErrStackTrace("MMCVHelper", e);
            return 0;
        }
    }

    /**
     * Reads from the stream's current position and leaves closing the stream to the caller.
     */
    public static int readRotationFromStream(InputStream inputstream) {
        try {
            final ExifInterface exifReader = new ExifInterface(inputstream);
            return exifOrientationToDegrees(exifReader);
        } catch (IOException e) {
            MDLog.printErrStackTrace("MMCVHelper", e);
            return 0;
        }
    }

    /**
     * Only the three pure rotation orientations map to angles; normal, the 0 default used when the
     * tag is absent, and the mirrored or transposed values all give 0, so flips are not undone.
     */
    public static int exifOrientationToDegrees(ExifInterface exif) {

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        int degrees = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    /**
     * scale is the divisor applied to the source width and height, where 1 means unscaled; the -1
     * default is always overwritten by the constructor.
     */
    public static class ScaledImage {
        public float scale = -1;
        public Bitmap bitmap;

        public ScaledImage(float pScale, Bitmap pBitmap) {
            scale = pScale;
            bitmap = pBitmap;
        }
    }
}
