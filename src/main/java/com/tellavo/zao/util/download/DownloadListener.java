package com.tellavo.zao.util.download;

/** Progress of one {@link FileDownloader} download; called on the main thread. */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onSuccess(String localPath);

    void onError(String error);
}
