/*
 * Paged result that may also carry a punishment block with a status, the remaining time and texts
 * for outside and inside display. punishment stays null when the response has no such key.
 */
package com.tellavo.zao.api;

import com.google.gson.annotations.SerializedName;

public class PagedResultWithPunishment<T> extends PagedResult<T> {
    @SerializedName("punishment")
    public Punishment punishment;

    /**
     * Static, so Gson can create it without an outer instance.
     */
    public static class Punishment {
        @SerializedName("status")
        public int status;

        // 剩余惩罚时间
        @SerializedName("remain_time")
        public long remainTime;

        @SerializedName("text_outside")
        public String textOutside;

        @SerializedName("text_inside_title")
        public String textInsideTitle;

        @SerializedName("text_inside_desc")
        public String textInsideDesc;

    }
}
