/*
 * Hosts the photo flow in one container, swapping a capture fragment and an edit fragment with
 * replace transactions. It is started for result; initPresenter creates both fragments once and
 * shows capture first. TakePhotoFragment calls showPhotoEdit with the photo path, finishWithResult
 * returns a feature id with RESULT_OK, and Back from the edit screen returns to capture.
 */
package com.tellavo.zao.ui.choosemedia.recorder.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.choosemedia.recorder.RecorderConfig;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class ZaoRecorderActivity extends BaseActivity {

    private FrameLayout containerLayout;

    private TakePhotoFragment takePhotoFragment;
    private PhotoEditFragment photoEditFragment;



    /**
     * The caller gets the result in onActivityResult, matched by requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ZaoRecorderActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added before super.onCreate, for the whole life of the camera
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        containerLayout = findViewById(R.id.containerLayout);
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // Both fragments are created once and reused by every later replace.
        takePhotoFragment = new TakePhotoFragment();
        photoEditFragment = new PhotoEditFragment();
        showTakePhoto();
    }


    public void showTakePhoto() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The replace happens inside the argument list, and its return value is passed to
        // VdsAgent.
        VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.containerLayout, takePhotoFragment,
                fragmentTransaction.replace(R.id.containerLayout, takePhotoFragment));
        fragmentTransaction.commit();
    }


    public void showPhotoEdit(String photoPath) {
        Bundle bundle = new Bundle();
        // The edit fragment receives the path under "key_take_photo_path".
        bundle.putString("key_take_photo_path", photoPath);
        photoEditFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.containerLayout, photoEditFragment,
                fragmentTransaction.replace(R.id.containerLayout, photoEditFragment));
        fragmentTransaction.commit();
    }

    public void finishWithResult(String featureId) {
        Intent intent = new Intent();
        // The result carries the feature id under RecorderConfig.KEY_RESULT_FEATURE_ID.
        intent.putExtra(RecorderConfig.KEY_RESULT_FEATURE_ID, featureId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back while editing returns to the capture screen instead of closing the activity.
        if (photoEditFragment != null && photoEditFragment.isVisible()) {
            showTakePhoto();
        } else {
            super.onBackPressed();
        }
    }
}
