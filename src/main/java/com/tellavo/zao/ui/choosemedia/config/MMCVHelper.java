/*
 * Finds faces in a still image with native vision engines, then grades each face and extracts its
 * feature data. The models are loaded from app assets, either once per call to the two-argument
 * scanImage or by the caller, who then passes them in and releases them. The decoded image's RGBA
 * bytes go through face detection, and then through feature extraction, quality checks and
 * expression analysis. Each usable face becomes a FeatureMedia holding a square face crop, its
 * features and a penalty report. Other helpers crop and save faces, extract features from camera
 * frames, compare feature vectors and format a report as text.
 */
package com.tellavo.zao.ui.choosemedia.config;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import androidx.core.math.MathUtils;

import com.core.glcore.vision.FrameResult;
import com.galravan.mdlog.MDLog;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.myyh.bean.ExtractFaceInfo;
import com.tellavo.zao.myyh.bean.FaceRect;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.util.ImageUtils2;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.util.ZaoLog;
import com.momocv.MMFrame;
import com.momocv.SingleFaceInfo;
import com.momocv.express.Express;
import com.momocv.express.ExpressInfo;
import com.momocv.express.ExpressParams;
import com.momocv.express.SingleExpressInfo;
import com.momocv.videoprocessor.FaceAttribute;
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
import com.seldevia.facequality.SeldeViaSingleFaceQualityInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and there is no instance state, so the public fields act as process-wide
 * settings: a change made by one caller applies to every later call.
 */
public class MMCVHelper {
    public static int maxProcessMillis = 2 * 1000;
    public static float matchThreshold = 0.5f;//人脸匹配阈值
    /**
     * Caps both width and height of the decoded image; larger images go through
     * ImageUtils2.compressImage first.
     */
    private static int maxImageSize = 1080;//超出将被压缩
    public static List<Integer> selectedIds = new ArrayList<>();
    public static int minFaceCount = 1;
    public static float qualityThreshold = 0.3f;
    public static int frameStep = 4;
    public static int maxFaceCount = 5;
    public static int retryIntervalMs = 30;
    public static int defaultRotation = 0;
    public static int retryCount = 3;
    public static float expressionThreshold = 0.6f;

    /**
     * Volatile so that a write made on one thread is seen by other threads that read these flags.
     */
    public static volatile boolean isScanning = false;
    public static volatile boolean isCancelled = false;


    /**
     * Same as the two-argument form with needFaceRectangle true, which turns on the too-small and
     * too-large face-size checks.
     */
    public static List<FeatureMedia> scanImage(String sourceImagePath) {
        return scanImage(sourceImagePath, true);
    }

    /**
     * Loads all three models for this one call, scans the image, then releases the models. Returns
     * null only when a model fails to load. Otherwise it returns a list, which is empty when no
     * face is found or the image can't be decoded.
     */
    public static List<FeatureMedia> scanImage(String sourceImagePath, boolean needFaceRectangle) {
        List<FeatureMedia> featureMedias = new ArrayList<>(3);
        VideoProcessor processor = loadVideoProcessor();
        SeldeViaQuality zaoQuality = loadFaceQuality();
        Express zaoExpress = loadExpress();
        // Releases whichever models did load, so a partial load does not leave native engines
        // held.
        if (processor == null || zaoQuality == null || zaoExpress == null) {
            ZaoLog.logError("Load model failed");
            if (processor != null) processor.Release();
            if (zaoQuality != null) zaoQuality.Release();
            if (zaoExpress != null) zaoExpress.Release();
            return null;
        }
        // The minimum face size here is fixed at 50, and needFaceRectangle becomes
        // scanSingleImage's needExpandRegion flag.
        List<FeatureMedia> featureMediaList = scanSingleImage(processor, zaoQuality, zaoExpress, sourceImagePath, needFaceRectangle, 50);
        if (featureMediaList != null && !featureMediaList.isEmpty()) {
            featureMedias.addAll(featureMediaList);
        }
        // The models are released only after scanning has finished, because the returned
        // FeatureMedia objects already hold copies of the data they need.
        processor.Release();
        zaoQuality.Release();
        zaoExpress.Release();
        return featureMedias;
    }

    /**
     * Reads the two detection model assets into memory and hands them to LoadModel. Returns null
     * if an asset read throws or LoadModel reports false. Each call builds a new engine, which the
     * caller must Release.
     */
    public static VideoProcessor loadVideoProcessor() {
        boolean isLoadSucess = false;
        VideoProcessor frProcessor = new VideoProcessor();
        try {
            AssetManager mgr = AppDirs.getApplication().getAssets();
            byte[] buffer_fd = readStream(mgr.open("10.20190528.110443.1.has_fasterrcnn_137points.fd-model"));
            byte[] buffer_fa = readStream(mgr.open("3A7468C4-339B-C6CA-5456-0DDFF221169020180409.fa-model"));
            // isLoadSucess stays false if readStream throws first, so any failure ends in a null
            // return.
            isLoadSucess = frProcessor.LoadModel(buffer_fd, buffer_fa);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isLoadSucess ? frProcessor : null;
    }

    /**
     * Follows the same pattern as loadVideoProcessor, but with a single quality model asset.
     */
    public static SeldeViaQuality loadFaceQuality() {
        boolean isLoadSucess = false;
        SeldeViaQuality zaoQuality = new SeldeViaQuality();
        try {
            AssetManager mgr = AppDirs.getApplication().getAssets();
            byte[] quality_buffer = readStream(mgr.open("10.20190805.204128.20190805.seldevia_facequality-model"));
            isLoadSucess = zaoQuality.LoadModel(quality_buffer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isLoadSucess ? zaoQuality : null;
    }

    /**
     * Follows the same pattern as loadVideoProcessor, but with a single expression model asset.
     */
    public static Express loadExpress() {
        boolean isLoadSucess = false;
        Express zaoExpress = new Express();
        try {
            AssetManager mgr = AppDirs.getApplication().getAssets();
            byte[] express_buffer = readStream(mgr.open("D3385F95-B0C7-1FA0-ED03-BC9D1C03E90820180607.express-model"));
            isLoadSucess = zaoExpress.LoadModel(express_buffer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isLoadSucess ? zaoExpress : null;
    }

    /**
     * 图片高宽比（整数相除）不超过10
     * @param path 图片路径
     */
    public static boolean isNormalAspect(String path) {
        // Decodes only the image header, so no pixels are allocated. A file that can't be read
        // leaves both sizes at 0, and the method then returns false.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if(options.outWidth == 0 ||options.outHeight == 0){
            return false;
        }
        // Integer division: 100 wide and 1099 tall gives 10, which passes; 1100 tall gives 11,
        // which fails. Wide images always give 0 and pass.
        return  (options.outHeight / options.outWidth) <= 10;
    }

    /**
     * Returns only the bitmap, so unlike optimizeBitmap it drops the scale factor that maps
     * coordinates back to the original image.
     */
    public static Bitmap decodeOptimizedBitmap(String imagePath) {
        Bitmap bitmap;
        if (ImageUtils2.needOptimizeSize(imagePath, maxImageSize, maxImageSize)) {
            bitmap = ImageUtils2.compressImage(imagePath, maxImageSize, maxImageSize).bitmap;
        } else {
            bitmap = ImageUtils2.decodeBitmap(imagePath, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    /**
     * Returns the bitmap together with the scale reported by the decode step. scanSingleImage uses
     * that scale to size faces in original-image units.
     */
    public static ImageUtils2.ScaledImage optimizeBitmap(String imagePath) {
        ImageUtils2.ScaledImage decodeImage;
        if (ImageUtils2.needOptimizeSize(imagePath, maxImageSize, maxImageSize)) {
            MDLog.d("MMCVHelper", "needOptimizeImageSize");
            decodeImage = ImageUtils2.compressImage(imagePath, maxImageSize, maxImageSize);
        } else {
            MDLog.d("MMCVHelper", "not needOptimizeImageSize");
            // An image that needs no shrinking is decoded as ARGB_8888 at full size, so its scale
            // is 1.0.
            decodeImage = new ImageUtils2.ScaledImage(1.0f, ImageUtils2.decodeBitmap(imagePath, Bitmap.Config.ARGB_8888));
        }
        return decodeImage;
    }

    /**
     * Variant for callers that keep the models loaded across many images. The caller owns and
     * releases them. Size checks are always on, and the result may be null.
     */
    public static List<FeatureMedia> scanImage(VideoProcessor processor, SeldeViaQuality zaoQuality, Express express,
                                               String sourceImagePath, int minFaceSize) {
        return scanSingleImage(processor, zaoQuality, express, sourceImagePath, true, minFaceSize);
    }

    /**
     * Returns null when the image can't be decoded, when it is under 50 px on a side, or when no
     * face is detected. The caller's models are never released here. Only the feature extractor,
     * which is created inside, is released.
     */
    private static List<FeatureMedia> scanSingleImage(VideoProcessor processor, SeldeViaQuality zaoQuality, Express express,
                                                      String sourceImagePath, boolean needExpandRegion, int minFaceSize) {
        MDLog.d("MMCVHelper", "scanSingleImage is called processor:" + processor.hashCode() + ", zaoQuality:" + zaoQuality + ", sourceImagePath:" + sourceImagePath);
        ImageUtils2.ScaledImage optimizeImageSize = optimizeBitmap(sourceImagePath);
        MDLog.d("MMCVHelper", "optimizeImageSize is " + optimizeImageSize.toString());
        Bitmap bitmap = optimizeImageSize.bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            MDLog.d("MMCVHelper", "sourceImagePath decode fail");
            return null;
        }
        // This 50 px image minimum is separate from minFaceSize, which applies to each detected
        // face.
        int minSize = 50;
        if (bitmap.getWidth() < minSize || bitmap.getHeight() < minSize) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        MDLog.d("MMCVHelper", "开始处理图片 width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight() + ", size:" + (bitmap.getByteCount() / 1024) + "kb");
        List<FeatureMedia> featureMedias = new ArrayList<>(3);
        MMFrame mmFrame = new MMFrame();
        // Copies the pixels into a heap buffer so that buffer.array() gives a byte array the
        // native frames can point at.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        VideoParams videoParams = new VideoParams();
        videoParams.max_faces_ = 3;  //检测最大人脸个数
        videoParams.use_npd_ = false;
        videoParams.use_mix_ = false;
        videoParams.detect_single_frame_ = true;
        videoParams.asynchronous_face_detect_ = true;
        videoParams.save_features_ = false;
        videoParams.asynchronous_save_features_ = true;
        videoParams.npd_accelerate_ = false;
        videoParams.do_facedect_corp_center_ = true;
        videoParams.expression_switch_ = true;
        videoParams.eye_classify_switch_ = true;
        videoParams.beauty_switch_ = false;
        videoParams.restore_degree_ = 0;
        videoParams.img_crop_type_ = 6;
        videoParams.face_alignment_version_ = 2;
        videoParams.rotate_degree_ = 0;           // 旋转角度
        videoParams.pose_estimation_type_ = 3;
        // Four bytes per pixel, matching the RGBA32 format set on both frames.
        int stride = bitmap.getWidth() * 4;
        byte[] buf = buffer.array();
        mmFrame.data_len_ = buf.length;
        mmFrame.data_ptr_ = buf;                   // buffer
        mmFrame.format_ = 4;                        // RGBA32
        mmFrame.height_ = bitmap.getHeight();              // frame height
        mmFrame.width_ = bitmap.getWidth();                // frame width
        mmFrame.step_ = stride ;  //每行字节数
        VideoInfo videoInfo = new VideoInfo();
        processor.ProcessFrame(mmFrame, videoParams, videoInfo);
        // Detection success is judged by faces_attributes_. Its length, numFaces, also sizes every
        // per-face array built below.
        boolean isDetectFace = videoInfo.faces_attributes_ != null && videoInfo.faces_attributes_.length > 0;
        if (!isDetectFace) {
            MDLog.d("MMCVHelper", "未检测到人脸");
            return null;
        }
        SeldeViaMMFrame zaoMMFrame=new SeldeViaMMFrame();//拼接图像数据
        SeldeViaFeatures zaoFeatures = new SeldeViaFeatures(); //提取特征
        SeldeViaFeaturesParams featuresParams = new SeldeViaFeaturesParams();
        SeldeViaFeaturesInfo featuresInfo = new SeldeViaFeaturesInfo();
        SeldeViaQualityParams qualityParam = new SeldeViaQualityParams();
        SeldeViaQualityInfo qualityInfo = new SeldeViaQualityInfo();
        int[] multiFaceRect_shape = new int[2];
        int[] express_origin_landmarks96=new int[2];
        int[] quality_multi_euler_angles_shape = new int[2];
        int[] quality_origin_landmarks96=new int[2];
        int[] zaoFeatures_landmarks137 = new int[2];
        int[] zaoFeatures_landmarks96 = new int[2];
        int numFaces = videoInfo.faces_attributes_.length;// frame中包含的人脸个数
        // Each row holds 96 points stored as 192 floats. The 137-point rows below hold 274 floats,
        // Euler rows hold 3 and face rects hold 4.
        zaoFeatures_landmarks96[0] = numFaces;
        zaoFeatures_landmarks96[1] = 192;
        // The quality and feature engines read the same byte array as the detector's frame. No
        // pixel data is copied again.
        zaoMMFrame.data_len_ = buf.length;
        zaoMMFrame.data_ptr_ = buf;                   // buffer
        zaoMMFrame.format_ = 4;                        // RGBA32
        zaoMMFrame.height_ = bitmap.getHeight();              // frame height
        zaoMMFrame.width_ = bitmap.getWidth();                // frame width
        zaoMMFrame.step_ = stride ;  //每行字节数
        zaoFeatures_landmarks137[0] = numFaces;
        zaoFeatures_landmarks137[1] = 274;
        // Array.newInstance allocates every row. The loop below replaces each row with that face's
        // own array, and rows for null faces stay as zero-filled arrays.
        featuresParams.multi_landmarks_96_ = (float[][]) Array.newInstance(float.class, zaoFeatures_landmarks96);
        featuresParams.multi_landmarks_137_ = (float[][]) Array.newInstance(float.class, zaoFeatures_landmarks137);
        int[] zaoQuality_multi_tracking_id = new int[numFaces];
        quality_origin_landmarks96[0]=numFaces;
        quality_origin_landmarks96[1]=192;
        featuresParams.multi_tracking_id_ = zaoQuality_multi_tracking_id;
        quality_multi_euler_angles_shape[0]=numFaces;
        quality_multi_euler_angles_shape[1]=3;
        qualityParam.multi_origin_landmarks_96_ = (float[][]) Array.newInstance(float.class, quality_origin_landmarks96);
        qualityParam.multi_euler_angles_ = (float[][]) Array.newInstance(float.class, quality_multi_euler_angles_shape);
        int[] quality_multi_tracking_id = new int[numFaces];
        express_origin_landmarks96[0]=numFaces;
        express_origin_landmarks96[1]=192;
        qualityParam.multi_tracking_id_ = quality_multi_tracking_id;
        qualityParam.face_occlusion_switch_ = true;
        qualityParam.liveness_detect_switch_ = true;
        qualityParam.motion_blur_detect_switch_ = true;
        ExpressParams expressParams = new ExpressParams();
        multiFaceRect_shape[0] = numFaces;
        multiFaceRect_shape[1] = 4;
        expressParams.origin_landmarks96_ = (float[][]) Array.newInstance(float.class, express_origin_landmarks96);//人脸96点的位置坐标集合
        expressParams.orig_face_rect_ = (float[][]) Array.newInstance(float.class, multiFaceRect_shape);//orig_face_rect_ 表示人脸检测框
        expressParams.eyes_switch_ = true;
        expressParams.mouth_switch_ = true;
        expressParams.restore_degree_ = 0;
        // One pass fills the parameter rows for all three engines at the same index i, so row i
        // refers to the same face in every engine.
        for (int i = 0; i < numFaces; i++) {
            SingleFaceInfo faceInfo = videoInfo.facesinfo_[i];
            if(faceInfo==null) continue;
            featuresParams.multi_landmarks_96_[i] = faceInfo.orig_landmarks_96_;           // 每张人脸96点坐标一维数组
            featuresParams.multi_landmarks_137_[i] = faceInfo.orig_landmarks_137_;           // 每张人脸137点坐标一维数组
            featuresParams.multi_tracking_id_[i] = faceInfo.tracking_id_;
            qualityParam.multi_origin_landmarks_96_[i] = faceInfo.orig_landmarks_96_;
            qualityParam.multi_tracking_id_[i] = faceInfo.tracking_id_;
            qualityParam.multi_euler_angles_[i] = faceInfo.euler_angles_;
            expressParams.orig_face_rect_[i] = faceInfo.face_rect_;
            expressParams.origin_landmarks96_[i] = faceInfo.orig_landmarks_96_;
        }
        // Features and quality run on the shared frame, and expression runs on the detector's
        // frame. All three read the same pixels and produce results indexed by face.
        zaoFeatures.ExtractFeaturesV3(zaoMMFrame, featuresParams, featuresInfo);

        zaoQuality.ProcessFrame(zaoMMFrame, qualityParam, qualityInfo);
        ExpressInfo expressInfo=new ExpressInfo();
        express.ProcessFrame(mmFrame,expressParams,expressInfo);
        for (int faceIndex = 0; faceIndex < videoInfo.faces_attributes_.length; faceIndex++) {//获取质量检测信息
            // Faces with no extracted feature row are skipped instead of being indexed past the
            // end of the array.
            if(faceIndex >= featuresInfo.face_big_features_.length){
                continue;
            }
            FaceAttribute faceAttribute = videoInfo.faces_attributes_[faceIndex];
            SingleExpressInfo singleExpressInfo = expressInfo.express_infos_[faceIndex];
            SingleFaceInfo singleFaceInfo=videoInfo.facesinfo_[faceIndex];
            byte[] face_big_features = featuresInfo.face_big_features_[faceIndex];
            byte[] imgBuf = zaoFeatures.ParesBigFeaturesToImgBuf(face_big_features);
            SeldeViaSingleFaceQualityInfo qualityFaceInfo = null;
            if (faceIndex < qualityInfo.facesqualityinfo_.length) {
                qualityFaceInfo = qualityInfo.facesqualityinfo_[faceIndex];
            }
            // Quality data is looked up only if its index is within range. A face missing a rect,
            // features or quality data is dropped, so the output can have fewer entries than there
            // are faces.
            if (singleFaceInfo == null || face_big_features == null || singleFaceInfo.face_rect_ == null || qualityFaceInfo == null) {
                continue;
            }
            boolean isTinyPic = false;
            boolean isTooLarge = false;
            float left = singleFaceInfo.face_rect_[0];
            float top = singleFaceInfo.face_rect_[1];
            float right = singleFaceInfo.face_rect_[2];
            float bottom = singleFaceInfo.face_rect_[3];
            // Rect width and height are scaled back to original-image units. For example, a 100 px
            // box at scale 2.0 counts as 200 against minFaceSize and the 300 limit.
            float width = (right - left) * optimizeImageSize.scale;
            float height = (bottom - top) * optimizeImageSize.scale;
            MDLog.d("MMCVHelper", "人脸区域：width:" + width + ",height:" + height);
            // With needExpandRegion false, both flags stay false, so the report adds no size
            // penalty.
            if(needExpandRegion){
                isTinyPic = width < minFaceSize || height < minFaceSize;
                isTooLarge = width > 300 || height > 300;
            }
            // The crop is based on the tighter box around the 137 landmarks, not the detector
            // rect, and is widened by a factor of 1.8 in cropFaceRegion.
            float[] smallRect = getLandmarkBounds(singleFaceInfo.landmarks_137_);
            Bitmap faceBmp = cropFaceRegion(bitmap, smallRect[0], smallRect[1], smallRect[2], smallRect[3], 1.8f);//从 landmark 上取头像区域
            if (faceBmp == null) {
                continue;
            }
            // cropFaceRegion returns a non-square crop when clipped at an image edge. The center
            // square evens it out.
            if(faceBmp.getHeight() != faceBmp.getWidth()){
                MDLog.i("MMCVHelper", "faceBmp" + " width:" + faceBmp.getWidth() + ", height:" + faceBmp.getHeight());
                faceBmp = ImageUtils2.cropCenterSquare(faceBmp);
            }
            FeatureMedia featureMedia = new FeatureMedia(sourceImagePath, faceIndex);
            featureMedia.setFaceBitmap(faceBmp);
            featureMedia.setFace_big_features_(face_big_features);
            featureMedia.setImgBuf(imgBuf);
            featureMedia.setLeftEyeCloseFactor(faceAttribute.left_eye_close_prob_);
            featureMedia.setRightEyeCloseFactor(faceAttribute.right_eye_close_prob_);
            featureMedia.setExceptionVal(faceAttribute.expression_);
            // The order of the last two arguments matters: isTooLarge is passed into the report's
            // sixth parameter.
            MediaSelectionState selectionState = buildQualityReport(qualityFaceInfo,singleFaceInfo.euler_angles_, singleExpressInfo, faceAttribute, isTinyPic, isTooLarge);
            featureMedia.setFeatureScore(selectionState);
            featureMedia.setScore(featureMedia.getFeatureScore().getRemainingScore());
            featureMedias.add(featureMedia);
        }
        // Only the per-call feature extractor is released. The face bitmaps stay with their
        // FeatureMedia objects.
        zaoFeatures.Release();
        MDLog.d("MMCVHelper", "处理图片耗时：" + (System.currentTimeMillis() - startTime) + ", size:" + featureMedias.size());
        return featureMedias;
    }

    /**
     * Clamps faceRect to the bitmap and returns null if nothing is left. It then crops, squares
     * and saves the face as a PNG at faceImagePath, and returns the index, a rect and that path.
     * The input bitmap is not recycled.
     */
    public static ExtractFaceInfo cropFace(Bitmap bitmap,int index,Rect faceRect, File faceImagePath,boolean isNewEngine) {
        int leftBound = 0;
        int rightBound = bitmap.getWidth();
        int topBound = 0;
        int bottomBound = bitmap.getHeight();
        // For example, on a 100x200 bitmap the rect (-10, 20, 110, 220) clamps to left 0, top 20,
        // right 100, bottom 200, giving 100x180.
        int left = MathUtils.clamp(faceRect.left, leftBound, bitmap.getWidth());
        int top = MathUtils.clamp(faceRect.top, topBound, bitmap.getHeight());
        int right = MathUtils.clamp(faceRect.right, leftBound, rightBound);
        int bottom = MathUtils.clamp(faceRect.bottom, topBound, bottomBound);
        int width = Math.max(0, right - left);
        int height = Math.max(0, bottom - top);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap faceBmp;
        FaceRect rect;
        // The new-engine path records the clamped rect and uses the expanded head crop. The other
        // path records the rect as passed in, unclamped, but crops exactly the clamped area.
        if (isNewEngine) {
            rect = new FaceRect(left, top, width, height);
            faceBmp = cropFaceRegion(bitmap, left, top, right, bottom, 1.8f);
        } else {
            rect = new FaceRect(faceRect.left, faceRect.top, faceRect.width(), faceRect.height());
            faceBmp = Bitmap.createBitmap(bitmap, left, top, width, height);
        }
        if (faceBmp == null) {
            return null;
        }
        if(faceBmp.getHeight() != faceBmp.getWidth()){
            MDLog.i("MMCVHelper", "faceBmp" + " width:" + faceBmp.getWidth() + ", height:" + faceBmp.getHeight());
            faceBmp = ImageUtils2.cropCenterSquare(faceBmp);
        }
        // The bitmap is recycled only after it is written, so callers get a file path and never
        // the crop itself.
        FeatureConfigs.INSTANCE.saveBitmapAsPng(faceImagePath, faceBmp);
        ExtractFaceInfo extractFaceInfo = new ExtractFaceInfo(index,rect, faceImagePath.getAbsolutePath());
        faceBmp.recycle();
        return extractFaceInfo;
    }

    /**
     * Assumes the array holds the 137 x values first and the 137 y values after them, and returns
     * {minX, minY, maxX, maxY}. Each axis starts from its first value, entry 0 or entry 137.
     */
    private static float[] getLandmarkBounds(float[] landmarks){
        float left = landmarks[0];
        float top = landmarks[137];
        float right = landmarks[0];
        float bottom = landmarks[137];
        for (int i = 0; i < 137; i++) {
            if (landmarks[i] < left) {
                left = landmarks[i];
            }
            if (landmarks[i] > right) {
                right = landmarks[i];
            }
        }
        for (int i = 137; i < landmarks.length; i++) {
            if (landmarks[i] < top) {
                top = landmarks[i];
            }
            if (landmarks[i] > bottom) {
                bottom = landmarks[i];
            }
        }
        return new float[]{left, top, right, bottom};
    }

    /**
     * Builds a list of penalty items for one face. Hard failures get a score of 100 and return
     * early. Otherwise graded penalties are added, each weighted by 0.1 or 0.2 and kept only above
     * 0.01. Returns null only when qualityFaceInfo is null.
     */
    private static MediaSelectionState buildQualityReport(SeldeViaSingleFaceQualityInfo qualityFaceInfo, float[] euler_angles, SingleExpressInfo singleExpressInfo,
                                                   FaceAttribute faceAttribute, boolean isTinyPic,boolean isHeadSizeNormal) {
        if (qualityFaceInfo == null) {
            return null;
        }
        MediaSelectionState featureScore = new MediaSelectionState();
        boolean hasFaceDamaged = false;
        // A face that is too small is marked ready and damaged, and is not graded further.
        if (isTinyPic) {
            featureScore.setReady(true);
            hasFaceDamaged = true;
            featureScore.addItem(new MediaSelectionState.FeatureScore(100f, "头像区域过小"));
        } else if (!isHeadSizeNormal) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(0.1f, "头像区域过小"));
        }
        // Flag 0 or below, 6, 7 and 8 are the only quality results treated as hard failures. Any
        // other value passes on to grading.
        if (qualityFaceInfo.face_qality_flag <= 0) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(100f, "质量检测未知错误"));
            hasFaceDamaged = true;
        } else if (qualityFaceInfo.face_qality_flag == 6) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(100f, "脸部不完整"));
            hasFaceDamaged = true;
        } else if (qualityFaceInfo.face_qality_flag == 7 || qualityFaceInfo.face_qality_flag == 8) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(100f, "侧脸幅度过大"));
            hasFaceDamaged = true;
        }
        // This is set before the eye check, so the enabled flag reflects only the size and
        // quality-flag checks. A closed eye still causes the early return below.
        featureScore.setEnabled(hasFaceDamaged);
        if (singleExpressInfo != null && (singleExpressInfo.lefteye_ == 0 || singleExpressInfo.righteye_ == 0)) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(100f, "眼睛未睁开或被遮挡"));
            hasFaceDamaged = true;
        }
        // Once a face is damaged, the graded pose, light and clarity penalties are skipped.
        if (hasFaceDamaged) return featureScore;
        float pitchScore;
        // Pitch within ±5 degrees costs nothing. Pitch 15 gives 1-10/20=0.5, a penalty of
        // (1-0.5)*0.2=0.1. Pitch -15 gives the same 0.1 under the other label. Beyond 25 degrees
        // the score goes negative, so the penalty grows past 0.2.
        boolean isOverPit = euler_angles[0] < 0;
        if (isOverPit) {
            pitchScore = (float) (1 - Math.max(0, (-5.0 - euler_angles[0]) / 20.0));
        } else {
            pitchScore = (float) (1 - Math.max(0, (euler_angles[0] - 5f) / 20.0));
        }
        pitchScore = (1 - pitchScore) * 0.2f;
        if (pitchScore > 0.01f) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(pitchScore, isOverPit ? "仰头" : "低头"));
        }
        // Same shape as pitch but on absolute yaw, so either direction counts. For example, a yaw
        // of -15 gives (15-5)/20=0.5, a penalty of 0.1.
        float yawScore = (float) (1 - ((5 < Math.abs(euler_angles[1])) ? Math.max(0, (Math.abs(euler_angles[1]) - 5.0) / 20.0) : 0));
        yawScore = (1 - yawScore) * 0.2f;
        if (yawScore > 0.01f) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(yawScore, "侧脸"));
        }
        // SpotRatio up to 0.02 costs nothing, and the divisor is about 0.04. A SpotRatio of 0.04
        // gives 0.02/0.04=0.5, a penalty of 0.1.
        float spotRateScore= (float) (1 - ((0.02 < qualityFaceInfo.SpotRatio) ? Math.max(0, (qualityFaceInfo.SpotRatio - 0.02) / 0.039999999999999994) : 0));
        spotRateScore=(1-spotRateScore)*0.2f;
        if (spotRateScore > 0.01f) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(spotRateScore, "脸上高光"));
        }
        if (qualityFaceInfo.facelight_result_ == 0) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(0.2f, "面部光线不均匀"));
        }
        if (qualityFaceInfo.occflag_ == 1) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(0.2f, "面部轮廓被遮挡"));
        }
        float bright = 0;
        // Below 40 or above 230 brightness scores 0, for the full penalty of 0.1. From 40 to 90 it
        // rises linearly: 65 gives 0.5, a penalty of 0.05. Exactly 90 falls to the last branch,
        // where it clamps to 1. 215 gives 0.7, a penalty of 0.03.
        if ((qualityFaceInfo.Brightness < 40) || (qualityFaceInfo.Brightness > 230)) {
            bright = 0;
        } else if ((qualityFaceInfo.Brightness >= 40) && (qualityFaceInfo.Brightness < 90)) {
            float summax = Math.max(0f, (90f - qualityFaceInfo.Brightness) / 50f);
            bright = 1 - summax;
        } else if ((qualityFaceInfo.Brightness > 90) && (qualityFaceInfo.Brightness <= 200))
            bright = 1;
        else {
            float summax = Math.max(0f, (qualityFaceInfo.Brightness - 200f) / 50f);
            bright = 1 - summax;
        }
        bright = (1 - bright) * 0.1f;
        if (bright > 0.01f) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(bright, "亮度不符合要求"));
        }
        // Clarity of 60 or more costs nothing, and 42 gives 0.5, a penalty of 0.05. Values below
        // 24 or above 300 score 0, for the full penalty of 0.1.
        float clearScore = 1 - Math.max(0, (60 - qualityFaceInfo.Clarity) / 36f);
        clearScore = (qualityFaceInfo.Clarity < 24) || (qualityFaceInfo.Clarity > 300) ? 0 : clearScore;
        clearScore = (1 - clearScore) * 0.1f;
        if (clearScore > 0.01f) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(clearScore, "清晰度较低"));
        }
        if (qualityFaceInfo.motion_blur_ == 1) {
            featureScore.addItem(new MediaSelectionState.FeatureScore(0.1f, "动态模糊"));
        }
        if (singleExpressInfo != null) {
            // Mouth values 1, 2 and 3 each add the same 0.1 item. Any other value adds nothing.
            switch (singleExpressInfo.mouth_) {
                case 1:
                case 2:
                    featureScore.addItem(new MediaSelectionState.FeatureScore(0.1f, "嘴角表情幅度"));
                    break;
                case 3:
                    featureScore.addItem(new MediaSelectionState.FeatureScore(0.1f, "嘴角表情幅度"));
                    break;
            }
        }
        return featureScore;
    }

    /**
     * 提取人脸特征
     */
    public static SeldeViaFeaturesInfo extractFeatures(FrameResult info) {
        // Runs feature extraction on each face already detected in a camera frame, one face at a
        // time. The returned arrays are indexed like faces_attributes_, and a face that is null or
        // fails extraction leaves a null row. Returns null when info or its VideoInfo is missing.
        if (info==null) {
            ZaoLog.logDebugTag("MMCVHelper", "extractFeatures: mmcvinfo is null");
            return null;
        }
        VideoInfo videoInfo = info.getVideoInfo();
        if (videoInfo == null) {
            ZaoLog.logDebugTag("MMCVHelper", "extractFeatures: videoInfo is null");
            return null;
        }
        SeldeViaMMFrame mmFrame = new SeldeViaMMFrame();//拼接图像数据
        SeldeViaFeatures features = new SeldeViaFeatures(); //提取特征
        SeldeViaFeaturesParams featuresParams = new SeldeViaFeaturesParams();
        SeldeViaFeaturesInfo featuresInfo = new SeldeViaFeaturesInfo();
        // Each face is processed with a one-row parameter set into faceFeaturesInfo, and its row is
        // kept at the face's index in featuresInfo.
        SeldeViaFeaturesInfo faceFeaturesInfo = new SeldeViaFeaturesInfo();
        // Both result arrays are sized by the attributes count but filled from facesinfo_ at the
        // same index.
        featuresInfo.face_big_features_ = new byte[videoInfo.faces_attributes_.length][];
        featuresInfo.face_small_features_ = new float[videoInfo.faces_attributes_.length][];
        for (int i = 0; i < videoInfo.faces_attributes_.length; i++) {
            SingleFaceInfo faceInfo = videoInfo.facesinfo_[i];
            if (faceInfo == null) {
                continue;
            }
            // The frame fields are filled again for each face from info's data, detectIndex and
            // frameIndex as given, with format 17.
            mmFrame.data_len_ = info.data.length;
            mmFrame.data_ptr_ = info.data;                   // buffer
            mmFrame.format_ = 17;
            mmFrame.height_ = info.detectIndex;              // frame height
            mmFrame.width_ = info.frameIndex;                // frame width
            mmFrame.step_ = info.frameIndex;
            int[] zaoFeaturesLandmarks96Shape = new int[2];
            zaoFeaturesLandmarks96Shape[0] = 1;
            zaoFeaturesLandmarks96Shape[1] = 192;
            featuresParams.multi_landmarks_96_ = (float[][]) Array.newInstance(float.class, zaoFeaturesLandmarks96Shape);
            int[] zaoFeaturesLandmarks137Shape = new int[2];
            zaoFeaturesLandmarks137Shape[0] = 1;
            zaoFeaturesLandmarks137Shape[1] = 274;
            featuresParams.multi_landmarks_137_ = (float[][]) Array.newInstance(float.class, zaoFeaturesLandmarks137Shape);
            int[] zaoFeaturesTrackingIdShape = new int[1];
            featuresParams.multi_tracking_id_ = zaoFeaturesTrackingIdShape;
            featuresParams.multi_landmarks_96_[0] = faceInfo.orig_landmarks_96_;
            featuresParams.multi_landmarks_137_[0] = faceInfo.orig_landmarks_137_;
            featuresParams.multi_tracking_id_[0] = faceInfo.tracking_id_;
            // Only row 0 of the shared one-face result is copied, and only when extraction reports
            // success.
            if (features.ExtractFeaturesV3(mmFrame, featuresParams, faceFeaturesInfo)) {
                featuresInfo.face_big_features_[i] = faceFeaturesInfo.face_big_features_[0];
                featuresInfo.face_small_features_[i] = faceFeaturesInfo.face_small_features_[0];
            }
        }
        features.Release();
        return featuresInfo;
    }

    /**
     * Writes one line per item: the label, then a red "- " followed by score*10 to one decimal.
     * The score part appears only when the score is below 1, so a score of 0.1 shows "- 1.0" and
     * the hard-failure items scored 100 show only their label.
     */
    public static String buildHtmlTips(MediaSelectionState featureScore) {
        StringBuilder sb = new StringBuilder();
        for (MediaSelectionState.FeatureScore boo : featureScore.getItems()) {
            sb.append("<font color='#99ffffff'>" + boo.label + "</font>");
            sb.append("  ");
            if (boo.score * 10 < 10) {
                sb.append("<font color='#FF3D00'>- " + ViewUtils.formatDecimal(boo.score * 10, 1) + "</font>");
            }
            sb.append("<br/>");
        }
        return sb.toString();
    }

    /**
     * Labels only, one per line with a trailing newline. An empty item list gives an empty string.
     */
    public static String buildPlainTips(MediaSelectionState featureScore) {
        StringBuilder sb = new StringBuilder();
        for (MediaSelectionState.FeatureScore boo : featureScore.getItems()) {
            sb.append(boo.label);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * @param sourceFeatures 原图特征
     * @param targetFeatures 目标图特征
     */
    public static boolean compareFeatures(float[] sourceFeatures, float[] targetFeatures) {
        // Null or empty vectors count as a mismatch and never reach the native comparer.
        if (sourceFeatures == null || sourceFeatures.length == 0 || targetFeatures == null || targetFeatures.length == 0) {
            ZaoLog.logDebugTag("MMCVHelper", "compareFeatures: error data");
            return false;
        }
        boolean isMatch = false;
        SeldeViaFeatures features = new SeldeViaFeatures();
        float compareVal = features.CompareFeatures(sourceFeatures, targetFeatures);//比较特征
        ZaoLog.logDebugTag("MMCVHelper", "compareFeatures: compareVal:" + compareVal);
        features.Release();
        // The score passed in is read from the mutable static matchThreshold, 0.5 by default, and
        // a score equal to the threshold counts as a match.
        if (compareVal >= matchThreshold) {
            isMatch = true;
        }
        return isMatch;
    }

    /**
     * Cuts a square head crop around a face box. Its side is the box height times the factor, and
     * it is centered on the box and shifted 20 px up. It is clipped at the image edges, so crops
     * at an edge come out non-square. Returns null if createBitmap throws.
     */
    public static Bitmap cropFaceRegion(Bitmap bitmap, float left, float top, float right, float bottom, float EXPAND_HEAD_FACTOR) {
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        try {
            if (right > bitmap.getWidth()) {
                right = bitmap.getWidth();
            }
            if (bottom > bitmap.getHeight()) {
                bottom = bitmap.getHeight();
            }
            float hf = (bottom - top);
            float wf = (right - left);
            // A face taking up more than half the image width or height uses a factor of 1.2, so
            // the crop doesn't run far outside the frame.
            if (wf > bitmap.getWidth() / 2f || hf > bitmap.getHeight() / 2f)//人脸占原图比例过大时缩小扩展系数
            {
                EXPAND_HEAD_FACTOR = 1.2f;
            }
            float bh = hf * EXPAND_HEAD_FACTOR;
            float bw = bh;
            // If the square side would be wider than the image, both sides are set to the image
            // width.
            if (bh > bitmap.getWidth()) {
                bw = bitmap.getWidth();
                bh = bitmap.getWidth();
            }
            float bt = (bh - hf) / 2;
            float bl = (bw - wf) / 2;
            int x = (int) Math.max(0, left - bl);
            int y = (int) Math.max(0, top - bt - 20);
            // For example, on a 1000x800 image with box (400, 300, 500, 420): hf=120, wf=100, side
            // 216, bt=48, bl=58, giving x=342, y=232 and a 216x216 crop.
            int width = (int) Math.min(bitmap.getWidth() - x, bw);
            int height = (int) Math.min(bitmap.getHeight() - y, bh);
            Bitmap bm = Bitmap.createBitmap(bitmap, x, y, width, height);//截取Bitmap人脸区域
            return bm;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Sizes the buffer by available() and reads until it is full. It throws IOException if the
     * stream ends early, and closes the stream on every path.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        try {
            byte[] buffer = new byte[inStream.available()];
            int offset = 0;
            while (offset < buffer.length) {
                int n = inStream.read(buffer, offset, buffer.length - offset);
                if (n < 0) {
                    throw new IOException("Unexpected end of stream");
                }
                offset += n;
            }
            return buffer;
        } finally {
            inStream.close();
        }
    }

}
