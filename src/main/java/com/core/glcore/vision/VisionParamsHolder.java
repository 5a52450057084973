/*
 * Holds the parameter object for one kind of vision task, chosen by an integer type at
 * construction, and offers setters that write straight into it. Several fields can point at the
 * same object: type 1 builds one VideoParams that also serves as baseParams and faceParams, so a
 * change through any of them shows in all. Each setter writes one specific field, so it works only
 * when the constructor created an object for that field.
 */
package com.core.glcore.vision;

import com.momocv.BaseParams;
import com.momocv.FaceParams;
import com.momocv.bodylandmark.BodyLandmarkParams;
import com.momocv.express.ExpressParams;
import com.momocv.segmentation.SegmentationParams;
import com.momocv.videoprocessor.VideoParams;

public class VisionParamsHolder {
   BaseParams baseParams = null ;
   VideoParams videoParams = null;
   FaceParams faceParams = null;
   SegmentationParams segmentationParams = null;
   BodyLandmarkParams bodyLandmarkParams = null;
   /**
    * A type code from 1 to 6 that picks which params object is created; getCurrentParams also
    * switches on it.
    */
   int paramsType = 1;
    ExpressParams expressParams;


    /**
     * The no-argument form matches type 1. It builds a single VideoParams that backs the video,
     * base and face views at once.
     */
    public VisionParamsHolder(){
        videoParams = new VideoParams();
        baseParams = videoParams;
        faceParams = videoParams;
        paramsType = 1;
    }

    public VisionParamsHolder(int paramsType){
    	this.paramsType = paramsType;
    	// Any code outside 1 to 6 leaves every params field null, and getCurrentParams then
    	// returns null.
    	switch (paramsType){
    		case 1:
                videoParams = new VideoParams();
                baseParams = videoParams;
                faceParams = videoParams;
                break;
            // Type 2 creates a FaceParams alone, so video-only setters such as setWarpType have no
            // object to write to.
            case 2:
                faceParams = new FaceParams();
                baseParams = faceParams;
                break;
            case 3:
                // only the face params are created here; baseParams stays unset
                faceParams = new FaceParams();
                break;
            // Segmentation type; only in this mode does setVideoMode have an object to write.
            case 4:
                segmentationParams = new SegmentationParams();
                baseParams = segmentationParams;
                break;
            case 5:
                bodyLandmarkParams = new  BodyLandmarkParams();
                baseParams = bodyLandmarkParams;
                break;
            // Expression type; setOrigFaceRect and setOriginLandmarks96 need the object created
            // here.
            case 6:
                expressParams = new ExpressParams();
                baseParams = expressParams;

    	}
	}

    /**
     * Returns the object built for paramsType. Types 2 and 3 both return faceParams, and type 3 is
     * the only case where the result differs from baseParams.
     */
    public BaseParams getCurrentParams(){
        switch (paramsType){
            case 1:
                return videoParams;
            case 2:
                return faceParams;
            case 3:
                return faceParams;
            case 4:
                return segmentationParams;
            case 5:
                return bodyLandmarkParams;
            case 6:
                return expressParams;
            default:
                return null;

        }
    }


    public VideoParams getVideoParams(){
        return videoParams;
    }
    public ExpressParams getExpressParams() {
        return expressParams;
    }
    /**
     * Rotation and flip setters go through baseParams, so they need type 1, 2, 4, 5 or 6.
     */
    public void setRotateDegree(final int rotate_degree_){
        baseParams.rotate_degree_ = rotate_degree_;
    }

    public void setRestoreDegree(final int restore_degree_){
        baseParams.restore_degree_ = restore_degree_;
    }

    public void setFlipedShow(boolean fliped_show_){
        baseParams.fliped_show_ = fliped_show_;
    }

    public boolean isFlipedShow(){
        return baseParams.fliped_show_;
    }

    /**
     * Face setters write faceParams, which exists only for types 1, 2 and 3. Under type 1 they
     * change the shared VideoParams.
     */
    public void setPoseEstimationType(int pose_estimation_type_){
        faceParams.pose_estimation_type_ = pose_estimation_type_;
    }

    public void setDetectSingleFrame(boolean detect_single_frame_){
        faceParams.detect_single_frame_ = detect_single_frame_;
    }

    public void setUseNpd(boolean use_npd_){
        faceParams.use_npd_ = use_npd_;
    }

    public void setAsynchronousFaceDetect(boolean asynchronous_face_detect_){
        faceParams.asynchronous_face_detect_ = asynchronous_face_detect_;
    }

    public void setFov(double fov_){
        faceParams.fov_ = fov_;
    }

    public void setZFar(double zFar_){
        faceParams.zFar_ = zFar_;
    }

    public void setZNear(double zNear_){
        faceParams.zNear_ = zNear_;
    }

    public void setDebugOn(boolean debug_on_){
        faceParams.debug_on_ = debug_on_;
    }

    /**
     * Video switches and warp values write videoParams, which only type 1 or the no-argument
     * constructor creates.
     */
    public void setExpressionSwitch(boolean expression_switch_){
        videoParams.expression_switch_ = expression_switch_;
    }

    public void setEyeClassifySwitch(boolean eye_classify_switch_){
        videoParams.eye_classify_switch_ = eye_classify_switch_;
    }

    public void setBeautySwitch(boolean beauty_switch_){
        videoParams.beauty_switch_ = beauty_switch_;
    }

    public void setWarpType(int warp_type_){
        videoParams.warp_type_ = warp_type_;
    }

    public void setWarpLevel1(float warp_level1_){
        videoParams.warp_level1_ = warp_level1_;
    }

    public void setWarpLevel2(float warp_level2_){
        videoParams.warp_level2_ = warp_level2_;
    }

    public void setSkinSwitch(boolean skin_switch_){
        videoParams.skin_switch_ = skin_switch_;
    }

    public void setFaceWarpGradualSwitch(boolean face_warp_gradual_switch_){
        videoParams.face_warp_gradual_switch_ = face_warp_gradual_switch_;
    }

    /**
     * Unlike the other setters, this one checks for null, so it does nothing outside type 5.
     */
    public void setUseTracking(boolean use_tracking_){
        if(bodyLandmarkParams != null) {
            bodyLandmarkParams.use_tracking_ = use_tracking_;
        }
    }
    /**
     * The expression inputs are assigned by reference, so later changes to the caller's arrays
     * reach expressParams.
     */
    public void setOrigFaceRect(float[][] orig_face_rect_){
        expressParams.orig_face_rect_ = orig_face_rect_;
    }

    public void setOriginLandmarks96(float[][] origin_landmarks96_){
        expressParams.origin_landmarks96_ = origin_landmarks96_;
    }

    public void setFaceAlignmentVersion(int face_alignment_version_){
        videoParams.face_alignment_version_ = face_alignment_version_;
    }

    /**
     * The degree getters read baseParams, so they have the same type requirement as the matching
     * setters.
     */
    public int getRotateDegree(){
        return baseParams.rotate_degree_;
    }

    public int getRestoreDegree(){
        return baseParams.restore_degree_;
    }

    /**
     * Writes through videoParams, so unlike setPoseEstimationType it needs type 1.
     */
    public void setVideoPoseEstimationType(int pose_estimation_type_){
        videoParams.pose_estimation_type_ = pose_estimation_type_;
    }
    /**
     * Needs type 4, the only type that creates segmentationParams.
     */
    public void setVideoMode(boolean video_mode_){
        segmentationParams.video_mode_ = video_mode_;
    }

}
