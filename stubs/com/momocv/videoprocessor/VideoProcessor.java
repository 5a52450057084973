// Stand-in for the native momocv face detector (com.momocv.videoprocessor.VideoProcessor).
// Finds one face where the frame differs from its border colour; a blank frame has none.
package com.momocv.videoprocessor;

import com.momocv.FramePixels;
import com.momocv.MMFrame;
import com.momocv.SingleFaceInfo;

public class VideoProcessor {
    private boolean loaded;

    /**
     * Only checks that both models are given: the model bytes are never read, so any non-null pair
     * counts as loaded.
     */
    public boolean LoadModel(byte[] fdModel, byte[] faModel) {
        loaded = fdModel != null && faModel != null;
        return loaded;
    }

    public boolean LoadModel(String fdModelPath, String faModelPath) {
        loaded = fdModelPath != null && faModelPath != null;
        return loaded;
    }

    public boolean ProcessFrame(MMFrame frame, VideoParams params, VideoInfo info) {
        info.facesinfo_ = new SingleFaceInfo[0];
        info.faces_attributes_ = new FaceAttribute[0];
        if (!loaded || frame == null) {
            return false;
        }
        int[][] grid = FramePixels.lumaGrid(frame.data_ptr_, frame.width_, frame.height_, frame.step_, frame.format_);
        float[] rect = FramePixels.subjectRect(grid, frame.width_, frame.height_);
        if (rect == null) {
            return true;
        }
        info.facesinfo_ = new SingleFaceInfo[]{face(rect)};
        FaceAttribute attribute = new FaceAttribute();
        attribute.skin_threshold_ = new int[0];
        info.faces_attributes_ = new FaceAttribute[]{attribute};
        return true;
    }

    public void Release() {
        loaded = false;
    }

    /**
     * The landmarks are points spaced evenly round the ellipse inside the box, not fitted to the
     * face. The Euler angles are all zero and the tracking id is always 1.
     */
    static SingleFaceInfo face(float[] rect) {
        SingleFaceInfo face = new SingleFaceInfo();
        face.tracking_id_ = 1;
        face.face_rect_ = rect.clone();
        face.orig_face_rect_ = rect.clone();
        face.landmarks_96_ = interleaved(rect, 96);
        face.orig_landmarks_96_ = interleaved(rect, 96);
        face.landmarks_68_ = interleaved(rect, 68);
        face.landmarks_104_ = interleaved(rect, 104);
        face.orig_landmarks_104_ = interleaved(rect, 104);
        face.landmarks_137_ = planar(rect, 137);
        face.orig_landmarks_137_ = planar(rect, 137);
        face.euler_angles_ = new float[]{0f, 0f, 0f};
        return face;
    }

    /** Points on the ellipse inscribed in rect, as x1,y1,x2,y2... */
    private static float[] interleaved(float[] rect, int count) {
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            points[2 * i] = x(rect, i, count);
            points[2 * i + 1] = y(rect, i, count);
        }
        return points;
    }

    /** Points on the ellipse inscribed in rect, all x values first, then all y values. */
    private static float[] planar(float[] rect, int count) {
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            points[i] = x(rect, i, count);
            points[count + i] = y(rect, i, count);
        }
        return points;
    }

    private static float x(float[] rect, int i, int count) {
        double a = 2 * Math.PI * i / count;
        return (float) ((rect[0] + rect[2]) / 2 + Math.cos(a) * (rect[2] - rect[0]) / 2);
    }

    private static float y(float[] rect, int i, int count) {
        double a = 2 * Math.PI * i / count;
        return (float) ((rect[1] + rect[3]) / 2 + Math.sin(a) * (rect[3] - rect[1]) / 2);
    }
}
