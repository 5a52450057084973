/*
 * Screen that hosts the verification fragment and hands its VerifyRes back to the caller. start
 * requests camera permission, then launches this activity for a result with the comparison image
 * path and optional description as extras. initPresenter reads them back and finishes if the path
 * is empty. It then rechecks the permission and places a ZaoVerifyFragment with the same values in
 * the container. Results return with RESULT_OK under "zao_key_verify_res", a back-press cancel
 * included, so callers tell outcomes apart by the result code.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.util.PermissionUtil;
import com.tellavo.zao.util.toast.Toaster;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.mm.util.StringUtils2;

public class ZaoVerifyActivity extends BaseActivity {
    private String comparePath;
    private String verifyDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    public static void start(final Activity activity, final int requestCode, final String comparePath, final String verifyDesc) {
        String desc = activity.getString(R.string.permission_camera_des);
        PermissionUtil.Permission permissionCamera = new PermissionUtil.Permission(
                android.Manifest.permission.CAMERA,
                desc,
                activity.getString(R.string.permission_common_request_hint, desc)
        );
        PermissionUtil.getInstance().requestPermission(activity, permissionCamera, new PermissionUtil.SingleResultCallback() {
            @Override
            public void onResult(boolean accept, boolean never) {
                // The permission result can arrive after the caller is gone, so nothing is
                // launched for a finishing or destroyed activity or when permission is refused.
                boolean bDead = activity.isDestroyed() || activity.isFinishing();
                if (bDead || !accept) {
                    return;
                }
                Intent intent = new Intent(activity, ZaoVerifyActivity.class);
                intent.putExtra("key_compare_img_path", comparePath);
                // An empty or null description is left out, so getStringExtra later returns null
                // for it.
                if (!TextUtils.isEmpty(verifyDesc)) {
                    intent.putExtra("key_verify_desc", verifyDesc);
                }
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zao_verify;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        this.comparePath = getIntent().getStringExtra("key_compare_img_path");
        // Without a comparison path the activity finishes before any fragment is added, and no
        // result is set here.
        if (StringUtils2.isEmpty(comparePath)) {
            openUrl("数据异常，请稍后再试");
            finish();
            return;
        }
        verifyDesc = getIntent().getStringExtra("key_verify_desc");
        // Checked again because the permission can change between start and this point.
        startIfCameraGranted();
    }


    public void finishWithResult(VerifyRes res) {
        Intent intent = new Intent();
        // The caller reads this Parcelable back under the same key and gets the fields written by
        // writeToParcel, without details.
        intent.putExtra("zao_key_verify_res", res);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // -10: cancelled by the user
        VerifyRes res = new VerifyRes(-10);
        // super is not called; finishing through finishWithResult still returns RESULT_OK, so the
        // caller sees the cancel only through the code.
        finishWithResult(res);
    }

    private void startIfCameraGranted() {
        if (PermissionUtil.checkPermissions(this, android.Manifest.permission.CAMERA)) {
            showVerifyFragment();
        } else {
            finish();
            Toaster.show("请授予摄像头权限");
        }
    }

    private void showVerifyFragment() {
        ZaoVerifyFragment fragment = new ZaoVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_compare_img_path", comparePath);
        if (!TextUtils.isEmpty(verifyDesc)) {
            bundle.putString("key_verify_desc", verifyDesc);
        }
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // transaction.replace runs first as an argument, then
        // VdsAgent.onFragmentTransactionReplace receives the same transaction, container, fragment
        // and that result.
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.fl_container_ai_video, fragment,
                transaction.replace(R.id.fl_container_ai_video, fragment));
        // Commits even if the activity's state was already saved, at the cost of the change being
        // lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }
}
