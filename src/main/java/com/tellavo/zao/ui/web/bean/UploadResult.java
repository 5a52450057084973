/*
 * JSON answer to a selection request, holding an Error, the requestID it answers, and the list of
 * FileInfo for the chosen files. It is assembled by UploadResultBuilder and serialized by toJson.
 */
package com.tellavo.zao.ui.web.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Upload result for requestId.
 */
public class UploadResult {
    @SerializedName("error")
    private Error error;

    @SerializedName("requestID")
    private int requestId;

    /**
     * The list is stored as given, so later changes the caller makes to it show up in this result.
     */
    @SerializedName("files")
    private List<FileInfo> files;

    public List<FileInfo> getFiles() {
        return files;
    }

    public static final class UploadResultBuilder {
        private Error error;
        private int requestId;
        private List<FileInfo> files;

        private UploadResultBuilder() {
        }

        public static UploadResultBuilder create() {
            return new UploadResultBuilder();
        }

        public UploadResultBuilder withError(Error error) {
            this.error = error;
            return this;
        }

        public UploadResultBuilder withRequestId(int requestId) {
            this.requestId = requestId;
            return this;
        }

        public UploadResultBuilder withFiles(List<FileInfo> files) {
            this.files = files;
            return this;
        }

        public UploadResult build() {
            UploadResult uploadResult = new UploadResult();
            uploadResult.error = this.error;
            uploadResult.requestId = this.requestId;
            uploadResult.files = this.files;
            return uploadResult;
        }
    }


    /**
     * Writes each FileInfo with all its fields, including the sizeDescription its builder derived;
     * default Gson leaves out a null files list or error.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
