/*
 * Callbacks FeatureSyncHelper uses to report a feature sync's progress and outcome.
 */
package com.tellavo.zao.ui.choosemedia;

public interface FeatureSyncListener {
    void onSyncFail();

    void onSyncing();

    void onSyncFinish();
}
