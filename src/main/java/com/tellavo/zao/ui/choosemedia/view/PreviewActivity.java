/*
 * Builds and shows a preview for a portrait feature. initPresenter reads the feature id and an
 * image path or URL from the intent, asks the server for a preview video task and registers its id
 * with TaskManager. PreviewTaskListener moves task progress, failure and completion onto the main
 * thread. The first completion downloads the result video and fetches the effect score at the same
 * time. FrameExtractTask decodes the downloaded file in the background, fills frameNodes and then
 * shows up to six frames in random order. The shared retriever is released once: by onDestroy, or
 * by the extraction task if that finishes later, coordinated through the extracting flag under the
 * activity's lock.
 */
package com.tellavo.zao.ui.choosemedia.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.api2.ShareApi;
import com.tellavo.zao.models.account.FeatureInfo;
import com.tellavo.zao.models.db.Task;
import com.tellavo.zao.models.feature.PreviewScoreRes;
import com.tellavo.zao.models.feature.PreviewVideoRes;
import com.tellavo.zao.task.TaskManager;
import com.tellavo.zao.task.UiTaskListener;
import com.tellavo.zao.ui.base.BaseToolbarActivity;
import com.tellavo.zao.ui.base.widget.LoadingView;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.ui.choosemedia.tag.TagHolder;
import com.tellavo.zao.util.ZaoLog;
import com.tellavo.zao.util.download.DownloadListener;
import com.tellavo.zao.util.download.FileDownloader;
import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft;
import com.mm.util.StringUtils2;
import com.mm.util.task.AsyncTaskUtils;
import com.mm.util.thread.MainThreadExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PreviewActivity extends BaseToolbarActivity {
    private TextView scoreView;//多少分
    private TextView scoreDescView;
    private TextView emptyView;//空白
    private TextView goOnView;//继续设置
    private TextView cancelView;//关闭

    /**
     * The six slots are filled in initListeners in order img0 to img5; onPostExecute never sets
     * more than this many.
     */
    private ImageView previewImages[];//预览图

    private LoadingView previewLoadingView;

    /**
     * At least one of imagePath and imageUrl must be non-empty, or initPresenter finishes the
     * activity; when both are set, imageUrl wins for the thumbnail.
     */
    private String imagePath;
    private String imageUrl;

    private String featureId;
    /**
     * Set when the preview request succeeds; it stays null otherwise, and onDestroy stops checking
     * it only when it is set.
     */
    private String taskId;

    /**
     * Makes onTaskReady act only on the first finished callback, so the download and the score
     * fetch start once.
     */
    private volatile boolean scoreStarted = false;

    /**
     * Set to null in onDestroy and released there, or by the frame task if it is still extracting.
     * The frame task checks for null before using it.
     */
    VideoDataRetrieverBySoft retriever = new VideoDataRetrieverBySoft();
    // Guarded by PreviewActivity.this; true while the frame task is using the retriever.
    private boolean extracting = false;
    /**
     * extractFrames fills this on the background thread, and onPostExecute shuffles and reads it
     * on the main thread after doInBackground has returned.
     */
    List<VideoDataRetrieverBySoft.Node> frameNodes = new ArrayList<>();
    //监听预览任务
    private PreviewTaskListener taskListener = new PreviewTaskListener(this);

    @Override
    protected void initListeners() {
        super.initListeners();
        initToolbar();
        emptyView = findViewById(R.id.emptyTv);
        goOnView = findViewById(R.id.goOnTv);
        scoreView = findViewById(R.id.scoreTv);
        cancelView = findViewById(R.id.cancelTv);
        scoreDescView = findViewById(R.id.scoreDescTv);
        previewLoadingView = findViewById(R.id.preLoadingView);
        previewImages = new ImageView[6];
        previewImages[0] = findViewById(R.id.img0);
        previewImages[1] = findViewById(R.id.img1);
        previewImages[2] = findViewById(R.id.img2);
        previewImages[3] = findViewById(R.id.img3);
        previewImages[4] = findViewById(R.id.img4);
        previewImages[5] = findViewById(R.id.img5);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void initData() {
        super.initData();
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goOnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a minimal FeatureInfo from the intent's feature id, with the server URL
                // preferred over the local path as the raw thumb, and opens beauty settings in
                // mode 2.
                FeatureInfo featureInfo = new FeatureInfo();
                featureInfo.setFeatureId(featureId);
                featureInfo.setRawThumb(!StringUtils2.isEmpty(imageUrl) ? imageUrl : imagePath);
                BeautyFeatureActivity.Companion.open(2, PreviewActivity.this, featureInfo);
            }
        });
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // The task listener is added before requestPreviewVideo starts the task and removed in onDestroy.
        // Registration happens before the validity check, so an early finish still reaches the
        // matching cleanup.
        TaskManager.getInstance().addListener(taskListener);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        featureId = intent.getStringExtra("feature_id");
        imagePath = intent.getStringExtra("image_path");
        imageUrl = intent.getStringExtra("image_url");
        // A missing feature id, or missing both path and URL, sends a message to openUrl and
        // finishes before any request is made.
        if (StringUtils2.isEmpty(featureId) || (StringUtils2.isEmpty(imagePath) && StringUtils2.isEmpty(imageUrl))) {
            openUrl("数据异常，请稍后再试");
            finish();
            return;
        }
        requestPreviewVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().removeListener(taskListener);
        // taskId is null if the preview request never succeeded, so there is then no task to stop.
        if (!StringUtils2.isEmpty(taskId)) {
            TaskManager.getInstance().stopChecking(taskId);
        }
        EventBus.getDefault().unregister(this);
        // If the frame task is still extracting, release is left to that task's finally block;
        // setting the field to null under the same lock is what tells the task to release it.
        synchronized (this) {
            if (retriever != null && !extracting) {
                retriever.release();
            }
            retriever = null;
        }
    }

    @Subscribe
    public void receiveFeatureEvent(TagHolder holder) {
        if (holder == null) {
            return;
        }
        int key = holder.getKey();
        // Only key 2 closes the preview, while MyFeatureActivity also closes on key 1.
        if (key == 2) {
            finish();
        }
    }

    private void startFrameTask(String path) {
        FrameExtractTask task = new FrameExtractTask(path);
        // Called from the download's onSuccess with the path of the downloaded file.
        AsyncTaskUtils.execute(2, hashCode(), task);
    }

    class FrameExtractTask extends AsyncTaskUtils.AsyncTaskBase<Void, Void, Boolean> {

        String path;
        /**
         * Shadows the outer field, so the task keeps using the reference it captured even after
         * onDestroy sets the activity's field to null.
         */
        VideoDataRetrieverBySoft retriever;

        FrameExtractTask(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Captures the retriever and marks extraction under the activity lock. So onDestroy
            // either sees extracting as true and leaves release to this task, or has already set
            // the field to null, and then nothing is extracted.
            synchronized (PreviewActivity.this) {
                retriever = PreviewActivity.this.retriever;
                extracting = retriever != null;
            }
            try {
                if (retriever != null) {
                    extractFrames();
                }
            } catch (Exception ex) {
                MDLog.printErrStackTrace("PreviewActivity", ex);
                // Any exception returns false, which onPostExecute reports with the E1 message;
                // the finally block still runs first.
                return false;
            } finally {
                synchronized (PreviewActivity.this) {
                    extracting = false;
                    // Releases only when onDestroy ran while this task held the retriever;
                    // otherwise onDestroy does the release.
                    if (retriever != null && PreviewActivity.this.retriever == null) {
                        retriever.release();
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                Collections.shuffle(frameNodes);
                // Shows the smaller of the frame count and six. For example, 90 frames fill all
                // six slots, while 4 frames fill slots 0 to 3 and leave the rest unchanged.
                int size = frameNodes.size() > previewImages.length ? previewImages.length : frameNodes.size();
                for (int i = 0; i < size; ++i) {
                    previewImages[i].setImageBitmap(frameNodes.get(i).bmp);
                }
            } else {
                openUrl("发生错误请稍后再试E1");
            }
        }

        private void extractFrames() {
            // These file checks only write log lines when logging is enabled and don't affect
            // extraction.
            if (ZaoLog.isEnabled()) {
                File file = new File(path);
                if (file.exists()) {
                    ZaoLog.logErrorTag("PreviewActivity", "---->>exists: ");
                }
                boolean canR = file.canRead();
                boolean canW = file.canWrite();
                ZaoLog.logErrorTag("PreviewActivity", "---->>canRead: " + canR);
                ZaoLog.logErrorTag("PreviewActivity", "---->>canWrite: " + canW);
            }


            // The result of init is only logged; extraction goes on either way.
            boolean init = retriever.init(path);
            ZaoLog.logErrorTag("PreviewActivity", "---->>init: " + init);
            retriever.getFrameRate();
            //按帧率计算帧数及帧间隔
            int count = (int) (retriever.getDuration() / 1000.f / 1000.f * retriever.getFrameRate());
            int interval = (int) (retriever.getDuration() + 0.f) / count;
            for (int i = 0; i < count; i++) {
                VideoDataRetrieverBySoft.Node n = new VideoDataRetrieverBySoft.Node(i * interval / 1000, 0);
                frameNodes.add(n);
            }
            // Fills each node's bmp in place; onPostExecute later shows those bitmaps.
            retriever.getImageByList(frameNodes);
        }
    }

    long startTime = 0L;

    private void requestPreviewVideo() {
        // The loading view shows now and is hidden in onResult; onFailure also reveals the empty
        // view.
        showPreviewLoading();
        ApiClient.subscribe(ApiClient.createService(FeatureApi.class).previewVideo(featureId), new ApiResultCallback<PreviewVideoRes>() {
            @Override
            public void onSuccess(PreviewVideoRes previewVideoRes) {
                // Hands the returned task id to TaskManager with type 2. Updates then reach
                // taskListener, which initPresenter added before this request was sent.
                TaskManager.getInstance().startTask(previewVideoRes.getTaskId(), 2, "");
                taskId = previewVideoRes.getTaskId();
            }

            @Override
            public void onFailure(int error, String message, Throwable throwable) {
                openUrl("发生错误请稍后再试E2");
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(ApiResult<PreviewVideoRes> apiResult) {
                hidePreviewLoading();
            }
        });

    }


    private void downloadVideo(String url) {
        // Every download writes to the same temporary preview path from FeatureConfigs.
        File file = new File(FeatureConfigs.INSTANCE.getTempPrevideoPath());
        FileDownloader.download(url, file.getAbsolutePath(), new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            // Only a successful download goes on to frame extraction. Errors are just logged, so
            // the preview slots stay empty while the score can still load.
            @Override
            public void onSuccess(String path) {
                startFrameTask(path);
            }

            @Override
            public void onError(String msg) {
                ZaoLog.logErrorTag("PreviewActivity", "---->>onFail: " + msg);
            }
        });
    }

    private void onTaskReady(Task task) {
        if (scoreStarted) {
            return;
        }
        scoreStarted = true;
        // The score fetch is started right after this without waiting for the download or the
        // frames.
        downloadVideo(task.progress.url);
        //开始获取得分
        fetchScore(task.taskId);
    }

    /**
     * 获取效果得分
     */
    private void fetchScore(String taskId) {
        ApiClient.subscribe(ApiClient.createService(ShareApi.class).getPreviewScore(taskId), new ApiResultCallback<PreviewScoreRes>() {
            @Override
            public void onSuccess(PreviewScoreRes scoreRes) {
                // A null response or an empty score description counts as a failure; otherwise the
                // number and its description are shown.
                if (scoreRes == null || StringUtils2.isEmpty(scoreRes.getScoreDesc())) {
                    openUrl("获取效果分失败，请稍后再试");
                    return;
                }
                scoreView.setText("" + scoreRes.getScore());
                scoreDescView.setText(scoreRes.getScoreDesc());
            }

            @Override
            public void onFailure(int error, String message, Throwable throwable) {
                openUrl("获取效果分失败，请稍后再试");
            }
        });
    }

    private void showPreviewLoading() {
        if (previewLoadingView != null) {
            previewLoadingView.toggleLoading(true);
        }
    }

    private void hidePreviewLoading() {
        if (previewLoadingView != null) {
            previewLoadingView.toggleLoading(false);
        }
    }

    /**
     * Built with the activity as its target; each callback posts its UI work to the main thread
     * before touching views.
     */
    private class PreviewTaskListener extends UiTaskListener {

        PreviewTaskListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onProgress2(Task task) {
            // Each progress update shows the loading view again.
            MainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    showPreviewLoading();
                }
            });
        }

        @Override
        public void onFailed2(Task task) {
            Object target = getTarget();
            // On failure the loading view is hidden and the empty view is shown.
            if (target instanceof PreviewActivity && target != null) {
                ((PreviewActivity) target).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hidePreviewLoading();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public void onFinished2(Task task) {
            Object target = getTarget();
            // Completion hides the loading view and calls onTaskReady on the target; the
            // scoreStarted guard there ignores any repeated completion.
            if (target instanceof PreviewActivity) {
                MainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        hidePreviewLoading();
                        ((PreviewActivity) target).onTaskReady(task);
                    }
                });
            }
        }

    }

}
