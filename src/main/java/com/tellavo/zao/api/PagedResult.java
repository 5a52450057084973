/*
 * One page of list items returned inside an API response. It carries the paging position, a flag
 * for whether more pages remain, optional tips, and the empty-state text and image.
 */
package com.tellavo.zao.api;

import com.tellavo.zao.video.bean.VideoTipInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PagedResult<T> {

    /**
     * Gson accepts either the key lists or the key list for this field.
     */
    @SerializedName(value = "lists", alternate = "list")
    private List<T> lists;
    @SerializedName("index")
    private int index;
    //1 有更多 0 没有更多
    @SerializedName("remain")
    private int remain;
    @SerializedName("count")
    private int count;
    @SerializedName("tips")
    private VideoTipInfo tips;

    @SerializedName("all_count")
    private int allCount;
    @SerializedName("total")
    private int total;

    @SerializedName("empty_image")
    private String materialEmptyUrl;
    @SerializedName("empty_text")
    private String emptyText;

    public int getIndex() {
        return index;
    }

    /**
     * Only a remain of exactly 1 means more pages. A missing remain stays 0, so paging stops.
     */
    public boolean hasMore() {
        return remain == 1;
    }

    public int getCount() {
        return count;
    }

    public List<T> getLists() {
        return lists;
    }

    public VideoTipInfo getTips() {
        return tips;
    }

    public int getAllCount() {
        return allCount;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public String getMaterialEmptyUrl() {
        return materialEmptyUrl;
    }

    /**
     * The only setter here; it lets callers replace the empty-state image URL after parsing.
     */
    public void setMaterialEmptyUrl(String materialEmptyUrl) {
        this.materialEmptyUrl = materialEmptyUrl;
    }
}
