/*
 * Collects the settings and measurements of one camera recording: encoder and audio format, output
 * file figures, camera frame size, beauty levels, render timings, and which vision features were
 * on. All of it sits in one flat record whose SerializedName keys, each starting with camera_,
 * define its JSON form. Callers fill it through setters or through the public beauty and sticker
 * fields, and turn it into a string with toJson. MediaInfoStore.getRecorderInfo supplies a shared
 * instance that lives until clearRecorderInfo drops it.
 */
package com.core.glcore.info;

import com.core.glcore.util.JsonUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecorderInfo implements Serializable {

    /**
     * Static helper that hands the whole record to the shared JsonUtil instance. It reads no field
     * itself, so what appears in the string depends on that utility and on the key annotations.
     */
    public static String toJson(RecorderInfo recorderInfo){
        return JsonUtil.getInstance().toJson(recorderInfo);
    }

    //------------------视频信息--- Start-------------

    //最终视频的编码格式
    @SerializedName("camera_video_encode") private String videoEncode;
    //导出视频文件的后缀名
    @SerializedName("camera_video_extension") private String videoExtension;
    //是否使用高质量编码
    @SerializedName("camera_video_cq") private boolean videoCq;
    //最终视频的宽
    @SerializedName("camera_video_encode_width") private int videoEncodeWidth;
    /**
     * Encode height and frame rate pair with the encode width above as the encoder settings, while
     * the camera_video_file_* group further down holds figures for the finished file.
     */
    @SerializedName("camera_video_encode_height") private int videoEncodeHeight;
    @SerializedName("camera_video_encode_fps") private int videoEncodeFps;
    /**
     * GOP size is stored apart from the frame rate, and nothing here checks that the two fit
     * together.
     */
    @SerializedName("camera_video_gop_size") private int videoGopSize;
    //最终视频的数据率
    @SerializedName("camera_video_bitrate") private int videoBitrate;
    //最终视频音频的角度
    @SerializedName("camera_video_rotation") private int videoRotation;
    //最终音频的格式
    @SerializedName("camera_audio_encode") private String audioEncode;
    //最终音频的数据率
    @SerializedName("camera_audio_bitrate") private int audioBitrate;
    //最终音频的采样率
    @SerializedName("camera_audio_samplerate") private int audioSampleRate;
    //最终音频的bit大小
    @SerializedName("camera_audio_bits") private int audioBits;
    //最终音频的输入缓冲大小
    @SerializedName("camera_audio_mediaformat_input_size") private int audioMediaFormatInputSize;
    //最终音频的通道数
    @SerializedName("camera_audio_channel") private int audioChannel;

    //最终视频文件信息
    @SerializedName("camera_video_file_fps") private int videoFileFps;
    @SerializedName("camera_video_file_bitrate") private int videoFileBitrate;
    @SerializedName("camera_video_file_width") private int videoFileWidth;
    @SerializedName("camera_video_file_height") private int videoFileHeight;
    /**
     * Duration and size are long, which gives them room beyond the int range used by the other
     * file fields.
     */
    @SerializedName("camera_video_file_duration") private long videoFileDuration;
    @SerializedName("camera_video_file_size") private long videoFileSize;
    //编码耗时
    @SerializedName("camera_encoder_time") private long encoderTime;

    //-------------------美颜信息---- Start------------
    //是否使用doki美颜
    @SerializedName("camera_beauty_use_doki") private boolean useDoki;
    //摄像头源帧率
    @SerializedName("camera_source_fps") private int[] sourceFps;
    /**
     * The camera frame size, kept separate from both the encode size above and the preview size
     * near the end of the class.
     */
    @SerializedName("camera_size_width") private int sizeWidth;
    @SerializedName("camera_size_height") private int sizeHeight;
    //是否开启大眼
    @SerializedName("camera_beauty_bigeye")  public float bigEye;
    //是否开启瘦脸
    @SerializedName("camera_beauty_thinface") public float thinFace;
    //是否开启磨皮
    @SerializedName("camera_beauty_skinsmooth") public float skinSmooth;
    //是否开启美白
    @SerializedName("camera_beauty_skinwhiten") public float skinWhiten;
    //美体
    @SerializedName("camera_beauty_bodythin") public float bodyThin;
    //长腿
    @SerializedName("camera_beauty_legLenght") public float legLength;
    //---------------- 镜头信息 ----------------//
    //相机的度数
    @SerializedName("camera_rotation") private int rotation;
    //相机帧率
    @SerializedName("camera_fps") private int fps;
    //相机渲染帧率
    @SerializedName("camera_render_fps") private int renderFps;
    //屏幕渲染耗时
    @SerializedName("camera_screen_render_time") private long screenRenderTime;
    //编码渲染耗时
    @SerializedName("camera_codec_render_time") private long codecRenderTime;
    //------------------贴纸-----------------------//
    //是否开启AR贴纸
    @SerializedName("camera_use_sticker") public boolean useSticker;
    //------------------变速------------------------//
    //是否开启变速
    @SerializedName("camera_use_speedvary") private boolean useSpeedvary;
    //是否开启背景音乐
    @SerializedName("camera_use_background_music") private boolean useBackgroundMusic;
    //视频段数
    @SerializedName("camera_video_segments") private int videoSegments;
    //是否拍照
    @SerializedName("camera_take_photo") private boolean takePhoto;

    //----------------FACEBEAUTY-----------------------//
    //是否开启Animoji识别
    @SerializedName("camera_detect_animoji") private boolean detectAnimoji;
    //----------------CAMERA------------------//
    //摄像头类型
    @SerializedName("camera_type") private int cameraType;
    //开启补光灯
    @SerializedName("camera_use_flash") private boolean useFlash;
    //是否开启对焦
    @SerializedName("camera_use_focus") private boolean useFocus;
    //镜头状态
    @SerializedName("camera_position_state") private int positionState;
    //人脸识别开启状态
    @SerializedName("camera_detect_face") private boolean detectFace;
    //表情识别开启状态
    @SerializedName("camera_detect_expression") private boolean detectExpression;
    //图像分割开启状态
    @SerializedName("camera_image_segment") private boolean imageSegment;
    //关键点检测开启状态
    @SerializedName("camera_detect_body_joint") private boolean detectBodyJoint;
    //手势识别开启状态
    @SerializedName("camera_use_hand_gesture") private boolean useHandGesture;
    //3D引擎开启状态
    @SerializedName("camera_enable_3D_Xengine") private boolean enable3DXengine;
    //多人脸检测开启状态
    @SerializedName("camera_enable_multi_faces") private boolean enableMultiFaces;
    //裸露检测开启状态
    @SerializedName("camera_detect_bareness") private boolean detectBareness;

    /**
     * Preview dimensions are recorded independently of the encode and camera sizes, and nothing in
     * the class keeps the three in step.
     */
    @SerializedName("camera_preview_video_width") private int previewVideoWidth;
    @SerializedName("camera_preview_video_height") private int previewVideoHeight;
    /**
     * Every setter only assigns. None validates a range or updates a related field, so callers
     * must keep pairs such as width and height consistent themselves.
     */
    public void setUseSpeedvary(boolean useSpeedvary) {
        this.useSpeedvary = useSpeedvary;
    }

    public void setTakePhoto(boolean takePhoto) {
        this.takePhoto = takePhoto;
    }

    /**
     * Stores the camera type code exactly as given; the meaning of each number is up to the
     * caller.
     */
    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setUseFlash(boolean useFlash) {
        this.useFlash = useFlash;
    }

    public void setUseFocus(boolean useFocus) {
        this.useFocus = useFocus;
    }

    /**
     * The position state is an int code stored without checks, so any value, including negative
     * ones, ends up in the JSON.
     */
    public void setPositionState(int positionState) {
        this.positionState = positionState;
    }

    public void setDetectFace(boolean detectFace) {
        this.detectFace = detectFace;
    }

    public void setDetectExpression(boolean detectExpression) {
        this.detectExpression = detectExpression;
    }

    public void setUseHandGesture(boolean useHandGesture) {
        this.useHandGesture = useHandGesture;
    }

    public void setEnableMultiFaces(boolean enableMultiFaces) {
        this.enableMultiFaces = enableMultiFaces;
    }

    public void setDetectBareness(boolean detectBareness) {
        this.detectBareness = detectBareness;
    }

    public void setPreviewVideoWidth(int previewVideoWidth) {
        this.previewVideoWidth = previewVideoWidth;
    }

    public void setPreviewVideoHeight(int previewVideoHeight) {
        this.previewVideoHeight = previewVideoHeight;
    }


    /**
     * The codec name is stored as is, and a null is accepted because no check is made before the
     * assignment.
     */
    public void setVideoEncode(String videoEncode) {
        this.videoEncode = videoEncode;
    }

    public void setVideoExtension(String videoExtension) {
        this.videoExtension = videoExtension;
    }

    /**
     * Sets the camera_video_cq key, which the field comment describes as the high-quality encoding
     * switch.
     */
    public void setVideoCq(boolean videoCq) {
        this.videoCq = videoCq;
    }

    /**
     * The encode width is written separately from the height, so a caller that sets only one
     * leaves the other at 0.
     */
    public void setVideoEncodeWidth(int videoEncodeWidth) {
        this.videoEncodeWidth = videoEncodeWidth;
    }

    public void setVideoEncodeHeight(int videoEncodeHeight) {
        this.videoEncodeHeight = videoEncodeHeight;
    }

    public void setVideoEncodeFps(int videoEncodeFps) {
        this.videoEncodeFps = videoEncodeFps;
    }

    public void setVideoGopSize(int videoGopSize) {
        this.videoGopSize = videoGopSize;
    }

    /**
     * The bitrate is a plain int. The class fixes no unit, so the value carries whatever scale the
     * caller uses.
     */
    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    /**
     * videoRotation describes the output, while the rotation field further down holds the camera's
     * own angle. The two are set independently.
     */
    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    public void setAudioEncode(String audioEncode) {
        this.audioEncode = audioEncode;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public void setAudioBits(int audioBits) {
        this.audioBits = audioBits;
    }

    /**
     * The audio input buffer size is recorded only, not used to size anything within this class.
     */
    public void setAudioMediaFormatInputSize(int audioMediaFormatInputSize) {
        this.audioMediaFormatInputSize = audioMediaFormatInputSize;
    }

    public void setAudioChannel(int audioChannel) {
        this.audioChannel = audioChannel;
    }

    public void setUseDoki(boolean useDoki) {
        this.useDoki = useDoki;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array show
     * up in this record and in any JSON produced afterwards.
     */
    public void setSourceFps(int[] sourceFps) {
        this.sourceFps = sourceFps;
    }

    public void setSizeWidth(int sizeWidth) {
        this.sizeWidth = sizeWidth;
    }

    public void setSizeHeight(int sizeHeight) {
        this.sizeHeight = sizeHeight;
    }

    /**
     * The beauty values are also public fields, so code can write them directly without these
     * setters; both routes land in the same field.
     */
    public void setBigEye(float bigEye) {
        this.bigEye = bigEye;
    }

    public void setThinFace(float thinFace) {
        this.thinFace = thinFace;
    }

    public void setSkinSmooth(float skinSmooth) {
        this.skinSmooth = skinSmooth;
    }

    public void setSkinWhiten(float skinWhiten) {
        this.skinWhiten = skinWhiten;
    }

    public void setBodyThin(float bodyThin) {
        this.bodyThin = bodyThin;
    }

    /**
     * The leg length value goes out under the key camera_beauty_legLenght, spelled as in the
     * annotation.
     */
    public void setLegLength(float legLength) {
        this.legLength = legLength;
    }

    /**
     * useSticker is public as well, so this setter and a direct field write have the same effect.
     */
    public void setUseSticker(boolean useSticker) {
        this.useSticker = useSticker;
    }

    /**
     * The camera rotation in degrees, kept distinct from videoRotation, which belongs to the
     * encoded output.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The camera frame rate is stored next to renderFps. Nothing derives one from the other, so
     * each must be set on its own.
     */
    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setRenderFps(int renderFps) {
        this.renderFps = renderFps;
    }

    /**
     * Screen and codec render times are long and are stored exactly as measured by the caller,
     * with no averaging here.
     */
    public void setScreenRenderTime(long screenRenderTime) {
        this.screenRenderTime = screenRenderTime;
    }

    public void setCodecRenderTime(long codecRenderTime) {
        this.codecRenderTime = codecRenderTime;
    }
}
