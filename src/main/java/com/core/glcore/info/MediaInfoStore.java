/*
 * Holds the shared recorder and video-edit info records behind a lazily created singleton. Each
 * getter builds its record on first use, and each clear method drops it, so the next get returns a
 * new default one. The Gson key names fix how the three records appear when the store is turned
 * into JSON.
 */
package com.core.glcore.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MediaInfoStore implements Serializable {

    private static volatile MediaInfoStore instance;

    @SerializedName("recoder_info")
    private RecorderInfo recorderInfo;

    @SerializedName("edit_info")
    private VideoEditInfo editInfo;

    @SerializedName("photo_info")
    private PhotoInfo photoInfo;

    /**
     * Private, so getInstance is the only way to obtain the store.
     */
    private MediaInfoStore() {

    }

    public static MediaInfoStore getInstance() {
        if (instance == null) {
            synchronized (MediaInfoStore.class) {
                if (instance == null) {
                    instance = new MediaInfoStore();
                }
            }
        }
        return instance;
    }

    public RecorderInfo getRecorderInfo() {
        // The getter never returns null; after clearRecorderInfo, the next call hands back a fresh
        // object with every field at its default.
        if (recorderInfo == null) {
            recorderInfo = new RecorderInfo();
        }

        return recorderInfo;
    }

    public VideoEditInfo getEditInfo() {
        if (editInfo == null) {
            editInfo = new VideoEditInfo();
        }

        return editInfo;
    }

    public void clearRecorderInfo() {
        if (recorderInfo != null) {
            recorderInfo = null;
        }
    }

    public void clearEditInfo() {
        if (editInfo != null) {
            editInfo = null;
        }
    }


}
