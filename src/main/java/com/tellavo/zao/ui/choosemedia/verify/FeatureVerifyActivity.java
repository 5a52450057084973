/*
 * Runs an on-device face check: it shows the chosen face image, opens a camera preview once
 * permissions are granted, and compares live camera frames against the stored face features.
 * Frames with at least one detected face reach the frame listener, which passes them through a
 * synchronous queue to a background CompareTask while the volatile active flag is set. The task
 * samples 35 frames that yield features and counts those containing a matching face. On a pass it
 * stores the reference feature in MemoryCache. The outcome goes back to the caller as a result
 * intent carrying the verdict, the remote face id and the feature id.
 */
package com.tellavo.zao.ui.choosemedia.verify;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.core.glcore.settings.CameraConfig;
import com.core.glcore.settings.Size2;
import com.core.glcore.vision.FrameResult;
import com.tellavo.zao.R;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.ui.base.BaseToolbarActivity;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.tellavo.zao.ui.choosemedia.face.FaceFeatureExtractor;
import com.tellavo.zao.ui.choosemedia.view.FeatureVerifySurfaceView;
import com.tellavo.zao.util.MemoryCache;
import com.tellavo.zao.util.PermissionUtil;
import com.tellavo.zao.util.ZaoLog;
import com.tellavo.zao.util.toast.Toaster;
import com.talvetra.moment.callback.MomentCallbacks;
import com.mm.mediasdk.MediaRecorder;
import com.mm.mediasdk.MediaSdk;
import com.mm.mediasdk.config.ModelConfig;
import com.mm.mediasdk.filter.listener.FrameListener;
import com.mm.util.StringUtils;
import com.mm.util.task.AsyncTaskUtils;
import com.mm.util.thread.MainThreadExecutor;
import com.momocv.videoprocessor.FaceAttribute;
import com.momocv.videoprocessor.VideoInfo;
import com.seldevia.facefeatures.SeldeViaFeaturesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class FeatureVerifyActivity extends BaseToolbarActivity {

    private FeatureVerifySurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private TextView descText;
    private FrameLayout surfaceLayout;
    private ImageView previewImage;
    /**
     * Guards startRecognition so the session is initialised once per start; onResume clears it to
     * force a fresh init after a stop.
     */
    private boolean recognizerStarted;
    private MediaRecorder mediaSession;
    private FeatureMedia featureMedia;
    private String remoteFaceId;
    private LinkedBlockingQueue<FrameResult> infoQueue;
    /**
     * Set by onStop so that onResume knows it must rebuild the session and surface; a first resume
     * after onCreate leaves it false and does nothing.
     */
    private boolean paused;
    private int surfaceSize;
    /**
     * A SynchronousQueue holds no elements, so offer only succeeds while CompareTask is blocked in
     * poll; frames that arrive at other moments are dropped rather than buffered.
     */
    private SynchronousQueue<FrameResult> handoffQueue;
    private List<FrameResult> infoList;
    /**
     * Written by CompareTask on its own thread and read by the frame listener, hence volatile.
     */
    private volatile boolean verifying;
    /**
     * Gates both the frame hand-off and the CompareTask loop; initVerifyData sets it, while
     * onDestroy and onPostExecute clear it, which ends the loop within one poll timeout.
     */
    private volatile boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_verify);
        initToolbar();
        findViews();
        // initVerifyData must run before requestPermissions because the permission callback builds
        // the surface with surfaceSize, which initVerifyData sets.
        initVerifyData();
        requestPermissions();
    }

    private void findViews() {
        setTitle(getString(R.string.feature_verify_title));
        previewImage = findViewById(R.id.previewImg);
        descText = findViewById(R.id.verifyDescTv);
        surfaceLayout = findViewById(R.id.surfaceLayout);
    }

    /**
     * Replaces any attached surface with a new square view of surfaceSize pixels; the preview
     * starts only from surfaceCreated, once the new holder exists.
     */
    private void resetSurfaceView() {
        if (null != surfaceView && surfaceView.getParent() != null) {
            surfaceLayout.removeView(surfaceView);
        }
        surfaceView = new FeatureVerifySurfaceView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(surfaceSize, surfaceSize);
        lp.gravity = Gravity.CENTER;
        surfaceLayout.addView(surfaceView, lp);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The holder is kept so startPreview can hand it to the media session.
                surfaceHolder = holder;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        surfaceView.invalidate();
    }

    /**
     * Creates the media session on first use and reuses it on later calls, but it re-runs init and
     * re-registers the callbacks each time recognizerStarted has been cleared.
     */
    private void startRecognition() {
        if (recognizerStarted) {
            return;
        }
        recognizerStarted = true;
        if (mediaSession == null) {
            mediaSession = MediaSdk.createEditorFactory();
        }
        mediaSession.setMirror(false);
        mediaSession.init(this, buildMediaConfig());
        mediaSession.setStartCallback(new MomentCallbacks.StartCallback() {
            @Override
            public void onStart() {

            }
        });
        // Runs per camera frame; frames without face attributes are logged and skipped, so only
        // frames with at least one face are offered to the comparison task.
        mediaSession.getFrameSource().setFrameListener(new FrameListener() {
            @Override
            public void onFrameResult(FrameResult mmcvInfo) {
                if (mmcvInfo == null) {
                    ZaoLog.logErrorTag("FeatureVerifyActivity", "---->>mmcvInfo is null: ");
                    return;
                }
                VideoInfo videoInfo = mmcvInfo.videoInfo;
                if (videoInfo == null) {
                    ZaoLog.logErrorTag("FeatureVerifyActivity", "---->>videoInfo is null: ");
                    return;
                }
                FaceAttribute[] faceAttributes = videoInfo.faces_attributes_;
                if (faceAttributes == null || faceAttributes.length == 0) {
                    ZaoLog.logDebugTag("FeatureVerifyActivity", "faces_attributes == 0");
                    return;
                }
                // The offer is non-blocking; if no CompareTask is polling at that moment the frame
                // is discarded.
                if (active) {
                    handoffQueue.offer(mmcvInfo);
                }
                // Starts a comparison task whenever none is marked as running; verifying becomes
                // true in the task's onPreExecute.
                if (!verifying) {
                    AsyncTaskUtils.execute("CompareTaskTag", new CompareTask(infoList));
                }
            }
        });

    }

    /**
     * Loads the chosen face from MemoryCache and the remote face id from the intent, finishing the
     * screen with an error toast if either is missing or the face has no big features. It then
     * loads a 200×200 preview and clears the verify result key, so an earlier run's result cannot
     * be read as this one's. Last, it creates the queues and sets active.
     */
    private void initVerifyData() {
        featureMedia = (FeatureMedia) MemoryCache.Companion.get("mem_key_choosed_face");
        remoteFaceId = getIntent().getStringExtra("key_remote_faceId");
        if (featureMedia == null || StringUtils.isEmpty(remoteFaceId)) {
            toastError("remoteFaceId is null");
            finish();
            return;
        }
        if (featureMedia == null || featureMedia.getFace_big_features_() == null || featureMedia.getFace_big_features_().length == 0) {
            toastError("featureMedia.getFace_big_features_ is null");
            finish();
            return;
        }
        Glide.with(context).load(featureMedia.getImagePath()).diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().override(200, 200)).into(previewImage);
        // 证前准备
        MemoryCache.Companion.put("key_result_verify_small_data", null);
        // Used as both width and height of the surface view in resetSurfaceView.
        surfaceSize = (int) getResources().getDimension(R.dimen.feature_verify_surface_size);
        infoQueue = new LinkedBlockingQueue<>();
        handoffQueue = new SynchronousQueue<>();
        active = true;
    }

    /**
     * Does nothing until surfaceCreated has supplied a holder; it relies on startRecognition
     * having already created mediaSession.
     */
    private void startPreview() {
        if (null == surfaceHolder) {
            return;
        }
        surfaceHolder.setKeepScreenOn(true);
        surfaceView.setWillNotDraw(false);
        mediaSession.setSurfaceHolder(surfaceHolder);
        mediaSession.startPreview();
        mediaSession.setOffsetX(0.0f);
        mediaSession.setOffsetY(0.0f);
        mediaSession.setScale(0.2f);
        mediaSession.setRotation(0f);
    }

    /**
     * Asks for camera and storage together; only when the callback reports allowed does
     * recognition start, so a refusal leaves the screen without a preview.
     */
    private void requestPermissions() {
        List<PermissionUtil.Permission> needReqPermissions = new ArrayList<>();
        String des_camera = getString(R.string.permission_camera_des);
        String content_camera = getString(R.string.permission_common_request_hint, des_camera);
        String des_sd = getString(R.string.permission_storage_des);
        String content_sd = getString(R.string.permission_common_request_hint, des_sd);
        needReqPermissions.add(new PermissionUtil.Permission(Manifest.permission.CAMERA, des_camera, content_camera));
        needReqPermissions.add(new PermissionUtil.Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, des_sd, content_sd));
        PermissionUtil.getInstance().requestPermissionsWithExplanation(this, needReqPermissions, new PermissionUtil.ListResultCallback() {
            @Override
            public void onResult(final List<String> grantedPerm, boolean allowed, boolean shouldNeverAskAgain) {
                if (allowed) {
                    // The session must exist before the surface is built, because surfaceCreated
                    // calls startPreview, which uses mediaSession.
                    startRecognition();
                    resetSurfaceView();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mediaSession) {
            if (!paused) {
                return;
            } else {
                paused = false;
            }
            // Cleared so the startRecognition guard lets the session be initialised again.
            recognizerStarted = false;
            startRecognition();
            resetSurfaceView();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only pauses the session; it is released in onDestroy.
        paused = true;
        if (mediaSession != null) {
            mediaSession.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mediaSession) {
            mediaSession.release();
        }
        active = false;
        if (infoQueue != null) {
            infoQueue.clear();
        }
    }

    /**
     * Requests a key frame on every frame and uses 1280×720 for both the recorded and the preview
     * size.
     */
    private ModelConfig buildMediaConfig() {
        final CameraConfig cameraConfig = CameraConfig.createDefault();
        cameraConfig.setKeyFrameInterval(1);
        Size2 videoSize = new Size2(1280, 720);
        cameraConfig.setVideoSize(videoSize);
        cameraConfig.setPreviewSize(videoSize);
        return new ModelConfig.Builder(cameraConfig).build();
    }

    /**
     * Consumes frames from handoffQueue on a background thread, extracts face features from each,
     * and decides pass or fail once 35 frames with features have been checked.
     */
    class CompareTask extends AsyncTaskUtils.AsyncTaskBase<Void, Integer, Boolean> {

        private List<FrameResult> infos;

        public CompareTask(List<FrameResult> info) {
            infos = info;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the work starts so the frame listener stops launching more tasks.
            verifying = true;
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    descText.setText(R.string.feature_verify_doing);
                }
            });
        }

        @Override
        protected void onProgressUpdate(Integer... i) {
            showProgress(i);
        }

        protected void showProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progress == null || progress.length == 0) {
                return;
            }
            // Progress is the number of checked frames out of 35; for example 14 gives 14 / 35 =
            // 0.4, shown as 40%.
            float per = progress[0] * 1.0F / 35;
            descText.setText("验证中..." + (int) (per * 100) + "%");
        }

        @Override
        protected Boolean doInBackground(Void... voids) throws Exception {
            ZaoLog.logDebugTag("FeatureVerifyActivity", "CompareMMCVInfoTask: executeTask");
            FaceFeatureExtractor featureExtractor = new FaceFeatureExtractor();
            featureExtractor.loadModel();
            float[] bigFeature = featureExtractor.extractFeatures(featureMedia.getFace_big_features_());
            int verifySuccessCount = 0;
            int verifyNum = 0;
            while (active) {
                // A 100 ms timeout lets the loop notice active turning false instead of blocking
                // forever.
                FrameResult frameResult = handoffQueue.poll(100, TimeUnit.MILLISECONDS);
                if (frameResult == null) {
                    continue;
                }
                // Progress is published before the limit check, so the frame that arrives after 35
                // have been checked shows 100% and ends the loop unprocessed.
                publishProgress(verifyNum);
                if (verifyNum >= 35) {
                    break;
                }
                SeldeViaFeaturesInfo seldeViaFeaturesInfo = MMCVHelper.extractFeatures(frameResult);
                if (seldeViaFeaturesInfo == null || seldeViaFeaturesInfo.face_big_features_ == null || seldeViaFeaturesInfo.face_big_features_.length == 0) {
                    continue;
                }
                for (int j = 0; j < seldeViaFeaturesInfo.face_big_features_.length; j++) {
                    float[] dataSmall = featureExtractor.extractFeatures(seldeViaFeaturesInfo.face_big_features_[j]);
                    if (MMCVHelper.compareFeatures(bigFeature, dataSmall)) {
                        verifySuccessCount++;
                        break;
                    }
                }
                // Counts the frame as checked whether or not any face in it matched.
                verifyNum++;
            }
            featureExtractor.release();

            // Reached when the loop ended because active went false; the exception routes the run
            // to onError instead of onPostExecute.
            if (!active) {
                throw new Exception("intercept verify");
            }
            ZaoLog.logDebugTag("FeatureVerifyActivity", "verify over:verifyNum:" + verifyNum + ",verifySuccessCount:" + verifySuccessCount);
            // Passes when at least 25 of the 35 sampled frames contain a matching face
            if (verifySuccessCount >= 25) {
                MemoryCache.Companion.put("key_result_verify_small_data", bigFeature);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                descText.setText(R.string.feature_verify_success);
                finishWithResult(aBoolean);
            } else {
                descText.setText(R.string.feature_verify_fail);
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.feature_verify_alert_title).setMessage(R.string.feature_verify_alert_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.feature_verify_alert_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWithResult(aBoolean);
                            }
                        })
                        .create();
                alertDialog.show();
            }
            active = false;
        }

        @Override
        protected void onError(Exception e) {
            super.onError(e);
            if (active) {
                Toaster.show("验证失败请稍后再试");
                finishWithResult(false);
            }
        }
    }

    /**
     * Always returns RESULT_OK; the pass or fail verdict travels in the key_result_verify extra
     * alongside the remote face id and the feature id.
     */
    private void finishWithResult(boolean isSucess) {
        Intent intent = new Intent();
        intent.putExtra("key_result_verify", isSucess);
        intent.putExtra("key_remote_faceId", remoteFaceId);
        intent.putExtra("key_feature_id", featureMedia.getFeatureId());
        setResult(RESULT_OK, intent);
        finish();
    }


}
