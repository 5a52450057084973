/*
 * Holds one expression as twelve private fields behind plain getters and setters, with no checks
 * in any setter. The no-argument constructor leaves every field at its default, null strings and
 * zero numbers, for code that fills an instance field by field. The twelve-argument constructor
 * sets all fields at once.
 */
package com.tellavo.zao.models.db;

/**
 * Entity for table "expression": a GIF expression of the chat panel, keyed by its make task id. Also
 * the JSON payload of an expression chat message.
 */
public class Expression {

    /**
     * The fields carry no serialization names, so a JSON mapper that works from field names uses
     * these exact spellings, such as pre_cover, as keys; renaming a field changes the payload.
     */
    private String videoid;
    private String url;
    private String cover;
    private String pre_cover;
    private String clipid;
    /**
     * width and height stay 0 when never set or absent from the source.
     */
    private int width;
    private int height;
    private String packageid;
    private String taskid;
    private int status;
    private int sort;
    private long time;

    public Expression() {
    }

    /**
     * Arguments follow the field order, so positional callers must keep videoid first and time
     * last; adjacent ints such as width and height, or status and sort, are easy to swap
     * unnoticed.
     */
    public Expression(String videoid, String url, String cover, String pre_cover, String clipid, int width, int height, String packageid, String taskid, int status, int sort, long time) {
        this.videoid = videoid;
        this.url = url;
        this.cover = cover;
        this.pre_cover = pre_cover;
        this.clipid = clipid;
        this.width = width;
        this.height = height;
        this.packageid = packageid;
        this.taskid = taskid;
        this.status = status;
        this.sort = sort;
        this.time = time;
    }

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPre_cover() {
        return pre_cover;
    }

    public void setPre_cover(String pre_cover) {
        this.pre_cover = pre_cover;
    }

    public String getClipid() {
        return clipid;
    }

    public void setClipid(String clipid) {
        this.clipid = clipid;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPackageid() {
        return packageid;
    }

    public void setPackageid(String packageid) {
        this.packageid = packageid;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
