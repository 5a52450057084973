/*
 * Carries one snapshot of upload progress: bytes uploaded, total bytes, a cancel flag and the
 * resulting FileLink. Its fields are written only by UploadStateBuilder, which is obtained through
 * create() and has chaining setters. The builder's build() copies the current values into a new
 * UploadState, so one builder can produce several independent states.
 */
package com.tellavo.zao.util.upload;

import com.tellavo.zao.ui.web.bean.FileLink;

public class UploadState {

    private long uploadedSize;
    private long totalSize;
    private boolean cancelled;
    private FileLink data;

    public long getUploadedSize() {
        return uploadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public FileLink getData() {
        return data;
    }

    //region UploadStateBuilder
    public static final class UploadStateBuilder {
        private long uploadedSize;
        private long totalSize;
        private boolean cancelled;
        private FileLink data;

        private UploadStateBuilder() {
        }

        public static UploadState.UploadStateBuilder create() {
            return new UploadState.UploadStateBuilder();
        }

        public UploadState.UploadStateBuilder setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }

        public UploadState.UploadStateBuilder setUploadedSize(long uploadedSize) {
            this.uploadedSize = uploadedSize;
            return this;
        }

        public UploadState.UploadStateBuilder setTotalSize(long totalSize) {
            this.totalSize = totalSize;
            return this;
        }

        public UploadState.UploadStateBuilder setData(FileLink data) {
            this.data = data;
            return this;
        }

        /**
         * Fields that were never set keep their defaults: sizes of 0, not cancelled and null data.
         */
        public UploadState build() {
            UploadState uploadState = new UploadState();
            uploadState.totalSize = totalSize;
            uploadState.data = data;
            uploadState.cancelled = cancelled;
            uploadState.uploadedSize = uploadedSize;
            return uploadState;
        }
    }
    //endregion
}
