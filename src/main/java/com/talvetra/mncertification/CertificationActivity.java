/*
 * Runs one face certification session on the front camera and returns a result code, plus a person
 * id on success, to the caller. onCreate reads type and config from the Intent, then builds the
 * views and the detector and starts resource preloading. The camera preview starts from
 * surfaceChanged, or from the permission result, once storage and camera permissions are both
 * granted. FaceDetector callbacks drive the overlay and tips, and captured images pass through
 * uploadImages, then registerFaces, then handleRegisterResult. Results are delivered by
 * finishWithResult, and the finished flag makes finishWithCodeNow a no-op after the first result.
 */
package com.talvetra.mncertification;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tellavo.zao.R;
import com.talvetra.mncertification.network.bean.RegisterResultBean;
import com.talvetra.mncertification.network.bean.UploadResultBean;
import com.talvetra.mncertification.util.CertificationStats;
import com.talvetra.mncertification.util.DeviceUtil;
import com.talvetra.mncertification.view.ExitDialog;
import com.talvetra.mncertification.view.ScanOverlayView;
import com.talvetra.mncertification.view.loading.LoadingView;
import com.dorviria.xscan.MNScanner;
import com.dorviria.xscan.bean.MNImage;
import com.dorviria.xscan.net.http.callback.OnResultCallback;
import com.dorviria.xscan.utils.FileUtil;
import com.dorviria.xscan.utils.MDir;
import com.dorviria.xscan.utils.MUIUtils;

import e.o.i.a.DetectorCallbacks;
import e.o.i.a.FaceDetector;
import e.o.i.b.DetectConfig;
import internal.kit.resource.EventDispatcher;
import internal.kit.resource.callback.PreloadCallback;
import sdk.face.certification.api.CertificationApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CertificationActivity extends AppCompatActivity implements
        DetectorCallbacks.Listener, Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = "CertificationActivity..";

    /**
     * Request code passed to PermissionUtil.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;

    //从Intent读取Type
    private int type = 0;

    /**
     * Created with the activity, so its runnables run on that thread's looper. onDestroy clears
     * its queue, so no delayed retry runs after the activity is gone.
     */
    private Handler handler = new Handler();

    /**
     * Filled from config.title in readIntentExtras; initViews shows it only when it is non-null.
     */
    protected String title;
    /**
     * Action count given to FaceDetector and the overlay. It stays 4 unless the config carries a
     * non-zero actionCount, which is clamped into 3..6.
     */
    private int totalSteps = 4;

    /**
     * 采集信息上次提示时间
     */
    private long lastTipTime;

    //消耗的流程次数
    private int flowAttempts = 1;
    //消耗的下载次数
    int downloadAttempts = 1;
    //消耗的网络请求次数
    int networkAttempts = 1;
    private Context context;
    /**
     * Created in initDetector; receives preview frames only while detectEnabled is true.
     */
    FaceDetector detector;
    /**
     * Set by finishWithResult so that later exit paths cannot report a second result.
     */
    private boolean finished;
    // region 相机

    /**
     * 预览是否开启
     */
    private boolean previewStarted;
    /**
     * Set by PrepareCallback to the AND of all preload results; onPreviewFrame drops frames while
     * it is false.
     */
    private boolean detectEnabled;
    /**
     * Carries region and liveness settings from initDetector; openCamera later adds the chosen
     * preview size to it.
     */
    private DetectConfig detectConfig;


    /**
     * Saved by surfaceChanged so that a preview can still start from onRequestPermissionsResult
     * when permission arrives after the surface exists.
     */
    private SurfaceHolder surfaceHolder;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Touched under synchronized(this) in surfaceDestroyed, uploadImages and startPreview; null
     * whenever no camera is open.
     */
    private Camera camera;

    // endregion

    // region 控件
    private TextView titleView;
    private View backView;
    /**
     * Shows progress: startScan when a main face is ready, advanceBlink per step, onStepCompleted
     * per successful step.
     */
    ScanOverlayView overlayView;
    TextView tipsView;

    /**
     * Made visible directly in uploadImages, and also through ShowLoadingRunnable posted by
     * showLoadingView.
     */
    LoadingView loadingView;

    private SurfaceView surfaceView;

    /**
     * Shown only when the config has both a privacy title and privacy content.
     */
    private LinearLayout privacyLayout;
    private TextView privacyTitleView;
    private TextView privacyContentView;


    // endregion

    // region 生命周期回调

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the exit dialog instead of finishing the activity
        // directly.
        showExitDialog();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FLog.log(TAG, "onCreate,saveInstanceState:" + savedInstanceState);

        context = this;
        // setupWindow runs before super.onCreate and setContentView because requestWindowFeature
        // must be called before content is added.
        setupWindow();

        super.onCreate(savedInstanceState);

        // With no context in the MNScanner singleton, the session ends at once with code 2001
        // before any layout is inflated.
        if (MNScanner.getInstance().getContext() == null) {
            finishWithCodeNow(2001);
            return;
        }

        setContentView(R.layout.activity_certification);

        // Extras are read first because initViews and initDetector both depend on type and
        // totalSteps.
        readIntentExtras();

        initViews();

        initDetector();

        checkDetectorReady();

        // Preloading needs only storage permission, so it can start here even while camera
        // permission, and so the preview, is still pending.
        if (PermissionUtil.hasStoragePermissions(this)) {
            startCameraPreparation();
        }
        // Asks only when something is missing. When everything is already granted, no dialog
        // appears and onRequestPermissionsResult is not called.
        PermissionUtil.requestPermissions(this, REQUEST_CODE_PERMISSION);

        Intent mIntent = getIntent();
        if(mIntent != null) {
            MNFCService.Config config = (MNFCService.Config) mIntent.getSerializableExtra("config");
            // The privacy block is shown only when both strings are non-empty; otherwise it is
            // hidden.
            if(config != null && !TextUtils.isEmpty(config.privacyTitle) && !TextUtils.isEmpty(config.privacyContent)) {
                privacyLayout.setVisibility(View.VISIBLE);
                privacyTitleView.setText(config.privacyTitle);
                privacyContentView.setText(config.privacyContent);
            } else {
                privacyLayout.setVisibility(View.GONE);
            }
        }

    }


    @Override
    protected void onDestroy() {
        FLog.log(TAG, " onDestroy: ");
        // Drops pending retry and loading runnables so none of them touch the activity after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (detector != null) {
            detector.release();
        }
    }

    @Override
    protected void onPause() {
        FLog.log(TAG, " onPause: ");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // Granting storage, even with camera still denied, starts resource preloading.
                if (PermissionUtil.hasStoragePermissions(this)) {
                    startCameraPreparation();
                }
                // surfaceHeight != 0 shows that surfaceChanged has already stored a surface, so
                // the preview it skipped for lack of permission can start now.
                if (PermissionUtil.hasAllPermissions(this) && surfaceHolder != null && surfaceHeight != 0 && !previewStarted) {
                    startPreview(surfaceHolder, surfaceWidth, surfaceHeight);
                }
                // Storage is checked before camera, so when both are denied the exit code is 2008,
                // not 2007.
                if (!PermissionUtil.hasStoragePermissions(this)) {
                    finishWithCode(2008);
                } else if (!PermissionUtil.hasCameraPermission(this)) {
                    finishWithCode(2007);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FLog.log(TAG, " onResume: ");
        // Resumes the detector on each return to the foreground; startPreview resumes it again
        // after opening the camera.
        detector.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop ends the session with 2009 unless a result was already set, because
        // finishWithCodeNow returns once finished is true.
        finishWithCodeNow(2009);
    }

    // endregion

    // region 控件事件

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        FLog.log(TAG, " surfaceCreated: holder " + holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Later size changes are ignored once the preview is running; the camera keeps the size it
        // was opened with.
        if (previewStarted) {
            return;
        }
        this.surfaceHolder = holder;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        // Without both permissions the surface is only recorded; onRequestPermissionsResult starts
        // the preview later.
        if (PermissionUtil.hasAllPermissions(this)) {
            startPreview(holder, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        FLog.log(TAG, " surfaceDestroyed: holder " + holder);
        // Same lock as uploadImages and startPreview, so the camera is not released while another
        // path is stopping or starting it.
        synchronized (this) {
            if (null != camera) {
                Logger.error(TAG, "camera surfaceDestroyed null ");
                FLog.log(TAG, " stopPreview: ");
                camera.stopPreview();
                // The preview callback is cleared before release so that no frame reaches
                // onPreviewFrame for a released camera.
                camera.setPreviewCallback(null);
                FLog.log(TAG, " release: before ");
                camera.release();
                FLog.log(TAG, " release: after ");
                camera = null;
                // Resetting the flag lets the next surfaceChanged open the camera again.
                previewStarted = false;
            }
        }
    }

    // endregion

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped until PrepareCallback reports that every preloaded resource is ready.
        if (detectEnabled) {
            detector.detectFrame(data, detectConfig);
        }
    }

    @Override
    public void onPreStartDetecting(int startStatus) {
        CertificationStats.reportEvent(String.valueOf(startStatus));

        // In silent mode, status 44 or -1 marks the face state false on the overlay and any other
        // status marks it true; interactive mode leaves the overlay alone.
        if (startStatus == 44 ||
                startStatus == -1) {
            if (isSilentMode()) {
                overlayView.setFaceState(false);
            }
        } else {
            if (isSilentMode()) {
                overlayView.setFaceState(true);
            }
        }

        // Tips are rate-limited to one per second, for example shown at 0 ms, skipped at 600 ms,
        // shown again at 1100 ms.
        if (System.currentTimeMillis() - lastTipTime > 1000) {
            showTip(ErrorMessages.getMessage(getApplicationContext(), startStatus));
            lastTipTime = System.currentTimeMillis();
        }


        Logger.debug(TAG, "onPreStartDetecting: " + startStatus);
    }

    @Override
    public void onFaceDetected(int startStatus, RectF box, boolean inRegion, String toast) {
        CertificationStats.reportEvent(String.valueOf(startStatus));
        Logger.debug(TAG, inRegion ? "在" : "不在区域内，" + " onFaceDetected " + box);
    }

    @Override
    public void onMainFaceDetected(int type, boolean success, String reason) {
        Logger.error(TAG, "onMainFaceDetected:   type: " + type + "\n" + success + '\n' + reason);

        if (!success) {
            // A failed step is reported as a step failure after toStepType maps the detector's
            // step type.
            PermissionUtil.logStepEnd(type);
        }
        if (success) {
            overlayView.onStepCompleted();
        }
    }

    @Override
    public void onFaceLost() {
        overlayView.startNormalCircle();
    }


    @Override
    public void onMainFaceReady() {
        overlayView.startScan();
        Logger.debug(TAG, "onMainFaceDetected: ");
    }

    @Override
    public void onStepStart(int type, String reason) {
        // The step type is reported, its reason becomes the tip, and the overlay advances to that
        // step.
        PermissionUtil.logStepStart(type);
        Logger.debug(TAG, "onStepStart: type: " + type + '\n' + reason);
        showTip(reason);
        overlayView.advanceBlink(type);
    }

    @Override
    public void onSuccess(List<MNImage> images) {
        Logger.debug(TAG, "当前尝试次数: " + flowAttempts);
        Logger.debug(TAG, "onSuccess: " + images.size());
        // Uploads whatever the detector returns, in both modes.
        uploadImages(images);
    }

    @Override
    public void onImagesCaptured(List<MNImage> images) {
        // Only silent mode uploads at capture time; interactive mode waits for onSuccess.
        if (isSilentMode()) {
            uploadImages(images);
        }
    }

    @Override
    public void onFailure(int errorType, String message) {

        Logger.error(TAG, "当前尝试次数: " + flowAttempts);
        // The counter is raised before the check, so starting from 1 the first two failures (2, 3)
        // post a retry and the third (4) ends the session through handleErrorCode.
        flowAttempts++;
        Logger.error(TAG, "onFailure: " + message);
        PermissionUtil.logStepFailure(errorType);
        if (flowAttempts > 3) {
            handleErrorCode(errorType);
        } else {
            runOnUiThread(new RetryFlowRunnable(this));
        }
    }

    // endregion

    // region 工具方法

    /**
     * 上传
     */
    void uploadImages(final List<MNImage> images) {
        // The preview is stopped under the camera lock and the detector is stopped before upload,
        // so no new frames or results arrive while the network calls run.
        synchronized (this) {
            if (null != camera) {
                camera.stopPreview();
            }
        }
        detector.stop();

        loadingView.setVisibility(View.VISIBLE);

        showLoadingView();

        // 上传图片数据
        CertificationApi.uploadImages(images, MNFCService.getInstance().getAppId(), new OnResultCallback<UploadResultBean>() {
            @Override
            public void onSuccess(UploadResultBean uploadBean) {
                try {
                    // The local image directory is cleared after a successful upload; a failure to
                    // delete is only printed and does not stop registration.
                    FileUtil.deleteDir(FileUtil.getDir(MDir.mn_images));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Ids are copied onto the images before registerFaces sends them.
                PermissionUtil.bindImageIdsFor(images, uploadBean.getData().getGuids());
                registerFaces(images);
            }

            @Override
            public void onError(int code, String message) {
                // Once networkAttempts has reached 3 the session ends with the server code; before
                // that the same images are uploaded again after one second.
                if (networkAttempts >= 3) {
                    finishOnUploadError(code);
                } else {
                    handler.postDelayed(new RetryUploadRunnable(CertificationActivity.this, images), 1000L);
                }
            }
        });
    }

    /**
     * 注册
     */
    void registerFaces(List<MNImage> images) {
        CertificationApi.registerFaces(MNFCService.getInstance().getAppId(), images, new OnResultCallback<RegisterResultBean>() {
            @Override
            public void onSuccess(RegisterResultBean registerResultBean) {
                handleRegisterResult(registerResultBean);
            }

            @Override
            public void onError(int code, String message) {
                // Code 1005 is never retried and ends the session at once, as does any error once
                // networkAttempts reaches 3.
                if (networkAttempts < 3 && code != 1005) {
                    handler.postDelayed(new RetryRegisterRunnable(CertificationActivity.this, images), 1000L);
                } else {
                    finishOnUploadError(code);
                }
            }
        });
    }

    private void showExitDialog() {
        ExitDialog exitDialog = new ExitDialog(CertificationActivity.this);
        // Confirm and cancel behaviour lives in the two listener classes, which get a reference to
        // this activity.
        exitDialog.setOnConfirmListener(new ExitConfirmListener(this));
        exitDialog.setOnCancelListener(new ExitCancelListener(this));

        exitDialog.show();

        // VdsAgent is told about the dialog only after it has been shown.
        VdsAgent.showDialog(exitDialog);
    }

    private void showLoadingView() {
        handler.post(new ShowLoadingRunnable(this));
    }

    /**
     * 静默检测
     *
     * @return 是否静默检测
     */
    private boolean isSilentMode() {
        // Type 0, which is also the default when the Intent has no "type" extra, means silent
        // detection; any other value is interactive.
        return type == 0;
    }

    /**
     * 处理注册结果
     */
    private void handleRegisterResult(RegisterResultBean registerResultBean) {

        // Only code 10000 counts as success; any other code ends the session with 1001.
        if (registerResultBean.getCode() == 10000) {
            // Skips a second success result if an exit code was already delivered.
            if (!finished) {
                finishWithResult(0, registerResultBean.getData().getPersonId());
            }
        } else {
            finishWithCodeNow(1001);
        }
    }

    private void finishOnUploadError(int code) {
        finishWithCodeNow(code);
    }

    private void finishWithResult(int resultCode, String data) {
        // Set first, so an exit path started during finish() finds the flag already set.
        finished = true;
        logResult(resultCode, data);
        Intent result = new Intent();
        result.putExtra("certification_result_code", resultCode);
        // The person id extra is added only for non-empty data, so error exits carry only the
        // result code.
        if (!TextUtils.isEmpty(data)) {
            result.putExtra("certification_result_person_id", data);
        }
        // RESULT_OK is sent for every outcome; success or failure is told apart only by
        // certification_result_code, with 0 for success.
        setResult(Activity.RESULT_OK, result);

        // Pending statistics are flushed before finish so that the logResult detail is included.
        CertificationStats.flush();

        finish();
    }

    private void finishWithCode(int code) {
        finishWithCodeNow(code);
    }

    void finishWithCodeNow(int code) {
        // First caller wins: later calls, such as onStop after a result was already set, report
        // nothing.
        if (finished) {
            return;
        }

        CertificationStats.reportExitCode(code);
        finishWithResult(code, null);
    }

    private void reportFailureTimeout() {
        // Ends with 1001, the same code as a rejected registration result.
        finishWithCodeNow(1001);
    }

    private void reportCameraError() {
        finishWithCodeNow(2001);
    }

    /**
     * 按失败类型上报并结束
     */
    private void handleErrorCode(int errorCode) {
        // Each detector error becomes a statistics type and an exit code; -3, -6 and any unlisted
        // value all end with 2002, for example -6 gives type 6 and exit 2002.
        if (errorCode == -4) {
            CertificationStats.reportErrorType(2);
            finishWithCodeNow(2003);
        } else if (errorCode == -2) {
            CertificationStats.reportErrorType(3);
            finishWithCodeNow(2004);
        } else if (errorCode == -1) {
            CertificationStats.reportErrorType(4);
            finishWithCodeNow(2005);
        } else if (errorCode == -3) {
            CertificationStats.reportErrorType(1);
            finishWithCodeNow(2002);
        } else if (errorCode == -5) {
            CertificationStats.reportErrorType(5);
            finishWithCodeNow(2006);
        } else if (errorCode == -6) {
            CertificationStats.reportErrorType(6);
            finishWithCodeNow(2002);
        } else {
            CertificationStats.reportErrorType(7);
            finishWithCodeNow(2002);
        }
    }

    private void showTip(String message) {
        tipsView.post(new ShowTipRunnable(this, message));
    }

    private void openCamera(int width, int height) {
        // CAMERA_FACING_FRONT is used here as the camera id; startPreview catches and handles the
        // exception if the open fails.
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        FLog.log(TAG, "initCamera Camera.open after ");
        Camera.Parameters cameraParams = camera.getParameters();

        // The surface size chooses the preview size, which is copied into detectConfig so the
        // detector knows the frame dimensions.
        Point previewSize = pickPreviewSize(camera.getParameters().getSupportedPreviewSizes(), width, height);
        detectConfig.previewWidth = previewSize.x;
        detectConfig.previewHeight = previewSize.y;
        cameraParams.setPreviewSize(previewSize.x, previewSize.y);
        FLog.log(TAG, "initCamera setParameters before ");
        camera.setParameters(cameraParams);
        FLog.log(TAG, "initCamera Camera.open after ");
        // Orientation is set before preview starts, and the preview callback is registered last so
        // that frames use the final parameters.
        setCameraDisplayOrientation();
        FLog.log(TAG, "initCamera aaa ");
        camera.setPreviewCallback(this);

        FLog.log(TAG, "initCamera bbb ");
    }

    private void initDetector() {

        // Circle radius and centre come from dimension resources, so the detection region follows
        // the on-screen circle mask.
        int circleRadius = MUIUtils.getDimensionPixelSize(this, R.dimen.circle_mask_ratio);
        int circleY = MUIUtils.getDimensionPixelSize(this, R.dimen.circle_y);

        // Screen pixels are scaled to a 720-pixel-wide reference width; on a 1080-pixel-wide
        // screen the ratio is 1.5.
        float ratio = getResources().getDisplayMetrics().widthPixels * 1.0f / 720;
        // 圆形图像本身距离顶部的间隔
        float topHeight = 100;
        // Example with width 1080, radius 300, circleY 600 and ratio 1.5: left (540-300)/1.5=160,
        // top (600-300)/1.5-100=100, right (540+300)/1.5=560, bottom 900/1.5+100=700. The circle's
        // box is scaled and padded by 100 above and below.
        RectF regionBox = new RectF((getResources().getDisplayMetrics().widthPixels / 2 - circleRadius) / ratio,
                (circleY - circleRadius) / ratio - topHeight,
                (getResources().getDisplayMetrics().widthPixels / 2 - circleRadius + 2 * circleRadius) / ratio,
                (circleY + circleRadius) / ratio + topHeight);

        detectConfig = DetectConfig.create();
        detectConfig.pitchLimit = 90;
        detectConfig.yawLimit = 90;
        detectConfig.enableLiveness = true;
        detectConfig.enableBlink = true;
        detectConfig.mirror = false;
        detectConfig.detectRegion = regionBox;
        detectConfig.enableRegionCheck = true;

        // Depends on type and totalSteps, so readIntentExtras must already have run.
        detector = new FaceDetector(this, type, totalSteps);
        detector.setListener(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            MNFCService.Config config = (MNFCService.Config) intent.getSerializableExtra("config");
            if (config != null) {
                totalSteps = 4;
                // Example: actionCount 8 gives 6, 2 gives 3, 5 stays 5, and 0 keeps the default of
                // 4.
                if (config.actionCount != 0) {
                    totalSteps = config.actionCount;
                    if (totalSteps > 6) {
                        totalSteps = 6;
                    } else if (totalSteps < 3) {
                        totalSteps = 3;
                    }
                }
                title = config.title;
            }
        }
        // The mode is reported even when the Intent has no extras, using type's default of 0.
        PermissionUtil.logMode(type);
    }

    private void initViews() {
        //noinspection ConstantConditions
        titleView = (TextView) findViewById(R.id.title);
        //noinspection ConstantConditions
        backView = findViewById(R.id.back);
        overlayView = (ScanOverlayView) findViewById(R.id.overlay_view);
        tipsView = (TextView) findViewById(R.id.tips);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        // Registering this callback is what later starts the preview through surfaceChanged.
        surfaceView.getHolder().addCallback(this);
        overlayView.setMode(type);
        overlayView.setTotalStep(totalSteps);
        backView.setOnClickListener(new BackClickListener(this));

        // Without a config title, the layout's own title text stays.
        if (title != null) {
            titleView.setText(title);
        }
        privacyTitleView = (TextView) findViewById(R.id.privacyTitleTv);
        privacyContentView = (TextView) findViewById(R.id.privacyContentTv);
        privacyLayout = (LinearLayout) findViewById(R.id.privacyLayout);
    }

    private void checkDetectorReady() {
        // Resources 1 and 11 are the same ids that startCameraPreparation preloads; the tip shows
        // while either one is not ready.
        if (!EventDispatcher.getInstance().isReady(1)
                || !EventDispatcher.getInstance().isReady(11)) {
            showTip(MUIUtils.getString(this, R.string.tip_detect_preparing));
        }
    }

    void startCameraPreparation() {
        Logger.debug(TAG, "prepare cv 当前第", String.valueOf(downloadAttempts),"次");
        // Results arrive in PrepareCallback, which holds the activity only weakly.
        EventDispatcher.getInstance().preload(new PrepareCallback(this), 1, 11);
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Goes full screen only when DeviceUtil reports no status bar.
        if (!DeviceUtil.hasStatusBar()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void startPreview(SurfaceHolder holder, int width, int height) {
        try {
            FLog.log(TAG, " initCamera: before ");
            openCamera(width, height);
            FLog.log(TAG, " initCamera: after ");

            // The detector is resumed before the preview starts so that the first frames are not
            // lost.
            detector.resume();
            synchronized (this) {
                if (null != camera) {
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                    previewStarted = true;
                }
            }
        } catch (Exception e) {
            // Any failure while opening or starting releases a half-opened camera and ends the
            // session with 2007.
            if (camera != null) {
                camera.release();
            }
            camera = null;
            FLog.log(TAG, " initCamera: Exception catched  " + e);
            Logger.error(TAG, "startPreview:failed: " + e);
            finishWithCode(2007);
        }
    }

    private float ratioOf(Camera.Size size) {
        // Example: 1280x720 gives 1.778.
        return size.width * 1.0f / size.height;
    }

    private float ratioDiff(Camera.Size size, float ratio) {
        return Math.abs(ratioOf(size) - ratio);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private Point pickPreviewSize(List<Camera.Size> list, int width, int height) {

        // Camera sizes are given as width over height in landscape, while the surface is portrait,
        // so the surface's height over width is the comparable ratio; 1080x1920 gives 1.778.
        float ratio = height * 1.0f / width;
        Collections.sort(list, new RatioComparator(this, ratio));
        List<Camera.Size> invalidSizes = new ArrayList<>();
        for (Camera.Size size : list) {
            // Sizes more than 0.2 off the target are dropped, for example 640x480 (1.333, off by
            // 0.444) against 1.778, while 1280x720 is kept.
            if (ratioDiff(size, ratio) > 0.2) {
                invalidSizes.add(size);
            }
        }
        for (Camera.Size size : invalidSizes) {
            list.remove(size);
        }
        // When every size is off ratio, the first rejected size, in the order RatioComparator left
        // them, is used instead.
        if (list.size() == 0) {
            Camera.Size s = invalidSizes.get(0);
            return new Point(s.width, s.height);
        }

        // Among the sizes with an acceptable ratio, AreaComparator decides which one comes first
        // and is used.
        Collections.sort(list, new AreaComparator(this));
        Camera.Size size = list.get(0);
        return new Point(size.width, size.height);
    }

    private void setCameraDisplayOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 degrees with rotation 0 gives (270+0)%360=270, then
            // (360-270)%360=90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    private void logResult(int result, String data) {
        // Builds one detail line with the mode, result code, readiness, person id and all three
        // attempt counters for CertificationStats.
        String mode = type == 0 ? "silent" : "interactive";
        StringBuilder builder = new StringBuilder()
                .append(getPackageName()).append('，')
                .append("扫脸方式：").append(mode).append('，')
                .append("错误码：").append(result).append('，')
                .append("当前模型状态：").append(detectEnabled).append('，')
                .append("personId=").append(data).append(',')
                .append("下载尝试：").append(downloadAttempts).append(',')
                .append("网络尝试：").append(networkAttempts).append(',')
                .append("流程尝试：").append(flowAttempts);
        CertificationStats.reportDetail(builder.toString());
    }

    /**
     * Launch helper: the caller gets the result in onActivityResult under requestCode, read from
     * certification_result_code and certification_result_person_id.
     */
    public static void start(Activity activity, int requestCode, int type, MNFCService.Config config) {
        Intent intent = new Intent(activity, CertificationActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("config", config);
        activity.startActivityForResult(intent, requestCode);
    }

    // endregion

    private static final class PermissionUtil {

        static void logStepStart(int stepType) {
            logStepInfo(stepType);
        }

        static void logStepEnd(int stepType) {
            logStepWarning(stepType);
        }

        static int toStepType(int stepType) {
            // Maps the detector's step flags to statistics step numbers, for example 32 gives 4
            // and 16 gives 3; any unknown value gives 0.
            if (stepType == 4) {
                return 1;
            } else if (stepType == 8) {
                return 2;
            } else if (stepType == 32) {
                return 4;
            } else if (stepType == 16) {
                return 3;
            } else if (stepType == 64) {
                return 5;
            } else if (stepType == 128) {
                return 6;
            } else {
                return 0;
            }
        }

        static void logStepFailure(int errorCode) {
            logErrorCode(errorCode);
        }

        static void logDetectionMode(int mode) {
            // Mode 0 is reported as silent and every other value as interactive, matching
            // isSilentMode.
            if (mode == 0) {
                CertificationStats.reportMode("silent");
            } else {
                CertificationStats.reportMode("interactive");
            }
        }

        static void logErrorCode(int type) {
            // Same type mapping as handleErrorCode, but it only reports and reports nothing for
            // codes outside -1..-6.
            if (type == -4) {
                CertificationStats.reportErrorType(2);
            } else if (type == -2) {
                CertificationStats.reportErrorType(3);
            } else if (type == -1) {
                CertificationStats.reportErrorType(4);
            } else if (type == -3) {
                CertificationStats.reportErrorType(1);
            } else if (type == -5){
                CertificationStats.reportErrorType(5);
            } else if (type == -6){
                CertificationStats.reportErrorType(6);
            }

        }

        static void logStepInfo(int stepType) {
            CertificationStats.reportStepType(toStepType(stepType));
        }

        static void logStepWarning(int stepType) {
            CertificationStats.reportStepFailure(toStepType(stepType));
        }

        static void logMode(int type) {
            logDetectionMode(type);
        }

        static void bindImageIdsFor(List<MNImage> list, List<String> guids) {
            bindImageIds(list, guids);
        }

        // region 工具方法

        /**
         * 判断相机权限
         *
         * @param context 上下文
         * @return Returns true if the calling package is granted the permission
         */
        static boolean hasCameraPermission(Activity context) {
            return isPermissionGranted(context, Manifest.permission.CAMERA);
        }

        /**
         * 判断存储权限
         *
         * @param context 上下文
         * @return Returns true if the calling package is granted the permission
         */
        static boolean hasStoragePermissions(Activity context) {
            // Both read and write external storage must be granted.
            return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        /**
         * 判断全部权限
         *
         * @param context 上下文
         * @return Returns true if the calling package is granted the permission
         */
        static boolean hasAllPermissions(Activity context) {
            return hasRequiredPermissions(context);
        }

        static boolean isPermissionGranted(Context context, String permission) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }

        static void bindImageIds(List<MNImage> list, List<String> guids) {
            // Ids are assigned by position, and only when exactly five are returned; the image
            // list then needs at least five entries.
            if (guids != null && guids.size() == 5) {
                for (int i = 0; i < guids.size(); i++) {
                    MNImage form = list.get(i);
                    form.imgId = guids.get(i);
                }
            }
        }

        private static boolean hasRequiredPermissions(Activity context) {
            return hasStoragePermissions(context) && hasCameraPermission(context);
        }

        static void requestPermissions(Activity context, int requestCode) {
            requestMissingPermissions(context, requestCode);
        }

        static private void requestMissingPermissions(Activity context, int requestCode) {
            // All three permissions are requested together whenever any one of them is missing.
            if (!hasRequiredPermissions(context)) {
                ActivityCompat.requestPermissions(context, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, requestCode);
            }
        }

        // endregion

        private PermissionUtil() {
        }
    }

    public static class PrepareCallback implements PreloadCallback {
        /**
         * A weak reference, so a pending preload does not keep a finished activity in memory.
         */
        private WeakReference<CertificationActivity> activityRef;

        PrepareCallback(CertificationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreloadResult(Map<Integer, Boolean> results) {
            // Every requested resource must succeed; one false result leaves detection disabled.
            boolean detectEnable = true;
            for (Integer key : results.keySet()) {
                detectEnable &= results.get(key);
            }
            CertificationActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.detectEnabled = detectEnable;
            if (!detectEnable) {
                // On the third download attempt the session ends with 1001, yet a retry is still
                // posted; onDestroy's handler clearing drops it.
                if (activity.downloadAttempts == 3) {
                    activity.reportFailureTimeout();
                }
                activity.handler.postDelayed(new RetryDetectorRunnable(PrepareCallback.this, activity), 1000L);
            }
        }

        public CertificationActivity getActivity() {
            return activityRef.get();
        }
    }
}
