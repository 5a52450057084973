/*
 * Buffers tracking events and hands them to an Uploader in batches, either when the buffer reaches
 * the configured size or when a main-thread timer fires every 10 seconds. The buffer is only read
 * and written by tasks on a one-thread executor, so those tasks run one at a time in submission
 * order. The handler only calls flush, which queues an upload and rearms the timer; release queues
 * a final upload without rearming and clears the handler 20 seconds later.
 */
package com.alibaba.security.track.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.security.log.Logger;
import com.alibaba.security.track.TrackApi;
import com.alibaba.security.track.model.PageInfo;
import com.alibaba.security.track.model.TrackEvent;
import com.alibaba.security.track.upload.Uploader;
import com.alibaba.security.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TrackManager {

    /**
     * Bound to the main looper; message 1 is the only one sent and means flush now.
     */
    private MainHandler handler = new MainHandler(this);

    /**
     * A plain, unsynchronized ArrayList; it must be touched only from tasks on executor.
     */
    private List<TrackEvent> pendingEvents = new ArrayList<>();
    private ExecutorService executor;
    private Uploader uploader;
    private TrackApi.TrackConfig config = createDefaultConfig();
    private Context context;
    private PageInfo pageInfo;

    private static boolean debugLogging;

    public static TrackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final TrackManager INSTANCE = new TrackManager();
    }

    private TrackManager() {
        // One core thread and an unbounded queue: tasks wait in line instead of running
        // concurrently.
        executor = new ThreadPoolExecutor(1, 1,
                10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public void init(Context context, TrackApi.TrackConfig conf) {
        this.context = context;
        this.config = conf == null ? createDefaultConfig() : conf;
        // Removing first keeps repeated init calls from stacking several timers.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 10000L);
    }

    public void setUploader(Uploader uploader) {
        this.uploader = uploader;
    }

    /**
     * 写埋点到缓存
     */
    public void track(final TrackEvent event) {
        if (debugLogging) {
            Logger.debug("RPTrackManager", "track log: " + JsonUtils.toJson(event));
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pendingEvents.add(event);
                // With the default batch size of 10, the tenth buffered event triggers the upload
                // within this same task.
                if (pendingEvents.size() >= config.getBatchSize()) {
                    uploadPending();
                }
            }
        });
    }

    private void uploadPending() {
        if (pendingEvents.isEmpty()) {
            return;
        }
        if (debugLogging) {
            Logger.debug("RPTrackManager", "upload track now: " + pendingEvents.size());
        }
        //当前待上传的copy一份，和缓存的分离
        List<TrackEvent> copy = new ArrayList<>(Arrays.asList(new TrackEvent[pendingEvents.size()]));
        Collections.copy(copy, pendingEvents);
        // With no uploader the events stay buffered; if upload throws, clear is skipped and the
        // same events remain for the next attempt.
        if (uploader != null) {
            uploader.upload(copy);
            pendingEvents.clear();
        }
    }

    /**
     * 将缓存的数据刷出
     */
    public void flush() {
        uploadAsync(false);
    }

    private void uploadAsync(final boolean last) {
        // The buffer is checked on the worker thread; an empty buffer still rearms the timer.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!pendingEvents.isEmpty()) {
                    if (debugLogging) {
                        Logger.debug("RPTrackManager", "upload track now do: " + pendingEvents.size());
                    }
                    uploadPending();
                }
                handler.removeMessages(1);
                // last is true only from release, so no new timer follows the final upload.
                if (!last) {
                    handler.sendEmptyMessageDelayed(1, 10000L);
                }
            }
        });
    }

    /**
     * 最后一次刷数据
     */
    public void release() {
        if (debugLogging) {
            Logger.debug("RPTrackManager", "release");
        }
        uploadAsync(true);
        // The 20-second delay gives queued work time to run before every pending message and
        // callback on the handler is dropped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
            }
        }, 20000L);
    }

    private TrackApi.TrackConfig createDefaultConfig() {
        return new TrackApi.TrackConfig.TrackConfigBuilder()
                .setBatchSize(10)
                .build();
    }

    private static class MainHandler extends Handler {

        private final TrackManager manager;

        public MainHandler(TrackManager manager) {
            super(Looper.getMainLooper());
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            manager.flush();
        }
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

}
