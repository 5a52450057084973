/*
 * Copies a bitmap's pixels out in RGBA byte order.
 */
package com.mm.mediasdk.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The bitmap's pixels as RGBA bytes, 4 a pixel, row after row. */
    public static byte[] toBytes(Bitmap bitmap) {
        Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        int w = rgba.getWidth();
        int h = rgba.getHeight();
        int[] argb = new int[w * h];
        rgba.getPixels(argb, 0, w, 0, 0, w, h);
        ByteBuffer out = ByteBuffer.allocate(argb.length * 4);
        for (int c : argb) {
            // Reorders each packed ARGB int: 0x80FF0010 gives the bytes FF, 00, 10, 80; the byte
            // cast keeps the low 8 bits of each shift.
            out.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        }
        return out.array();
    }
}
