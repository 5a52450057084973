/*
 * Vetoes a frame when the average brightness inside the first detected face falls in a middle
 * band, so focus is only reconsidered on darker or brighter faces. It averages bytes of the
 * frame's data buffer over the face box. It rejects nothing when there is no face, no face result,
 * or a buffer of the wrong size.
 */
package com.talvetra.moment.focus.filter;

import com.core.glcore.vision.FaceResult;
import com.core.glcore.vision.FrameResult;

public class BrightnessFilter implements FrameFilter {

    private long lastLuminance = -20;//默认的亮度值不能触发屏蔽

    @Override
    public boolean accept(FrameResult frame) {
        if (frame == null){
            return false;
        }

        //人脸区域亮度适中时过滤本帧
        if (frame.getFaceCount() > 0) {
            FaceResult faceResult = frame.getFaceResult(0);
            if(faceResult == null){
                return false;
            }
            byte[] data = frame.data;
            float[] origRect = faceResult.getOrigFaceRect();
            int frameCap = frame.getFrameIndex() * frame.getDetectIndex();
            int faceCap = (int) origRect[2] * (int) origRect[3];
            // The buffer must be exactly frameCap * 3 / 2 bytes, the size of a 4:2:0 YUV image
            // whose first frameCap bytes the loop reads; 640 by 480 needs 460800. A face larger
            // than the frame is also refused.
            if (frameCap * 3 / 2 != data.length || frameCap < faceCap){
                return false;
            }

            int left = Math.max((int) origRect[0], 0);
            int top = Math.max((int) origRect[1], 0);
            // Clips the box to the right and bottom edges: with getFrameIndex 640, x 600 and width
            // 80, only 40 columns are read. getFrameIndex is used as the row stride.
            int width = (int) origRect[2] + (int) origRect[0] > frame.getFrameIndex() ?
                    frame.getFrameIndex() - (int) origRect[0] : (int) origRect[2];
            int height = (int) origRect[3] + (int) origRect[1] > frame.getDetectIndex() ?
                    frame.getDetectIndex() - (int) origRect[1] : (int) origRect[3];
            long luminance = 0;
            int count = width * height;
            int index = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    index = (y + top) * frame.getFrameIndex() + (left + x);
                    luminance += data[index] & 0xff;
                }
            }
            luminance /= count;
            // A mean from 101 to 169 vetoes the frame; a sum of 13000 over 100 pixels gives 130
            // and returns true.
            if (luminance < 170 && luminance > 100) {
                return true;
            } else {
                lastLuminance = luminance;
                return false;
            }
        }
        return false;
    }
}
