/*
 * Collects one frame's vision output around a VideoInfo: face data, warp points, body warp info
 * and bookkeeping such as indices and validity. setFacerigResult or refreshFaces rebuilds the
 * FaceResult list and per-face arrays from videoInfo.facesinfo_, and rebuildFaceResults can swap
 * in warped landmarks. Those arrays and FaceResults point at the VideoInfo's own face objects, so
 * edits made through them change the VideoInfo. The warp-point setters write both the local fields
 * and videoInfo, keeping the two in step.
 */
package com.core.glcore.vision;

import com.momocv.SingleFaceInfo;
import com.momocv.beauty.BodyWarpInfo;
import com.momocv.videoprocessor.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class FrameResult {

    public boolean ready = false;
    public int rotationMode = 0;
    public int cropMode = 0;
    public int frameIndex = 0;
    public int detectIndex = 0;
    public FacerigResult facerigResult;
    private List<FaceResult>faceResults = new ArrayList<>();
    public boolean valid = true;
    public VideoInfo videoInfo = new VideoInfo();

    /**
     * One row per face from the last rebuild; each row is the SingleFaceInfo's own array, not a
     * copy.
     */
    float[][] modelviewMatrices;
    float[][] projectionMatrices;
    float[][] faceRects;
    float[][] origLandmarks96s;
    float[][] origFaceRects;

    /**
     * Feature bytes by face index, filled only for faces whose features_quality_ is 1; the array
     * may be longer than the current face count.
     */
    byte[][] featureBytes;

    public float[] srcWarpPoints;
    public float[] dstWarpPoints;
    public byte data[];
    public BodyWarpInfo bodyWarpInfo ;

    public FrameResult() {

    }

    public FacerigResult getFacerigResult() {
        return this.facerigResult;
    }


    public void setFacerigResult(FacerigResult facerigResult) {
        this.facerigResult = facerigResult;
        // When the result or its VideoInfo is null, the previous videoInfo and face list stay as
        // they were.
        if(facerigResult != null && facerigResult.videoInfo != null){
            videoInfo = facerigResult.videoInfo;
            // Rebuilds with flag 0, so landmarks are not replaced by warped ones.
            refreshFaces();
        }
    }

    public void setReady(boolean status) {
        this.ready = status;
    }

    public void setRotationMode(int rotationMode) {
        this.rotationMode = rotationMode;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public void setFrameIndex(int index) {
        this.frameIndex = index;
    }


    public void setDetectIndex(int index) {
        this.detectIndex = index;
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    public int getDetectIndex() {
        return this.detectIndex;
    }

    public BodyWarpInfo getBodyWarpInfo() {return this.bodyWarpInfo;}

    public void setBodyWarpInfo(BodyWarpInfo bodyWarpInfo) {this.bodyWarpInfo = bodyWarpInfo;}

    public void setData(byte[] data) {this.data = data;}
    public float[] getSrcWarpPoints() {
        return srcWarpPoints;
    }

    public void setSrcWarpPoints(float[] srcWarpPoints) {
        this.srcWarpPoints = srcWarpPoints;
        // Mirrored into videoInfo so a later rebuild, which reloads these fields from videoInfo,
        // keeps the same points.
        this.videoInfo.src_warp_points_ = srcWarpPoints;
    }

    public float[] getDstWarpPoints() {
        return dstWarpPoints;
    }

    public void setDstWarpPoints(float[] dstWarpPoints) {
        this.dstWarpPoints = dstWarpPoints;
        this.videoInfo.dst_warp_points_ = dstWarpPoints;
    }

    public int getFaceCount() {
        int count = 0;
        if (this.videoInfo.facesinfo_ != null) {
            count = this.videoInfo.facesinfo_.length;
        }

        return count;
    }

    /**
     * Looks at bodyWarpInfo only; the srcWarpPoints and dstWarpPoints fields are not consulted.
     */
    public boolean hasWarpPoints() {
        if (bodyWarpInfo == null) {
            return false;
        }

        return bodyWarpInfo.src_warp_points_ != null && bodyWarpInfo.dst_warp_points_ != null;
    }

    public VideoInfo getVideoInfo() {
        return this.videoInfo;
    }

    public void refreshFaces() {
        rebuildFaceResults(0);
    }

    // A non-zero flag replaces the landmarks with the warped ones where present
    public void rebuildFaceResults(int shouldDetect) {
        // Cleared first, so a missing VideoInfo or face array leaves no faces, while the per-face
        // arrays keep their last values.
        faceResults.clear();
        if(this.videoInfo == null || this.videoInfo.facesinfo_ == null) {
            return;
        }

        int len = videoInfo.facesinfo_.length;

        modelviewMatrices = new float[len][16];
        projectionMatrices = new float[len][16];
        faceRects = new float[len][4];

        origLandmarks96s = new float[len][4];
        origFaceRects = new float[len][4];

        srcWarpPoints = this.videoInfo.src_warp_points_;
        dstWarpPoints = this.videoInfo.dst_warp_points_;


        for (int i = 0; i < len; ++i) {
            FaceResult fr = new FaceResult();
            SingleFaceInfo sfi = videoInfo.facesinfo_[i];
            fr.setFaceInfo(sfi);

            // A non-empty faces_attributes_ must have at least len entries, since entry i is read
            // for every face.
            if(this.videoInfo.faces_attributes_ != null && this.videoInfo.faces_attributes_.length > 0) {
                fr.setFaceAttribute(this.videoInfo.faces_attributes_[i]);
            }

            faceResults.add(i, fr);

            modelviewMatrices[i] = sfi.modelview_matrix_;
            projectionMatrices[i] = sfi.projection_matrix_opengl_;
            faceRects[i] = sfi.face_rect_;

            origLandmarks96s[i] = sfi.orig_landmarks_96_;
            origFaceRects[i] = sfi.orig_face_rect_;

            // Taken before the warped swap below, so orig_landmarks_104_ keeps the detector's 104
            // landmarks while landmarks_104_ may become warped.
            sfi.orig_landmarks_104_ = sfi.landmarks_104_;
            // A non-zero flag needs faces_attributes_ with an entry for each face, since it is
            // indexed without a null check.
            if (shouldDetect != 0) {

                if (this.videoInfo.faces_attributes_[i].warped_landmarks68_ != null) {
                    sfi.landmarks_68_ = this.videoInfo.faces_attributes_[i].warped_landmarks68_;
                }

                if (this.videoInfo.faces_attributes_[i].warped_landmarks96_ != null) {
                    sfi.landmarks_96_ = this.videoInfo.faces_attributes_[i].warped_landmarks96_;
                }

                if (this.videoInfo.faces_attributes_[i].warped_landmarks104_ != null) {
                    sfi.landmarks_104_ = this.videoInfo.faces_attributes_[i].warped_landmarks104_;
                }
            }


            // The array grows when it is null or shorter than len but never shrinks: after a
            // 5-face frame, a 3-face frame reuses the 5-row array and rows 3 and 4 keep earlier
            // bytes.
            if(sfi.features_quality_ == 1 && sfi.features_ != null && sfi.features_.length > 0) {
                if (this.featureBytes == null || this.featureBytes.length < len) {
                    this.featureBytes = new byte[len][];
                }
               this.featureBytes[i] = sfi.features_;
            }
        }
    }



    public FaceResult getFaceResult(int index) {
        // Any index at or past the size falls back to face 0, so with 2 faces index 5 returns face
        // 0. An empty list gives null; a negative index is not caught.
        if (index >= this.faceResults.size()) {
            index = 0;
        }

        FaceResult fr = null;
        if (this.faceResults.size() > 0) {
            fr = this.faceResults.get(index);
        }

        return fr;
    }

    public float[][] getFaceRects() {
        return this.faceRects;
    }

    public float[][] getOrigLandmarks96() {
        return this.origLandmarks96s;
    }

    public float[][] getOrigFaceRects() {
        return this.origFaceRects;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
