/*
 * Read-mostly view over one face: a SingleFaceInfo for geometry and landmarks, and an optional
 * FaceAttribute for eye, expression and warped-landmark data. Every getter reads the wrapped
 * objects directly, so arrays come back by reference and changes show up in the source objects.
 * FrameResult.rebuildFaceResults creates these and sets the attribute only when the frame has
 * attributes, so attribute getters throw NullPointerException on results built without one.
 */
package com.core.glcore.vision;

import com.momocv.SingleFaceInfo;
import com.momocv.videoprocessor.FaceAttribute;

public class FaceResult {
    private SingleFaceInfo faceInfo;
    private FaceAttribute faceAttribute;

    public void setFaceInfo(SingleFaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }

    public void setFaceAttribute(FaceAttribute faceAttribute) {
        this.faceAttribute = faceAttribute;
    }

    /**
     * Needs setFaceInfo first; every face-info getter dereferences faceInfo without a check.
     */
    public int getTrackingId() {
        return this.faceInfo.tracking_id_;
    }

    public float[] getOrigFaceRect() {
        return faceInfo.orig_face_rect_;
    }
    /**
     * After FrameResult.rebuildFaceResults this holds the 104 landmarks as they were before any
     * warped replacement.
     */
    public float[] getOrigLandmarks104() {
        return faceInfo.orig_landmarks_104_;
    }

    public float getFaceRotateDegree2d() {
        return faceInfo.face_rotate_degree_2d_;
    }

    public float[] getFaceRect() {
        return faceInfo.face_rect_;
    }

    public float[] getLandmarks68() {
        return faceInfo.landmarks_68_;
    }

    public float[] getLandmarks96() {
        return faceInfo.landmarks_96_;
    }

    /**
     * May be the warped set if rebuildFaceResults ran with a non-zero flag and warped 104
     * landmarks were present.
     */
    public float[] getLandmarks104() {
        return faceInfo.landmarks_104_;
    }
    public float[] getLandmarks137() {
        return faceInfo.landmarks_137_;
    }
    public float[] getEulerAngles() {
        return faceInfo.euler_angles_;
    }

    public float[] getCameraMatrix() {
        return faceInfo.camera_matrix_;
    }

    public float[] getRotationMatrix() {
        return faceInfo.rotation_matrix_;
    }

    public float[] getRotationVector() {
        return faceInfo.rotation_vector_;
    }

    public float[] getTranslationVector() {
        return faceInfo.translation_vector_;
    }

    public float[] getModelviewMatrix() {
        return faceInfo.modelview_matrix_;
    }

    public float[] getProjectionMatrixOpengl() {
        return faceInfo.projection_matrix_opengl_;
    }

    public float getLeftEyeCloseProb() {
        return this.faceAttribute.left_eye_close_prob_;
    }

    public float getRightEyeCloseProb() {
        return this.faceAttribute.right_eye_close_prob_;
    }

    public int getExpression() {
        return this.faceAttribute.expression_;
    }

    public int[] getSkinThreshold() {
        return this.faceAttribute.skin_threshold_;
    }

    public float[] getWarpedLandmarks68() {
        return this.faceAttribute.warped_landmarks68_;
    }

    public float[] getWarpedLandmarks96() {
        return this.faceAttribute.warped_landmarks96_;
    }

    /**
     * Writes into the shared FaceAttribute, so the frame's VideoInfo that supplied it sees the new
     * array too.
     */
    public void setWarpedLandmarks104(float[] landmarks104) {
        this.faceAttribute.warped_landmarks104_ = landmarks104;
    }

    public float[] getWarpedLandmarks104() {
        return this.faceAttribute.warped_landmarks104_;
    }
}
