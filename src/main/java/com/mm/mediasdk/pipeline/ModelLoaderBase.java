/*
 * Base loader holding the ModelCallback that subclasses notify; its prepare and load hooks do
 * nothing unless overridden, and release drops the callback.
 */
package com.mm.mediasdk.pipeline;

import com.talvetra.resdownloader.DownloadListener;

public class ModelLoaderBase {
    protected ModelCallback listener;

    public ModelLoaderBase(ModelCallback listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    public void prepare() {

    }

    public void prepareWithCallback(DownloadListener listener) {

    }

    public void loadFaceRig() {

    }
}
