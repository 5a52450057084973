/*
 * Forwards ready model paths unchanged to a FragmentRecorder through setEffectList, keeping the
 * order the loader built them in.
 */
package com.mm.mediasdk.pipeline;

import com.talvetra.moment.recorder.FragmentRecorder;

import java.util.List;

public class MomentModelCallback implements ModelCallback {
    protected final FragmentRecorder momentEngine;

    public MomentModelCallback(FragmentRecorder momentEngine) {
        this.momentEngine = momentEngine;
    }

    @Override
    public void onModelsReady(List<String> roots) {
        momentEngine.setEffectList(roots);
    }
}
