/*
 * Downloads a video to a timestamped temp path. On an IO thread it then builds one frame node per
 * video frame, and it delivers the node list to a ThumbnailCallback on the main thread. A shared
 * cancelled flag gates every callback, and cancel also stops the pending download call and the
 * frame-decoding subscription. loadThumbnails clears the flag, so a cancelled loader can be
 * reused. downloadCall and frameDisposable hold only the latest run, so cancel affects that run
 * alone.
 */
package com.tellavo.zao.ui.choosemedia.face;

import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.util.download.DownloadListener;
import com.tellavo.zao.util.download.FileDownloader;
import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 下载视频并获取缩略图
 */
public class FaceThumbnailLoader {
    // 停止获取缩略图标记
    private volatile boolean cancelled = false;
    /**
     * Handle returned by FileDownloader for the current download; cancel uses it to stop the
     * transfer.
     */
    private Call downloadCall;
    private Disposable frameDisposable;

    public void cancel() {
        cancelled = true;
        // 停止下载
        if (downloadCall != null) {
            downloadCall.cancel();
        }
        // 停止截取缩略图
        if (frameDisposable != null) {
            frameDisposable.dispose();
        }
    }

    public void loadThumbnails(String videoUrl, ThumbnailCallback callback) {
        // Cleared here so a loader cancelled earlier reports again for this new run.
        cancelled = false;
        // The current time in milliseconds is appended to the temp path, so successive downloads
        // write to distinct files.
        downloadCall = FileDownloader.download(videoUrl,
                FeatureConfigs.INSTANCE.getTempPrevideoPath() + new Date().getTime(),
                new DownloadListener() {
                    @Override
                    public void onStart() {
                        // 开始下载
                        if (!cancelled) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        // 下载进度
                    }

                    @Override
                    public void onSuccess(final String localPath) {
                        // 下载完成  开始截取缩略图
                        frameDisposable = Observable.create(new ObservableOnSubscribe<List<VideoDataRetrieverBySoft.Node>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<VideoDataRetrieverBySoft.Node>> emitter) throws Exception {
                                VideoDataRetrieverBySoft retrieverBySoft = new VideoDataRetrieverBySoft();
                                if (!retrieverBySoft.init(localPath)) {
                                    throw new Exception("获取缩略图失败E2");
                                }
                                List<VideoDataRetrieverBySoft.Node> nodes = new ArrayList<>();
                                // Duration divided by 1,000,000 and multiplied by the frame rate
                                // gives the frame count; a duration of 2,000,000 at frame rate 30
                                // gives 60 frames.
                                int frameNums = (int) (retrieverBySoft.getDuration() / 1000.0f / 1000.0f * retrieverBySoft.getFrameRate());
                                // The cast applies to the duration before dividing, so the spacing
                                // comes from integer division: 2,000,000 / 60 = 33,333, which
                                // places nodes at 0, 33,333, 66,666 and so on. A frame count of 0
                                // makes this division throw, and the exception reaches the error
                                // consumer below.
                                int time = (int) (float) retrieverBySoft.getDuration() / frameNums;
                                for (int i = 0; i < frameNums; i++) {
                                    VideoDataRetrieverBySoft.Node node = new VideoDataRetrieverBySoft.Node(i * time, 0);
                                    nodes.add(node);
                                }
                                retrieverBySoft.getImageByList(nodes);
                                emitter.onNext(nodes);
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<VideoDataRetrieverBySoft.Node>>() {
                                    @Override
                                    public void accept(List<VideoDataRetrieverBySoft.Node> nodes) throws Exception {
                                        // Results arriving after cancel are dropped silently, and
                                        // an empty list is reported as an error rather than a
                                        // success.
                                        if (!cancelled) {
                                            if (nodes != null && nodes.size() > 0) {
                                                callback.onSuccess(nodes);
                                            } else {
                                                callback.onError("获取缩略图为空");
                                            }
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Both the init failure thrown above and any decoding
                                        // exception arrive here with their message.
                                        if (!cancelled) {
                                            callback.onError(throwable.getMessage());
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(String error) {
                        // 下载失败
                        if (!cancelled) {
                            // Download failures are reported with a fixed message; the
                            // downloader's own error text is not passed on.
                            callback.onError("下载失败");
                        }
                    }
                });
    }

    public interface ThumbnailCallback {

        void onStart();

        void onSuccess(List<VideoDataRetrieverBySoft.Node> nodeList);

        void onError(String msg);
    }
}
