/*
 * Records one video edit: whether editing, speed change, music or pitch shift were used; the
 * source file's size, duration, dimensions and stream rates; and the export's codec, format,
 * rates, file figures and timings. Each value is keyed under a video_ SerializedName for the JSON
 * produced by toJson. Setters only assign. Every field starts at its Java default except
 * encodeType, which starts at 1. MediaInfoStore.getEditInfo hands out a shared instance that
 * clearEditInfo discards.
 */
package com.core.glcore.info;

import com.core.glcore.util.JsonUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoEditInfo implements Serializable {

    /**
     * Static helper that passes the whole record to the shared JsonUtil; it reads no field itself.
     */
    public static String toJson(VideoEditInfo editInfo){
        return JsonUtil.getInstance().toJson(editInfo);
    }

    //------------------编辑过程数据---Start-------------------
    //视屏是否经过编辑
    @SerializedName("video_is_edited") private boolean edited;

    //是否开启变速
    @SerializedName("video_use_speedvary") private boolean useSpeedvary;
    //编辑所使用的变速参数
    @SerializedName("video_speedvary_value") private Float[] speedvaryValue;
    //是否加载音乐
    @SerializedName("video_use_background_music") private boolean useBackgroundMusic;
    //原声是否变调
    @SerializedName("video_source_pitch_shift") private boolean sourcePitchShift;

    /**
     * The edited flag is independent of the specific flags below, so marking a speed change does
     * not set it.
     */
    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setUseSpeedvary(boolean useSpeedvary) {
        this.useSpeedvary = useSpeedvary;
    }

    /**
     * Keeps the caller's array reference, not a copy. The elements are boxed Float, so individual
     * entries may be null, and later changes to the array show up in this record.
     */
    public void setSpeedvaryValue(Float[] speedvaryValue) {
        this.speedvaryValue = speedvaryValue;
    }

    public void setUseBackgroundMusic(boolean useBackgroundMusic) {
        this.useBackgroundMusic = useBackgroundMusic;
    }

    /**
     * Stores the flag for whether the original sound is pitch-shifted. It has no link to
     * useSpeedvary, even though both describe changes to the source audio.
     */
    public void setSourcePitchShift(boolean sourcePitchShift) {
        this.sourcePitchShift = sourcePitchShift;
    }

    //------------------编辑过程数据---End-------------------

    //------------------编辑过程源文件信息---Start----------------
    //原始文件的大小
    @SerializedName("video_origin_size") private long originSize;
    //原始文件的时长
    @SerializedName("video_origin_duration") private long originDuration;
    //原始视屏的原始宽
    @SerializedName("video_original_natural_width") private int originalNaturalWidth;
    //原始视屏的原始高
    @SerializedName("video_original_natural_height") private int originalNaturalHeight;
    //原始视屏的比特率
    @SerializedName("video_origin_bitrate") private int originBitrate;
    //原视频的帧率
    @SerializedName("video_origin_video_fps") private int originVideoFps;
    //原音频的采样率
    @SerializedName("video_origin_audio_samplerate") private int originAudioSampleRate;
    //原音频的通道数
    @SerializedName("video_origin_audio_channels") private int originAudioChannels;
    //原音频的数据率
    @SerializedName("video_origin_audio_bitrate") private int originAudioBitrate;

    /**
     * The source size is a long, so files above the int range are held without overflow.
     */
    public void setOriginSize(long originSize) {
        this.originSize = originSize;
    }

    /**
     * The source duration is stored as given; the class does not fix a time unit for it.
     */
    public void setOriginDuration(long originDuration) {
        this.originDuration = originDuration;
    }

    /**
     * The natural width and height describe the source before any rotation or scaling applied by
     * the export settings below.
     */
    public void setOriginalNaturalWidth(int originalNaturalWidth) {
        this.originalNaturalWidth = originalNaturalWidth;
    }

    public void setOriginalNaturalHeight(int originalNaturalHeight) {
        this.originalNaturalHeight = originalNaturalHeight;
    }

    public void setOriginBitrate(int originBitrate) {
        this.originBitrate = originBitrate;
    }

    public void setOriginVideoFps(int originVideoFps) {
        this.originVideoFps = originVideoFps;
    }

    public void setOriginAudioSampleRate(int originAudioSampleRate) {
        this.originAudioSampleRate = originAudioSampleRate;
    }

    /**
     * The source channel count is kept separate from audioChannels, which describes the exported
     * audio.
     */
    public void setOriginAudioChannels(int originAudioChannels) {
        this.originAudioChannels = originAudioChannels;
    }
//------------------编辑过程源文件信息---End----------------

    //------------------导出生成视频信息---Start-----------
    //码率控制方式
    @SerializedName("video_rate_control_method") private int rateControlMethod;
    //CRF常数的取值范围是0~51，其中0是无损模式，数值越大，画质越差，生成的文件却越小
    @SerializedName("video_crf_constant") private int crfConstant;
    //是否选择高质量优先
    @SerializedName("video_edit_cq") private boolean editCq;
    //------------视频格式
    //最终视频编码格式
    @SerializedName("video_edit_video_encode") private String videoEncode;
    //导出视频文件的后缀名
    @SerializedName("video_edit_video_extension") private String videoExtension;
    //最终视屏的宽
    @SerializedName("video_edit_video_width") private int videoWidth;
    //最终视屏的高
    @SerializedName("video_edit_video_height") private int videoHeight;
    //最终视屏的帧率
    @SerializedName("video_edit_video_framerate") private int videoFramerate;
    //最终视屏的数据率
    @SerializedName("video_edit_video_bitrate") private int videoBitrate;
    //最终视屏的gop大小
    @SerializedName("video_edit_video_gop_size") private int gopSize;
    //最终视屏的旋转角
    @SerializedName("video_edit_video_rotation") private int rotation;
    //-----------音频格式
    //最终音频编码格式
    @SerializedName("video_edit_audio_encode") private String audioEncode;
    //编码类型，默认为1
    @SerializedName("video_encode_type") private int encodeType = 1;
    //最终音频的数据率
    @SerializedName("video_edit_audio_bitrate") private int audioBitrate;
    //最终音频的采样率
    @SerializedName("video_edit_audio_sampleRate") private int audioSampleRate;
    //最终音频的通道
    @SerializedName("video_edit_audio_channels") private int audioChannels;
    //最终视频信息
    @SerializedName("video_file_duration") private long fileDuration;
    /**
     * The output file size, bitrate and frame rate are the finished file's figures, separate from
     * the requested videoBitrate and videoFramerate.
     */
    @SerializedName("video_file_size") private long fileSize;
    @SerializedName("video_file_bitrate") private int fileBitrate;
    @SerializedName("video_file_fps") private int fileFps;
    @SerializedName("video_process_time") private long processTime;//导出视频时间
    /**
     * The screen and codec render times are int here, while RecorderInfo holds its timings of the
     * same names as long.
     */
    @SerializedName("video_screen_render_time") private int screenRenderTime;//屏幕渲染耗时
    @SerializedName("video_codec_render_time") private int codecRenderTime;//编码渲染耗时
    @SerializedName("video_file_width") private int fileWidth;
    /**
     * Output height as measured on the file. It may differ from videoHeight, the value requested
     * for the encoder.
     */
    @SerializedName("video_file_height") private int fileHeight;

    //是否是全i帧视频
    @SerializedName("video_IFrame_only") private boolean iFrameOnly;
    //是否是更换背景
    @SerializedName("video_bg_changer") private boolean bgChanger;


    /**
     * Sets video_edit_cq, the high-quality-first choice for the export.
     */
    public void setEditCq(boolean editCq) {
        this.editCq = editCq;
    }

    /**
     * The export codec name is stored as given, with no check against null or empty.
     */
    public void setVideoEncode(String videoEncode) {
        this.videoEncode = videoEncode;
    }

    public void setVideoExtension(String videoExtension) {
        this.videoExtension = videoExtension;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * Frame rate, bitrate and GOP size are set one by one, and no setter checks them against each
     * other.
     */
    public void setVideoFramerate(int videoFramerate) {
        this.videoFramerate = videoFramerate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setGopSize(int gopSize) {
        this.gopSize = gopSize;
    }

    /**
     * The setter's name differs from the field it writes: it assigns rotation, which appears in
     * JSON as video_edit_video_rotation.
     */
    public void setVideoRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setAudioEncode(String audioEncode) {
        this.audioEncode = audioEncode;
    }

    /**
     * Audio export bitrate, sample rate and channels are stored apart from the origin audio
     * values, so the record shows both before and after.
     */
    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    /**
     * The output duration is a long, alongside fileSize.
     */
    public void setFileDuration(long fileDuration) {
        this.fileDuration = fileDuration;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileBitrate(int fileBitrate) {
        this.fileBitrate = fileBitrate;
    }

    public void setFileFps(int fileFps) {
        this.fileFps = fileFps;
    }

    /**
     * Export processing time is a long, wider than the int render times declared beside it.
     */
    public void setProcessTime(long processTime) {
        this.processTime = processTime;
    }

    public void setFileWidth(int fileWidth) {
        this.fileWidth = fileWidth;
    }

    /**
     * File width and height are set separately, so one may stay 0 if only the other is recorded.
     */
    public void setFileHeight(int fileHeight) {
        this.fileHeight = fileHeight;
    }
    //------------------导出生成视频信息---End--------------

}
