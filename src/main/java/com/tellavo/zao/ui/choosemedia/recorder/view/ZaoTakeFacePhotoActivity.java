/*
 * Hosts TakePhotoFragment full screen with the display kept on, and returns the chosen photo path
 * to the caller. initData creates the fragment and shows it in previewContainer. Both result
 * methods end in finishWithMedia, which sets RESULT_OK with the path under KEY_PATH and then
 * finishes.
 */
package com.tellavo.zao.ui.choosemedia.recorder.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellavo.zao.R;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.choosemedia.recorder.RecorderIntentKeys;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class ZaoTakeFacePhotoActivity extends BaseActivity
        implements TakePhotoHost {
    private TakePhotoFragment takePhotoFragment;

    private FrameLayout previewContainer;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        previewContainer = findViewById(R.id.previewContainer);
    }

    @Override
    protected void initData() {
        super.initData();
        // Each initData call builds a new fragment, and showFragment then swaps it into
        // previewContainer.
        takePhotoFragment = new TakePhotoFragment();
        showFragment();
    }

    /**
     * 更新fragment
     */
    @Override
    public void showFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace is evaluated first as the argument, and VdsAgent is then told about the finished
        // replace.
        VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.previewContainer, takePhotoFragment,
                fragmentTransaction.replace(R.id.previewContainer, takePhotoFragment));
        fragmentTransaction.commit();
    }

    /**
     * 返回图片路径
     *
     * @param photoPath
     */
    @Override
    public void finishWithPath(String photoPath) {
        // Delegates so that both result methods produce the same intent, passing null for the
        // media.
        finishWithMedia(photoPath, null);
    }

    @Override
    public void finishWithMedia(String filePath, FeatureMedia media) {
        Intent intent = new Intent();
        // Only the file path goes into the result; the media argument is not returned.
        intent.putExtra(RecorderIntentKeys.KEY_PATH, filePath);
        setResult(RESULT_OK, intent);
        finish();
    }


}
