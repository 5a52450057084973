/*
 * Runs a face-verification screen. The camera sends each frame to a listener that checks the face
 * count, position, size and head angles, stores five preparation frames, and then passes later
 * frames to an AliveDetector on the main thread and to a background dispatcher thread through a
 * SynchronousQueue. The detector's callbacks drive the flow: each new action starts a three-frame
 * capture, a pass stops the camera and runs CalculateDataTask beside a timed progress thread, and
 * a timeout reports code -9. Every outcome, including the toolbar back press (-10), goes through
 * handleVerifyResult, which counts failures and either finishes the host activity or offers manual
 * review that zips debug data and uploads it. Volatile flags such as isPreparing, isCalculating
 * and isAliveDetectTimeout are shared between the frame callback, the dispatcher thread and the
 * main thread.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.core.glcore.vision.FrameResult;
import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.base.BaseFragment;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.tellavo.zao.ui.choosemedia.recorder.TakePhotoContract;
import com.tellavo.zao.ui.choosemedia.recorder.presenter.TakePhotoPresenter;
import com.tellavo.zao.ui.choosemedia.view.PrivacyDialog;
import com.tellavo.zao.ui.choosemedia.view.RingProgressBar;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.DrawableUtils;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.util.toast.Toaster;
import com.mm.mediasdk.filter.listener.FrameListener;
import com.mm.util.StringUtils2;
import com.mm.util.task.AsyncTaskUtils;
import com.mm.util.thread.MainThreadExecutor;
import com.momocv.SingleFaceInfo;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class ZaoVerifyFragment extends BaseFragment implements
        TakePhotoContract.View2, RecorderSurface {

    //预览画面View
    private SurfaceView surfaceView;
    /**
     * Set before camera.start() is tried, so a second onResume never opens the camera twice;
     * onPause clears it so the next resume starts the camera again.
     */
    private boolean cameraStarted = false;
    //相机控制器
    private RecorderController camera;
    /**
     * Created and attached in loadArguments, so it stays null when the arguments are missing;
     * startPresenter checks for that.
     */
    private TakePhotoContract.Presenter presenter;

    private static final String TAG = "zao_verify";
    /**
     * Tag for the no-face timeout posted from onFrame; it is cancelled on any good frame, on a
     * pass and in onDestroy.
     */
    private static final String DEFAULT_TIME_OUT_TASKTAG = "mmcvInfoCheckTaskTag";
    /**
     * Tag under which CalculateDataTask runs, so onDestroy can cancel it.
     */
    private static final String CALCULATE_TASKTAG = "CalculateDataTaskTag";
    private static final String TAKE_PHOTO_FRAGMENT_TASKTAG = "TakePhotoFragmentTaskTag";
    private static final String ALIVE_DETECT_GET_TASKTAG = "AliveDetectGetTaskTag";
    //准备阶段采样数据
    private List<FrameResult> prepareDataList;
    //兜底采样数据
    private List<FrameResult> fallbackDataList;
    //活体采样数据
    private List<FrameResult> aliveDetectDataList;
    //活体临时采样数据
    private List<FrameResult> tempAliveDetectDataList;
    //算法数据队列为去除噪点数据过滤
    private SynchronousQueue<FrameResult> frameQueue;
    //活体检测器
    private AliveDetector detector;
    //算法数据队列消费者
    private DetectorDispatcher detectorDispatcher;
    //UI结果数据
    private ResultHandler resultHandler;
    //准备阶段状态
    private volatile boolean isPreparing = true;
    //算法线程运行状态
    private volatile boolean isDetecting = false;
    //算法lastFaceID
    private volatile int lastFaceId = -1;
    //算法数据超时状态
    private volatile boolean timeoutPending = false;
    //算法计算状态
    private volatile boolean isCalculating = false;
    //活体动作采集状态
    private volatile boolean isAliveDetecting = false;
    //图片路径
    private volatile String comparePath;
    //状态
    private volatile String status = "unknown";
    //进度条运行状态
    private volatile boolean progressRunning = false;
    //进度线程运行状态
    private volatile boolean progressThreadRunning = false;
    //活体检测超时状态
    private volatile boolean isAliveDetectTimeout = false;
    //错误次数
    private int failCount;
    //验证说明文案
    private String verifyDesc;

    //Views
    private Toolbar toolbar;
    //验证进度条
    private RingProgressBar progressBar;
    //隐私说明
    private TextView privacyText;
    //验证指令
    private TextView actionText;
    //算法Debug信息
    private TextView debugInfoText;
    //提示文案
    private TextView tipText;
    //算法角度
    private TextView pitchText;
    //算法结果文案
    private TextView detectorTimeText;
    private LinearLayout debugLayout;
    private ImageView previewImage;
    private TextView descText;

    //算法线程回调
    private AliveDetector.DetectListener detectorCallback = new AliveDetector.DetectListener() {
        // Sets isCalculating first, so onFrame drops later frames and the dispatcher loop ends. It
        // then pauses and releases the camera and cancels the no-face timeout so it cannot report
        // -6 during calculation. Finally it starts CalculateDataTask, whose result comes back to
        // handleVerifyResult.
        @Override
        public void onPassed() {
            MDLog.i(TAG, "onDetectorSuccess");
            isCalculating = true;
            camera.pause();
            camera.release();
            tipText.setText("验证中...");
            MainThreadExecutor.cancelAllRunnables(DEFAULT_TIME_OUT_TASKTAG);
            AsyncTaskUtils.execute(CALCULATE_TASKTAG, new CalculateDataTask());
        }

        // Otherwise it shows the instruction, sets isAliveDetecting and empties the temporary
        // list, so onFrame captures the next three accepted frames for this action.
        @Override
        public void onActionChanged(DetectorAction action) {
            MDLog.i(TAG, "onDetectorAction:" + (action == null ? "no action" : action.toString()) + ", isAliveDetectTimeout:" + isAliveDetectTimeout);
            if (action == null) {
                return;
            }
            //当前检测已超时
            if (isAliveDetectTimeout) {
                return;
            }
            //设置指令
            actionText.setText(action.getActionDesc());
            actionText.setVisibility(View.VISIBLE);
            isAliveDetecting = true;
            tempAliveDetectDataList.clear();
        }

        // The flag is set before reporting, so onFrame and onActionChanged ignore everything after
        // it. The -9 result carries the detector's timeout details, and in handleFailure -9 is the
        // case that adds preparation and action frames to the debug upload.
        @Override
        public void onTimeout(List<String> timeoutDetails) {
            isAliveDetectTimeout = true;
            VerifyRes res = new VerifyRes(-9, "验证超时");
            res.setDetails(timeoutDetails);
            handleVerifyResult(res);
        }
    };
    //算法帧数据监听
    private FrameListener frameListener = new FrameListener() {
        // Receives every camera frame and posts all UI changes to the main thread. A frame is
        // accepted only with exactly one face, a key-point box inside 0..720 by 0..1280 and a box
        // width of at most 500. The first five frames with both angles under 15 fill
        // prepareDataList; each later frame goes to the dispatcher queue, to the detector and,
        // during an action, to the action capture lists.
        @Override
        public void onFrame(FrameResult value) {

            //算法正在处理或者验证超时不接受任何数据
            if (isCalculating || isAliveDetectTimeout) {
                return;
            }

            //多数据、没有读取到数据刷新超时
            if (value == null || value.videoInfo == null
                    || value.videoInfo.faces_attributes_ == null
                    || value.videoInfo.faces_attributes_.length != 1) {
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        showGifs(null);
                        resetVerifyStatus("请正对镜头");
                    }
                });
                // Only one timeout runnable is scheduled per run of bad frames, because
                // timeoutPending stays true until a good frame clears it and cancels the runnable.
                // The delay is MMCVHelper.retryIntervalMs multiplied by 1000, and the runnable
                // checks the flag again before reporting -6.
                if (!timeoutPending) {
                    MainThreadExecutor.postDelayed(DEFAULT_TIME_OUT_TASKTAG, new Runnable() {
                        @Override
                        public void run() {
                            if (timeoutPending) {
                                //超时
                                handleVerifyResult(new VerifyRes(-6, "验证超时"));
                            }
                        }
                    }, MMCVHelper.retryIntervalMs * 1000);
                }
                timeoutPending = true;
                // Keeps at most the first three non-null bad frames; handleFailure passes them to
                // VerifyCalculator when a -6 result goes to manual review. The next good frame
                // clears them.
                if (fallbackDataList.size() < 3) {
                    if (value != null) {
                        fallbackDataList.add(value);
                    }
                }
                return;
            }

            //刷新超时、清空兜底
            timeoutPending = false;
            if (fallbackDataList.size() > 0) {
                fallbackDataList.clear();
            }
            MainThreadExecutor.cancelAllRunnables(DEFAULT_TIME_OUT_TASKTAG);

            //人脸检测
            SingleFaceInfo faceInfo = value.videoInfo.facesinfo_[0];
            float[] landmarks = faceInfo.landmarks_137_;
            // keyPoints holds {left, top, right, bottom}. A negative left or top, a right above
            // 720 or a bottom above 1280 counts as outside the frame.
            float[] keyPoints = extractKeyPoints(landmarks);

            if (keyPoints[0] < 0 || keyPoints[2] > 720 || keyPoints[1] < 0 || keyPoints[3] > 1280) {
                //超出MMCV画面范围
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        resetVerifyStatus("请正对镜头");
                    }
                });
                return;
            }
            // Example: a box with left 100 and right 650 is 550 wide, which is over 500, so the
            // user is asked to move back and the frame is dropped.
            if (keyPoints[2] - keyPoints[0] > 500) {
                //频幕占比过大
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        resetVerifyStatus("请离镜头远一些");
                    }
                });
                return;
            }

            //采集准备数据
            float[] angles = faceInfo.euler_angles_;
            // Example: with three stored frames and both angles at 10, this frame is added (only
            // while isPreparing) and the method returns. Once five are stored, this block is
            // skipped for good, since resetVerifyStatus never clears prepareDataList.
            if (prepareDataList.size() < 5) {
                if (Math.abs(angles[0]) < 15 && Math.abs(angles[1]) < 15) {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            actionText.setText("准备验证...");
                        }
                    });
                    MDLog.i(TAG, "addPrepareDetectData:" + isPreparing + ", isCalculatePhase:" + isCalculating + "， prepareData.size():" + prepareDataList.size());
                    if (isPreparing && !isCalculating) {
                        prepareDataList.add(value);
                    }
                } else {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            resetVerifyStatus("请正对镜头");
                        }
                    });
                }
                return;
            }
            // Clearing isPreparing lets DetectorDispatcher stop waiting and begin polling the
            // queue.
            isPreparing = false;
            //加入算法队列
            frameQueue.offer(value);
            //交由检测器分析
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    detector.detectFrame(value);
                }
            });

            //每步采集3帧
            MDLog.i(TAG, "aliveDetectGet:" + isAliveDetecting
                    + ", tempAliveDetectData.size():" + tempAliveDetectDataList.size()
                    + ", aliveDetectData.size():" + aliveDetectDataList.size());
            // Example: after an action starts, frames one to three fill the temporary list. The
            // fourth frame moves those three into aliveDetectDataList, is not kept itself, and
            // ends capture until the next onActionChanged.
            if (isAliveDetecting) {
                if (tempAliveDetectDataList.size() < 3) {
                    tempAliveDetectDataList.add(value);
                } else {
                    aliveDetectDataList.addAll(tempAliveDetectDataList);
                    tempAliveDetectDataList.clear();
                    isAliveDetecting = false;
                }
            }
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_verify_recorder;
    }

    /**
     * loadArguments runs last because it fills descText, previewImage, privacyText and
     * debugInfoText, which must already be bound.
     */
    @Override
    protected void initViews(View view) {

        toolbar = view.findViewById(R.id.activity_view_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation reports -10, which handleFailure always finishes with, and which
                // does not count as a failure.
                handleVerifyResult(new VerifyRes(-10));
            }
        });
        toolbar.setTitle("肖像权验证");
        progressBar = view.findViewById(R.id.progress_bar);
        privacyText = view.findViewById(R.id.privacyTv);
        privacyText.setBackground(DrawableUtils.createRoundedDrawable(ViewUtils.dpToPx(32.0F), Color.parseColor("#F6F6F6")));
        actionText = view.findViewById(R.id.actionTv);
        debugInfoText = view.findViewById(R.id.debugInfoTv);
        tipText = view.findViewById(R.id.tipTv);
        pitchText = view.findViewById(R.id.pitchTv);
        detectorTimeText = view.findViewById(R.id.detectorTimeTv);
        debugLayout = view.findViewById(R.id.debugLayout);
        surfaceView = view.findViewById(R.id.surfaceView);
        descText = view.findViewById(R.id.descTv);
        previewImage = view.findViewById(R.id.previewImg);
        bindPrivacyClick();
        initCamera();
        loadArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The presenter is started once the activity exists; if loadArguments stopped early it is
        // null and nothing runs.
        super.onActivityCreated(savedInstanceState);
        startPresenter();
    }

    /**
     * The privacy URL is read at click time; loadArguments makes the text clickable only when both
     * the title and the URL are set.
     */
    private void bindPrivacyClick() {
        privacyText.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                PrivacyDialog.newInstance(KvStorage.getAppString("111_face_verify_privacy_tip_url", ""), null)
                        .showSafely(getChildFragmentManager(), "privacyDialog");
            }
        });
    }

    /**
     * Checks the arguments before creating anything. A missing bundle or compare path is reported
     * as -7 through handleVerifyResult, and the method returns before the presenter, lists, queue,
     * detector and dispatcher are created.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            handleVerifyResult(new VerifyRes(-7, "数据异常，请稍后再试E1"));
            return;
        }

        //基本数据
        comparePath = arguments.getString("key_compare_img_path");
        if (StringUtils2.isEmpty(comparePath)) {
            handleVerifyResult(new VerifyRes(-7, "数据异常，请稍后再试E2"));
            return;
        }

        // Falls back to the app-wide description; when both are empty the view is hidden.
        verifyDesc = arguments.getString("key_verify_desc");
        if (TextUtils.isEmpty(verifyDesc)) {
            verifyDesc = KvStorage.getAppString("face_verify_desc_normal", "");
        }
        if (!TextUtils.isEmpty(verifyDesc)) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(verifyDesc);
        } else {
            descText.setVisibility(View.GONE);
        }

        //拍照-人脸数据
        presenter = new TakePhotoPresenter();
        presenter.attachView(this);

        // CopyOnWriteArrayList lets onFrame, the dispatcher thread, the main thread and the io
        // thread in handleFailure read and clear the lists at the same time without explicit
        // locking.
        frameQueue = new SynchronousQueue<>();
        prepareDataList = new CopyOnWriteArrayList<>();
        fallbackDataList = new CopyOnWriteArrayList<>();
        aliveDetectDataList = new CopyOnWriteArrayList<>();
        tempAliveDetectDataList = new CopyOnWriteArrayList<>();

        //初始化
        detector = new AliveDetector();
        detector.setListener(detectorCallback);
        detectorDispatcher = new DetectorDispatcher();
        // The no-argument Handler constructor binds it to the looper of the thread creating it;
        // the dispatcher and progress threads send their UI updates through it.
        resultHandler = new ResultHandler(this);
        detectorDispatcher.start();
        isDetecting = true;

        ImageLoader.display(comparePath, previewImage);
        String linkTitle = KvStorage.getAppString("111_face_verify_privacy_tip_title", "");
        String link = KvStorage.getAppString("111_face_verify_privacy_tip_url", "");
        if (!StringUtils2.isEmpty(linkTitle) && !StringUtils2.isEmpty(link)) {
            privacyText.setVisibility(View.VISIBLE);
            privacyText.setText(linkTitle);
            privacyText.setClickable(true);
        } else {
            privacyText.setVisibility(View.GONE);
            privacyText.setClickable(false);
        }
        // Read once here for the text view's visibility; the dispatcher reads the same key again
        // for each frame to decide whether to send message 1.
        boolean debugEnable = KvStorage.getAppBoolean("key_zao_verify_output_debug", false);
        if (debugEnable) {
            debugInfoText.setVisibility(View.VISIBLE);
        } else {
            debugInfoText.setVisibility(View.GONE);
        }
        // Stored per user, so failures add up across openings of this screen until handleFailure
        // writes a new value.
        failCount = KvStorage.getUserInt("key_zao_verify_fail_times", 0);
    }

    private void startPresenter() {
        if (presenter != null) {
            presenter.loadDemoVideo();
        }
    }

    //---Camera---

    private void initCamera() {
        camera = new RecorderController();
        camera.attach(getActivity(), this);
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }

    /**
     * cameraStarted is set even when start() fails. In that case a toast is shown and the host
     * activity is finished; on success setupPreview runs.
     */
    private void startCamera() {
        if (cameraStarted) return;
        if (camera != null) {
            cameraStarted = true;
            if (camera.start()) {
                camera.setupPreview();
            } else {
                Toaster.show("相机打开失败，请检查系统相机是否可用");
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void showPhoto(File file) {

    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    /**
     * Pausing keeps the controller so onResume can start it again; release happens only after a
     * pass or in onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.pause();
        }
        cameraStarted = false;
    }

    /**
     * Releases the camera, stops the dispatcher loop and the detector, and cancels the tagged
     * main-thread runnables and the calculation task.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.release();
        }
        releaseResources();
        MainThreadExecutor.cancelAllRunnables(TAKE_PHOTO_FRAGMENT_TASKTAG);
        MainThreadExecutor.cancelAllRunnables(ALIVE_DETECT_GET_TASKTAG);
        MainThreadExecutor.cancelAllRunnables(DEFAULT_TIME_OUT_TASKTAG);
        AsyncTaskUtils.cancelTasksByTag(CALCULATE_TASKTAG);
    }


    @Override
    public FrameListener getMediaOutput() {
        return frameListener;
    }

    /**
     * Setting isDetecting to false ends DetectorDispatcher's loop at its next check; the shared
     * MMCVExtractor instance is released here too.
     */
    private void releaseResources() {
        isDetecting = false;
        if (detector != null) {
            detector.release();
        }
        MMCVExtractor.getInstance().release();
    }

    /**
     * Debug output. A null value shows an empty notice; otherwise it shows the timestamp, the
     * hasFace label and, when landmarks exist, the key-point box cast to ints.
     */
    @SuppressLint("SetTextI18n")
    private void showGifs(final FrameData data) {
        if (data == null) {
            detectorTimeText.setText("提取信息为空");
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("提取时间：");
            builder.append(data.timestamp);
            builder.append("ms");
            builder.append("\n");
            builder.append(data.hasFace ? "活体" : "非活体");
            float[] landmarks = data.landmarks;
            if (landmarks != null) {
                float[] keyPoints = extractKeyPoints(landmarks);
                builder.append("\n");
                builder.append("[");
                builder.append((int) keyPoints[0]);
                builder.append(", ");
                builder.append((int) keyPoints[1]);
                builder.append(", ");
                builder.append((int) keyPoints[2]);
                builder.append(", ");
                builder.append((int) keyPoints[3]);
                builder.append("]");
            }
            detectorTimeText.setText(builder.toString());
        }
    }

    //以下是算法代码
    //剔除部分帧信息
    private class DetectorDispatcher extends Thread {

        /**
         * Runs until isDetecting clears or a pass sets isCalculating. While preparing with fewer
         * than five frames it loops again without waiting; after that it polls for up to 50 ms,
         * extracts FrameData and tracks frameIndex as lastFaceId. A null extraction clears capture
         * state, and a changed frameIndex sends message 2, whose resetVerifyStatus sets lastFaceId
         * back to -1 so the next frame starts tracking afresh.
         */
        @Override
        public void run() {
            while (isDetecting && !isCalculating) {
                try {
                    //准备期间
                    if (isPreparing && prepareDataList.size() < 5) {
                        continue;
                    }
                    MDLog.i(TAG, "DetectorDispatcher is running: isDetecting:" + isDetecting
                            + "， prepareData.size()：" + prepareDataList.size());
                    FrameResult frameResult = frameQueue.poll(50, TimeUnit.MILLISECONDS);
                    if (frameResult == null) {
                        continue;
                    }
                    FrameData data = MMCVExtractor.getInstance().extractFromFrame(frameResult);

                    //output debug
                    boolean debugEnable = KvStorage.getAppBoolean("key_zao_verify_output_debug", false);
                    if (debugEnable) {
                        resultHandler.sendMessage(Message.obtain(resultHandler, 1, data));
                    }

                    //没有获取到信息
                    if (data == null) {
                        clearData();
                        continue;
                    }
                    //当前人脸id
                    int curFaceId = data.frameIndex;
                    //第一次记录
                    if (lastFaceId == -1) {
                        lastFaceId = curFaceId;
                        //数据发生切换
                    } else if (lastFaceId != curFaceId) {
                        //新的人脸
                        resultHandler.sendMessage(Message.obtain(resultHandler, 2));
                        continue;
                    } else {
                        //拿到当前人脸信息
                        lastFaceId = curFaceId;
                    }

                } catch (Exception e) {
                    // Any exception, including an interrupted poll, is logged and the loop
                    // continues.
                    MDLog.printErrStackTrace(TAG, e);
                }
            }
            MDLog.i(TAG, "DetectorDispatcher is over: isDetecting:" + isDetecting);
        }
    }

    /**
     * Code 0 shows success. Codes -1 to -5 count a failure and wait for the user to dismiss an
     * alert showing the message. Codes -6 to -9 count a failure and show the message as a toast.
     * All of these, and -10, end in handleFailure; any other code does nothing.
     */
    private void handleVerifyResult(VerifyRes res) {
        switch (res.getResultCode()) {
            case 0: {
                //验证成功
                tipText.setText("肖像权已验证");
                Toaster.show("肖像权已验证");
                handleFailure(res);
            }
            break;
            case -10: {
                handleFailure(res);
            }
            break;
            case -5:
            case -4:
            case -3:
            case -2:
            case -1: {
                tipText.setText(R.string.feature_verify_fail);
                failCount++;
                AlertDialog alert = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.feature_verify_alert_title)
                        .setMessage(getResources().getString(R.string.feature_verify_alert_message) + "(" + res.getMessage() + ")")
                        .setCancelable(false)
                        .setPositiveButton(R.string.feature_verify_alert_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleFailure(res);
                            }
                        })
                        .create();
                alert.show();
            }
            break;

            case -9:
            case -8:
            case -7:
            case -6: {
                failCount++;
                Toaster.show(res.getMessage());
                handleFailure(res);
            }
            break;

            default:
                break;
        }
    }

    //显示失败提示、并且将数据打包发送给后台
    private void handleFailure(VerifyRes res) {
        // Finishes at once unless all of these hold: failCount has reached MMCVHelper.retryCount,
        // MMCVHelper.defaultRotation is 1, and the code is neither 0 nor -10. Example: with
        // retryCount 3 and defaultRotation 1, the third counted failure gives failCount 3 and
        // opens the manual review dialog instead.
        if (failCount < MMCVHelper.retryCount || MMCVHelper.defaultRotation != 1
                || res.getResultCode() == 0 || res.getResultCode() == -10) {
            VerifyCalculator.clear();
            KvStorage.putUserValue("key_zao_verify_fail_times", failCount);
            finishWithResult(res);
            return;
        }
        // Showing this dialog stores a count of 0 for the user, while the in-memory failCount
        // keeps its value.
        AlertDialog alert = new AlertDialog.Builder(getContext())
                .setTitle(R.string.feature_verify_manual_title)
                .setMessage(getResources().getString(R.string.feature_verify_manual_msg))
                .setNegativeButton(R.string.feature_verify_manual_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult(res);
                    }
                })
                .setPositiveButton(R.string.feature_verify_manual_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMessage("正在处理中...");
                        // On an io thread, -9 adds the preparation and action frames and -6 adds
                        // the fallback frames. VerifyCalculator then writes debug info for
                        // comparePath, clears itself and emits the file path. The main thread
                        // passes that path to uploadInfoZip; an error instead shows a message and
                        // finishes with the original result.
                        Flowable.create(new FlowableOnSubscribe<String>() {
                            @Override
                            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                                if (res.getResultCode() == -9) {
                                    //添加准备数据【超时添加】
                                    VerifyCalculator.prepareDetectData(prepareDataList);
                                    VerifyCalculator.prepareAliveData(aliveDetectDataList);
                                    MainThreadExecutor.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetVerifyStatus("验证超时");
                                        }
                                    });
                                }
                                if (res.getResultCode() == -6) {
                                    VerifyCalculator.prepareDetectData(fallbackDataList);
                                    fallbackDataList.clear();
                                }
                                String path = VerifyCalculator.saveDebugInfo(comparePath);
                                VerifyCalculator.clear();
                                emitter.onNext(path);
                            }
                        }, io.reactivex.BackpressureStrategy.DROP)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new io.reactivex.functions.Consumer<String>() {
                                    @Override
                                    public void accept(String path) throws Exception {
                                        uploadInfoZip(res, path);
                                    }
                                }, new io.reactivex.functions.Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        MDLog.printErrStackTrace(TAG, throwable);
                                        reset();
                                        openUrl("发生错误，请稍后再试");
                                        finishWithResult(res);
                                    }
                                }, new io.reactivex.functions.Action() {
                                    @Override
                                    public void run() throws Exception {
                                        reset();
                                        finishWithResult(res);
                                    }
                                });
                    }
                })
                .create();
        alert.show();
        KvStorage.putUserValue("key_zao_verify_fail_times", 0);
    }

    /**
     * Sends the result as JSON text plus the file at infoZipPath as part "file". Success and
     * failure both show a message, call reset and finish with the same result, so the upload never
     * changes the verification outcome.
     */
    private void uploadInfoZip(VerifyRes res, String infoZipPath) {
        MDLog.i(TAG, "infoZipPath:" + infoZipPath);
        FeatureApi service = ApiClient.createService(FeatureApi.class);
        ApiClient.subscribe(service.reportVerifyFail(
                CommonUtil.toTextRequestBody(res.toJson()),
                CommonUtil.createFilePart("file", infoZipPath)), new BaseSubscriber<ApiResult<Object>>(this, true) {
            @Override
            protected void onSuccess(ApiResult<Object> result) {
                openUrl("申请成功");
                reset();
                finishWithResult(res);
            }

            @Override
            protected void onFailure(int code, String msg, DialogInfo dialogInfo) {
                super.onFailure(code, msg, dialogInfo);
                openUrl("申请失败，请稍后再试");
                reset();
                finishWithResult(res);
            }
        });
    }


    /**
     * The host must be ZaoVerifyActivity; when the fragment is detached getActivity returns null
     * and nothing happens.
     */
    private void finishWithResult(VerifyRes res) {
        ZaoVerifyActivity activity = (ZaoVerifyActivity) getActivity();
        if (activity != null) {
            activity.finishWithResult(res);
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Message 1 shows debug
     * data, 2 resets the status and 3 updates progress.
     */
    private static class ResultHandler extends Handler {

        private WeakReference<ZaoVerifyFragment> fragmentRef;

        ResultHandler(ZaoVerifyFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // The default dispatch runs first, then the switch; messages are dropped once the
            // fragment has been collected.
            ZaoVerifyFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                case 1: {
                    //显示结果
                    fragment.showGifs((FrameData) msg.obj);
                    break;
                }
                case 2: {
                    //重置状态
                    fragment.resetVerifyStatus("请正对镜头");
                    break;
                }
                case 3: {
                    // Progress messages that arrive after onPostExecute or onError clear
                    // progressRunning are ignored. Values above 100 show the processing text
                    // instead of a percentage.
                    if (!fragment.progressRunning) return;
                    final int progress = (int) msg.obj;
                    if (progress <= 100) {
                        fragment.tipText.setText("验证中" + progress + "%");
                        fragment.progressBar.setProgress(progress);
                    } else {
                        fragment.tipText.setText("正在处理...");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sets isPreparing back to true. Because prepareDataList is kept, the dispatcher keeps running
     * once five frames exist, and the next good frame in onFrame sets the flag to false again.
     */
    private void resetVerifyStatus(String tip) {
        MDLog.i(TAG, "resetVerifyStatus");
        isPreparing = true;
        clearData();
        actionText.setText(tip);
    }

    //其余检测方法
    private float[] extractKeyPoints(float[] landmarks) {
        float left = landmarks[15];
        float top = landmarks[148];
        float right = landmarks[7];
        float bottom = landmarks[137];
        return new float[]{left, top, right, bottom};
    }
    /**
     * Resets the detector and drops the action capture lists, any queued frame and face tracking,
     * but keeps prepareDataList and fallbackDataList.
     */
    private void clearData() {
        MDLog.i(TAG, "clearData");
        if (detector != null) {
            detector.reset();
        }
        tempAliveDetectDataList.clear();
        aliveDetectDataList.clear();
        frameQueue.clear();
        lastFaceId = -1;
    }

    /**
     * Computes the verification result off the main thread while CalculateProgressThread animates
     * the ring.
     */
    private class CalculateDataTask extends AsyncTaskUtils.AsyncTaskBase<Void, Void, VerifyRes> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressRunning = true;
            new CalculateProgressThread().start();

            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    actionText.setVisibility(View.INVISIBLE);
                    tipText.setText("肖像权验证");
                }
            });
        }

        @Override
        protected VerifyRes doInBackground(Void... voids) throws Exception {
            if (comparePath.contains("https://")) {
                try {
                    Bitmap bitmap = com.bumptech.glide.Glide.with(AppDirs.getApplication())
                            .asBitmap()
                            .load(comparePath)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .submit()
                            .get();
                    String newPath = AppDirs.getImageDir().getAbsolutePath()
                            + File.separator + new Date().getTime();
                    boolean saveSuccess = FeatureConfigs.INSTANCE.saveBitmapAsPng(new File(newPath), bitmap);
                    if (saveSuccess) {
                        comparePath = newPath;
                    } else {
                        return new VerifyRes(-8, "数据错误，请稍后再试E3");
                    }
                } catch (Exception e) {
                    return new VerifyRes(-8, "数据错误，请稍后再试E4");
                }
            }
            // VerifyCalculator compares the image at comparePath with the preparation and action
            // frames.
            return VerifyCalculator.calculateData(comparePath, prepareDataList, aliveDetectDataList);
        }

        @Override
        protected void onPostExecute(VerifyRes verifyRes) {
            super.onPostExecute(verifyRes);
            // Clearing both flags stops the progress loop and makes the handler ignore late
            // progress messages before the result is handled.
            progressRunning = false;
            progressThreadRunning = false;
            handleVerifyResult(verifyRes);
        }

        @Override
        protected void onError(Exception error) {
            super.onError(error);
            MDLog.printErrStackTrace(TAG, error);
            progressRunning = false;
            progressThreadRunning = false;
            // Any exception thrown in the background is logged and reported as -5 with message E5.
            handleVerifyResult(new VerifyRes(-5, "E5"));
        }
    }

    /**
     * Shows simulated progress over about three seconds, independent of how long the calculation
     * takes.
     */
    private class CalculateProgressThread extends Thread {

        //3000ms
        private int totalDurationMs = 3000;
        /**
         * 3000 / 100 gives 30 ms per step.
         */
        private int stepMs = totalDurationMs / 100;

        @Override
        public void run() {
            super.run();
            progressThreadRunning = true;
            int curProgress = 0;
            // Example: progress is sent as 1, 2 ... 100; the pass that starts at 100 sends 101, so
            // there are about 101 steps of 30 ms. Clearing progressThreadRunning skips the
            // remaining steps.
            while (progressThreadRunning && curProgress <= 100) {
                try {
                    sleep(stepMs);
                    ++curProgress;
                    resultHandler.sendMessage(
                            Message.obtain(resultHandler, 3, curProgress));
                } catch (Exception e) {
                    MDLog.printErrStackTrace(TAG, e);
                }
            }
            // If the calculation is still running, 101 is sent again so the handler shows the
            // processing text.
            if (progressRunning) {
                resultHandler.sendMessage(
                        Message.obtain(resultHandler, 3, 101));
            }
            MDLog.i(TAG, "CalculateProgressThread is over");
        }
    }
}
