// Stand-in for the media SDK's portrait segmentation (com.core.glcore.util.SegmentHelper, backed by
// the native momocv segmentation model). It computes a plain mask from the frame itself: a pixel
// counts as the person (255) when its colour differs clearly from the background colour, taken as
// the average of the four corners, and as background (0) otherwise.
package com.core.glcore.util;

import com.core.glcore.vision.FrameHolder;
import com.core.glcore.vision.VisionParamsHolder;

public final class SegmentHelper {

    private static final int THRESHOLD = 60;

    private static String modelPath;
    private static int width;
    private static int height;
    private static int rotateDegree;
    private static int restoreDegree;
    private static boolean frontCamera;

    private SegmentHelper() {
    }

    public static void setModelPath(String path) {
        modelPath = path;
    }

    public static void setWidth(int w) {
        width = w;
    }

    public static void setHeight(int h) {
        height = h;
    }

    public static void setRotateDegree(int degree) {
        rotateDegree = degree;
    }

    public static void setRestoreDegree(int degree) {
        restoreDegree = degree;
    }

    public static void setIsFrontCamera(boolean front) {
        frontCamera = front;
    }

    public static boolean isFrontCamera() {
        return frontCamera;
    }

    public static int getRotateDegree() {
        return rotateDegree;
    }

    public static int getRestoreDegree() {
        return restoreDegree;
    }

    /**
     * One mask byte per pixel for an RGBA frame (4 bytes a pixel) of the set size; null without a
     * model or when the frame does not match the size.
     */
    public static byte[] process(FrameHolder frame, VisionParamsHolder params, boolean still) {
        byte[] data = frame.getImageBytes();
        int pixels = width * height;
        if (modelPath == null || data == null || pixels <= 0 || data.length < pixels * 4) {
            return null;
        }
        int[] corners = {0, width - 1, (height - 1) * width, pixels - 1};
        int br = 0, bg = 0, bb = 0;
        for (int c : corners) {
            br += data[c * 4] & 0xff;
            bg += data[c * 4 + 1] & 0xff;
            bb += data[c * 4 + 2] & 0xff;
        }
        br /= 4;
        bg /= 4;
        bb /= 4;
        byte[] mask = new byte[pixels];
        for (int i = 0; i < pixels; i++) {
            int d = Math.abs((data[i * 4] & 0xff) - br) + Math.abs((data[i * 4 + 1] & 0xff) - bg)
                    + Math.abs((data[i * 4 + 2] & 0xff) - bb);
            mask[i] = (byte) (d > THRESHOLD ? 255 : 0);
        }
        return mask;
    }

    public static void release() {
        modelPath = null;
    }
}
