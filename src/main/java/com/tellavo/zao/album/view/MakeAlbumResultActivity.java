/*
 * Shows the finished album image named by the result in the intent and lets the user save it as a
 * PNG. initPresenter reads the intent extras and starts the Glide load, finishing the screen if
 * the result is missing. initListeners finds the views and styles the status bar. initData wires
 * the back and save buttons and uses those views, so it needs initListeners to have run first.
 * Saving takes the bitmap currently displayed, requests storage permission, writes the file and
 * logs a share event. The share-dialog view methods return null or do nothing.
 */
package com.tellavo.zao.album.view;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.tellavo.zao.R;
import com.tellavo.zao.framework.util.StatusBarUtil;
import com.tellavo.zao.models.album.AlbumMakeCheckRes;
import com.tellavo.zao.models.db.Gif;
import com.tellavo.zao.models.db.Video;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.ui.share.contract.ShareDialogContract;
import com.tellavo.zao.ui.share.presenter.SharePresenter;
import com.tellavo.zao.util.FilePathUtil;
import com.tellavo.zao.util.ImageUtils2;
import com.tellavo.zao.util.PermissionUtil;

import java.io.File;

public class MakeAlbumResultActivity extends BaseActivity implements  ShareDialogContract.ShareDialogView {
    private ImageView backView;
    private ImageView resultImage;
    private TextView saveText;
    private RelativeLayout parentLayout;
    /**
     * Its URL is both the image source and the input to FilePathUtil.getPngFile, which picks the
     * file the image is saved to.
     */
    private AlbumMakeCheckRes albumCheckRes;

    /**
     * Built with this view when the activity is constructed; here it is only used to log the save
     * event.
     */
    private final SharePresenter sharePresenter = new SharePresenter(this);
    /**
     * taskId, activityId, clipId and picId come from intent extras and are only passed through to
     * logShareEvent.
     */
    private  String taskId;
    private  String activityId;
    private  String clipId;
    private  String picId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_make_album_result;
    }

    @Override
    public Gif getShareGif() {
        return null;
    }

    @Override
    public Video getShareVideo() {
        return null;
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView = findViewById(R.id.iv_back);
        resultImage = findViewById(R.id.resultImg);
        saveText = findViewById(R.id.saveTv);
        parentLayout = findViewById(R.id.parentLayout);
        // Sets a black status bar, then applies the light-status-bar setting to this window.
        StatusBarUtil.setStatusBarColor2(this, Color.parseColor("#000000"), 0);
        com.tellavo.zao.video.view.StatusBarUtil.Companion.setLightStatusBar(this, getWindow(), true);
    }
    @Override
    protected void initData() {
        super.initData();
        backView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        saveText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Saves the bitmap as it is displayed instead of downloading it again; the cast
                // relies on setImageBitmap having installed a BitmapDrawable.
                BitmapDrawable drawable = (BitmapDrawable) resultImage.getDrawable();
                if (drawable == null) {
                    toastError("保存失败，请稍后再试");
                    return;
                }

                final Bitmap bitmap = drawable.getBitmap();
                // A missing or recycled bitmap cannot be written, so the save stops with an error
                // toast.
                if (bitmap == null || bitmap.isRecycled()) {
                    toastError("保存失败，请稍后再试");
                    return;
                }

                String permission_description = getString(R.string.permission_storage_des);
                String permission_title = getString(R.string.permission_media_storage);
                PermissionUtil.Permission permission = new PermissionUtil.Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission_description, permission_title);
                PermissionUtil.getInstance().requestPermission(MakeAlbumResultActivity.this.context, permission, new PermissionUtil.SingleResultCallback() {
                    @Override
                    public void onResult(boolean showEnableTip, boolean unable) {
                        File file = FilePathUtil.getPngFile(albumCheckRes.getUrl());
                        // A non-empty file at that path counts as already saved: it returns before
                        // writing and before the log event, so a repeated save logs nothing.
                        if (file.exists() && file.length() > 0) {
                            toastError("已保存至系统相册");
                            return;
                        }
                        if (FeatureConfigs.INSTANCE.saveBitmapAsPng(file, bitmap)) {
                            // On success the file's path is passed to ImageUtils2.scanFile before
                            // the success toast.
                            ImageUtils2.scanFile(file.getAbsolutePath());
                            toastError("保存成功");
                        } else {
                            toastError("保存失败，请稍后再试");
                        }
                        // A null activity id is replaced with an empty string before logging.
                        if (activityId == null) {
                            activityId = "";
                        }
                        // Logged after both successful and failed writes, with the source
                        // "album_images_pic" and the action "save_local".
                        sharePresenter.logShareEvent(clipId, "album_images_pic", null, "save_local",activityId, taskId, picId, null);
                    }
                });
            }
        });
    }
    @Override
    protected void initPresenter() {
        super.initPresenter();
        // All extras are read before the null check, so a missing result closes the screen without
        // loading anything.
        albumCheckRes = getIntent().getParcelableExtra("key_make_album_check_res");
        taskId = getIntent().getStringExtra("task_id");
        activityId = getIntent().getStringExtra("activity_id");
        clipId = getIntent().getStringExtra("key_clip_id");
        picId = getIntent().getStringExtra("key_pic_id");
        if (albumCheckRes == null) {
            toastError("发生错误，请稍后再试");
            finish();
            // Returning here skips the Glide load, which needs the result's URL.
            return;
        }
            Glide.with(this).asBitmap().load(albumCheckRes.getUrl()).into(new BitmapImageViewTarget(resultImage) {
            @Override
            protected void setResource(Bitmap resource) {
                if (resource == null) {
                    // A null resource clears the image through the superclass.
                    super.setResource((Bitmap) null);
                } else {
                    if (resource.isRecycled()) {
                        // A recycled bitmap is skipped and the current image is kept.
                        return;
                    }
                    resultImage.setImageBitmap(resource);
                }

            }
        });
    }

    @Override
    public void showShareDialog(String title1, String title2, String imageUrl) {

    }
}
