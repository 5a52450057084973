/*
 * Wraps a MomentRecorder, forwarding camera, filter, encoding and callback settings to it, while
 * keeping its own list of recorded fragment metadata and a local recording flag. startRecording
 * sets the music track and raises the flag. stopRecording asks the recorder for the finished
 * fragment's MomentMeta, appends it and clears the flag. loadFragments remembers the video path
 * and restores fragments from a ".bak" file beside it. saveFragments writes the list back there,
 * or deletes that file when the list is empty, so loadFragments must run first for saving to do
 * anything. The recording flag is read and written under the instance lock; loadFragments and
 * saveFragments take no lock.
 */
package com.talvetra.moment.recorder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.core.glcore.camera.CameraProvider;
import com.core.glcore.settings.CameraConfig;
import com.core.glcore.util.ErrorDotStatistics;
import com.core.glcore.util.Log4Cam;
import com.galravan.mdlog.MDLog;
import com.talvetra.moment.callback.MomentCallbacks;
import com.talvetra.moment.meta.MomentMeta;
import com.talvetra.moment.mediautils.Encoder;
import com.talvetra.moment.mediautils.Muxer;
import com.talvetra.moment.storage.ObjectStore;
import com.talvetra.util.ActivityUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 分段录制&录像视频链接类
 */
public class FragmentRecorder {

    // 录像文件音画信息记录类
    private LinkedList<MomentMeta> fragments;
    // 录像状态标示
    private boolean recording = false;
    /**
     * Set by loadFragments; saveFragments writes the .bak file beside it.
     */
    private String filePath;
    private MomentCallbacks.ReservedMarkerCallback statusListener;
    private Encoder encoder = null;
    private boolean started = false;
    // 录像封装类
    public Muxer muxer = null;
    /**
     * Written only by setMirrored, which sets the recorder as well; setFrontCamera changes the
     * recorder's mirroring without touching this field.
     */
    private boolean mirrored = false;
    /**
     * Receives the errors raised here, which are the stop-without-start and failed-save cases;
     * setErrorCallback also gives it to the recorder.
     */
    private MomentCallbacks.ErrorCallback errorListener = null;
    /**
     * Added to local error numbers: 1001 is reported as 101001 and 1008 as 101008, both to
     * errorListener and to ErrorDotStatistics.
     */
    private int errorCodeBase = 100000;

    /**
     * Created once with this object and never replaced; nearly every setter here only forwards to
     * it.
     */
    private final MomentRecorder recorder = new MomentRecorder();

    public interface StatsListener {
        public void onStats(Stats stats);
    }

    /**
     * 添加一个视频片段信息
     *
     * @param metaInfo 片段元信息
     */
    private void appendFragment(MomentMeta metaInfo) {
        // do not insert empty object
        if (null == metaInfo) {
            // A null entry is logged and dropped, so fragments holds no nulls.
            MDLog.e("RecoderUtils", "Don't insert empty object");
            return;
        }
        // The list is made on first use, so fragments stays null until a fragment is recorded or
        // loaded.
        if (null == fragments) {
            fragments = new LinkedList<>();
        }
        // Tail insertion keeps recording order: the first stopped fragment is index 0, which is
        // also the order saveFragments writes.
        fragments.addLast(metaInfo);
    }

    /**
     * 打印当前已记录的片段信息
     */
    private void logFragments() {
        if (fragments == null || fragments.size() == 0) {
            MDLog.e("RecoderUtils", "alex current content empty");
            return;
        }
        StringBuilder fragmentLocations = new StringBuilder();
        for (int i = 0; i < fragments.size(); i++) {
            // One line per fragment, e.g. two fragments log "Frag0:<name>" and "Frag1:<name>",
            // each followed by a newline.
            fragmentLocations.append("Frag").append(i).append(":").append(fragments.get(i).getName()).append("\n");
        }
        MDLog.e("RecoderUtils", "alex current content:" + fragmentLocations);
    }

    /**
     * 设置视频是否镜像
     *
     * @param mirrored
     */
    public synchronized void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        recorder.setMirrored(mirrored);
    }

    /**
     * 结束当前片段录制并记录片段信息
     * <p>
     * 未在录制时，通过 errorListener 回调给调用方
     */
    private synchronized void stopRecording(final MomentCallbacks.LifecycleCallback callback) {
        // Stopping without a prior startRecording reports 101001 to errorListener when one is set
        // and always to ErrorDotStatistics, and changes no state.
        if (!recording) {
            MDLog.e("RecoderUtils", "recording is false, have you forget to start?");
            if (errorListener != null) {
                errorListener.onError(errorCodeBase + 1001, "recording is false, have you forget to start record !!!");
            }
            ErrorDotStatistics.getInstance().addErrInfo("[" + (errorCodeBase + 1001) + "]recording is false, have you forget to start record !!!");
            return;
        }
        // The callback goes straight to queryMetaInfo; the public overload passes null. When no
        // meta comes back nothing is appended, but the flag is still cleared below, so a second
        // stop reports 101001.
        MomentMeta metaInfo = recorder.queryMetaInfo(callback);
        if (metaInfo != null) {
            appendFragment(metaInfo);
        }
        recording = false;
    }

    public synchronized void stopRecording() {
        stopRecording((MomentCallbacks.LifecycleCallback) null);
    }

    public synchronized boolean isRecording() {
        // Answers from the recorder's own state, not from the local recording flag that
        // stopRecording checks, so the two are separate values.
        return recorder.isRecording();
    }

    public synchronized void setSurfaceHolder(SurfaceHolder holder) {
        recorder.setSurfaceHolder(holder);
    }

    public synchronized void setPreviewSize(int width, int height) {
        recorder.onSizeChanged(width, height);
    }

    public synchronized void release() {
        // Closes an open fragment first so its meta is appended before the recorder is released;
        // fragments stays in memory and is not written, so saveFragments must be called to persist
        // it.
        if (recording) {
            stopRecording();
        }

        recorder.release();
    }

    /**
     * 准备录制
     *
     * @param activity 当前 Activity
     * @param capcfg   视频采集参数
     * @return true 初始化成功
     * false 初始化失败
     */
    public synchronized boolean prepare(Activity activity, CameraConfig capcfg) {
        // ActivityUtils.from(activity) supplies the second argument; the result is the recorder's
        // own success flag.
        return recorder.prepare(activity, ActivityUtils.from(activity), capcfg);
    }

    public void setReadyCallback(MomentCallbacks.RecorderReadyCallback callback) {
        recorder.setReadyCallback(callback);
    }

    public void setPlaceholderCallback(MomentCallbacks.PlaceholderCallback callback) {
        recorder.setPlaceholderCallback(callback);
    }

    public void setSentinelCallback(MomentCallbacks.SentinelCallback callback) {
        recorder.setSentinelCallback(callback);
    }

    public void setStabilize(boolean needsStabilize) {
        recorder.setStabilize(needsStabilize);
    }

    public void setFrameListener(CameraProvider.FrameListener listener) {
        recorder.setFrameListener(listener);
    }

    public void setLifecycleCallback(MomentCallbacks.LifecycleCallback callback) {
        recorder.setLifecycleCallback(callback);
    }

    public void setStatusListener(MomentCallbacks.ReservedMarkerCallback statusListener) {
        this.statusListener = statusListener;
    }


    /**
     * Set listener for error callback.
     */
    public void setErrorCallback(MomentCallbacks.ErrorCallback errorCallback) {
        this.errorListener = errorCallback;
        // The same callback is kept here and handed to the recorder, so both layers report to one
        // listener.
        recorder.setErrorCallback(errorCallback);
    }

    public void pauseRecording() {
        // Only forwards to attachSurface; the local recording flag and fragment list are left as
        // they are.
        recorder.attachSurface();
    }

    /**
     * 添加滤镜
     *
     * @param filter
     */
    public void addFilter(project.android.imageprocessing.b.b_2 filter) {
        recorder.addFilter(filter);
    }

    public void removeFilter(project.android.imageprocessing.b.b_2 filter) {
        recorder.removeFilter(filter);
    }

    /**
     * 缩放
     *
     * @param ratio
     */
    public void setZoom(float ratio) {
        recorder.setZoom(ratio);
    }

    /**
     * 美颜
     *
     * @param ratio
     */
    public void setBeauty(float ratio) {
        recorder.setBeauty(ratio);
    }

    /**
     * 设置旋转角度
     *
     * @param rotation 旋转角度
     */
    public void setRotation(int rotation) {
        recorder.setScaleMode(rotation);
    }

    /**
     * 如果 fragments 不为空，序列化，持久化 fragments；否则删除 .bak 文件
     */
    public void saveFragments() {
        // With no path from loadFragments there is no file to write or delete, so nothing happens.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File realFile = new File(filePath);
        // The backup sits beside the video with ".bak" appended, e.g. "/x/v.mp4" gives
        // "/x/v.mp4.bak"; loadFragments derives the same name.
        File fragmentFile = new File(realFile.getParent(), realFile.getName() + ".bak");

        if (fragments != null && fragments.size() > 0) {
            // Copied into an ArrayList because loadFragments casts the stored object back to
            // ArrayList<MomentMeta>.
            ArrayList<MomentMeta> tmp = new ArrayList<>(fragments.size());
            for (int i = 0; i < fragments.size(); i++) {
                tmp.add(fragments.get(i));
            }
            try {
                // Creating the file and saving share one handler: any IOException is logged and
                // reported as 101008, and the fragments stay in memory.
                fragmentFile.createNewFile();
                ObjectStore.save(fragmentFile, tmp);
            } catch (IOException e) {
                MDLog.e("RecoderUtils", "Save fragments to storage failed !!!" + e.toString());
                if (errorListener != null) {
                    errorListener.onError(errorCodeBase + 1008, " Save fragments to storage failed !!! " + e.toString());
                }
                ErrorDotStatistics.getInstance().addErrInfo("[" + (errorCodeBase + 1008) + "] Save fragments to storage failed !!! " + e.toString());
                Log4Cam.e(e.getMessage());
            }
        } else {
            try {
                // With no fragments the old backup is removed, so a later loadFragments cannot
                // bring back fragments that are no longer held.
                if (fragmentFile.exists()) {
                    fragmentFile.delete();
                }
            } catch (Exception e) {
                MDLog.e("RecoderUtils", e.getMessage());
            }
        }
    }

    /**
     * 从.bak 文件读取片段信息
     *
     * @param path 录制视频路径
     */
    public void loadFragments(String path) {
        try {
            // An empty path returns before filePath is touched, so an earlier path stays in effect
            // for saveFragments.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // Stored before the backup check so saveFragments can write a backup later even when
            // none exists yet.
            filePath = path;

            File realFile = new File(path);
            File fragmentFile = new File(realFile.getParent(), realFile.getName() + ".bak");

            // 从临时文件中装载已录制片段信息
            if (fragmentFile.exists()) {
                //noinspection unchecked
                ArrayList<MomentMeta> tmp = (ArrayList<MomentMeta>) ObjectStore.load(fragmentFile);
                // A missing or empty stored list leaves fragments unchanged and returns without
                // logging.
                if (tmp == null || tmp.size() < 1) {
                    return;
                }
                if (null == fragments) {
                    fragments = new LinkedList<>();
                }
                // Loaded entries go after any already held, in stored order; loading the same
                // backup twice holds each entry twice.
                for (int i = 0; i < tmp.size(); i++) {
                    fragments.add(tmp.get(i));
                }
            }
            logFragments();
        } catch (Throwable th) {
            // Any failure, including a stored object that is not an ArrayList, is logged here and
            // not rethrown to the caller.
            MDLog.printErrStackTrace("RecoderUtils", th);
        }
    }

    /**
     * 开始排练或录像编码
     *
     * @param path 音乐路径
     */
    public void startRecording(String path) {
        // Shortcut with no looping and 0 for start, end and both volumes; those zeros are passed
        // to the recorder unchanged.
        startRecording(path, false, 0, 0, 0, 0);
    }

    /**
     * 开始排练或录像编码
     *
     * @param musicPath        背景音乐路径
     * @param isBackgroundLoop 背景音乐是否循环播放
     * @param musicStartMs     背景音乐开始时间点(ms)
     * @param musicEndMs       背景音乐结束时间点(ms)
     * @param volumeMusic      背景音乐音量
     * @param volumeVoice      麦克风音量
     */
    public void startRecording(String musicPath, boolean isBackgroundLoop, int musicStartMs, int musicEndMs,
                               int volumeMusic, int volumeVoice) {
        if (recorder != null) {
            // The music track is set outside the lock; only the flag write is synchronized,
            // matching the synchronized reads in stopRecording and release.
            recorder.setMusicTrack(musicPath, isBackgroundLoop, musicStartMs, musicEndMs, volumeMusic, volumeVoice);
            synchronized (this) {
                recording = true;
            }
        }
    }

    public void setFailureCallback(MomentCallbacks.IntErrorCallback failedCallback) {
        if (recorder != null) {
            recorder.setFailureCallback(failedCallback);
        }
    }

    public void setRecordMode(final int recordMode) {
        if (recorder != null) {
            recorder.setRecordMode(recordMode);
        }
    }

    public void setHardwareEncode(boolean hwEncode) {
        if (recorder != null) {
            recorder.setHardwareEncode(hwEncode);
        }
    }

    public void setStartCallback(MomentCallbacks.StartCallback startCallback) {
        if (recorder != null) {
            recorder.setStartCallback(startCallback);
        }
    }

    public void setEffectList(List<String> effectList) {
        if (recorder != null) {
            recorder.setEffectNames(effectList);
        }
    }

    public void setDebug(boolean debug) {
        if (recorder != null) {
            recorder.setHighQuality(debug);
        }
    }

    public void setFrontCamera(boolean frontCamera) {
        if (recorder != null) {
            recorder.setMirrored(frontCamera);
        }
    }

    public void setSoftEncode(boolean softEncode) {
        if (recorder != null) {
            // Inverted before forwarding: setSoftEncode(true) is the same as
            // setHardwareEncode(false).
            recorder.setHardwareEncode(!softEncode);
        }
    }

    public void setFlipped(boolean flipped) {
        if (recorder != null) {
            recorder.setFlipped(flipped);
        }
    }

    /**
     * Plain holder of frame-rate, timing and size figures with public mutable fields;
     * StatsListener.onStats receives it.
     */
    public static class Stats {
        public int cameraFps;
        public int renderFps;
        public long toScreenMs;
        public long toCodecMs;
        public int inWidth;
        public int inHeight;
        public int realWidth;
        public int realHeight;
        public long aveTime;
        public int scRotation;

        @Override
        public String toString() {
            // One "name = value" pair per line with no trailing newline; the render rate is
            // labelled renderFPS.
            return "cameraFps = " + cameraFps + "\n" +
                    "renderFPS = " + renderFps + "\n" +
                    "toScreenMs = " + toScreenMs + "\n" +
                    "toCodecMs = " + toCodecMs + "\n" +
                    "inWidth = " + inWidth + "\n" +
                    "inHeight = " + inHeight + "\n" +
                    "realWidth = " + realWidth + "\n" +
                    "realHeight = " + realHeight + "\n" +
                    "aveTime = " + aveTime + "\n" +
                    "scRotation = " + scRotation;
        }
    }
}
