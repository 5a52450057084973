package com.tellavo.zao.image;

/**
 * Download progress of one image load, in bytes.
 */
public interface ImageProgressListener {
    void onProgress(String url, Object extra, int current, int total);
}
