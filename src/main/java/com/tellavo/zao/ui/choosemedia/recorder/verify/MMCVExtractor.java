/*
 * Turns a camera frame or an image file into a FrameData that carries one face's feature data, a
 * liveness flag and the raw pixels. A lazily created singleton holds the video processor and the
 * quality model; both load on the first extraction and are freed by release(). Image files first
 * go through detectFaces to get face landmarks, while camera frames already carry them in their
 * VideoInfo. Both paths then meet in buildFrameData, which runs feature extraction and the quality
 * check on the same frame. The face-specific result fields are read from the first face of those
 * outputs.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import com.core.glcore.vision.FrameResult;
import com.galravan.mdlog.MDLog;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.momocv.MMFrame;
import com.momocv.SingleFaceInfo;
import com.momocv.videoprocessor.VideoInfo;
import com.momocv.videoprocessor.VideoParams;
import com.momocv.videoprocessor.VideoProcessor;
import com.seldevia.SeldeViaMMFrame;
import com.seldevia.facefeatures.SeldeViaFeatures;
import com.seldevia.facefeatures.SeldeViaFeaturesInfo;
import com.seldevia.facefeatures.SeldeViaFeaturesParams;
import com.seldevia.facequality.SeldeViaQuality;
import com.seldevia.facequality.SeldeViaQualityInfo;
import com.seldevia.facequality.SeldeViaQualityParams;

import java.nio.ByteBuffer;

public class MMCVExtractor {

    private VideoProcessor processor;
    private SeldeViaQuality quality;
    /**
     * Set by ensureInitialized before the models load and cleared by release(), so the first
     * extraction after a release loads them again.
     */
    private volatile boolean initialized = false;

    /**
     * The holder class defers creating the instance until the first getInstance() call, and every
     * caller then shares the same loaded models.
     */
    public static MMCVExtractor getInstance() {
        return MMCVExtractor.Holder.INSTANCE;
    }

    private MMCVExtractor() {
    }

    private static class Holder {
        private static final MMCVExtractor INSTANCE = new MMCVExtractor();
    }

    /**
     * Must run before processor or quality is used; each public extraction method calls it first.
     */
    private void ensureInitialized() {
        if (initialized) {
            return;
        }
        initialized = true;
        processor = MMCVHelper.loadVideoProcessor();
        quality = MMCVHelper.loadFaceQuality();
    }

    public FrameData extractFromFrame(FrameResult frameResult) {
        ensureInitialized();
        // A frame with no VideoInfo, or with no face attributes, yields null instead of a
        // FrameData.
        VideoInfo videoInfo = frameResult.getVideoInfo();
        if (videoInfo == null) {
            return null;
        }

        boolean hasData;

        hasData = videoInfo.faces_attributes_ != null && videoInfo.faces_attributes_.length > 0;

        if (!hasData) {
            MDLog.d("MMCVHelper", "未检测到人脸");
            return null;
        }

        // The frame's frameIndex fills the width and step slots and detectIndex fills the height
        // slot, with NV21 as the format; VerifyCalculator's prepare methods store the same two
        // indexes as width and height.
        return buildFrameData(
                frameResult.getVideoInfo(), frameResult.data,
                frameResult.frameIndex, frameResult.detectIndex, ImageFormat.NV21, frameResult.frameIndex);
    }

    public FrameData extractFromPath(String imagePath) {
        ensureInitialized();
        // copyPixelsToBuffer fills the heap buffer's backing array, and that array then serves as
        // the frame bytes for both detection and feature extraction.
        Bitmap headMap = MMCVHelper.optimizeBitmap(imagePath).bitmap;
        ByteBuffer buffer = ByteBuffer.allocate(headMap.getByteCount());
        headMap.copyPixelsToBuffer(buffer);

        // The same value 4 is passed as the frame format and used as the per-pixel byte multiplier
        // for the row step, so a 640-pixel-wide image gets a step of 2560.
        int format = 4;
        int step = headMap.getWidth() * format;

        VideoInfo info = detectFaces(buffer.array(),
                headMap.getWidth(), headMap.getHeight(), format, step);
        if (info.faces_attributes_ == null || info.faces_attributes_.length == 0) {
            MDLog.d("MMCVHelper", "未检测到人脸");
            return null;
        }

        return buildFrameData(info, buffer.array(), headMap.getWidth(), headMap.getHeight(), format, step);
    }

    /**
     * Runs single-frame detection for up to 3 faces on the given pixels and returns the VideoInfo
     * that processor.ProcessFrame fills; the processor must already be loaded.
     */
    private VideoInfo detectFaces(byte[] data_ptr_, int width_, int height_, int format_, int step_) {
        MMFrame frame = new MMFrame();
        VideoParams videoParams = new VideoParams();
        videoParams.max_faces_ = 3;
        videoParams.use_npd_ = false;
        videoParams.use_mix_ = false;
        videoParams.detect_single_frame_ = true;
        videoParams.asynchronous_face_detect_ = true;
        videoParams.save_features_ = false;
        videoParams.asynchronous_save_features_ = true;
        videoParams.npd_accelerate_ = false;
        videoParams.do_facedect_corp_center_ = true;
        videoParams.expression_switch_ = false;
        videoParams.eye_classify_switch_ = true;
        videoParams.beauty_switch_ = false;
        videoParams.restore_degree_ = 0;
        videoParams.img_crop_type_ = 6;
        videoParams.face_alignment_version_ = 2;
        videoParams.rotate_degree_ = 0;
        videoParams.pose_estimation_type_ = 3;

        frame.data_len_ = data_ptr_.length;
        frame.data_ptr_ = data_ptr_;
        frame.format_ = format_;
        frame.height_ = height_;
        frame.width_ = width_;
        frame.step_ = step_;

        VideoInfo info = new VideoInfo();
        processor.ProcessFrame(frame, videoParams, info);
        return info;
    }

    /**
     * Feeds each face's landmarks, tracking id and Euler angles from info into the feature and
     * quality models, then packs the first face's results into a FrameData; info must report at
     * least one face, because index 0 is read unconditionally.
     */
    private FrameData buildFrameData(VideoInfo info, byte[] data_ptr_, int width_, int height_, int format_, int step_) {
        long startTime = System.currentTimeMillis();
        SeldeViaMMFrame frame = new SeldeViaMMFrame();
        SeldeViaFeatures seldeViaFeatures = new SeldeViaFeatures();
        SeldeViaFeaturesParams seldeViaFeaturesParams = new SeldeViaFeaturesParams();
        SeldeViaFeaturesInfo seldeViaFeaturesInfo = new SeldeViaFeaturesInfo();

        SeldeViaQualityParams seldeViaQualityParams = new SeldeViaQualityParams();
        SeldeViaQualityInfo seldeViaQualityInfo = new SeldeViaQualityInfo();

        frame.data_len_ = data_ptr_.length;
        frame.data_ptr_ = data_ptr_;
        frame.format_ = format_;
        frame.height_ = height_;
        frame.width_ = width_;
        frame.step_ = step_;

        // Per-face arrays are sized from the face attribute count; 192 and 274 floats are twice
        // the 96 and 137 in the landmark field names.
        seldeViaFeaturesParams.multi_landmarks_96_ = new float[info.faces_attributes_.length][192];
        seldeViaFeaturesParams.multi_landmarks_137_ = new float[info.faces_attributes_.length][274];
        seldeViaFeaturesParams.multi_tracking_id_ = new int[info.faces_attributes_.length];
        seldeViaQualityParams.multi_origin_landmarks_96_ = new float[info.faces_attributes_.length][192];
        seldeViaQualityParams.multi_euler_angles_ = new float[info.faces_attributes_.length][3];
        seldeViaQualityParams.multi_tracking_id_ = new int[info.faces_attributes_.length];
        seldeViaQualityParams.face_occlusion_switch_ = true;
        seldeViaQualityParams.liveness_detect_switch_ = true;
        seldeViaQualityParams.motion_blur_detect_switch_ = true;

        // The loop bound comes from faces_attributes_ but entries are read from facesinfo_; a null
        // entry is skipped and keeps its preallocated zero-filled slots and tracking id 0.
        for (int i = 0; i < info.faces_attributes_.length; i++) {
            SingleFaceInfo faceInfo = info.facesinfo_[i];
            if (faceInfo == null) {
                continue;
            }
            seldeViaFeaturesParams.multi_landmarks_96_[i] = faceInfo.orig_landmarks_96_;
            seldeViaFeaturesParams.multi_landmarks_137_[i] = faceInfo.orig_landmarks_137_;
            seldeViaFeaturesParams.multi_tracking_id_[i] = faceInfo.tracking_id_;

            seldeViaQualityParams.multi_origin_landmarks_96_[i] = faceInfo.orig_landmarks_96_;
            seldeViaQualityParams.multi_tracking_id_[i] = faceInfo.tracking_id_;
            seldeViaQualityParams.multi_euler_angles_[i] = faceInfo.euler_angles_;
        }

        // Both models read the same frame, and the quality pass runs with the occlusion, liveness
        // and motion-blur switches turned on above.
        seldeViaFeatures.ExtractFeaturesV3(frame, seldeViaFeaturesParams, seldeViaFeaturesInfo);
        quality.ProcessFrame(frame, seldeViaQualityParams, seldeViaQualityInfo);

        FrameData frameData = new FrameData();
        frameData.frameIndex = seldeViaFeaturesParams.multi_tracking_id_[0];
        // timestamp holds the milliseconds spent in this method, not a clock time.
        frameData.timestamp = System.currentTimeMillis() - startTime;
        // hasFace is true only when the quality model reports liveness 1 for the first face.
        frameData.hasFace = seldeViaQualityInfo.facesqualityinfo_[0].liveness_ == 1;
        frameData.imageData = seldeViaFeaturesInfo.face_big_features_[0];
        // maskData keeps the input bytes themselves, so the debug dump can rebuild the image from
        // them later.
        frameData.maskData = data_ptr_;
        frameData.width = width_;
        frameData.height = height_;

        return frameData;
    }

    /**
     * Frees both models and clears the flag, so a later extraction reloads them through
     * ensureInitialized.
     */
    public void release() {
        initialized = false;
        if (processor != null) {
            processor.Release();
        }
        if (quality != null) {
            quality.Release();
        }
    }
}
