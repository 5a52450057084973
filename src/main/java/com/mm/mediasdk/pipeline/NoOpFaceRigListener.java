/*
 * DownloadListener that ignores success, failure and progress events, for callers that must pass a
 * listener.
 */
package com.mm.mediasdk.pipeline;

import com.talvetra.resdownloader.DownloadListener;

public class NoOpFaceRigListener implements DownloadListener {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailed(int what, String file) {

    }

    @Override
    public void onProgress(int what, double progress) {

    }
}
