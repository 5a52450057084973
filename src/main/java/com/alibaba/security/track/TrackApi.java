/*
 * Static entry point that forwards each call to the TrackManager singleton, and defines
 * TrackConfig, a batch-size setting built through its nested builder.
 */
package com.alibaba.security.track;

import android.content.Context;

import com.alibaba.security.track.manager.TrackManager;
import com.alibaba.security.track.model.PageInfo;
import com.alibaba.security.track.model.TrackEvent;
import com.alibaba.security.track.upload.Uploader;

import java.io.Serializable;

public class TrackApi {

    /**
     * 初始化track
     */
    public static void init(Context context) {
        // A null config makes the manager fall back to a batch size of 10; the first timed flush
        // is scheduled 10 seconds later.
        TrackManager.getInstance().init(context, null);
    }

    public static void release() {
        // Sends whatever is buffered one last time and stops the periodic flush.
        TrackManager.getInstance().release();
    }

    /**
     * 写日志
     */
    public static void track(TrackEvent trackEvent) {
        TrackManager.getInstance().track(trackEvent);
    }

    /**
     * flush日志
     */
    public static void flush() {
        TrackManager.getInstance().flush();
    }

    /**
     * 设置uploader
     *
     * @param uploader uploader
     */
    public static void setUploader(Uploader uploader) {
        // Until an uploader is set, buffered events are kept rather than dropped.
        TrackManager.getInstance().setUploader(uploader);
    }

    /**
     * 设置当前页面信息
     */
    public static void setPageInfo(PageInfo pageInfo) {
        TrackManager.getInstance().setPageInfo(pageInfo);
    }

    public static PageInfo getPageInfo() {
        return TrackManager.getInstance().getPageInfo();
    }

    public static class TrackConfig implements Serializable {

        private int batchSize;

        /**
         * Package-private, so code outside this package gets instances only through
         * TrackConfigBuilder.
         */
        TrackConfig(int batchSize) {
            this.batchSize = batchSize;
        }

        public int getBatchSize() {
            return batchSize;
        }

        public static class TrackConfigBuilder implements Serializable {

            /**
             * Stays 0 if setBatchSize is never called; the manager then uploads after every event,
             * since any buffer size is at least 0.
             */
            private int batchSize;

            public TrackConfigBuilder setBatchSize(int batchSize) {
                this.batchSize = batchSize;
                return this;
            }

            public TrackConfig build() {
                return new TrackConfig(batchSize);
            }
        }
    }

}
