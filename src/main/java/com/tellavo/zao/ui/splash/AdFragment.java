/*
 * Shows a splash advertisement described by a BannerItem that reaches the fragment as JSON in its
 * arguments. onCreateView parses it and styles the footer and overlay. It then shows either a
 * still image, when there is no video URL, or a muted video, and each path records the impression
 * through EventTracker and AdManager. A skip countdown ends by asking the hosting SplashActivity
 * to open the next screen; remainSeconds is shared, under a lock, between a scheduled background
 * task and runnables posted to the main thread. Taps on the ad or its overlay can instead open
 * MainActivity with the ad's goto URL, and pausing or destroying the view cancels the countdown
 * and stops playback.
 */
package com.tellavo.zao.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.common.EventTracker;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.ui.main.MainActivity;
import com.tellavo.zao.ui.splash.cache.AdManager;
import com.tellavo.zao.ui.splash.model.BannerItem;
import com.tellavo.zao.util.ColorParser;
import com.google.gson.Gson;
import com.mm.util.thread.MainThreadExecutor;
import com.mm.util.thread.Scheduler;
import com.mm.mediasdk.utils.DisplayUtils;

import java.io.File;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdFragment extends Fragment {

    private static final String LOG_TAG = "ZAO_AD";

    View rootView;

    /**
     * Seconds left before the ad is skipped; -1 marks a stopped countdown. It is written under a
     * lock on this fragment by both the scheduled tick and stopCountdown.
     */
    private long remainSeconds = -1;
    /**
     * Handle of the repeating tick, kept so stopCountdown can cancel it; null when no countdown
     * runs.
     */
    private ScheduledFuture countdownFuture;
    /**
     * Set only by bindAdViews, and set back to null when skipTime is not positive, so every
     * handler that checks it for null ignores an invalid ad.
     */
    private BannerItem adItem; // 广告配置

    // view
    private View adLayout;
    private VideoView videoView;
    private LinearLayout overlayLayout;
    private LinearLayout footerLayout;
    private TextView skipText;
    private TextView overlayText;
    private ImageView adImageView;
    private ImageView overlayIcon;
    private ImageView footIcon;

    /**
     * The item is serialized with Gson under "KEY_AD_ITEM"; bindAdViews reads the same key and
     * parses it back.
     */
    public static AdFragment newInstance(BannerItem bannerItem) {
        AdFragment fragment = new AdFragment();
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("KEY_AD_ITEM", new Gson().toJson(bannerItem));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ad, container, false);
        adLayout = rootView.findViewById(R.id.ad_layout);
        overlayLayout = rootView.findViewById(R.id.layout_overlay);
        footerLayout = rootView.findViewById(R.id.layout_footer);
        skipText = rootView.findViewById(R.id.iv_time_skip);
        overlayText = rootView.findViewById(R.id.tv_overlay_text);
        adImageView = rootView.findViewById(R.id.iv_image_ad);
        overlayIcon = rootView.findViewById(R.id.iv_overlay_icon);
        footIcon = rootView.findViewById(R.id.iv_foot_icon);

        // 点击跳过
        skipText.setOnClickListener(v -> {
            // The ad is skipped before tracking, and the skip event is only recorded when a valid
            // ad was bound.
            skipAd();

            BannerItem item = adItem;
            if (item != null) {
                EventTracker.trackAdSkip(item.bannerId);
            }
        });

        // 点击广告块跳去主页
        adLayout.setOnClickListener(v -> {
            if (adItem != null) {
                gotoMain();

                EventTracker.trackAdClick(adItem.bannerId);
            }
        });

        // 点击广告文字
        overlayLayout.setOnClickListener(v -> {
            if (adItem != null) {
                gotoMain();

                EventTracker.trackAdBannerClick(adItem.bannerId);
            }
        });

        // Order matters: bindAdViews sets adItem, and showImageAd and loadVideo both return early
        // while it is null.
        bindAdViews();

        showImageAd();
        loadVideo();
        return rootView;
    }

    /**
     * 跳去主页
     */
    private void gotoMain() {
        BannerItem item = adItem;
        if (item == null) {
            return;
        }

        // With an empty gotoUrl the splash stays open and the countdown keeps running, but the
        // clicks are still reported below.
        if (!TextUtils.isEmpty(item.gotoUrl)) {
            stopCountdown();

            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("KEY_TRANSMIT_GOTO", adItem.gotoUrl);
            startActivity(intent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        AdManager.reportClicks(adItem.onClicks);
    }


    private void loadVideo() {
        final BannerItem item = adItem;
        if (item == null || TextUtils.isEmpty(item.videoUrl)) {
            return;
        }
        videoView = rootView.findViewById(R.id.splash_video_view);
        // The video view only becomes visible for ads that have a video URL.
        if (videoView.getVisibility() != View.VISIBLE) {
            videoView.setVisibility(View.VISIBLE);
        }
        File file = AdManager.getCachedFile(adItem.videoUrl);
        // A null cached file means the video is not on disk yet, so the view stays white until
        // rendering starts and the background turns transparent.
        if (file == null) {
            videoView.setBackgroundColor(Color.WHITE);
        }
        videoView.setOnPreparedListener(mediaPlayer -> {

            if (mediaPlayer != null) {
                // Looping is enabled only when enableLoop equals 1; any other value plays the
                // video once.
                mediaPlayer.setLooping(adItem.enableLoop == 1);
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        MDLog.e(LOG_TAG, "Video play onInfo %d %s", what, extra);
                        // For a video ad, the first rendered frame is the point where the
                        // countdown starts and the impression is tracked, reported and marked as
                        // shown.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && videoView != null) {
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                            if (hasVideo()) {
                                startCountdown();
                            }

                            EventTracker.trackAdShow(adItem.bannerId);
                            AdManager.reportShows(adItem.onShows);

                            AdManager.markShown(adItem);
                            return true;
                        }
                        return false;
                    }
                });
                // The ad video always plays muted.
                mediaPlayer.setVolume(0, 0);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                MDLog.e(LOG_TAG, "Video onCompletion");
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                MDLog.e(LOG_TAG, "Video play error %d %s", what, extra);
                // Any playback error ends the ad and moves on to the next screen.
                skipAd();
                return true;
            }
        });
        // 未缓存时无法读取视频尺寸，直接按原布局播放
        if (file != null) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(file.getAbsolutePath());
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            try {
                mmr.release();
            } catch (Exception e) {
                MDLog.printErrStackTrace(LOG_TAG, e);
            }
            // The height is scaled to fill the screen width while keeping the aspect ratio: a
            // 1080x1920 video on a 1080-pixel-wide screen gives 1920 / 1080 * 1080 = 1920.
            int videoHeight = (int) (Integer.valueOf(height) * 1f / Integer.valueOf(width) * DisplayUtils.getScreenWidth());
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            lp.height = videoHeight;
            videoView.setLayoutParams(lp);
        }
        // Playback uses the video URL itself; the cached file only serves to size the view.
        videoView.setVideoPath(adItem.videoUrl);
        videoView.start();
    }

    /**
     * 根据广告数据绑定对应视图
     */
    private void bindAdViews() {
        Bundle args = getArguments();
        if (args == null) {
            MDLog.e(LOG_TAG, "AdFragment args == null");
            skipAd();
            return;
        }

        String json = args.getString("KEY_AD_ITEM", null);
        if (!TextUtils.isEmpty(json)) {
            adItem = new Gson().fromJson(json, BannerItem.class);
        }

        if (adItem == null) {
            MDLog.e(LOG_TAG, "adItem is null");
            skipAd();
            return;
        }

        // A non-positive skip time counts as an invalid ad. Clearing adItem makes image, video and
        // click handling do nothing, and the splash moves on.
        if (adItem.skipTime <= 0) {
            MDLog.e(LOG_TAG, "skipTime <= 0");
            adItem = null;
            skipAd();
            return;
        }

        //底部样式
        if (TextUtils.isEmpty(adItem.footUrl) || adItem.footBgColor == null) {
            footerLayout.setVisibility(View.GONE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.setBackgroundColor(ColorParser.parseColorOrDefault(adItem.footBgColor, R.color.transparent));
            footIcon.setVisibility(View.VISIBLE);
            // The footer icon is loaded from AdManager's cached file for footUrl.
            ImageLoader.fromUrl(AdManager.getCachedFile(adItem.footUrl).getAbsolutePath())
                    .setWebp(true)
                    .into(footIcon);
        }

        //浮层
        if (adItem.overlay == null) {
            overlayLayout.setVisibility(View.GONE);
        } else {
            overlayLayout.setVisibility(View.VISIBLE);
            overlayText.setVisibility(View.VISIBLE);
            overlayIcon.setVisibility(View.VISIBLE);
            overlayLayout.setBackgroundColor(ColorParser.parseColorOrDefault(adItem.overlay.bgColor, R.color.transparent));
            // The same foreground color tints both the overlay icon and its text.
            overlayIcon.setColorFilter(ColorParser.parseColorOrDefault(adItem.overlay.fgColor, R.color.transparent));
            overlayIcon.setImageResource(R.mipmap.ad_overlay_ic);
            overlayText.setTextColor(ColorParser.parseColorOrDefault(adItem.overlay.fgColor, R.color.transparent));
            overlayText.setText(adItem.overlay.text);
        }
    }

    /**
     * 展示图片广告
     */
    private void showImageAd() {
        BannerItem item = adItem;
        if (item == null) {
            return;
        }

        // An image ad is shown only when there is no video URL; video ads are handled by
        // loadVideo.
        if (TextUtils.isEmpty(item.videoUrl) && !TextUtils.isEmpty(adItem.imgUrl)) {
            if (adImageView.getVisibility() != View.VISIBLE) {
                adImageView.setVisibility(View.VISIBLE);
            }
            ImageLoader.fromUrl(AdManager.getCachedFile(adItem.imgUrl).getAbsolutePath())
                    .setWebp(true)
                    .into(adImageView);

            EventTracker.trackAdShow(adItem.bannerId);
            AdManager.reportShows(adItem.onShows);

            AdManager.markShown(adItem);
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        if (adItem == null) {
            skipAd();
            return;
        }

        // The count is reset to the full skipTime on every call, so an image ad that resumes
        // starts its countdown over.
        remainSeconds = adItem.skipTime;
        if (adItem.skipTime > 0 && skipText.getVisibility() != View.VISIBLE) {
            skipText.setVisibility(View.VISIBLE);
        }

        String skipContent;
        if (TextUtils.isEmpty(adItem.skipText)) {
            // The default label shows the seconds directly, e.g. skipTime 5 gives "跳过 5s". A
            // custom skipText is used as a format string that receives the seconds as a string,
            // and a format that throws falls back to plain "跳过".
            skipContent = "跳过 " + remainSeconds + "s";
        } else {
            try {
                skipContent = String.format(adItem.skipText, "" + remainSeconds);
            } catch (Throwable e) {
                MDLog.printErrStackTrace(LOG_TAG, e);
                skipContent = "跳过";
            }
        }
        skipText.setText(skipContent);

        // Ticks run off the main thread on a fixed schedule measured in seconds. UI work is posted
        // back to the main thread under getTaskKey so stopCountdown can cancel it.
        countdownFuture = Scheduler.scheduleAtFixedRate(2, new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = getActivity();

                synchronized (AdFragment.this) {
                // Once stopCountdown has set -1, a tick that is already running sees a
                // non-positive value and does nothing.
                if (currentActivity != null && !currentActivity.isFinishing() && remainSeconds > 0) {
                    remainSeconds--;
                    MDLog.i(LOG_TAG, "AD REMAIN TIME : %d", (int) remainSeconds);

                    // With skipTime 3 the ticks give 2 and 1, which update the label, and then 0,
                    // which posts skipAd.
                    if (remainSeconds > 0) {
                        // 更新倒计时数字
                        MainThreadExecutor.postDelayed(getTaskKey(), new Runnable() {
                            @Override
                            public void run() {
                                String skipContent;
                                if (TextUtils.isEmpty(adItem.skipText)) {
                                    skipContent = "跳过 " + remainSeconds + "s";
                                } else {
                                    try {
                                        skipContent = String.format(adItem.skipText, "" + remainSeconds);
                                    } catch (Throwable e) {
                                        MDLog.printErrStackTrace(LOG_TAG, e);
                                        skipContent = "跳过";
                                    }
                                }
                                skipText.setText(skipContent);
                            }
                        }, 500);
                    }
                    if (remainSeconds <= 0) {
                        // 跳过广告
                        MainThreadExecutor.postDelayed(getTaskKey(), new Runnable() {
                            @Override
                            public void run() {
                                skipAd();
                            }
                        }, 0);
                    }
                }
                }
            }
        }, 1, 1, TimeUnit.SECONDS);

    }

    /**
     * 停止倒计时
     */
    private void stopCountdown() {
        // Setting -1 under the same lock as the tick keeps a tick that is already in flight from
        // decrementing or skipping again.
        synchronized (this) {
            this.remainSeconds = -1;
        }
        if (countdownFuture != null) {
            // Passing true also interrupts a tick that is currently running.
            countdownFuture.cancel(true);
            countdownFuture = null;
        }

        // Removes label updates and skip calls that are already posted but have not run yet.
        MainThreadExecutor.cancelAllRunnables(getTaskKey());

    }


    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen pauses the ad. onResume restarts the countdown for image ads, and for
        // video ads it restarts when rendering begins again.
        stopCountdown();

        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Video ads do not start the countdown here; they wait for the first rendered frame in
        // loadVideo.
        if (!hasVideo()) {
            startCountdown();
        }

        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    private boolean hasVideo() {
        return adItem != null && !TextUtils.isEmpty(adItem.videoUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopCountdown();
        if (videoView != null && videoView.isPlaying()) {
            try {
                videoView.stopPlayback();
            } catch (Throwable e) {
                MDLog.printErrStackTrace(LOG_TAG, e);
            }
        }
    }


    private void skipAd() {
        stopCountdown();
        // The cast requires the host activity to be a SplashActivity. openNextScreen is skipped
        // when the activity is gone or finishing.
        SplashActivity activity = (SplashActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.openNextScreen();
        }
    }

    private String getTaskKey() {
        // Class name plus hash code gives each fragment instance its own key for grouping and
        // cancelling its main-thread runnables.
        return getClass().getName() + hashCode();
    }

}
