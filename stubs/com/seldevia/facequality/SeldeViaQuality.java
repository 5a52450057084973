// Stand-in for the native SeldeVia face quality SDK (com.seldevia.facequality.SeldeViaQuality).
// Brightness and clarity are measured from the pixels inside each face's landmarks.
package com.seldevia.facequality;

import com.momocv.FramePixels;
import com.seldevia.SeldeViaMMFrame;

public class SeldeViaQuality {
    private boolean loaded;

    /**
     * Only checks that the model is non-null; its bytes are never read.
     */
    public boolean LoadModel(byte[] model) {
        loaded = model != null;
        return loaded;
    }

    public boolean ProcessFrame(SeldeViaMMFrame frame, SeldeViaQualityParams params, SeldeViaQualityInfo info) {
        int faces = params.multi_origin_landmarks_96_ == null ? 0 : params.multi_origin_landmarks_96_.length;
        info.facesqualityinfo_ = new SeldeViaSingleFaceQualityInfo[faces];
        int[][] grid = FramePixels.lumaGrid(frame.data_ptr_, frame.width_, frame.height_, frame.step_, frame.format_);
        for (int i = 0; i < faces; i++) {
            SeldeViaSingleFaceQualityInfo q = new SeldeViaSingleFaceQualityInfo();
            float[] lm = params.multi_origin_landmarks_96_[i];
            if (grid == null || lm == null || lm.length < 2 || !loaded) {
                info.facesqualityinfo_[i] = q; // flag 0: not computed
                continue;
            }
            float[] rect = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (int p = 0; p + 1 < lm.length; p += 2) {
                rect[0] = Math.min(rect[0], lm[p]);
                rect[2] = Math.max(rect[2], lm[p]);
                rect[1] = Math.min(rect[1], lm[p + 1]);
                rect[3] = Math.max(rect[3], lm[p + 1]);
            }
            float mean = FramePixels.meanLuma(grid, rect, frame.width_, frame.height_);
            double var = 0;
            int n = 0, spots = 0;
            for (int gy = 0; gy < FramePixels.GRID; gy++) {
                float y = (gy + 0.5f) * frame.height_ / FramePixels.GRID;
                for (int gx = 0; gx < FramePixels.GRID; gx++) {
                    float x = (gx + 0.5f) * frame.width_ / FramePixels.GRID;
                    if (x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3]) {
                        var += (grid[gy][gx] - mean) * (grid[gy][gx] - mean);
                        if (grid[gy][gx] > 245) spots++;
                        n++;
                    }
                }
            }
            q.face_qality_flag = 1;
            q.Brightness = mean;
            q.Clarity = n == 0 ? 0 : (float) Math.sqrt(var / n) * 2;
            q.SpotRatio = n == 0 ? 0 : spots / (float) n;
            // Face light and liveness are fixed at 1 for every measured face. The occlusion,
            // liveness and motion blur switches in the params are ignored.
            q.facelight_result_ = 1;
            q.liveness_ = 1;
            q.quality_score = Math.min(1f, q.Clarity / 60f);
            q.tracking_id_ = params.multi_tracking_id_ != null && i < params.multi_tracking_id_.length ? params.multi_tracking_id_[i] : 0;
            info.facesqualityinfo_[i] = q;
        }
        return loaded;
    }

    public void Release() {
        loaded = false;
    }
}
