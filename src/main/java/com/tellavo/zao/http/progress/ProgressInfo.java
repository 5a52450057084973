package com.tellavo.zao.http.progress;

/**
 * Bytes read so far of a download and its total length (-1 when unknown).
 */
public class ProgressInfo {
    private final String url;
    private final long current;
    private final long total;

    public ProgressInfo(String url, long current, long total) {
        this.url = url;
        this.current = current;
        this.total = total;
    }

    public String getUrl() {
        return url;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }
}
