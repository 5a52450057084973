/*
 * A full-screen photo capture screen that places shutter, cancel, camera-switch and countdown
 * controls over a SurfaceView. It drives capture through a RecorderPresenter and keeps a separate
 * TakePhotoContract presenter attached for the demo video. initViews creates both presenters,
 * onActivityCreated starts the demo video, onResume opens the camera and starts the guide loop,
 * onPause tears capture down, and onDestroy releases it. Shot results come back through
 * onRecordError into onPhotoResult, which hands the path to the hosting TakePhotoHost activity.
 * The isCountingDown flag is shared by every button so that nothing else runs while a timed shot
 * is pending.
 */
package com.tellavo.zao.ui.choosemedia.recorder.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.core.BitmapDecoder;
import com.tellavo.zao.ui.base.BaseFragment;
import com.tellavo.zao.ui.base.widget.RoundedLayout;
import com.tellavo.zao.ui.choosemedia.recorder.RecorderView;
import com.tellavo.zao.ui.choosemedia.recorder.TakePhotoContract;
import com.tellavo.zao.ui.choosemedia.recorder.presenter.RecorderPresenter;
import com.tellavo.zao.ui.choosemedia.recorder.presenter.TakePhotoPresenter;
import com.tellavo.zao.ui.custom.TipView;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.ScreenUtil;
import com.tellavo.zao.util.toast.ToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mm.util.thread.MainThreadExecutor;
import com.mm.mediasdk.core.result.MediaResult;
import com.mm.mediasdk.filter.config.FilterConfig;

import kotlinx.coroutines.Job;

import java.io.File;
import java.util.concurrent.CancellationException;

public class TakeBodyPhotoFragment extends BaseFragment
        implements RecorderView, TakePhotoContract.View2 {


    private int screenWidth;
    /**
     * onDestroy passes this tag to MainThreadExecutor.cancel. The guide loop schedules under
     * TakeGuideTaskTag, so onDestroy cancels both tags.
     */
    private String guideTaskTag = "TakeBodyPhotoFragmentTaskTag";
    /**
     * startCamera sets this and onPause clears it, so the camera is opened at most once per
     * resume.
     */
    private boolean isPhotoStarted = false;
    private volatile boolean isAvailable = true;
    private TextView cancelTv;
    private ImageView takePhotoImg;
    private SurfaceView surfaceView;
    private RoundedLayout takePhotoDescLayout;
    private ImageView ivCountDown;
    private TextView tvCountdown;
    private ImageView ivSwitchCamera;
    private RecorderPresenter takePhotoPresenter;
    private int guideShowCount = 0;

    /**
     * 倒计时job，可用于判断倒计时是否已启动
     */
    private Job countdownTask = null;

    /**
     * 倒计时中不能执行其它拍照操作
     */
    private boolean isCountingDown = false;
    private TakePhotoContract.Presenter cameraPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_take_body_photo;
    }

    @Override
    protected void initViews(View view) {
        cancelTv = view.findViewById(R.id.cancelTv);
        takePhotoImg = view.findViewById(R.id.takePhotoImg);
        surfaceView = view.findViewById(R.id.surfaceView);
        takePhotoDescLayout = view.findViewById(R.id.takePhotoDescLayout);
        ivSwitchCamera = view.findViewById(R.id.ivSwitchCamera);
        ivCountDown = view.findViewById(R.id.ivCountDown);
        tvCountdown = view.findViewById(R.id.tvCountdown);
        // initPresenter calls setAvailable(false), which disables the shutter.
        // updateTakeButton(true) runs after it, so the screen opens with the shutter enabled while
        // isAvailable stays false.
        adjustLayoutForScreen();
        setClickListeners();
        createTakePhotoPresenter();
        initPresenter();
        updateTakeButton(true);
    }

    private void adjustLayoutForScreen() {
        if(getContext()== null){
            return;
        }
        // Screens shorter than about 16:9 get the smaller shutter and tighter padding. A 1920x1080
        // screen gives 1.777, below 1.78, so it shrinks; 2340x1080 gives 2.17 and keeps the
        // inflated sizes.
        float dis = (float) ScreenUtil.getScreenHeight() / (float) ScreenUtil.getScreenWidth();
        if (dis < 1.78F) {
            RelativeLayout.LayoutParams takePhotoImgLayoutParams = (RelativeLayout.LayoutParams) takePhotoImg.getLayoutParams();
            takePhotoImgLayoutParams.width = (int) getContext().getResources().getDimension(R.dimen.recorder_take_photo_img_size_s);
            takePhotoImgLayoutParams.height = (int) getContext().getResources().getDimension(R.dimen.recorder_take_photo_img_size_s);
            takePhotoImgLayoutParams.setMargins(0, 0, 0, (int) getContext().getResources().getDimension(R.dimen.recorder_take_photo_img_margin_btm));
            takePhotoImg.setLayoutParams(takePhotoImgLayoutParams);
            //取消按钮距离
            int marginPx = (int) getContext().getResources().getDimension(R.dimen.recorder_take_photo_common_dis_s);
            cancelTv.setPadding(marginPx, marginPx, marginPx, marginPx);
            RelativeLayout.LayoutParams takePhotoDescLayoutParam = (RelativeLayout.LayoutParams) takePhotoDescLayout.getLayoutParams();
            int margin = (int) getContext().getResources().getDimension(R.dimen.take_photo_desc_layout_margin);
            takePhotoDescLayoutParam.setMargins(margin, marginPx, margin, 0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, after initViews has created cameraPresenter.
        startCameraPreview();
    }

    private void setClickListeners() {
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // While a countdown job is active, a tap only cancels that job and leaves the
                // screen open. With no active countdown, the screen closes with RESULT_CANCELED.
                if (countdownTask != null && countdownTask.isActive()) {
                    countdownTask.cancel(new CancellationException());
                } else {
                    cancelAndFinish();
                }
            }
        });
        takePhotoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Ignored during a countdown so a manual shot cannot race the timed one.
                if (isCountingDown) {
                    return;
                }
                takePhotoPresenter.takePhoto();
            }
        });
        //切换摄像头按钮
        ivSwitchCamera.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (isCountingDown) {
                    return;
                }
                takePhotoPresenter.switchCamera();
            }
        });
        //倒计时按钮
        ivCountDown.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (isCountingDown) {
                    return;
                }
                // The flag is set before the job starts, so repeat taps, the shutter and camera
                // switching are ignored until the countdown ends or fails.
                isCountingDown = true;
                tvCountdown.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvCountdown, View.VISIBLE);
                // Ticks every 1000 ms with a count of 6, and the label shows 6 minus the tick
                // value, so a tick of 2 shows 4. On completion the label is hidden and the photo
                // is taken. isCountingDown stays true until onPhotoResult clears it.
                countdownTask = BitmapDecoder.countdown(getLifecycle(), 1000L, (int) 6, integer -> {
                    tvCountdown.setText(String.valueOf(6 - integer));
                    return null;
                }, throwable -> {
                    // 生命周期未销毁时才恢复倒计时状态
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                        isCountingDown = false;
                        tvCountdown.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(tvCountdown, View.GONE);
                    }
                    return null;
                }, () -> {
                    tvCountdown.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(tvCountdown, View.GONE);
                    takePhotoPresenter.takePhoto();
                    return null;
                });
            }
        });
    }

    private void initPresenter() {
        screenWidth = ScreenUtil.getScreenWidth();
        cameraPresenter = new TakePhotoPresenter();
        // The view must be attached before startCameraPreview, which onActivityCreated calls
        // later.
        cameraPresenter.attachView(this);
        setAvailable(false);
    }

    private void startCameraPreview() {
        cameraPresenter.loadDemoVideo();
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
        startGuideTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (takePhotoPresenter != null) {
            // destroy pairs with the onStart and startCapture calls in startCamera. Clearing
            // isPhotoStarted lets the next onResume reopen the camera.
            takePhotoPresenter.destroy();
        }
        isPhotoStarted = false;
        stopCameraPreview();
    }

    private void stopCameraPreview() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (takePhotoPresenter != null) {
            // release is the final teardown after the per-pause destroy. Cancelling both tags
            // keeps any scheduled guide runnable from firing after destruction.
            takePhotoPresenter.release();
        }
        MainThreadExecutor.cancel(guideTaskTag);
        MainThreadExecutor.cancel("TakeGuideTaskTag");
    }

    private void createTakePhotoPresenter() {
        takePhotoPresenter = new RecorderPresenter();
        // Binds the recorder to the host activity and to this fragment as its RecorderView, so
        // capture callbacks arrive here.
        takePhotoPresenter.bind(getActivity(), this);
    }
    //  Camera +++++++++++++++++++++++++++++++++++++

    private void startCamera() {
        if (isPhotoStarted) {
            return;
        }
        RecorderPresenter controller = takePhotoPresenter;
        if (controller == null) {
            return;
        }
        isPhotoStarted = true;
        controller.onStart();
        // If startCapture returns false, a toast reports that the camera could not be opened and
        // the host activity is finished.
        if (controller.startCapture()) {
            controller.onPreviewReady();
        } else {
            ToastUtil.show("相机打开失败，请检查系统相机是否可用");
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    public void onFileReady(File file) {

    }

    public MediaResult getMediaResult() {
        return null;
    }


    public void onTakeStart() {
        setAvailable(false);
    }

    public void onPhotoProcessing(String photoPath) {
        setAvailable(false);
    }

    public void onTakeFinish() {
        setAvailable(true);
    }

    private void setAvailable(boolean available) {
        // The button is refreshed on every call, even when the flag already holds the requested
        // value; only the stored flag update is skipped.
        updateTakeButton(available);
        if (isAvailable == available) {
            return;
        }
        isAvailable = available;
    }

    private void updateTakeButton(boolean takeEnable) {
        // Guards calls made before initViews has found the shutter view.
        if (takePhotoImg == null) {
            return;
        }
        takePhotoImg.setClickable(takeEnable);
        takePhotoImg.setImageResource(takeEnable ? R.drawable.bg_take_available : R.drawable.bg_take_disable);
    }

    public void onError() {

    }

    // The recorder reports a finished shot through onRecordError with a null exception.
    @Override
    public void onRecordError(String path, Exception exception) {
        onPhotoResult(path, exception);
    }

    @Override
    public FilterConfig getCameraConfig() {
        return null;
    }

    @Override
    public void showPhoto(File photoFile) {
    }

    public void onPhotoResult(String photoPath, Exception e) {
        // The flag is cleared first so the controls work again after a timed shot. A null
        // exception means success: the path goes to the host only if the activity implements
        // TakePhotoHost, with no media object. Any exception shows a failure toast and keeps the
        // screen open.
        isCountingDown = false;
        if (e == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof TakePhotoHost) {
                ((TakePhotoHost) activity).finishWithMedia(photoPath, null);
            }
        } else {
            showToast("拍照失败，请稍后再试");
        }
    }

    private void cancelAndFinish() {
        Activity activity = getActivity();
        if (activity != null) {
            // RESULT_CANCELED tells the caller that no photo was taken.
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    //  Guide +++++++++++++++++++++++++++++++++++++
    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 3000 ms for as long as there is a context and isActive()
            // returns true, counting each run in guideShowCount. A failed check ends the loop.
            Context context = getContext();
            if (context == null) {
                return;
            }

            if (isActive()) {
                incrementGuideCount();
                MainThreadExecutor.schedule("TakeGuideTaskTag", guideRunnable, 3000L);
            }
        }
    };

    private void startGuideTask() {
        if (getContext() == null) {
            return;
        }
        // Schedules the first run under the same tag the runnable reuses, so cancelling that tag
        // in onDestroy stops the whole loop.
        if (isActive()) {
            incrementGuideCount();
            MainThreadExecutor.schedule("TakeGuideTaskTag", guideRunnable, 3000L);
        }
    }

    private void incrementGuideCount() {
        guideShowCount++;
    }

}
