/*
 * Holds camera, video encoder and audio settings as plain mutable fields. The constructor is
 * private, so createDefault is the only way to get an instance, and it fills every setting, some
 * through setters and some by writing fields directly. Only two setters do more than store a
 * value: setCropSize rounds the size to a grid, and setVideoCodecProfile can switch front
 * mirroring on. Several settings, such as mode, orientation and exposure, can be written but have
 * no getter here.
 */
package com.core.glcore.settings;

public class CameraConfig {

    private int mode;
    private int orientation;
    private Size2 previewSize;
    private int quality;
    private int rotation;
    private int bitRate;
    private int frameRate;
    private boolean autoFocus;
    private int keyFrameInterval;
    private int audioBitRate;
    private Size2 videoSize;
    private int exposure;
    private Size2 cropSize;
    private int maxBitRate;
    private int minBitRate;
    private int audioChannels;
    private int audioCodecProfile;

    private float aspectRatio;
    private boolean stabilization;
    
    /**
     * Read only by setCropSize; while true, crop sizes are rounded down to multiples of 16. It
     * starts true before any setter runs.
     */
    private boolean alignToGrid = true;
    private boolean mirrorFront;
    private boolean flipPreview;
    private boolean hardwareEncode;
    private int encoderBitRate;
    private int audioSampleRate;
    private int audioFrameSize;
    private int maxBufferSize;
    /**
     * Same value createDefault writes; setVideoCodecProfile treats 2 as the one profile that
     * leaves mirroring untouched.
     */
    private int videoCodecProfile = 2;

    public static CameraConfig createDefault() {

        CameraConfig cameraConfig = new CameraConfig();

        // None of these setters reads another field, so their order matters only for setCropSize,
        // which reads alignToGrid, already true from its initializer.
        cameraConfig.setMode(2);

        cameraConfig.setOrientation(1);
        
        cameraConfig.setPreviewSize(new Size2(640, 480));

        cameraConfig.setVideoSize(new Size2(640,480));
        
        // Goes through setCropSize, so alignment applies; 352 is 22 × 16 and 640 is 40 × 16, so
        // both sides are stored unchanged.
        cameraConfig.setCropSize(new Size2(352,640));
        
        cameraConfig.setQuality(20);
        cameraConfig.setRotation(0);

        cameraConfig.setBitRate(5);

        cameraConfig.setFrameRate(2000000);
        cameraConfig.setAutoFocus(false);
        cameraConfig.setKeyFrameInterval(0);

        cameraConfig.setAudioBitRate(16);

        cameraConfig.setExposure(16);

        // From here on, fields are written directly and setters are bypassed; for these fields the
        // setters only store the value, so the result is the same.
        cameraConfig.maxBitRate = 20;
        cameraConfig.minBitRate = 5;

        cameraConfig.audioChannels = 2;
        cameraConfig.audioCodecProfile = 0;
        // The 9f operand makes this float division, about 1.778; 16/9 in int arithmetic would give
        // 1.
        cameraConfig.aspectRatio = 16/9f;
        cameraConfig.setStabilization(false);
        cameraConfig.encoderBitRate = 2;
        cameraConfig.audioSampleRate = 44100;
        cameraConfig.audioFrameSize = 23;
        cameraConfig.maxBufferSize = 1024;

        // Written directly rather than through setVideoCodecProfile, so mirrorFront is not
        // touched; with value 2 the setter would leave it alone anyway.
        cameraConfig.videoCodecProfile = 2;
        
        cameraConfig.flipPreview = false;
        cameraConfig.hardwareEncode = false;
        
        return cameraConfig;
    }

    /**
     * Private, so instances come only from createDefault; mirrorFront starts false and
     * createDefault leaves it so.
     */
    private CameraConfig() {
        this.mirrorFront = false;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public Size2 getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Size2 size) {
        this.previewSize = size;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioCodecProfile(int audioCodecProfile) {
        this.audioCodecProfile = audioCodecProfile;
    }

    public int getAudioCodecProfile() {
        return this.audioCodecProfile;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean isStabilization() {
        return stabilization;
    }

    public void setStabilization(boolean stabilization) {
        this.stabilization = stabilization;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;

    }

    public Size2 getVideoSize() {
        return this.videoSize;
    }

    public void setVideoSize(Size2 videoSize) {
        this.videoSize = videoSize;
    }

    public Size2 getCropSize() {
        return this.cropSize;
    }

    // With alignment on, both sides are rounded down to a multiple of 16
    public void setCropSize(Size2 cropSize) {
        // The argument must not be null, since both sides are read. Shifting right then left by 4
        // clears the low four bits: a width of 650 becomes 640, 352 stays 352, and a negative side
        // such as -1 becomes -16.
        if (this.alignToGrid)
            this.cropSize = new Size2( (cropSize.getWidth() >> 4) << 4, (cropSize.getHeight() >> 4) << 4);
        else
            this.cropSize = new Size2( cropSize.getWidth(),cropSize.getHeight());
    }

    public int getMaxBitRate() {
        return this.maxBitRate;
    }

    public void setMaxBitRate(int maxBitRate) {
        this.maxBitRate = maxBitRate;
    }

    public int getMinBitRate() {
        return this.minBitRate;
    }

    public void setMinBitRate(int minBitRate) {
        this.minBitRate = minBitRate;
    }

    public int getMaxBufferSize() {
        return this.maxBufferSize;
    }

    public void setMaxBufferSize(int maxBufferSize) {
        this.maxBufferSize = maxBufferSize;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation ;
    }

    public int getRotation() {
        return this.rotation ;
    }
    public int getEncoderBitRate()
    {
        return this.encoderBitRate;
    }
    public void setEncoderBitRate(int encoderBitRate)
    {
        this.encoderBitRate = encoderBitRate;
    }
    public int getAudioSampleRate()
    {
        return this.audioSampleRate;
    }
    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public void setAudioFrameSize(int audioFrameSize)
    {
        this.audioFrameSize =audioFrameSize;
    }

    // Any profile other than 2 also turns front mirroring on
    public void setVideoCodecProfile(int profile)
    {
        if(profile != 2)
            this.setMirrorFront(true);
        // Mirroring is only switched on here; setting profile 2 afterwards leaves mirrorFront as
        // it was, and only setMirrorFront can clear it.
        this.videoCodecProfile = profile;
    }
    public int getVideoCodecProfile()
    {
        return this.videoCodecProfile;
    }
    public boolean isMirrorFront() {return this.mirrorFront;}
    public void setMirrorFront(boolean mirrorFront) {this.mirrorFront = mirrorFront;}
    public boolean isFlipPreview() {return this.flipPreview;}
    public void setFlipPreview(boolean flipPreview) {this.flipPreview = flipPreview;}
    public boolean isHardwareEncode() {return this.hardwareEncode;}
    public void setHardwareEncode(boolean hardwareEncode) {this.hardwareEncode = hardwareEncode;}
}
