/*
 * Cuts the person out of a bitmap by running a segmentation model and writing its mask into the
 * alpha channel. segmentBitmap configures the static SegmentHelper, wraps the bitmap bytes in a
 * frame and processes it. If the model file is not valid or no mask comes back, the input bitmap
 * is returned unchanged. release passes through to SegmentHelper.release.
 */
package com.tellavo.zao.ui.choosemedia.face;

import android.graphics.Bitmap;

import com.core.glcore.util.SegmentHelper;
import com.core.glcore.vision.FrameHolder;
import com.core.glcore.vision.VisionParamsHolder;
import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderModelManager;
import com.mm.mediasdk.utils.BitmapUtils;
import com.dorviria.xscan.utils.FileUtil;

import java.io.File;

public class PortraitSegmenter {

    public static Bitmap segmentBitmap(Bitmap bitmap) {
        File momentModel = new File(RecorderModelManager.INSTANCE.getMomentModelPath());
        // The model path comes from RecorderModelManager; without a valid file no segmentation
        // runs.
        if (FileUtil.isValidFile(momentModel)) {
            SegmentHelper.setModelPath(momentModel.getAbsolutePath());
            byte[] bytes = BitmapUtils.toBytes(bitmap);
            SegmentHelper.setWidth(bitmap.getWidth());
            SegmentHelper.setHeight(bitmap.getHeight());

            // These static settings are read back into visionParams below, so they must be set
            // before those calls.
            SegmentHelper.setRotateDegree(0);
            SegmentHelper.setRestoreDegree(0);
            SegmentHelper.setIsFrontCamera(false);

            FrameHolder frameHolder = new FrameHolder();
            VisionParamsHolder visionParams = new VisionParamsHolder(4);
            frameHolder.setFormat(4);
            visionParams.setVideoMode(false);

            frameHolder.setDataPtr(bytes);
            frameHolder.setDataLen(bytes.length);
            frameHolder.setWidth(bitmap.getWidth());
            frameHolder.setHeight(bitmap.getHeight());
            frameHolder.setStep(bitmap.getWidth());

            visionParams.setFlipedShow(SegmentHelper.isFrontCamera());
            visionParams.setRotateDegree(SegmentHelper.getRotateDegree());
            visionParams.setRestoreDegree(SegmentHelper.getRestoreDegree());
            //算法抠图
            byte[] mask = SegmentHelper.process(frameHolder, visionParams, true);
            if (mask != null) {
                //合成人像
                int[] pixelsCrop = new int[mask.length];
                // getPixels needs room for width × height entries, so the mask must be at least
                // that long.
                bitmap.getPixels(pixelsCrop, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                for (int i = 0; i < mask.length; i++) {
                    int alpha = mask[i] & 0xff;
                    // Each mask byte becomes the pixel's alpha while the RGB bits are kept; an
                    // opaque pixel 0xFF336699 with mask value 0x80 becomes 0x80336699.
                    pixelsCrop[i] = pixelsCrop[i] & 0xFFFFFF | alpha << 24;
                }
                // A new ARGB_8888 bitmap is built from the combined pixels, and the caller's
                // bitmap object itself is not modified.
                bitmap = Bitmap.createBitmap(pixelsCrop, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
        }
        return bitmap;
    }

    public static void release(){
        SegmentHelper.release();
    }
}
