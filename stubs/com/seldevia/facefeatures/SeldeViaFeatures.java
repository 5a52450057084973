// Stand-in for the native SeldeVia face feature SDK (com.seldevia.facefeatures.SeldeViaFeatures).
// A face's "big feature" is a SIDE x SIDE grey thumbnail of the face region; its feature vector is
// that thumbnail, centred and normalised; two faces compare by the cosine of their vectors.
package com.seldevia.facefeatures;

import com.momocv.FramePixels;
import com.seldevia.SeldeViaMMFrame;

public class SeldeViaFeatures {
    private static final int SIDE = 32;

    /**
     * Only checks that the model is non-null; its bytes are never read.
     */
    public boolean LoadModel(byte[] model) {
        return model != null;
    }

    public boolean ExtractFeaturesV3(SeldeViaMMFrame frame, SeldeViaFeaturesParams params, SeldeViaFeaturesInfo info) {
        int faces = params.multi_landmarks_137_ == null ? 0 : params.multi_landmarks_137_.length;
        info.face_big_features_ = new byte[faces][];
        info.face_small_features_ = new float[faces][];
        for (int i = 0; i < faces; i++) {
            float[] lm = params.multi_landmarks_137_[i];
            if (lm == null || lm.length < 274 || frame.data_ptr_ == null) {
                continue;
            }
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            for (int p = 0; p < 137; p++) {
                left = Math.min(left, lm[p]);
                right = Math.max(right, lm[p]);
                top = Math.min(top, lm[137 + p]);
                bottom = Math.max(bottom, lm[137 + p]);
            }
            byte[] thumb = new byte[SIDE * SIDE];
            int[][] grid = FramePixels.lumaGrid(frame.data_ptr_, frame.width_, frame.height_, frame.step_, frame.format_);
            for (int y = 0; y < SIDE; y++) {
                for (int x = 0; x < SIDE; x++) {
                    float fx = left + (x + 0.5f) * (right - left) / SIDE;
                    float fy = top + (y + 0.5f) * (bottom - top) / SIDE;
                    int gx = Math.max(0, Math.min(FramePixels.GRID - 1, (int) (fx * FramePixels.GRID / frame.width_)));
                    int gy = Math.max(0, Math.min(FramePixels.GRID - 1, (int) (fy * FramePixels.GRID / frame.height_)));
                    thumb[y * SIDE + x] = (byte) grid[gy][gx];
                }
            }
            info.face_big_features_[i] = thumb;
            info.face_small_features_[i] = ExtractFeatures(thumb);
        }
        return faces > 0;
    }

    public float[] ExtractFeatures(byte[] bigFeatures) {
        if (bigFeatures == null || bigFeatures.length == 0) {
            return null;
        }
        float[] v = new float[bigFeatures.length];
        float mean = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] = bigFeatures[i] & 0xff;
            mean += v[i];
        }
        mean /= v.length;
        double norm = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] -= mean;
            norm += v[i] * v[i];
        }
        norm = Math.sqrt(norm);
        for (int i = 0; i < v.length; i++) {
            v[i] = norm == 0 ? 0 : (float) (v[i] / norm);
        }
        return v;
    }

    /** Similarity from 0 (unlike) to 1 (same face). */
    public float CompareFeatures(float[] a, float[] b) {
        if (a == null || b == null || a.length != b.length) {
            return 0f;
        }
        double dot = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
        }
        return (float) Math.max(0, Math.min(1, dot));
    }

    public byte[] ParesBigFeaturesToImgBuf(byte[] bigFeatures) {
        return bigFeatures == null ? null : bigFeatures.clone();
    }

    public void Release() {
    }
}
