package com.tellavo.zao.http.progress;

/**
 * Told the progress of one download.
 */
public abstract class ProgressListener2 {
    public abstract void onProgress(ProgressInfo progressInfo);
}
