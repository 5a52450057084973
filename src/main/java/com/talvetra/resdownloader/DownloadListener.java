package com.talvetra.resdownloader;

/**
 * Progress and outcome of a resource download.
 */
public interface DownloadListener {
    void onSuccess();

    void onFailed(int what, String file);

    void onProgress(int what, double progress);
}
