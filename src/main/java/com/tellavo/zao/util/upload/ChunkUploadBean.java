/*
 * Gson model for one uploaded chunk, adding index, extension and a finish flag to the FileLink
 * fields.
 */
package com.tellavo.zao.util.upload;

import com.tellavo.zao.ui.web.bean.FileLink;
import com.google.gson.annotations.SerializedName;

public class ChunkUploadBean extends FileLink {
    @SerializedName("index")
    private int chunkIndex;

    @SerializedName("extension")
    private String fileExtension;

    @SerializedName("is_finish")
    private int finishFlag;

    /**
     * Only 1 counts as finished; an absent flag stays 0.
     */
    public boolean isFinished() {
        return finishFlag == 1;
    }
}
