/*
 * Carries capture, encoding, face-detection and audio settings as public fields with defaults,
 * read and written directly by callers. toString lists every instance field reflectively as
 * name=value; pairs, and logParameters sends that line to MDLog under the tag Camera.
 */
package com.core.glcore.settings;

import com.galravan.mdlog.MDLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 摄像机参数设置
 */
public class ResParameter {

    public boolean isRecording;
    public boolean isPaused;
    public boolean isMuted;

    public int padding = 0;
    public boolean enableDebug = false;

    public int frameCount;

    public boolean enableTracking = false;

    /**
     * 预览分辨率
     */
    public int previewWidth = 640;
    public int previewHeight = 480;

    /**
     * 编码分辨率
     */
    public int encodeWidth = 352;
    public int encodeHeight = 640;

    /**
     * 人脸检测尺寸（识别）
     */
    public int faceWidth = 160;
    public int faceHeight = 190;
    public boolean flipX = false;

    public int startOffset = 0, endOffset = 0;

    public int gopSize = 20;

    /**
     * 线程
     */
    public int threadCount = 1;

    /**
     * Evaluates to 3 × 1024 × 1024 = 3,145,728.
     */
    public int maxImageSize = 1024 * 3 * 1024;
    /**
     * 缓存
     */
    public int bufferSize = 100 * 1024;


    public int maxFaces;

    /**
     * 音频数据编码比特率
     */
    public int audioBitRate = 64000;
    public int deviceId = -1;

    /**
     * 30 × 1000 = 30,000 milliseconds, that is 30 seconds.
     */
    public int timeoutMs = 30 * 1000;

    public int cameraIndex;

    public int cropX = -1;
    public int cropY = -1;
    public int sampleRate = 44100;
    public int audioFrameSize = 1024;
    public int channelCount = 1;

    /**
     * 输出类型
     */
    public int outputType;

    public int retryCount = 5;
    public int minFaceSize = 20;
    public int maxTrack = 2;

    public int levelIndex = 0;

    public float scale;
    /**
     * Float division because of 9f; evaluates to about 1.778.
     */
    public float aspect = 16 / 9f;
    public int fps;
    public boolean useFrontCamera = false;
    public boolean useHdr = false;
    public boolean useSmooth = false;
    public boolean useSharpen = false;
    public boolean useFilter = false;
    public boolean useBeauty;

    public float zoomLevel = 1.0f;
    public int quality = 23;

    public int encodeMode;

    /**
     * Starts empty but non-null, so callers can add regions without a null check; toString prints
     * its int[] entries as array identity strings, not their contents.
     */
    public List<int[]> regions = new ArrayList<>();
    public boolean needsFlip = false;
    public int rotationDegree = 0;
    public int faceNum;

    public void logParameters() {
        MDLog.i("Camera", toString());
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("ResParameter:");

        // getDeclaredFields returns only fields declared in this class, not inherited ones, and
        // Java fixes no order for them, so the output order can vary.
        for (Field f : getClass().getDeclaredFields()) {

            int m = f.getModifiers();

            // Static fields are skipped so only per-instance state is printed.
            if (!Modifier.isStatic(m)) {

                f.setAccessible(true);

                try {

                    String name = f.getName();

                    // f.get boxes primitive values, so ints and booleans print as numbers and
                    // true/false, for example previewWidth=640;.
                    stringBuilder.append(name).append('=').append(f.get(this)).append(';');

                } catch (IllegalAccessException iae) {
                    // inaccessible fields are skipped
                }
            }
        }

        return stringBuilder.toString();
    }


}
