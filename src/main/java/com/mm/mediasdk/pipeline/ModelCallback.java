/*
 * Receives a list of model file paths once the models are ready.
 */
package com.mm.mediasdk.pipeline;

import java.util.List;

public interface ModelCallback {
    void onModelsReady(List<String> roots);
}
