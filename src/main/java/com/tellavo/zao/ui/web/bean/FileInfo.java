/*
 * Describes one file for JSON output: url, type, thumbnail, size, a readable size string and
 * duration. Instances are made through FileInfoBuilder, whose build derives sizeDescription from
 * size, so callers never set that string themselves. getUrl is the only accessor.
 */
package com.tellavo.zao.ui.web.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A file info用来封装文件信息
 */
public class FileInfo {
    @SerializedName("url")
    private String url;

    @SerializedName("type")
    private String type;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("size")
    private long size;

    @SerializedName("sizeDescription")
    private String sizeDescription;

    @SerializedName("duration")
    private long duration;

    public String getUrl() {
        return url;
    }

    public static final class FileInfoBuilder {
        private String thumbnail;
        private String type;
        private String url;
        private long size;
        private long duration;

        private FileInfoBuilder() {
        }

        public static FileInfoBuilder create() {
            return new FileInfoBuilder();
        }

        public FileInfoBuilder withThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public FileInfoBuilder withType(String type) {
            this.type = type;
            return this;
        }

        public FileInfoBuilder withUrl(String url) {
            this.url = url;
            return this;
        }

        public FileInfoBuilder withSize(long size) {
            this.size = size;
            return this;
        }

        public FileInfoBuilder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public FileInfo build() {
            FileInfo fileInfo = new FileInfo();
            fileInfo.thumbnail = this.thumbnail;
            fileInfo.type = this.type;
            fileInfo.url = this.url;
            fileInfo.size = this.size;
            // sizeDescription is computed here from the size rather than being held by the
            // builder.
            fileInfo.sizeDescription = formatSize(this.size);
            fileInfo.duration = this.duration;
            return fileInfo;
        }

        /**
         * Uses integer division, so values are truncated, not rounded. For example, 1023 gives
         * "1023 B" and 1536 gives "1 KB". 5,000,000 gives 4882 KB, which is at least 1024, so the
         * result is "4 MB". No larger unit follows, so very large sizes stay in MB.
         */
        private String formatSize(long size) {
            if (size < 1024) {
                return String.format("%1$s B", size);
            }
            long kb = size / 1024;
            if (kb < 1024) {
                return String.format("%1$s KB", kb);
            }
            long mb = kb / 1024;
            return String.format("%1$s MB", mb);
        }
    }
}
