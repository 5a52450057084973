/*
 * Shows one safe-mode album result image inside a preview pager, with a seal or animated
 * watermark, share and delete controls, and an HD beauty badge. The factory stores the ids and URL
 * as arguments, and onCreate reads them back. After the views are bound, loadData asks the
 * presenter for the profile, which arrives in showProfile. That flows through bindItem, loadImage
 * and adjustImageSize to showSealMark, which places the watermark on the laid-out image. Pan and
 * zoom callbacks from the image then move the watermark, and updateWatermarkState switches
 * screenshot monitoring and the secure window on page visibility and face verification.
 */
package com.tellavo.zao.album.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.album.contract.AlbumViewContract;
import com.tellavo.zao.album.model.SafeModeProfile;
import com.tellavo.zao.album.presenter.AlbumDetailPresenter;
import com.tellavo.zao.album.widget.AlbumResultImage;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.framework.util.ScreenshotMonitor;
import com.tellavo.zao.hdmake.bean.BriefMediaInfo;
import com.tellavo.zao.hdmake.bean.HDStatusInfo;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.db.Gif;
import com.tellavo.zao.models.db.Video;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderConfig;
import com.tellavo.zao.ui.share.contract.ShareDialogContract;
import com.tellavo.zao.ui.web.WebBottomSheet3;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.video.view.BaseVideoPreFragment;
import com.tellavo.zao.video.view.HDBeautyBadge;
import com.tellavo.zao.video.view.HDBeautyHost;
import com.tellavo.zao.video.view.HDBeautyPreviewFragment;
import com.tellavo.zao.video.view.PlayStateListener;
import com.tellavo.zao.video.view.VideoPreviewAct;
import com.tellavo.zao.video.widget.SafeModeMarkView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mm.util.thread.MainThreadExecutor;
import com.mm.mediasdk.MediaSdk;
import com.mm.mediasdk.MediaSdkProcessor;

import java.io.File;

import project.android.imageprocessing.FastImageGLTextureView;

public class SafeMakeAlbumResultFragment extends BaseVideoPreFragment implements AlbumViewContract.ProfileView, AlbumResultImage.ImageEventListener,
        ScreenshotMonitor.ScreenshotListener, ShareDialogContract.ShareDialogView, HDBeautyPreviewFragment.Callback2, HDBeautyHost, PlayStateListener {

    /**
     * Page index in the host pager, read from the arguments and passed to the activity's secure
     * and unsecure window calls; -1 until onCreate runs.
     */
    private int position = -1;
    private String videoId;
    private String clipId;
    private String picId;
    private String resultUrl;
    /**
     * Replaced in initViews from stored settings; showSealMark starts the animated mark only for
     * "animated" and draws the rotated stamp image for any other value.
     */
    private String watermarkType = "stamp";
    /**
     * Null until the presenter delivers a profile through showProfile, so the title click, protect
     * sheet and watermark state all check it first.
     */
    private SafeModeProfile mediaItem;

    /**
     * The presenter gets this fragment as its view and answers through showProfile and
     * hideProgress.
     */
    private final AlbumViewContract.ShareActions albumPresenter = new AlbumDetailPresenter(this);

    private RelativeLayout rootContainer;
    private View closeLayout, remakeLayout, bottomLayout, shareLayout, safeTextLayout;
    private AlbumResultImage resultImage;
    private ImageView shareAvatarImage, deleteImage, sealImage;
    private TextView shareText, safeDescText, safeTitleText;
    private SafeModeMarkView safeModeMark;
    private RelativeLayout parentLayout;
    private FrameLayout skinImageLayout;
    private ViewGroup hdLayout;
    private HDBeautyBadge previewController;

    /**
     * Inner size of parentLayout after padding, set in adjustImageSize and reused by showSealMark
     * to centre the seal on the image.
     */
    private float containerWidth;
    private float containerHeight;
    private float imageWidth;
    private float imageHeight;

    /**
     * Scroll of the result image at the last pan; kept so pan and zoom translations of the seal
     * can be added together.
     */
    private float scrollX;
    private float scrollY;
    /**
     * Extra seal translation from the last zoom, computed in onScaleChanged; zero until the first
     * scale change.
     */
    private float sealOffsetX;
    private float sealOffsetY;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_safe_make_album_result;
    }

    /**
     * The argument keys here must match those read in onCreate, including the clip id key, which
     * is spelt the same odd way on both sides.
     */
    public static SafeMakeAlbumResultFragment newInstance(int pos, String videoId, String picId, String clipId, String resultUrl) {
        SafeMakeAlbumResultFragment fragment = new SafeMakeAlbumResultFragment();
        Bundle args = new Bundle();
        args.putInt("key_pos", pos);
        args.putString("key_videoid", videoId);
        args.putString("key_picid", picId);
        args.putString("ley_clipid", clipId);
        args.putString("key_result_url", resultUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assertions are usually off on Android, so a fragment built without newInstance reaches
        // the next line with null arguments and fails there.
        assert args != null;
        position = args.getInt("key_pos");
        videoId = args.getString("key_videoid");
        clipId = args.getString("ley_clipid");
        picId = args.getString("key_picid");
        resultUrl = args.getString("key_result_url");
        // Gives the HD beauty preview child fragment the result URL and video id; later media
        // changes come back through onMediaUpdated.
        BriefMediaInfo media = new BriefMediaInfo(null, null, null, resultUrl, null, videoId);
        HDBeautyPreviewFragment.Companion.show(getChildFragmentManager(), media);
    }

    @Override
    protected void initViews(View rootView) {
        hdLayout = rootView.findViewById(R.id.rlHD);
        // Read before any image loads, so showSealMark already knows which watermark style to
        // draw.
        watermarkType = KvStorage.getAppString("protected_video_watermark_type", "stamp");

        rootContainer = rootView.findViewById(R.id.root_container);
        closeLayout = rootView.findViewById(R.id.closeLayout);
        remakeLayout = rootView.findViewById(R.id.tvMake);
        bottomLayout = rootView.findViewById(R.id.bottomLayout);
        resultImage = rootView.findViewById(R.id.resultImg);
        // Zoom and slide-down closing are turned on, and this fragment receives the resulting
        // onPan, onScaleChanged and onSlideClose events.
        resultImage.setScaleEnable(true);
        resultImage.setSlideDownToCloseEnable(true);
        resultImage.setEventListener(this);
        shareLayout = rootView.findViewById(R.id.shareLayout);
        shareAvatarImage = rootView.findViewById(R.id.shareAvatarImg);
        shareText = rootView.findViewById(R.id.shareTv);
        safeDescText = rootView.findViewById(R.id.safeDescTv);

        parentLayout = rootView.findViewById(R.id.parentLayout);
        safeTextLayout = rootView.findViewById(R.id.safeTvLayout);
        deleteImage = rootView.findViewById(R.id.delImg);
        safeTitleText = rootView.findViewById(R.id.safeTitleTv);

        skinImageLayout = rootView.findViewById(R.id.skinImgLayout);
        safeModeMark = rootView.findViewById(R.id.safe_mode_mark);

        // Posted so it runs after layout, when getBottom and getHeight of the text and bottom bars
        // are real values rather than zero. Top padding grows to clear the safe text block plus
        // its bottom margin, and bottom padding grows to clear the bottom bar plus both its
        // margins. Example: top padding 0, text bottom 120 and margin 16 give 136. adjustImageSize
        // reads this padding to find the free area.
        parentLayout.post(new Runnable() {
            @Override
            public void run() {
                int paddingLeft = parentLayout.getPaddingLeft();
                int paddingRight = parentLayout.getPaddingRight();
                int paddingTop = parentLayout.getPaddingTop();
                int paddingBottom = parentLayout.getPaddingBottom();

                ViewGroup.LayoutParams textLayoutParams = safeTextLayout.getLayoutParams();
                int textLayoutBottomMargin = 0;
                // Layout params without margins add nothing.
                if (textLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    textLayoutBottomMargin = ((ViewGroup.MarginLayoutParams) textLayoutParams).bottomMargin;
                }
                paddingTop = paddingTop + textLayoutBottomMargin
                        + safeTextLayout.getBottom();

                ViewGroup.LayoutParams bottomLayoutParams = bottomLayout.getLayoutParams();
                int bottomLayoutTopMargin = 0, bottomLayoutBottomMargin = 0;
                if (bottomLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    bottomLayoutTopMargin = ((ViewGroup.MarginLayoutParams) bottomLayoutParams).topMargin;
                    bottomLayoutBottomMargin = ((ViewGroup.MarginLayoutParams) bottomLayoutParams).bottomMargin;
                }
                paddingBottom = paddingBottom + bottomLayoutTopMargin + bottomLayoutBottomMargin
                        + bottomLayout.getHeight();

                parentLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        });

        bindClickListeners();

        // loadData calls hide on this badge, so it has to exist before loadData runs.
        previewController = new HDBeautyBadge(this);
    }

    /**
     * Remake reopens the maker with this clip and picture in "remake" mode. The title opens the
     * protection web sheet only once a profile with a non-empty protect URL is bound. Close
     * finishes the host activity.
     */
    protected void bindClickListeners() {
        remakeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                MakeAlbumActivity.start(getContext(), clipId, picId, "remake", null);
            }
        });
        safeTitleText.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getProtectUrl())) {
                    WebBottomSheet3.Companion.show(SafeMakeAlbumResultFragment.this, getChildFragmentManager(),
                            mediaItem.getProtectUrl(), "知道了");
                }
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The activity may already be detached when the click arrives.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Clears the HD badge and requests the album detail; the answer comes back asynchronously
     * through showProfile.
     */
    protected void loadData() {
        previewController.hide();
        albumPresenter.openAlbumDetail(videoId);
    }

    /**
     * Binds a loaded profile to the views and then reloads the image from the profile's URL. The
     * owner id must be non-null, because equals is called on it. The delete button is shown only
     * to the owner.
     */
    private void bindItem(final SafeModeProfile i) {
        mediaItem = i;
        if (!i.getOwnerId().equals(AccountManager.getInstance().getUserId())) {
            deleteImage.setVisibility(View.GONE);
        } else {
            deleteImage.setVisibility(View.VISIBLE);
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Activity activity = getActivity();
                    // The remove confirmation belongs to the preview activity; under any other
                    // host the delete click does nothing.
                    if (activity instanceof VideoPreviewAct) {
                        ((VideoPreviewAct) activity).showRemoveConfirm();
                    }
                }
            });
        }
        safeDescText.setText(i.getSafeDesc());
        if (i.getShareUser() != null) {
            shareLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(shareLayout, View.VISIBLE);
            ImageLoader.display(i.getShareUser().getUserAvatar(), shareAvatarImage);
            shareText.setText("发送给@" + i.getShareUser().getUserName());
            // The avatar, the text and the whole row each share the image with the same suggested
            // user.
            shareAvatarImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    albumPresenter.shareImage(i.getShareUser().getUserId(), videoId);
                }
            });
            shareText.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    albumPresenter.shareImage(i.getShareUser().getUserId(), videoId);
                }
            });
            shareLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    albumPresenter.shareImage(i.getShareUser().getUserId(), videoId);
                }
            });
        } else {
            shareLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
        }
        // Remake is only ever hidden here, never shown again, while the preview activity reports
        // its preview as visible.
        if ((getActivity() instanceof VideoPreviewAct) && VideoPreviewAct.Companion.isPreviewVisible()) {
            remakeLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(remakeLayout, View.GONE);
        }
        // Stops before the URL swap when detached, because loadImage needs a context for Glide.
        if (getContext() == null) {
            return;
        }
        // The profile's URL replaces the one passed in the arguments.
        this.resultUrl = i.getProfileUrl();
        loadImage();
    }

    /**
     * Loads the result bitmap with 8 dp rounded corners, taking one of three paths. If the
     * threshold is zero or below, the URL is shown directly. If a cache file exists for the URL,
     * that file is shown. Otherwise the downloaded bitmap goes through the media SDK photo
     * processor, which writes to the cache path, so a later load can take the cached branch.
     */
    private void loadImage() {
        // Skipped after state is saved, which avoids starting loads and adding views once the
        // fragment may be torn down.
        if (getChildFragmentManager().isStateSaved()) {
            return;
        }
        // Clears the previous picture so it does not stay on screen while the new one loads.
        resultImage.setImageDrawable(null);

        if (MMCVHelper.expressionThreshold <= 0.0) {
            Glide.with(getContext()).asBitmap().load(resultUrl).apply(RequestOptions.bitmapTransform(new RoundedCorners(ViewUtils.dpToPx(8.0F))))
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(resultImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            adjustImageSize(resource);
                            resultImage.setImageBitmap(resource);
                        }
                    });
            return;
        }
        // May be null when no cache entry maps to this URL.
        final File cacheFile = FeatureConfigs.INSTANCE.getFileForKey(resultUrl);
        if (cacheFile != null && cacheFile.exists()) {
            Glide.with(getContext()).asBitmap().load(cacheFile.getAbsoluteFile()).apply(RequestOptions.bitmapTransform(new RoundedCorners(ViewUtils.dpToPx(8.0F))))
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(resultImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            adjustImageSize(resource);
                            resultImage.setImageBitmap(resource);
                        }
                    });
        } else {
            // A plain target is used so the raw bitmap is not put into the view; either the
            // processed result or, on failure, the raw bitmap is shown later.
            Glide.with(getContext()).asBitmap().load(resultUrl).apply(RequestOptions.bitmapTransform(new RoundedCorners(ViewUtils.dpToPx(8.0F))))
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            Activity activity = getActivity();
                            // The download can finish after the activity has finished, and then
                            // nothing is laid out or processed.
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            adjustImageSize(resource);
                            long startTime = System.currentTimeMillis();
                            // The processor renders into a GL texture view sized in bitmap pixels
                            // and added to the skin layout. The start time is captured for the
                            // completion log.
                            FastImageGLTextureView textureView = new FastImageGLTextureView(getContext());
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(resource.getWidth(), resource.getHeight());
                            skinImageLayout.addView(textureView, layoutParams);
                            MediaSdkProcessor processor = MediaSdk.createPhotoProcessor();
                            processor.setConfig(RecorderConfig.getDefaultConfig());
                            processor.prepare(getContext(), resource, textureView, cacheFile.getAbsolutePath());
                            processor.setProcessListener(new MediaSdkProcessor.ProcessListener() {
                                @Override
                                public void onProcessCompleted(String realPath) {
                                    // Completion is posted to the main thread, so the Glide load
                                    // and view update run there whichever thread calls the
                                    // listener.
                                    MainThreadExecutor.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MDLog.i("MakeAlbum", "onProcessCompleted: time:" + (System.currentTimeMillis() - startTime) + " ms, path:" + realPath);
                                            if (getContext() != null) {
                                                Glide.with(getContext()).load(realPath).apply(RequestOptions.bitmapTransform(new RoundedCorners(ViewUtils.dpToPx(8.0F)))).into(resultImage);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onProcessFailed() {
                                    MDLog.i("MakeAlbum", "onProcessFailed");
                                    MainThreadExecutor.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Falls back to the unprocessed bitmap, unless it has
                                            // been recycled meanwhile.
                                            if (getContext() != null && !resource.isRecycled()) {
                                                resultImage.setImageBitmap(resource);
                                            }
                                        }
                                    });
                                }
                            });
                            // The processor runs with the configured expression threshold and zero
                            // intensity, on the full bitmap size.
                            processor.setExpressionThreshold(MMCVHelper.expressionThreshold);
                            processor.setIntensity(0.0F);
                            processor.process(null, null, resource.getWidth(), resource.getHeight());
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        }
    }

    /**
     * Scales the image view to fit inside the padded container while keeping the bitmap's aspect
     * ratio, using the larger of the two shrink ratios. Example: a 1080x1920 bitmap in a 900x1200
     * area gives ratios 1.2 and 1.6, so it divides by 1.6 to 675x1200. Smaller bitmaps are
     * enlarged the same way: 540x960 gives 0.8, and also ends up at 675x1200. Then the seal is
     * placed.
     */
    private void adjustImageSize(Bitmap resource) {
        if (resource == null) {
            return;
        }
        if (resource.isRecycled()) {
            return;
        }
        float resWidth = resource.getWidth();
        float resHeight = resource.getHeight();
        MDLog.i("MakeAlbum", "resource.width:" + resWidth + ", resource.height:" + resHeight);
        MDLog.i("MakeAlbum", "ratio:" + (resWidth / resHeight));
        // Depends on the padding set by the posted runnable in initViews.
        containerWidth = parentLayout.getWidth() - parentLayout.getPaddingLeft() - parentLayout.getPaddingRight();
        containerHeight = parentLayout.getHeight() - parentLayout.getPaddingTop() - parentLayout.getPaddingBottom();
        float adjustRatio = Math.max(resWidth / containerWidth, resHeight / containerHeight);

        imageWidth = resWidth / adjustRatio;
        imageHeight = resHeight / adjustRatio;

        ViewGroup.LayoutParams imageParams = resultImage.getLayoutParams();
        // Casting truncates, so the view can be up to one pixel smaller than the computed size.
        imageParams.width = (int) imageWidth;
        imageParams.height = (int) imageHeight;
        resultImage.setLayoutParams(imageParams);

        showSealMark();
    }

    /**
     * Starts the animated mark, or positions the stamp so its centre sits on the image's top edge
     * toward the right. The horizontal gap keeps the seal's right edge at least screenOffset from
     * the image's right edge. Example: image 675, seal 200, offset 150 gives a quarter slack of
     * 118.75 and a gap of 31.25. The seal's left edge is then 325 into the image, leaving 150 on
     * the right. The view is reused across calls.
     */
    private void showSealMark() {
        if (getContext() == null) {
            return;
        }
        if (TextUtils.equals(watermarkType, "animated")) {
            safeModeMark.start();
        } else {
            if (sealImage == null) {
                sealImage = new ImageView(getContext());
                sealImage.setImageResource(R.mipmap.ic_safe_mode_mark_seal);
            }
            // The rotation is set again on every call, so it holds whether the view is new or
            // reused.
            sealImage.setRotation(-10);
            Resources res = AppDirs.getApplication().getResources();
            int sealWidth = res.getDimensionPixelSize(R.dimen.safe_mode_seal_width);
            int sealHeight = res.getDimensionPixelSize(R.dimen.safe_mode_seal_height);
            int screenMargin = res.getDimensionPixelSize(R.dimen.safe_mode_screen_icon_margin);
            int screenSize = res.getDimensionPixelSize(R.dimen.safe_mode_screen_icon_size);
            int screenOffset = screenMargin + screenSize;

            // 調整坐標，使印章中心位於圖片上邊緣靠右處
            float gap = Math.max(0, screenOffset - 1f * (imageWidth - sealWidth) / 4);
            // getLeft and getTop are relative to parentLayout's own parent, and the padding and
            // half the free space locate the image's left and top edges.
            float x = parentLayout.getLeft() + parentLayout.getPaddingLeft() + (containerWidth - imageWidth) / 2
                    + 3f * (imageWidth - sealWidth) / 4 - gap;
            float y = parentLayout.getTop() + parentLayout.getPaddingTop() + (containerHeight - imageHeight) / 2
                    - sealHeight / 2f;
            ViewGroup.LayoutParams textLayoutParams = safeTextLayout.getLayoutParams();
            int textLayoutBottomMargin = 0;
            if (textLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                textLayoutBottomMargin = ((ViewGroup.MarginLayoutParams) textLayoutParams).bottomMargin;
            }
            // 調整坐標，印章不得高於提示文字下方
            y = Math.max(y, safeTextLayout.getBottom() + textLayoutBottomMargin);
            // Margins count from the parent's top-left corner, so right alignment is removed and
            // top and left alignment are added.
            RelativeLayout.LayoutParams sealParams = new RelativeLayout.LayoutParams(sealWidth, sealHeight);
            sealParams.leftMargin = (int) x;
            sealParams.topMargin = (int) y;
            sealParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            sealParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            sealParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            sealImage.setLayoutParams(sealParams);

            // A view can have only one parent, so the seal is detached before being added again;
            // repeated calls would otherwise throw.
            if (sealImage.getParent() instanceof ViewGroup) {
                ((ViewGroup) sealImage.getParent()).removeView(sealImage);
            }
            rootContainer.addView(sealImage);
        }
    }

    /**
     * The presenter's callback: binds the profile, shows the unverified-face tip only while the
     * preview is visible, and then re-evaluates the watermark state.
     */
    @Override
    public void showProfile(SafeModeProfile profile) {
        bindItem(profile);
        if (VideoPreviewAct.Companion.isPreviewVisible()) {
            showUnverifyVideoTip(profile.getFaces());
        }
        updateWatermarkState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateWatermarkState();
    }

    /**
     * Protection is on only when a profile is bound, all its faces are locally verified and this
     * page is visible to the user. Then screenshots are monitored and the activity secures the
     * window for this position. In every other case both are undone.
     */
    private void updateWatermarkState() {
        if ((mediaItem != null) && mediaItem.isAllFacesLocalVerified() && getUserVisibleHint()) {
            ScreenshotMonitor.register(this);

            if (getActivity() instanceof VideoPreviewAct) {
                ((VideoPreviewAct) getActivity()).secureWindowForPage(position);
            }
        } else {
            ScreenshotMonitor.unregister(this);

            if (getActivity() instanceof VideoPreviewAct) {
                ((VideoPreviewAct) getActivity()).unsecureWindowForPage(position);
            }
        }
    }

    @Override
    public void hideProgress() {
        finishIfSingleClip();
    }

    @Override
    public void onScreenshot(String path) {
        ScreenshotMonitor.saveLastScreenshot(System.currentTimeMillis(), clipId);
    }

    /**
     * Shows the verification notice sheet at most once per user: the stored flag is set right
     * after the first display. It needs a bound profile whose notice flag is 1 and whose verify
     * URL is non-empty.
     */
    private void showProtectSheet() {
        if (mediaItem != null && mediaItem.getShow_face_verified_notice() == 1
                && !TextUtils.isEmpty(mediaItem.getProtectVerifyUrl())
                && !KvStorage.getUserBoolean("key_show_protect_btm_sheet", false)) {
            WebBottomSheet3.Companion.show(SafeMakeAlbumResultFragment.this, getChildFragmentManager(),
                    mediaItem.getProtectVerifyUrl(), "知道了");
            KvStorage.putUserValue("key_show_protect_btm_sheet", Boolean.valueOf(true));
        }
    }

    @Override
    public void onSelected() {
        showProtectSheet();
        previewController.hide();
    }

    @Override
    public HDBeautyPreviewFragment getPreviewFragment() {
        return HDBeautyPreviewFragment.Companion.findFragment(getChildFragmentManager());
    }

    @Override
    public ViewGroup getContainer() {
        return hdLayout;
    }

    @Override
    public void onStatusUpdated(HDStatusInfo status, boolean shouldDrawSeal) {
        previewController.bind(status, shouldDrawSeal);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (safeModeMark != null) {
            safeModeMark.pauseAnimations();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (safeModeMark != null) {
            safeModeMark.resumeAnimations();
        }
    }

    @Override
    public void onMediaUpdated(BriefMediaInfo media) {
        videoId = media.getVideoId();
        resultUrl = media.pickPlayUrl();
        loadImage();
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public Video getShareVideo() {
        return null;
    }

    @Override
    public Gif getShareGif() {
        return null;
    }

    @Override
    public void onDestroyView() {
        ScreenshotMonitor.unregister(this);
        super.onDestroyView();
        if (safeModeMark != null) {
            safeModeMark.stopAnimations();
        }
    }

    @Override
    public void showError() {

    }

    @Override
    public void showShareDialog(String id, String platform, String shareType) {

    }

    @Override
    public void onSlideClose(int progress) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onDragProgress(int progress) {

    }

    @Override
    public void onReset() {

    }

    /**
     * The seal's translation combines the inverse of the image scroll with the zoom offset, so pan
     * and zoom add together. Example: scroll 40 and zoom offset 10 give -30. The animated mark
     * follows the scroll only.
     */
    @Override
    public void onPan(float invalidateX, float invalidateY) {
        scrollX = resultImage.getScrollX();
        scrollY = resultImage.getScrollY();
        if (sealImage != null) {
            sealImage.setTranslationX(-scrollX + sealOffsetX);
            sealImage.setTranslationY(-scrollY + sealOffsetY);
        }
        if (safeModeMark != null) {
            safeModeMark.setTranslationX(-scrollX);
            safeModeMark.setTranslationY(-scrollY);
        }
    }

    /**
     * For the stamp, the horizontal offset grows with the zoom point's distance from the seal
     * centre, and the vertical offset with the zoom point's y. Example: scale 2, x 300 and centre
     * 200 give -100; y 50 gives -50. The seal scales around its horizontal centre and a vertical
     * pivot capped at half its height. The animated mark scales around the gesture point.
     */
    @Override
    public void onScaleChanged(float scale, int w, float x, int h, float y) {
        if (sealImage != null) {
            // The cast holds because showSealMark always gives the seal RelativeLayout params,
            // which carry margins.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sealImage.getLayoutParams();

            Resources res = AppDirs.getApplication().getResources();
            int sealWidth = res.getDimensionPixelSize(R.dimen.safe_mode_seal_width);
            int sealHeight = res.getDimensionPixelSize(R.dimen.safe_mode_seal_height);
            float screenCenterX = params.leftMargin + 1f * sealWidth / 2 - (parentLayout.getWidth() - imageWidth) / 2;
            float screenCenterY = Math.min(1f * sealHeight / 2, (parentLayout.getHeight() - imageHeight) / 2);
            float offsetX = -(x - screenCenterX);
            float offsetY = y - 0;
            sealOffsetX = offsetX * (scale - 1);
            sealOffsetY = -offsetY * (scale - 1);
            sealImage.setTranslationX(-scrollX + sealOffsetX);
            sealImage.setTranslationY(-scrollY + sealOffsetY);
            sealImage.setPivotX(1f * sealWidth / 2);
            sealImage.setPivotY(screenCenterY);
            sealImage.setScaleX(scale);
            sealImage.setScaleY(scale);
        }
        if (safeModeMark != null) {
            safeModeMark.setPivotX(x);
            safeModeMark.setPivotY(y);
            safeModeMark.setScaleX(scale);
            safeModeMark.setScaleY(scale);
        }
    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {

    }
}
