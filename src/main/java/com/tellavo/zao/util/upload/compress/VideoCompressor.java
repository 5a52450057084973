/*
 * Compresses a list of local videos one at a time and reports a shared CompressResult that maps
 * each source path to the path to use or to a failed output, plus overall progress. compress loads
 * each file's metadata, keeps only videos whose shorter side or bitrate exceed the limits, then
 * runs those sequentially through a single static encoder. Each encode writes to a uniquely named
 * temp file, which on success is copied to a fixed per-source output path. Progress is weighted by
 * duration across the whole batch through a map shared by every callback, and cancelAll releases
 * the current encoder and deletes its temp file.
 */
package com.tellavo.zao.util.upload.compress;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.FileUtils;
import com.tellavo.zao.util.FilePathUtil;
import com.tellavo.zao.util.Md5Utils;
import com.talvetra.moment.callback.MomentCallbacks;
import com.talvetra.moment.mediautils.config.EffectsConfig;
import com.mm.util.thread.Scheduler;
import com.mm.mediasdk.MediaSdk;
import com.mm.mediasdk.PlayerControllerHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoCompressor {

    /**
     * Only one encoder is held at a time; startEncoding releases any previous one, and onFinish
     * and releaseEncoder take and clear it under the class lock so each is released once.
     */
    private static PlayerControllerHelper encoder;
    /**
     * Temp file of the most recent encode, deleted by releaseEncoder when a running encode is
     * cancelled.
     */
    private static String lastOutputPath;

    public static final class CompressResult {

        /**
         * Source path to the path to use: the source itself when no compression was needed, or the
         * compressed copy.
         */
        private Map<String, String> outputPaths = new HashMap<>();
        /**
         * Source path to the output path of an encode that failed and was deleted.
         */
        private Map<String, String> errors = new HashMap<>();
        /**
         * Batch progress from 0 to 1, weighted by each video's duration.
         */
        private float progress;

        public Map<String, String> getOutputPaths() {
            return outputPaths;
        }

        public Map<String, String> getErrors() {
            return errors;
        }

        public float getProgress() {
            return progress;
        }
    }

    /**
     * Emits the same mutable CompressResult instance after every progress step, so subscribers
     * should read its fields rather than keep snapshots. An exception from loadVideo or an
     * unresolvable output path ends the stream with an error, while an encoder failure is recorded
     * in the errors map and the batch continues.
     */
    public static Observable<CompressResult> compress(List<String> videoList,
            int maxSizeThreshold, int maxWidth, int targetSize, int maxBitrate,
            int videoBitrate, int maxFrameRate, int maxAudioBitrate) {
        CompressResult result = new CompressResult();
        // Null or empty input finishes at once with progress 1 and empty maps.
        if (videoList == null || videoList.isEmpty()) {
            result.progress = 1.0f;
            return Observable.just(result);
        }

        // toList gathers every video that needs work before any encode starts, so skipped videos
        // are already in outputPaths when compression begins.
        Observable<List<Video>> observable = Observable.fromIterable(videoList)
                .map(VideoCompressor::loadVideo)
                .filter(video -> {
                    boolean needCompress = shouldCompress(maxSizeThreshold, maxBitrate, result,
                            video);
                    return needCompress;
                })
                .toList()
                .toObservable();
        // Per-video progress in milliseconds, shared by all compressOne callbacks to compute
        // weighted batch progress.
        Map<Video, Long> compressMap = new HashMap<>();
        Function<Video, ObservableSource<Float>> function = video -> compressOne(result,
                targetSize, videoBitrate, maxFrameRate, maxAudioBitrate,
                compressMap, video);
        return observable.flatMap(videos -> compressBatch(result, compressMap, function, videos));
    }

    /**
     * Builds a Video from its metadata and then derives bitrate as bytes times 8000 divided by
     * durationMs, e.g. 10,000,000 bytes over 20,000 ms gives 4,000,000 bits per second. A zero
     * durationMs makes that long division throw ArithmeticException, which fails the stream.
     */
    private static Video loadVideo(String filePath) throws Exception {
        final Video video = new Video(filePath);
        VideoInfoLoader.loadInfoNormalized(video);
        File file = new File(video.filePath);
        // width holds the file size in bytes
        long fileSize = video.width;
        // The real file size overwrites what loadInfo left in width, capped at Integer.MAX_VALUE;
        // if the file is missing, width's existing value feeds the bitrate instead.
        if (file.exists()) {
            fileSize = file.length();
            video.width = (int) Math.min(fileSize, Integer.MAX_VALUE);
        }
        // height holds the average bitrate in bits per second
        video.height = (int) (fileSize * 8000L / video.durationMs);
        return video;
    }

    /**
     * Compression is needed when the shorter side exceeds maxSizeThreshold or the derived bitrate
     * in height exceeds maxBitrate; e.g. 1080x1920 with a threshold of 720 compresses because 1080
     * > 720. Videos that pass are recorded as their own output here, as a side effect of the
     * filter.
     */
    private static boolean shouldCompress(int maxSizeThreshold, int maxBitrate,
            CompressResult result, Video video) throws Exception {
        boolean needCompress = Math.min(video.getVideoWidth(), video.getVideoHeight()) > maxSizeThreshold
                || video.height > maxBitrate;
        if (!needCompress) {
            result.outputPaths.put(video.filePath, video.filePath);
        }
        return needCompress;
    }

    /**
     * Resolves the final output path first, then returns a cold observable that starts one encode
     * on subscription and completes on both success and encoder error, so concatMap always moves
     * on to the next video.
     */
    private static ObservableSource<Float> compressOne(final CompressResult result, int targetSize,
            int videoBitrate, int maxFrameRate, int maxAudioBitrate,
            final Map<Video, Long> compressMap, final Video video) throws Exception {
        final String outputPath = outputPathFor(video);
        // An empty path, a missing source file or an uncreatable directory all arrive here as null
        // and end the whole stream with an error.
        if (outputPath == null || outputPath.length() <= 0) {
            return Observable.error(new CompressException("get output path error"));
        }
        return Observable.create((ObservableOnSubscribe<Float>) emitter -> {
            // An IllegalArgumentException thrown here is delivered by Observable.create to the
            // subscriber as onError.
            final File file = createOutputFile(video);
            // Recorded so cancelAll can delete the partial temp file.
            lastOutputPath = file.getAbsolutePath();
            result.progress = 0.0f;
            startEncoding(video, file.getAbsolutePath(), targetSize, videoBitrate, maxFrameRate,
                    maxAudioBitrate, new CompressListener() {
                        @Override
                        public void onStart(Video video, String tempPath) {
                            MDLog.d("compressVideo",
                                    String.format("start compress, time: %1$s, path: %2$s",
                                            System.currentTimeMillis(), video.filePath));
                        }

                        @Override
                        public void onProgress(Video video, String tempPath, float progress) {
                            // Per-video progress is clamped to 0..1 and turned into elapsed
                            // milliseconds of this video.
                            long progressMs = 0;
                            if (progress <= 0) {
                                progressMs = 0;
                            } else if (progress >= 1) {
                                progressMs = video.durationMs;
                            } else {
                                progressMs = (long) ((double) video.durationMs * progress);
                            }
                            compressMap.put(video, progressMs);

                            long mediaDuration = 0;
                            long progressDuration = 0;
                            // Sums over every queued video, including ones not started yet (seeded
                            // with 0) and ones done (set to their full duration); e.g. videos of
                            // 10 s and 30 s with the first at 0.5 give 5000 / 40000 = 0.125.
                            Iterator<Map.Entry<Video, Long>> iterator = compressMap.entrySet()
                                    .iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<Video, Long> entry = iterator.next();
                                mediaDuration += entry.getKey().durationMs;
                                progressDuration += entry.getValue();
                            }
                            result.progress = (float) (progressDuration * 1.0 / mediaDuration);
                            // The emitted value is the raw per-video progress; mapResult discards
                            // it and downstream sees only result.
                            emitter.onNext(progress);
                        }

                        @Override
                        public void onFinish(Video video, String tempPath, boolean addTail) {
                            try {
                                // startEncoding always passes true, so the encoder's temp file is
                                // what gets copied to the fixed output path.
                                String sourcePath = addTail ? tempPath : video.filePath;
                                FileUtils.copyFileChannel(new File(sourcePath), new File(outputPath));
                            } catch (IOException e) {
                                // A copy failure goes through the error path and returns, so the
                                // emitter is not completed twice.
                                onError(video, tempPath, e);
                                return;
                            }
                            deleteFile(tempPath);
                            result.outputPaths.put(video.filePath, outputPath);
                            // Marks this video fully done before recomputing the batch progress
                            // below.
                            compressMap.put(video, video.durationMs);

                            long mediaDuration = 0;
                            long progressDuration = 0;
                            Iterator<Map.Entry<Video, Long>> iterator = compressMap.entrySet()
                                    .iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<Video, Long> entry = iterator.next();
                                mediaDuration += entry.getKey().durationMs;
                                // This video counts at full duration whatever its map entry holds.
                                if (TextUtils.equals(entry.getKey().filePath, video.filePath)) {
                                    progressDuration += entry.getKey().durationMs;
                                } else {
                                    progressDuration += entry.getValue();
                                }
                            }
                            result.progress = (float) (progressDuration * 1.0 / mediaDuration);
                            // Completing lets concatMap subscribe to the next video's encode.
                            emitter.onNext(1f);
                            emitter.onComplete();

                            MDLog.d("compressVideo",
                                    String.format("finish compress, time: %1$s, path: %2$s",
                                            System.currentTimeMillis(), video.filePath));
                        }

                        @Override
                        public void onError(Video video, String tempPath, Exception e) {
                            // The failed video is recorded with the output path it would have
                            // used; nothing is added to outputPaths for it.
                            result.errors.put(video.filePath, outputPath);
                            // Counted as done so the batch progress can still reach 1.
                            compressMap.put(video, video.durationMs);
                            CommonUtil.reportError(
                                    new CompressException(e.getMessage(), e));

                            deleteFile(tempPath);
                            deleteFile(outputPath);
                            // Completes rather than signalling onError, so one bad video does not
                            // stop the rest of the batch.
                            emitter.onNext(1f);
                            emitter.onComplete();

                            MDLog.d("compressVideo",
                                    String.format("compress error, time: %1$s, path: %2$s",
                                            System.currentTimeMillis(), video.filePath));
                        }
                    });
        });
    }

    /**
     * Receives the filtered list once. An empty list means nothing needed compression, so the
     * result is returned with progress 1.
     */
    private static ObservableSource compressBatch(final CompressResult result,
            Map<Video, Long> compressMap, Function<Video, ObservableSource<Float>> function,
            List<Video> videos) throws Exception {
        if (videos.isEmpty()) {
            result.progress = 1.0f;
            return Observable.just(result);
        }
        // Seeding every video with 0 makes the progress denominator the whole batch's duration
        // from the first callback on.
        for (Video video : videos) {
            compressMap.put(video, 0L);
        }
        // concatMap runs the encodes strictly one after another, which the single static encoder
        // requires.
        return Observable.fromIterable(videos)
                .concatMap(function)
                .map(progress -> mapResult(result, progress));
    }

    /**
     * Returns null on an empty or missing source or when the directory cannot be created. The name
     * is the MD5 of the source path plus a fixed suffix, so the same source always maps to the
     * same output and a rerun overwrites it.
     */
    private static String outputPathFor(Video video) {
        String videoPath = video.filePath;
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        File invalidFile = new File(videoPath);
        if (!invalidFile.exists()) {
            return null;
        }
        File tmpDir = FilePathUtil.getTmpDir();
        File dir = new File(tmpDir + File.separator + "video/");
        // mkdir creates only the last directory level, so the tmp dir itself must already exist.
        if (!dir.exists() && !dir.mkdir()) {
            CommonUtil.reportError(new CompressException("make dir error", null));
            return null;
        }
        String md5 = Md5Utils.md5(videoPath);
        File outputFile = new File(dir, md5 + "mp4_compress");
        return outputFile.getAbsolutePath();
    }

    private static File createOutputFile(Video video) {
        String videoPath = video.filePath;
        if (TextUtils.isEmpty(videoPath)) {
            throw new IllegalArgumentException("invalid video path");
        }
        File invalidFile = new File(videoPath);
        if (!invalidFile.exists()) {
            throw new IllegalArgumentException("invalid video path");
        }

        // The name combines the path's MD5 with the current time; taken names get _1, _2 and so on
        // appended.
        String fileName = Md5Utils.md5(videoPath) + "_" + System.currentTimeMillis();
        final File tmpDir = FilePathUtil.getTmpDir();
        File targetFile = new File(tmpDir, fileName);
        int count = 1;
        while (targetFile.exists()) {
            targetFile = new File(tmpDir, String.format("%1$s_%2$s", fileName, count++));
        }
        // count ends one above the number of taken names tried, so this reports once six
        // candidates in a row already existed.
        if (count > 6) {
            CommonUtil.reportError(new Exception("compress conflict"));
        }
        return targetFile;
    }

    /**
     * Configures and starts an encode of one video, reporting to listener; outputPath here is the
     * temp file from createOutputFile.
     */
    private static void startEncoding(final Video video, final String outputPath,
            int targetSize, int videoBitrate, int maxFrameRate,
            int maxAudioBitrate, final CompressListener listener) {
        // Any encoder still held from an earlier run is released before a new one replaces it.
        if (encoder != null) {
            encoder.release();
        }
        int[] size = new int[]{video.getVideoWidth(), video.getVideoHeight()};
        // Scales so the shorter side becomes targetSize, keeping aspect ratio; e.g. 1080x1920 with
        // targetSize 720 gives scale 1.5 and 720x1280. Videos already at or below targetSize keep
        // their size.
        float scale = Math.min(video.getVideoWidth(), video.getVideoHeight()) / (float) targetSize;
        if (scale > 1) {
            // Compound division on an int truncates the float result.
            size[0] /= scale;
            size[1] /= scale;
        }
        // rotation holds the frame rate
        int frameRate = Math.min(video.rotation, maxFrameRate);
        encoder = MediaSdk.createProcessorFactory();
        encoder.setVideoParams(size[0], size[1], frameRate, videoBitrate, false);

        final MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(video.filePath);
            // Stops at the first track without a mime key. Each audio track that has channel
            // count, sample rate and bitrate sets 16-bit audio params with the bitrate capped at
            // maxAudioBitrate, so the last such track wins.
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                final MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                if (!trackFormat.containsKey("mime")) {
                    break;
                }
                String mime = trackFormat.getString("mime");
                if (mime.startsWith("audio")) {
                    mediaExtractor.selectTrack(i);
                    if (trackFormat.containsKey("channel-count") &&
                            trackFormat.containsKey("sample-rate") &&
                            trackFormat.containsKey("bitrate")) {
                        int channelCount = trackFormat.getInteger("channel-count");
                        int sampleRate = trackFormat.getInteger("sample-rate");
                        int bitrate = trackFormat.getInteger("bitrate");
                        encoder.setAudioParams(sampleRate, channelCount, 16,
                                Math.min(bitrate, maxAudioBitrate));
                    }
                }
            }
        } catch (IOException e) {
            // A failure reading tracks is only logged and reported; the encode continues without
            // audio params taken from the file.
            MDLog.printErrStackTrace("compressVideo", e);
            CommonUtil.reportError(new CompressException(e.getMessage(), e));
        } finally {
            mediaExtractor.release();
        }
        encoder.setSyncMode(false);

        encoder.setProgressCallback(new MomentCallbacks.ProgressCallback() {
            @Override
            public void onProgress(float progress) {
                if (listener != null) {
                    listener.onProgress(video, outputPath, progress);
                }
            }

            @Override
            public void onFinish() {
                PlayerControllerHelper finished;
                // Taking and clearing the field under the lock keeps this and releaseEncoder from
                // releasing the same encoder twice.
                synchronized (VideoCompressor.class) {
                    finished = encoder;
                    encoder = null;
                }
                if (finished != null) {
                    finished.release();
                }
                if (listener != null) {
                    listener.onFinish(video, outputPath, true);
                }
            }
        });

        encoder.setErrorListener((what, errorCode, msg) -> {
            onEncoderError(listener, video, outputPath, what, errorCode, msg);
        });

        // If prepare fails, the listener gets onError and start is never called.
        boolean prepare = encoder.prepare(video.filePath, null, 0, 0, 100, 0);
        if (!prepare) {
            if (listener != null) {
                listener.onError(video, outputPath, new Exception("prepare error"));
            }
            return;
        }
        encoder.setEffectsConfig((EffectsConfig) null);
        if (listener != null) {
            listener.onStart(video, outputPath);
        }
        encoder.start(outputPath);
    }

    /**
     * Folds the encoder's error callback values into one exception message for the listener.
     */
    private static void onEncoderError(CompressListener listener, Video video, String outputPath,
            int what, int errorCode, String msg) {
        if (listener != null) {
            String message = String
                    .format("compress error, what: %1$s, error: %2$s, msg: %3$s", what,
                            errorCode, msg);
            listener.onError(video, outputPath, new Exception(message));
        }
    }

    /**
     * Empty paths and missing files are ignored; a failed delete is only logged.
     */
    private static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.exists() && !file.delete()) {
            MDLog.e("compressVideo", "delete invalid file error");
        }
    }

    /**
     * Ignores the per-video progress value and returns the shared result, whose fields the
     * callbacks have already updated.
     */
    private static CompressResult mapResult(final CompressResult result,
            Float progress) throws Exception {
        return result;
    }

    /**
     * Releases the current encoder in a task run through Scheduler and deletes its partial temp
     * file.
     */
    public static void cancelAll() {
        Scheduler.execute(2, () -> releaseEncoder());
    }

    private static void releaseEncoder() {
        PlayerControllerHelper current;
        synchronized (VideoCompressor.class) {
            current = encoder;
            encoder = null;
        }
        // Nothing is deleted when no encoder is held.
        if (current != null) {
            current.release();
            deleteFile(lastOutputPath);
        }
    }

    /**
     * The path argument is the encoder's temp output, not the final compressed path.
     */
    public interface CompressListener {
        void onStart(Video video, String outputPath);

        void onProgress(Video video, String outputPath, float progress);

        void onError(Video video, String outputPath, Exception e);

        void onFinish(Video video, String outputPath, boolean addTail);
    }

    /**
     * Wraps compression failures so they are reported under one exception type.
     */
    private static final class CompressException extends Exception {

        public CompressException(String msg) {
            super(msg);
        }

        public CompressException(String msg, Throwable throwable) {
            super(msg, throwable);
        }
    }
}
