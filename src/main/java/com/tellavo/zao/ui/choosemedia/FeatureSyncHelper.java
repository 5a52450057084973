/*
 * Turns a list of remote face feature models into locally stored face records once per user, and
 * lets screens wait for that sync. A singleton keeps the sync status in memory, mirrored by the
 * user-level flag key_has_sync_remote_data, along with a list of listeners and a list of
 * runnables. syncRemoteFeatureData loads the models and extracts features on an IO thread and
 * reports the result on the main thread. addSyncListener and postRunnable either answer at once
 * from the current status or wait for a running sync to end.
 */
package com.tellavo.zao.ui.choosemedia;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.models.db.LocalFaceInfo;
import com.tellavo.zao.models.feature.FeatureModel;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.choosemedia.face.FaceFeatureExtractor;
import com.tellavo.zao.ui.choosemedia.face.LocalFaceVerifyService;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.tellavo.zao.util.CollectionUtils;
import com.mm.util.StringUtils2;
import com.momocv.express.Express;
import com.momocv.videoprocessor.VideoProcessor;
import com.seldevia.facequality.SeldeViaQuality;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeatureSyncHelper {

    private static final int STATUS_SYNCING = 1;
    private static final int STATUS_SYNC_FINISH = 2;
    private static final int STATUS_NEED_SYNC = 3;

    /**
     * Listeners waiting for a running sync; they are only added while syncing, and the list is
     * cleared after a sync succeeds or fails.
     */
    private List<FeatureSyncListener> listeners;
    /**
     * Holds one of the three STATUS_ constants from the constructor's first step onwards;
     * getInstance reads it to decide whether to reload from storage.
     */
    private volatile int syncStatus;
    /**
     * Runnables to run when a sync finishes. It is a copy-on-write list, so a runnable can remove
     * itself through removeRunnable while the list is being iterated, without a
     * ConcurrentModificationException.
     */
    private List<Runnable> runnables;

    private FeatureSyncHelper() {
        loadSyncStatus();
        listeners = new ArrayList<>();
        runnables = new java.util.concurrent.CopyOnWriteArrayList<>();
    }

    /**
     * Every fetch re-reads the stored flags, so the in-memory status is reset from storage each
     * time, except while a sync is running.
     */
    public static FeatureSyncHelper getInstance() {
        FeatureSyncHelper featureSyncHelper = SingletonHolder.INSTANCE;
        if (featureSyncHelper.syncStatus != STATUS_SYNCING) {
            featureSyncHelper.loadSyncStatus();
        }
        return featureSyncHelper;
    }

    private void loadSyncStatus() {
        MDLog.d("FeatureSyncHelper", AccountManager.getInstance().getUserId() + ", " + "KEY_HAS_SYNC_REMOTE_FEATURE_DATA: " + KvStorage.getUserBoolean("key_has_sync_remote_data", false));

        // A completed sync stored for the current user gives FINISH. When the app-level
        // key_sync_remote_feature flag is true, it overrides that and forces NEED_SYNC.
        if (KvStorage.getUserBoolean("key_has_sync_remote_data", false)) {
            syncStatus = STATUS_SYNC_FINISH;
        } else {
            syncStatus = STATUS_NEED_SYNC;
        }

        if (KvStorage.getAppBoolean("key_sync_remote_feature", false)) {
            syncStatus = STATUS_NEED_SYNC;
        }
    }

    public void addSyncListener(FeatureSyncListener listener) {
        MDLog.d("FeatureSyncHelper", "bindFeatureSyncListener is called");
        if (listener == null || listeners.contains(listener)) {
            return;
        }

        // Null and duplicate listeners were dropped above. With no sync running, the listener is
        // told at once that the sync has finished, whether the status is FINISH or NEED_SYNC, and
        // it is not kept. Only while syncing is it told onSyncing and stored until the final
        // result.
        if (syncStatus == STATUS_NEED_SYNC) {
            MDLog.d("FeatureSyncHelper", "STATUS_NEED_SYNC");
            listener.onSyncFinish();
        } else if (syncStatus == STATUS_SYNC_FINISH) {
            MDLog.d("FeatureSyncHelper", "STATUS_SYNC_FINISH");
            listener.onSyncFinish();
        } else {
            if (syncStatus == STATUS_SYNCING) {
                MDLog.d("FeatureSyncHelper", "STATUS_SYNCING");
                listener.onSyncing();
            }
            listeners.add(listener);
        }
    }

    public void syncRemoteFeatureData(List<FeatureModel> features) {
        MDLog.d("FeatureSyncHelper", "syncRemoteFeatureData is called");
        // In the FINISH and SYNCING states the method only re-notifies the listeners already
        // registered and starts no work.
        if (syncStatus == STATUS_SYNC_FINISH) {
            MDLog.d("FeatureSyncHelper", "STATUS_SYNC_FINISH");
            for (FeatureSyncListener listener : listeners) {
                listener.onSyncFinish();
            }
            return;
        } else if (syncStatus == STATUS_SYNCING) {
            MDLog.d("FeatureSyncHelper", "STATUS_SYNCING");
            for (FeatureSyncListener listener : listeners) {
                listener.onSyncing();
            }
            return;
        }

        // An empty list counts as finished, but FINISH is kept only in memory and is not written
        // to storage. The next getInstance call therefore reloads NEED_SYNC unless the stored flag
        // says otherwise, and the listeners are not cleared here.
        if (CollectionUtils.isEmpty(features)) {
            MDLog.d("FeatureSyncHelper", "CollectionUtil.isEmpty");
            for (FeatureSyncListener listener : listeners) {
                listener.onSyncFinish();
            }
            syncStatus = STATUS_SYNC_FINISH;
            return;
        }

        MDLog.d("FeatureSyncHelper", "start syncing");
        // Set before the work is scheduled, so calls arriving while it runs take the SYNCING
        // branch and getInstance stops reloading the status.
        syncStatus = STATUS_SYNCING;
        final long startTime = System.currentTimeMillis();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                FaceFeatureExtractor faceFeatureExtractor = new FaceFeatureExtractor();
                VideoProcessor videoProcessor = null;
                SeldeViaQuality faceQuality = null;
                Express express = null;
                // Each model that was loaded, and the extractor, is released in the finally block.
                // A model that fails to load makes the run throw, and RxJava delivers that
                // exception to the error consumer.
                try {
                    faceFeatureExtractor.loadModel();
                    videoProcessor = MMCVHelper.loadVideoProcessor();
                    faceQuality = MMCVHelper.loadFaceQuality();
                    express = MMCVHelper.loadExpress();
                    LocalFaceVerifyService service = new LocalFaceVerifyService();
                    if (videoProcessor == null || faceQuality == null || express == null) {
                        throw new Exception("Load model failed");
                    }
                    service.deleteAll2();
                    for (FeatureModel model : features) {
                        // Only models whose isOwner is true and that have a remote feature id are
                        // processed. A remote id that already has a stored record is skipped, as
                        // are models whose media, big-feature data or extracted feature string
                        // come out empty, and none of these skips fails the run.
                        if (model.isOwner()
                                && !StringUtils2.isEmpty(model.getRemoteFeatureId())) {
                            if (service.queryFaceInfoByRemoteId(model.getRemoteFeatureId()) != null) {
                                continue;
                            }

                            FeatureMedia media = FeatureUploadHelper.Companion.buildFeatureMedia(model, videoProcessor, faceQuality, express);
                            if (media != null && media.getFace_big_features_() != null) {
                                String featureStr = LocalFaceVerifyService.featureToString(
                                        faceFeatureExtractor.extractFeatures(media.getFace_big_features_()));
                                if (StringUtils2.isEmpty(featureStr)) {
                                    continue;
                                }

                                // Each saved record carries the extracted feature string, the
                                // remote id, the verify value as its status and the remaining use
                                // count.
                                LocalFaceInfo faceInfo = new LocalFaceInfo();
                                faceInfo.setFeatureData(featureStr);
                                faceInfo.setRemoteFaceId(model.getRemoteFeatureId());
                                faceInfo.setStatus(model.getIsVerifyVal());
                                faceInfo.setRemainUseCount(model.getRemainUseCount());
                                service.saveFaceInfo(faceInfo);
                            }
                        }
                    }
                } finally {
                    if (videoProcessor != null) {
                        videoProcessor.Release();
                    }
                    if (faceQuality != null) {
                        faceQuality.Release();
                    }
                    if (express != null) {
                        express.Release();
                    }
                    faceFeatureExtractor.release();
                }

                // True is emitted only after the finally block has released the models; any
                // exception thrown above skips this and reaches the error consumer instead.
                emitter.onNext(true);
                emitter.onComplete();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        MDLog.d("FeatureSyncHelper", "sync success: time:" + (System.currentTimeMillis() - startTime) + "ms");
                        MDLog.d("FeatureSyncHelper", AccountManager.getInstance().getUserId() + ", " + "KEY_HAS_SYNC_REMOTE_FEATURE_DATA: save true");
                        // The success flag is persisted before the listeners are notified.
                        // Listeners are removed afterwards.
                        KvStorage.putUserValue("key_has_sync_remote_data", true);
                        syncStatus = STATUS_SYNC_FINISH;
                        for (FeatureSyncListener listener : listeners) {
                            listener.onSyncFinish();
                        }
                        listeners.clear();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MDLog.d("FeatureSyncHelper", "sync fail: time:" + (System.currentTimeMillis() - startTime) + "ms");
                        MDLog.d("FeatureSyncHelper", AccountManager.getInstance().getUserId() + ", " + "KEY_HAS_SYNC_REMOTE_FEATURE_DATA: save false");
                        // On failure the stored flag is reset to false and the status returns to
                        // NEED_SYNC, so a later call to syncRemoteFeatureData starts over.
                        KvStorage.putUserValue("key_has_sync_remote_data", false);
                        syncStatus = STATUS_NEED_SYNC;
                        for (FeatureSyncListener listener : listeners) {
                            listener.onSyncFail();
                        }
                        listeners.clear();
                    }
                });
    }

    public void postRunnable(BaseActivity activity, Runnable runnable) {
        MDLog.d("FeatureSyncHelper", "postRunnable is called");
        // The listener holds only a weak reference to the activity, and each callback does nothing
        // to an activity that is gone or finishing.
        final WeakReference<BaseActivity> activityWeakReference = new WeakReference<>(activity);
        // The runnable joins the shared list, and on finish every stored runnable runs, not only
        // this one. addSyncListener answers at once when no sync is running, so the runnables run
        // immediately in that case. They stay in the list after running until removeRunnable or
        // removeAllRunnables drops them.
        runnables.add(runnable);
        addSyncListener(new FeatureSyncListener() {
            @Override
            public void onSyncFail() {
                MDLog.d("FeatureSyncHelper", "postRunnable onSyncFail");
                BaseActivity activity = activityWeakReference.get();
                if (activity != null && !activity.isFinishing()) {
                    // A failed sync resets the activity without running any runnable.
                    activity.reset();
                }
            }

            @Override
            public void onSyncing() {
                MDLog.d("FeatureSyncHelper", "postRunnable onSyncing");
                BaseActivity activity = activityWeakReference.get();
                if (activity != null && !activity.isFinishing()) {
                    // While syncing, the loading indicator is hidden and the runnables wait for
                    // the final result.
                    activity.hideLoading();
                }
            }

            @Override
            public void onSyncFinish() {
                MDLog.d("FeatureSyncHelper", "postRunnable onSyncFinish");
                BaseActivity activity = activityWeakReference.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.reset();
                    for (Runnable runnable : runnables) {
                        runnable.run();
                    }
                }
            }
        });
    }

    public void removeAllRunnables() {
        MDLog.d("FeatureSyncHelper", "removeAllRunnables");
        if (!CollectionUtils.isEmpty(runnables)) {
            runnables.clear();
        }
    }

    public void removeRunnable(Runnable runnable) {
        if (!CollectionUtils.isEmpty(runnables)) {
            runnables.remove(runnable);
        }
    }

    private static class SingletonHolder {
        /**
         * Created on first access to the holder class, which the JVM initialises once even with
         * concurrent callers.
         */
        private static final FeatureSyncHelper INSTANCE = new FeatureSyncHelper();
    }
}
