/*
 * Shows one picked photo or video full screen in a hosted PreviewItemFragment and, when opened as
 * checkable, lets the user confirm it back to the caller. startPreview first asks for storage read
 * permission and launches this screen for a result only if access is granted and the caller is
 * still alive. The intent extras "preview item", "preview position" and "checkable" are the shared
 * contract read later by initComponents, the check click handler and onVideoPlayEnd. The fragment
 * reports taps and video playback through PreviewItemListener, which closes the screen or toggles
 * the check control.
 */
package com.tellavo.zao.ui.photopicker.preview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellavo.zao.R;
import com.tellavo.zao.permission.PermissionRequestFragment;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.photopicker.entity.Photo;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.PermissionUtil;
import com.tellavo.zao.video.view.StatusBarUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PreviewActivity extends BaseActivity implements PreviewItemFragment.PreviewItemListener {
    private ViewGroup checkContainer;

    /**
     * Callers use this instead of starting the activity directly. The result reaches the caller's
     * onActivityResult under requestCode: RESULT_OK carries the same item and position, and
     * finishing any other way leaves the default canceled result.
     */
    public static void startPreview(final Activity activity, final Photo photo, final int position,
                                    final boolean checkable, final int requestCode) {
        String title = activity.getString(R.string.clip_picker_permission_explanation);
        String desc = activity.getString(R.string.permission_storage_des);
        final PermissionUtil.Permission permission = new PermissionUtil.Permission(
                Manifest.permission.READ_EXTERNAL_STORAGE, desc, title);
        PermissionUtil.getInstance().requestPermission(activity, permission,
                new PermissionUtil.SingleResultCallback() {
                    @Override
                    public void onResult(boolean permissionSuccess, boolean sight) {
                        // The callback can arrive after the caller has gone away, and starting an
                        // activity from a destroyed or finishing one is skipped.
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        // On denial nothing is launched, so the caller gets no onActivityResult
                        // call at all.
                        if (permissionSuccess) {
                            final Intent intent = new Intent(activity, PreviewActivity.class);
                            intent.putExtra("preview item", photo);
                            intent.putExtra("preview position", position);
                            intent.putExtra("checkable", checkable);
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                });
    }

    @Override
    protected void initComponents(Bundle savedInstanceState) {
        super.initComponents(savedInstanceState);

        PermissionRequestFragment.show(this, false);

        setTransparentStatusBar();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragment under its class-name tag, so
        // looking it up first avoids stacking a second copy over the first.
        Fragment fragment = fragmentManager.findFragmentByTag(PreviewItemFragment.class.getSimpleName());

        if (fragment == null) {
            Intent intent = getIntent();
            Photo item = intent.getParcelableExtra("preview item");
            fragment = PreviewItemFragment.newInstance(item);
        }

        // A restored fragment is already added, so only a newly created one is committed into
        // R.id.preview. The add call is evaluated as an argument of the VdsAgent call, so the
        // fragment is added either way.
        if (!fragment.isAdded()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            String tag = PreviewItemFragment.class.getSimpleName();
            VdsAgent.onFragmentTransactionAdd(fragmentTransaction, R.id.preview, fragment, tag,
                    fragmentTransaction.add(R.id.preview, fragment, tag));
            fragmentTransaction.commit();
        }

        Intent intent = getIntent();
        // A missing extra defaults to false, which hides the check control.
        boolean checkable = intent.getBooleanExtra("checkable", false);

        checkContainer = (ViewGroup) findViewById(R.id.fl_check);
        int visibility = checkable ? View.VISIBLE : View.GONE;
        checkContainer.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(checkContainer, visibility);
        checkContainer.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Returns the original item and position as the OK result, so the caller can tell
                // which entry was confirmed. The position is -1 if the extra was absent.
                Intent intent = new Intent();
                Photo item = getIntent().getParcelableExtra("preview item");
                int position = getIntent().getIntExtra("preview position", -1);
                intent.putExtra("preview item", item);
                intent.putExtra("preview position", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Called by the fragment on a confirmed single tap of an image, and closes the screen without
     * setting a result.
     */
    @Override
    public void onTapFinish() {
        finish();
    }

    /**
     * Hides the check control while a video plays. onVideoPlayEnd makes it visible again when playback
     * ends, if the preview is checkable.
     */
    @Override
    public void onVideoPlayStart() {
        checkContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(checkContainer, View.GONE);
    }

    @Override
    public void onVideoPlayEnd() {
        // Visibility is recomputed from the launch extra, so a preview that is not checkable stays
        // hidden after playback ends.
        int visibility = getIntent().getBooleanExtra("checkable", false) ? View.VISIBLE : View.GONE;
        checkContainer.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(checkContainer, visibility);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_picker_preview;
    }
}
