package com.tellavo.zao.http.progress;

import com.tellavo.zao.image.ProgressRegistry;

/**
 * Hands each download's progress to the listener registered for its URL in ProgressRegistry.
 */
public class ProgressListener extends ProgressListener2 {
    @Override
    public void onProgress(ProgressInfo progressInfo) {
        ProgressListener2 listener = ProgressRegistry.getListener(progressInfo.getUrl());
        if (listener != null) {
            listener.onProgress(progressInfo);
        }
    }
}
