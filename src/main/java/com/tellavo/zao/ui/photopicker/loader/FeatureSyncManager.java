/*
 * Writes FeatureMedia records to the repository on one background worker, one item at a time and
 * in queue order. Callers reach the shared instance through getInstance, push lists with
 * syncMedias and end the work with stop. The queue and the running flag are the only state shared
 * between callers and the worker. An item is skipped when a record with the same source image path
 * already exists, and it is saved only after its feature files are cached.
 */
package com.tellavo.zao.ui.photopicker.loader;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.database.repository.FeatureMediaRepository;
import com.tellavo.zao.util.CollectionUtils;
import com.tellavo.zao.util.CommonUtil;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class FeatureSyncManager {

    /**
     * Read by the worker before each take and written by syncMedias and stop from caller threads;
     * volatile so the worker sees each change.
     */
    private volatile boolean running = false;

    private SyncThread syncThread;

    /**
     * Unbounded FIFO hand-off between callers and the worker; take blocks the worker while it is
     * empty.
     */
    private final LinkedBlockingQueue<FeatureMedia> pendingMedias = new LinkedBlockingQueue<>();

    /**
     * The instance is created the first time getInstance touches this holder, and class loading
     * makes that happen once.
     */
    private static class SingletonHolder {
        private static final FeatureSyncManager INSTANCE = new FeatureSyncManager();
    }

    private FeatureSyncManager() {}

    public static FeatureSyncManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Null or empty lists are ignored and nothing is started. running is set before the thread
     * starts so its loop does not exit at once, and a new worker replaces one that has already
     * finished, for example after stop. The medias are queued after the start, which works because
     * the worker blocks in take until they arrive.
     */
    public void syncMedias(List<FeatureMedia> medias) {
        MDLog.d("FeatureScan -- ", "syncFeatureMedias is called");
        if (CollectionUtils.isEmpty(medias)) {
            return;
        }
        MDLog.d("FeatureScan -- ", "syncFeatureMedias start sync");
        running = true;
        if (syncThread == null || !syncThread.isAlive()) {
            syncThread = new SyncThread();
            syncThread.start();
        }
        pendingMedias.addAll(medias);
    }

    /**
     * Only clears the flag; the worker sees it at its next loop check, then processes whatever is
     * still queued before it ends.
     */
    public void stop() {
        MDLog.d("FeatureScan -- ", "onDestroy is called");
        running = false;
    }

    class SyncThread extends Thread {
        private final FeatureMediaRepository featureStore;

        SyncThread() {
            this.featureStore = new FeatureMediaRepository();
        }

        @Override
        public void run() {
            super.run();
            while (running) {
                // A failure on one item, including an interrupted take, is logged and the loop
                // goes on to the next item.
                try {
                    syncFeature(pendingMedias.take());
                } catch (Exception e) {
                    MDLog.printErrStackTrace("FeatureScan -- ", e);
                }
            }
            // drain whatever is still queued
            while (pendingMedias.size() > 0) {
                try {
                    syncFeature(pendingMedias.take());
                } catch (Exception e) {
                    MDLog.printErrStackTrace("FeatureScan -- ", e);
                }
            }
            MDLog.d("FeatureScan -- ", "syncThread over");
        }

        /**
         * A record whose source path already exists is left unsaved. Otherwise it is marked as
         * face-scanned, its files are cached, and it is saved only when caching returns true; a
         * failed item is not requeued.
         */
        private void syncFeature(FeatureMedia db) {
            if (db == null) {
                return;
            }
            MDLog.d("FeatureScan -- ", "sync feature, id: " + db.getFeatureId() + "path:" + db.getSourceImagePath());
            if (featureStore.existsBySourcePath(db.getSourceImagePath())) {
                MDLog.d("FeatureScan -- ", "exist feature, id: " + db.getFeatureId());
                return;
            }
            db.setIsScanedFace(true);
            if (!CommonUtil.cacheFeatureFiles(db)) {
                return;
            }
            featureStore.save(db);
            MDLog.d("FeatureScan -- ", "save feature success, id: " + db.getFeatureId());
        }
    }
}
