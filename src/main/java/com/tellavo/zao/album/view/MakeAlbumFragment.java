package com.tellavo.zao.album.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.models.album.PicClip;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.ui.base.BaseFragment;
import com.tellavo.zao.ui.web.WebActivity;
import com.tellavo.zao.video.bean.CopyRightInfo;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class MakeAlbumFragment extends BaseFragment {


    private RelativeLayout parentLayout;
    private ImageView picImage;
    private LinearLayout copyRightLayout;
    private TextView copyRightText;

    /**
     * Read from the arguments and from saved state under "key_pic_clip"; while it is null, loadPic
     * returns without loading.
     */
    private PicClip picClip;
    private int picPos;
    /**
     * Held in a field so the anonymous listener can unregister itself; it is created once and
     * reused if setupPicLoader runs again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Set to true as soon as loadPic gets past its first check, before the clip and URL checks,
     * and cleared only by onLoadFailed or by restored state.
     */
    private boolean isLoaded = false;

    @Override
    protected void initViews(View root) {
        parentLayout = root.findViewById(R.id.parentLayout);
        picImage = root.findViewById(R.id.picImg);
        copyRightLayout = root.findViewById(R.id.copyRightLayout);
        copyRightText = root.findViewById(R.id.copyRightTv);
        // Must run after parentLayout is found, because it registers on that view's tree observer.
        setupPicLoader();
    }

    private void setupPicLoader() {
        if (getArguments() != null) {
            picClip = getArguments().getParcelable("key_pic_clip");
            picPos = getArguments().getInt("key_pic_pos");
        }
        // Load the picture once the layout has been laid out
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Unregistering first limits this to one callback per registration, so later
                    // layout passes do not call reloadPic again.
                    parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    reloadPic();
                }
            };
        }
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Unforced load, so it does nothing once a load has started.
     */
    public void reloadPic() {
        loadPic(false);
    }

    /**
     * Loads the picture once; a load that already started is skipped unless forced.
     *
     * @param needReloadPic true to load again even if a load already started
     */
    public void loadPic(boolean needReloadPic) {
        // Example: with isLoaded false, a call with false proceeds; a second call with false
        // returns here; a call with true always proceeds.
        if (isLoaded && !needReloadPic){
            return ;
        }
        isLoaded = true;

        if (picClip == null || TextUtils.isEmpty(picClip.url) || getContext() == null) {
            return;
        }

        // Captured here so setResource can log the time from request to delivery.
        final long startTime = System.currentTimeMillis();

        if (getContext() == null) return;


        Glide.with(getContext())
                .asBitmap()
                .load(picClip.url)
                .into(new BitmapImageViewTarget(picImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        MDLog.i("MakeAlbumPic", "picId: " + picClip.picId + ", loadTime:" + (System.currentTimeMillis() - startTime));
                        if (resource == null) {
                            view.setImageBitmap(null);
                        } else {
                            if (resource.isRecycled()) {
                                return;
                            }
                          picImage.setImageBitmap(resource);
                            updateCopyRight();
                        }

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // Clearing the flag lets the next reloadPic call, for example from
                        // onViewStateRestored, try again.
                        isLoaded = false;
                    }
                });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_pic_clip", picClip);
        // The flag is stored as false, so after a restore reloadPic starts a fresh load.
        outState.putBoolean("key_is_load", false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            picClip = savedInstanceState.getParcelable("key_pic_clip");
            isLoaded =savedInstanceState.getBoolean("key_is_load");
        }
        // Runs whether or not there is saved state; without it, isLoaded keeps its value and this
        // only loads if no load has begun.
        reloadPic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (layoutListener != null) {
        }
    }

    private void updateCopyRight() {

        // The cast requires the host to be MakeAlbumActivity; when the fragment is detached this
        // is null and the bar is left as it was.
        final MakeAlbumActivity activity = (MakeAlbumActivity) getActivity();
        if (activity == null) {
            return;
        }
        // The picture's own copyright info takes precedence over the album's
        final CopyRightInfo copyRightInfo;
        CopyRightInfo albumCopyRight = activity.getAlbumCopyRight();
        if (picClip.copyRightInfo != null) {
            copyRightInfo = picClip.copyRightInfo;
        } else {
            copyRightInfo = albumCopyRight;
        }
        // An empty title counts as digits-only for TextUtils.isDigitsOnly, so an empty title hides
        // the bar just as a missing URL does.
        if (copyRightInfo == null || TextUtils.isDigitsOnly(copyRightInfo.getTitle()) || TextUtils.isEmpty(copyRightInfo.getUrl())) {
            copyRightLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) copyRightLayout, View.GONE);
        } else {
            copyRightLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) copyRightLayout, View.VISIBLE);
            copyRightText.setText(copyRightInfo.getTitle());
            // The layout and the text both get the same handler, so a click on either opens the
            // page.
            copyRightLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    WebActivity.startWithUrl(activity, copyRightInfo.getUrl());
                }
            });
            copyRightText.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    WebActivity.startWithUrl(activity, copyRightInfo.getUrl());
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_make_album;
    }
}
