/*
 * Hosts TakeBodyPhotoFragment full screen with the display kept on, and returns the captured photo
 * path to the caller. initData creates the fragment and places it in previewContainer. When a shot
 * succeeds, the fragment calls finishWithMedia, which ends this activity with RESULT_OK.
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

public class ZaoTakeBodyPhotoActivity extends BaseActivity
        implements TakePhotoHost {

    private FrameLayout previewContainer;
    private TakeBodyPhotoFragment takeBodyPhotoFragment;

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
        // Each initData call builds a new fragment, and showFragment swaps it into
        // previewContainer in place of whatever was there.
        takeBodyPhotoFragment = new TakeBodyPhotoFragment();
        showFragment();
    }

    /**
     * 更新fragment
     */
    @Override
    public void showFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace runs as the argument expression, so the transaction is already updated when
        // VdsAgent is told about it; the commit below applies it.
        VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.previewContainer, takeBodyPhotoFragment,
                fragmentTransaction.replace(R.id.previewContainer, takeBodyPhotoFragment));
        fragmentTransaction.commit();
    }

    /**
     * 返回图片路径
     *
     * @param photoPath
     */
    @Override
    public void finishWithPath(String photoPath) {
        Intent intent = new Intent();
        // The path is the only extra, stored under KEY_PATH, which is what the caller reads back.
        intent.putExtra(RecorderIntentKeys.KEY_PATH, photoPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finishWithMedia(String filePath, FeatureMedia media) {
        Intent intent = new Intent();
        // The FeatureMedia argument is not put into the result; only the file path is returned,
        // the same way finishWithPath returns it.
        intent.putExtra(RecorderIntentKeys.KEY_PATH, filePath);
        setResult(RESULT_OK, intent);
        finish();
    }


}
