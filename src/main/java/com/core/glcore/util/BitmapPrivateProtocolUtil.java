package com.core.glcore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The recorder's capture files (".png_"): a lossless PNG image under the private suffix, so that
 * the gallery does not pick them up. saveBitmap writes one, getBitmap reads one back.
 */
public final class BitmapPrivateProtocolUtil {

    private BitmapPrivateProtocolUtil() {
    }

    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("could not encode " + path);
            }
        }
    }

    /** The image of a capture file; null when the file is missing or not an image. */
    public static Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
