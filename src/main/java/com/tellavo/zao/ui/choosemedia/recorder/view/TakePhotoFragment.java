/*
 * Runs a full-screen camera preview for taking a single face photo, with a live overlay showing
 * whether the face is placed well. initViews finds the views, compacts the layout on shorter
 * screens, wires the clicks and binds the RecorderPresenter. onResume then opens the camera and
 * starts a guide image that changes every 3000 ms; onPause destroys the camera session, and
 * onDestroy releases it and cancels posted tasks. Each camera frame reaches faceListener, which
 * maps face landmarks to screen coordinates for tipView. tipView's callbacks turn the shutter on
 * or off through setTakeEnabled, and the captured path comes back through onRecordError.
 */
package com.tellavo.zao.ui.choosemedia.recorder.view;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.glcore.vision.FrameResult;
import com.tellavo.zao.R;
import com.tellavo.zao.ui.base.BaseFragment;
import com.tellavo.zao.ui.base.widget.RoundedLayout;
import com.tellavo.zao.ui.choosemedia.recorder.RecorderView;
import com.tellavo.zao.ui.choosemedia.recorder.TakePhotoContract;
import com.tellavo.zao.ui.choosemedia.recorder.presenter.RecorderPresenter;
import com.tellavo.zao.ui.choosemedia.recorder.presenter.TakePhotoPresenter;
import com.tellavo.zao.ui.custom.TipView;
import com.tellavo.zao.util.toast.Toaster;
import com.tellavo.zao.util.ViewUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mm.util.StringUtils;
import com.mm.util.thread.MainThreadExecutor;
import com.mm.mediasdk.filter.listener.FrameListener;
import com.momocv.SingleFaceInfo;
import com.momocv.videoprocessor.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the RecorderView that gives the camera presenter its preview surface and frame listener,
 * as the view for TakePhotoPresenter, and as the listener for tipView's placement states.
 */
public class TakePhotoFragment extends com.tellavo.zao.ui.base.BaseFragment implements RecorderView, TakePhotoContract.View2, TipView.TipViewListener {
    private TextView tipText;
    private TipView tipView;  //检测人脸相对位置是否合适
    private TextView cancelView;   //取消拍照
    private ImageView takePhotoButton;   //拍照
    private SurfaceView surfaceView;  //预览

    private RoundedLayout descLayout;  //拍照描述布局
    private ImageView guideImage;      //动态引导图
    private LinearLayout listenLayout;

    /**
     * Cancelled on MainThreadExecutor in onDestroy, together with guideTaskTag.
     */
    private String taskTag = "TakePhotoFragmentTaskTag";

    private TakePhotoContract.Presenter presenter;
    private RecorderPresenter cameraPresenter;

    /**
     * Set when a start is attempted and cleared in onPause, so each onResume reopens the camera
     * once.
     */
    private boolean cameraOpened = false; //避免重复打开相机
    /**
     * Starts true so that the first setTakeEnabled(false) in initData gets past the no-change
     * check. It is volatile because setTakeEnabled may run off the main thread.
     */
    private volatile boolean takeEnabled = true; //底部“拍照"是否可用

    /**
     * Set in initData. faceListener divides it by the frame width to get the frame-to-screen
     * scale, and also uses it as the visible height when centring.
     */
    private int screenHeight;
    private int guideIndex = 0;
    /**
     * Filled with five guide drawables in initData when a context is available; nextGuideImage
     * cycles through it.
     */
    private static List<Drawable> guideDrawables;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_take_photo;
    }

    @Override
    protected void initViews(View rootView) {
        tipText = rootView.findViewById(R.id.tipTv);
        tipView = rootView.findViewById(R.id.tipView);
        cancelView = rootView.findViewById(R.id.cancelTv);
        takePhotoButton = rootView.findViewById(R.id.takePhotoImg);
        surfaceView = rootView.findViewById(R.id.surfaceView);
        descLayout = rootView.findViewById(R.id.takePhotoDescLayout);
        guideImage = rootView.findViewById(R.id.guideImg);
        listenLayout = rootView.findViewById(R.id.takePhotoListenLayout);
        // Views must be found before these steps, since each one touches them. The camera
        // presenter is bound here, before onResume calls openCamera.
        adjustForNarrowScreen();
        setListeners();
        initPresenter();
        initData();
    }


    private void adjustForNarrowScreen() {
        if (getContext() == null) {
            return;
        }
        int screenHeight = ViewUtils.getScreenHeight();
        int screenWidth = ViewUtils.getScreenWidth();
        // Height divided by width: 1920x1080 gives 1.777, below 1.78, so the compact sizes are
        // used; 2340x1080 gives 2.17 and the layout is left alone.
        float widthHeightRate = (float) screenHeight / (float) screenWidth;
        if (widthHeightRate < 1.78f) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) takePhotoButton.getLayoutParams();
            params.width = (int) getContext().getResources().getDimension(R.dimen.recorder_take_photo_img_size_s);
            params.height = (int) getContext().getResources().getDimension(R.dimen.recorder_take_photo_img_size_s);
            params.setMargins(0, 0, 0, (int) getContext().getResources().getDimension(R.dimen.recorder_take_photo_img_margin_btm));
            takePhotoButton.setLayoutParams(params);

            int padding = (int) getContext().getResources().getDimension(R.dimen.recorder_take_photo_common_dis_s);
            cancelView.setPadding(padding, padding, padding, padding);

            RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) descLayout.getLayoutParams();
            int margin = (int) getContext().getResources().getDimension(R.dimen.take_photo_desc_layout_margin);
            // The top margin reuses the small padding value from above.
            descParams.setMargins(margin, padding, margin, 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading the demo video waits until the activity exists.
        startPresenter();
    }

    private void setListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finishWithCancel();
            }
        });
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Clicks only register while applyTakeButtonState has made the button clickable;
                // the result comes back through onRecordError.
                cameraPresenter.takePhoto();
            }
        });
        tipView.setTipViewListener(this);
    }



    private void initData() {
        screenHeight = ViewUtils.getScreenWidth();
        presenter = new TakePhotoPresenter();
        presenter.attachView(this);
        // Starts with the shutter disabled until tipView reports onReady.
        setTakeEnabled(false);

        // A new list is built on every initData call, replacing the shared static one.
        guideDrawables = new ArrayList<>();
        if (getContext() != null) {
            guideDrawables.add(getContext().getDrawable(R.mipmap.ic_take_guide1));
            guideDrawables.add(getContext().getDrawable(R.mipmap.ic_take_guide2));
            guideDrawables.add(getContext().getDrawable(R.mipmap.ic_take_guide3));
            guideDrawables.add(getContext().getDrawable(R.mipmap.ic_take_guide4));
            guideDrawables.add(getContext().getDrawable(R.mipmap.ic_take_guide5));
        }
    }


    private void startPresenter() {
        presenter.loadDemoVideo();
    }


    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Opens the camera, hides any stale overlay and restarts the guide rotation on each
        // resume.
        openCamera();
        tipView.dismiss();
        scheduleGuideRotation();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (cameraPresenter != null) {
            // The camera session is torn down on every pause, and cameraOpened is cleared so the
            // next resume starts it again.
            cameraPresenter.destroy();
        }
        cameraOpened = false;
        closeCamera();
    }

    private void closeCamera() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraPresenter != null) {
            cameraPresenter.release();
        }
        MainThreadExecutor.cancel(taskTag);
        MainThreadExecutor.cancel(guideTaskTag);
    }

    private void initPresenter() {
        cameraPresenter = new RecorderPresenter();
        // Binds with this fragment, which supplies the SurfaceHolder and the faceListener through
        // getCameraConfig.
        cameraPresenter.bind(getActivity(), this);
    }

    private void openCamera() {
        if (cameraOpened) {
            return;
        }
        if (cameraPresenter != null) {
            // The flag is set before startCapture, so a failed start is not retried while the
            // activity is finishing.
            cameraOpened = true;
            cameraPresenter.onStart();
            // When startCapture fails, the user sees a toast and the activity closes; otherwise
            // the preview is marked ready.
            boolean startSuccess = cameraPresenter.startCapture();
            if (startSuccess) {
                cameraPresenter.onPreviewReady();
            } else {
                Toaster.show("相机打开失败，请检查系统相机是否可用");
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
        // tipView is made visible even when no camera presenter exists.
        tipView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tipView, View.VISIBLE);
    }


    @Override
    public void showPhoto(File file) {
    }

    @Override
    public void onDismiss() {
        // Placement lost: hides the listen layout and hint, and disables the shutter.
        listenLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(listenLayout, View.GONE);
        tipText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tipText, View.GONE);
        setTakeEnabled(false);
    }

    @Override
    public void onHint(String text) {
        // Shows the listen layout and disables the shutter; the hint text appears only when it is
        // non-empty.
        listenLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(listenLayout, View.VISIBLE);
        setTakeEnabled(false);
        if (!StringUtils.isEmpty(text)) {
            tipText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tipText, View.VISIBLE);
            tipText.setText(text);
        } else {
            tipText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tipText, View.GONE);
        }
    }

    @Override
    public void onPrepare() {
        // Only shows the listen layout and leaves the shutter state unchanged.
        listenLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(listenLayout, View.VISIBLE);
    }

    @Override
    public void onReady() {
        // The only tipView callback that enables the shutter.
        listenLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(listenLayout, View.GONE);
        setTakeEnabled(true);
        tipText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tipText, View.GONE);
    }

    /**
     * Called once per processed camera frame. tipView is redrawn with postInvalidate, which may be
     * called from any thread.
     */
    private FrameListener faceListener = new FrameListener() {
        @Override
        public void onFrame(FrameResult result) {

            // With no faces detected, the overlay is dismissed and the frame is skipped.
            if (result == null || result.videoInfo == null || result.videoInfo.faces_attributes_ == null
                    || result.videoInfo.faces_attributes_.length == 0) {
                tipView.dismiss();
                return;
            }
            tipView.markDone();

            VideoInfo faceData = result.videoInfo;
            // Each face overwrites tipView's state, so with several faces the last one drawn wins.
            for (int index = 0; index < faceData.faces_attributes_.length; index++) {
                SingleFaceInfo face = faceData.facesinfo_[index];
                float[] eulerAngles = face.euler_angles_;
                float[] landMarks = face.landmarks_137_;
                float[] bounds = computeFaceBounds(landMarks);
                int width = result.detectIndex;
                int height = result.frameIndex;
                // 按屏幕宽度缩放帧坐标，并减去垂直方向居中裁剪的偏移
                float imgWidth = screenHeight * 1.0f / width;
                int screenY = (int) (result.frameIndex * imgWidth);
                int offset = screenY - screenHeight;
                offset =  offset / 2;
                int startX = (int) (bounds[0] * imgWidth);
                int startY = (int) (bounds[1] * imgWidth) - offset;
                int faceWidth = (int) ((bounds[2] - bounds[0]) * imgWidth);
                int faceHeight = (int) ((bounds[3] - bounds[1]) * imgWidth);
                Point startPoint = new Point(startX, startY);
                tipView.setEuler_angles(eulerAngles);
                tipView.setStartPoint(startPoint);
                tipView.setWidth(faceWidth);
                tipView.setHeight(faceHeight);
                tipView.postInvalidate();
            }

        }
    };


    /**
     * 前137个值为x坐标，其余为y坐标，返回 {minX, minY, maxX, maxY}
     */
    private float[] computeFaceBounds(float[] landMarks) {
        // Expects at least 138 values: indexes 0 to 136 are x coordinates and the rest are y
        // coordinates.
        float minX = landMarks[0];
        float maxX = landMarks[0];
        float minY = landMarks[137];
        float maxY = landMarks[137];
        // First pass finds the x range over the 137 x values.
        for (int index = 0; index < 137; index++) {
            float value = landMarks[index];
            if (value < minX) {
                minX = value;
            }
            if (value > maxX) {
                maxX = value;
            }
        }
        // Second pass finds the y range over all remaining values.
        for (int index = 137; index < landMarks.length; index++) {
            float value = landMarks[index];
            if (value < minY) {
                minY = value;
            }
            if (value > maxY) {
                maxY = value;
            }
        }
        return new float[] { minX, minY, maxX, maxY };
    }



    /**
     * 设置是否允许拍照
     */
    private void setTakeEnabled(final boolean enabled) {
        // Returns early when nothing changes, so repeated calls do not reset the overlay again.
        if (this.takeEnabled == enabled) {
            return;
        }
        this.takeEnabled = enabled;
        // Disabling the shutter also clears tipView's drawn face box.
        if (!enabled) {
            tipView.reset();
            tipView.postInvalidate();
        }
        // Touching a view has to happen on the main thread, so calls from other threads are posted
        // there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    applyTakeButtonState(enabled);
                }
            });
        } else {
            applyTakeButtonState(enabled);
        }
    }

    private void applyTakeButtonState(boolean enabled) {
        // Guards against the view being gone when a posted update runs.
        if (takePhotoButton == null) {
            return;
        }
        takePhotoButton.setClickable(enabled);
        takePhotoButton.setImageResource(enabled ? R.drawable.bg_take_available : R.drawable.bg_take_disable);
    }

    @Override
    public void onRecordError(String errorTip, Exception throwable) {
        // A null exception means the capture succeeded and errorTip holds the photo path. A
        // TakePhotoHost activity receives the path; otherwise the activity is treated as
        // ZaoRecorderActivity and opens the edit screen. A non-null exception shows a toast.
        if (throwable == null) {
            if (getActivity() != null) {
                tipView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tipView, View.GONE);
                if (getActivity() instanceof TakePhotoHost) {
                    ((TakePhotoHost) getActivity()).finishWithPath(errorTip);
                } else {
                    ((ZaoRecorderActivity) getActivity()).showPhotoEdit(errorTip);
                }
            }
        } else {
            showToast("拍照失败，请稍后再试");
        }
    }

    @Override
    public FrameListener getCameraConfig() {
        return faceListener;
    }


    private void finishWithCancel() {
        Activity activity = getActivity();
        if (activity != null) {
            // Cancelling returns RESULT_CANCELED to the caller.
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }


    private String guideTaskTag = "TakeGuideTaskTag";
    /**
     * Shows the next guide image, then reposts itself every 3000 ms under guideTaskTag. It stops
     * once the context is gone or the fragment is inactive, and onDestroy cancels it.
     */
    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() == null || !isActive()) {
                return;
            }
            nextGuideImage();
            MainThreadExecutor.postDelayed(guideTaskTag, guideRunnable, 3000L);
        }
    };

    private void scheduleGuideRotation() {
        if (getContext() == null || !isActive()) {
            return;
        }
        // Shows a new image straight away rather than waiting for the first delay.
        nextGuideImage();
        MainThreadExecutor.postDelayed(guideTaskTag, guideRunnable, 3000L);

    }

    private void nextGuideImage() {
        // The index is raised before use, so the first image shown is index 1. It wraps with
        // modulo: 5 % 5 = 0.
        guideIndex++;
        guideImage.setImageDrawable(guideDrawables.get(guideIndex % guideDrawables.size()));
    }


}
