/*
 * Carries a file selection request sent from the web page, read from JSON by Gson under keys such
 * as requestID, fileTypes and numberOfFiles. The fields are only read through getters, while
 * SelectRequestBuilder can assemble an equivalent request in code. toString renders the object
 * back to JSON with the same keys.
 */
package com.tellavo.zao.ui.web.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 从web传过来的请求对象
 */
public class SelectRequest {
    /**
     * The JSON key is requestID with a capital ID; because the field name differs, the annotation
     * is what binds them.
     */
    @SerializedName("requestID")
    private int requestId;

    /**
     * Gson leaves this null when the key is absent, so callers must handle a null array.
     */
    @SerializedName("fileTypes")
    private String[] fileTypes;

    /**
     * Zero when the key is absent, since Gson keeps the int default.
     */
    @SerializedName("numberOfFiles")
    private int numberOfFiles;

    @SerializedName("title")
    private String title;

    @SerializedName("tip")
    private String tip;

    @SerializedName(value = "requiresSquareImage")
    private boolean requiresSquareImage;

    public int getRequestId() {
        return this.requestId;
    }

    public String[] getFileTypes() {
        return this.fileTypes;
    }

    public int getNumberOfFiles() {
        return this.numberOfFiles;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTip() {
        return this.tip;
    }

    public boolean isRequiresSquareImage() {
        return this.requiresSquareImage;
    }


    /**
     * Serializes with a fresh Gson on every call, using the same keys as the incoming JSON; Gson's
     * default settings drop null fields.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static final class SelectRequestBuilder {
        private int requestId;
        private String[] fileTypes;
        private int numberOfFiles;
        private String title;
        private String tip;
        private boolean requiresSquareImage;

        private SelectRequestBuilder() {
        }

        public static SelectRequestBuilder create() {
            return new SelectRequestBuilder();
        }

        public SelectRequestBuilder withRequestId(int requestId) {
            this.requestId = requestId;
            return this;
        }

        public SelectRequestBuilder withFileTypes(String[] fileTypes) {
            this.fileTypes = fileTypes;
            return this;
        }

        public SelectRequestBuilder withNumberOfFiles(int numberOfFiles) {
            this.numberOfFiles = numberOfFiles;
            return this;
        }

        public SelectRequestBuilder withTip(String tip) {
            this.tip = tip;
            return this;
        }

        /**
         * Copies each builder field into a new request; every build gives a separate object, but
         * the fileTypes array reference is passed through, not copied.
         */
        public SelectRequest build() {
            SelectRequest selectRequest = new SelectRequest();
            selectRequest.fileTypes = this.fileTypes;
            selectRequest.numberOfFiles = this.numberOfFiles;
            selectRequest.requestId = this.requestId;
            selectRequest.title=this.title;
            selectRequest.tip=this.tip;
            selectRequest.requiresSquareImage=this.requiresSquareImage;
            return selectRequest;
        }
    }
}
