package com.tellavo.zao.album.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.album.contract.MakeAlbumContract;
import com.tellavo.zao.album.pageindicator.PageIndicator;
import com.tellavo.zao.album.pager.ClipPagerAdapter;
import com.tellavo.zao.album.presenter.MakeAlbumPresenter;
import com.tellavo.zao.album.widget.AlbumResultImage;
import com.tellavo.zao.common.EventTracker;
import com.tellavo.zao.common.widget.FlowTagLayout;
import com.tellavo.zao.framework.util.StatusBarUtil;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.material.MaterialContract;
import com.tellavo.zao.material.presenter.ClipActionPresenterImpl;
import com.tellavo.zao.material.clip.MaterialDelEvent;
import com.tellavo.zao.material.clip.MaterialRefreshEvent;
import com.tellavo.zao.models.FaceInfo;
import com.tellavo.zao.models.ReportModel;
import com.tellavo.zao.models.TokenTransferData;
import com.tellavo.zao.models.VideoClip;
import com.tellavo.zao.models.album.AlbumMakeCheckRes;
import com.tellavo.zao.models.album.AlbumMakeRes;
import com.tellavo.zao.models.album.MakeAlbumListRes;
import com.tellavo.zao.models.album.PicClip;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.models.db.Gif;
import com.tellavo.zao.models.db.Video;
import com.tellavo.zao.models.share.ShareModel;
import com.tellavo.zao.payment.model.UserVipInfo;
import com.tellavo.zao.payment.presenter.Pay4VipViewModel;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.subscribe.bean.Subscription;
import com.tellavo.zao.subscribe.contract.SubscribeContract;
import com.tellavo.zao.subscribe.presenter.SubscribePresenter;
import com.tellavo.zao.subscribe.view.SubscribeDetailActivity;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.base.recyclerview.OnItemClickListener2;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.ui.choosemedia.ShareFeatureActivity;
import com.tellavo.zao.ui.choosemedia.tag.TagHolder;
import com.tellavo.zao.ui.dialog.ZaoBtmListDialog;
import com.tellavo.zao.ui.dialog.bottom.BottomReportDialog;
import com.tellavo.zao.ui.share.contract.ShareDialogContract;
import com.tellavo.zao.ui.share.dialog.VideoClipShareDialog;
import com.tellavo.zao.ui.share.presenter.ShareConfigPresenter;
import com.tellavo.zao.ui.share.presenter.SharePresenter;
import com.tellavo.zao.ui.web.WebActivity;
import com.tellavo.zao.ui.web.WebBottomSheet;
import com.tellavo.zao.util.CollectionUtils;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.DrawableUtils;
import com.tellavo.zao.util.FilePathUtil;
import com.tellavo.zao.util.ImageUtils2;
import com.tellavo.zao.util.MemoryCache;
import com.tellavo.zao.util.PermissionUtil;
import com.tellavo.zao.util.StatisticsTextUtil;
import com.tellavo.zao.util.StatisticsReporter;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.util.event.EventBus;
import com.tellavo.zao.util.event.model.BaseEvent;
import com.tellavo.zao.util.text.TextEllipsizer;
import com.tellavo.zao.util.toast.ToastHelper;
import com.tellavo.zao.util.toast.Toaster;
import com.tellavo.zao.video.adapter.FaceListAdapter;
import com.tellavo.zao.video.adapter.LabelViewFactory;
import com.tellavo.zao.video.bean.CopyRightInfo;
import com.tellavo.zao.video.view.VideoPreviewAct;
import com.tellavo.zao.video.widget.CascadingAnimationView;
import com.mm.util.StringUtils2;
import com.mm.util.thread.MainThreadExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

public class MakeAlbumActivity extends BaseActivity implements MakeAlbumContract.View2, MaterialContract.MaterialPresenter, SubscribeContract.SubscribeResultView, ShareDialogContract.ShareDialogView {

    /**
     * Request code that onActivityResult checks before reading a face-picker result; results with
     * any other request code are ignored there.
     */
    private static final int REQUEST_EDIT_FEATURE = 0x110;
    /**
     * Default delay in seconds for the start-page exposure timer in initPresenter, used when app
     * storage holds no value under its key.
     */
    private static final int VIEW_TIMEOUT = 3;
    /**
     * These key strings name both the Intent extras written by start and the Bundle entries
     * written by onSaveInstanceState, so launch, first read and restore must keep using the same
     * constants.
     */
    private static final String KEY_CLIP_ID = "key_clip_id";
    private static final String KEY_INDEX = "key_index";
    private static final String KEY_PIC_ID = "key_pic_id";
    private static final String KEY_VIEW_PUBLISH = "key_view_publish";
    private static final String KEY_LOG_MAP = "key_logmap";
    private static final String KEY_SOURCE_TYPE = "statics_source_type";
    private static final String KEY_SOURCE_DATA = "statics_source_data";
    /**
     * Tag of the one-second make-status poll posted to MainThreadExecutor by scheduleMakeCheck.
     */
    private static final String TAG_TASK = "MakeAlbumTaskTag";
    /**
     * Joined with hashCode() to form the effective-view timer tag, so onResume and onPause cancel
     * only this instance's timer.
     */
    private static final String TAG_EFFECTIVE_VIEW = "logeff";

    /**
     * Line cap for the hidden measuring view and for the expanded introduction; the collapsed
     * introduction is held at one line.
     */
    private static final int INTRO_MAX_LINES = 10;

    /**
     * Views of the result overlay; all of them stay null until showResultImage inflates
     * resultViewStub for the first time.
     */
    private RelativeLayout resultImageParent;
    private AlbumResultImage resultImage;
    private RelativeLayout resultBottomLayout;
    private RelativeLayout albumResultLayout;
    private ImageView resultCloseImage;
    private TextView resultSaveText;
    private RelativeLayout webLayout;
    private TextView lookTimeDesc;
    private ImageView collectionImage;
    private TextView collectionCountText;
    private ImageView shareImage;
    private ImageView subscribeIcon;
    private TextView subscribeNameText;
    private TextView uploadNameText;
    private TextView subscribeStatusText;
    private ImageView subscribedIcon;
    private LinearLayout subscribeInfoLayout;

    private TextView publishText;
    private TextView viewMakeText;
    private View tryMakeLayout;
    private ImageView tryMakeDeleteImage;
    private TextView pageNumText;
    private PageIndicator pageIndicator;
    private View makeContentView;
    /**
     * Kept so that a new open or close scale animation can cancel the one still running before it
     * starts.
     */
    private ScaleAnimation scaleInAnimation;
    private ScaleAnimation scaleOutAnimation;
    /**
     * True from showResultImage until hideResultImage begins; it stops a second open and makes the
     * back key close the overlay before leaving the activity.
     */
    private boolean resultShowing;
    private ZaoBtmListDialog bottomListDialog;
    /**
     * Created by setupIntroAnimators only after both intro heights are measured; the spread and
     * fold handlers return early while either animator is null or running.
     */
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;
    /**
     * Null until the overlay is first shown; once set, the overlay views above have been found and
     * their listeners bound, so later calls skip inflating.
     */
    private ViewStub resultViewStub;
    private CascadingAnimationView cascadingView;

    /**
     * Built in initPresenters with the log map; all album loading, making, polling, favoriting and
     * deleting go through it.
     */
    private MakeAlbumContract.Presenter albumPresenter;
    /**
     * Null until onAlbumDetailLoaded stores the loaded response.
     */
    private MakeAlbumListRes albumListRes;
    private PicClip currentPicClip;
    /**
     * Page shown: taken from the Intent, replaced by the position of a matching picId after
     * loading, then updated on every page selection and saved with the instance state.
     */
    private int currentIndex;
    private String logMap;
    private String clipId;
    /**
     * Face media picked by the user; seeded from FeatureConfigs when the presenters start and
     * replaced after a successful pick, and pre-filled into pictures that have exactly one face.
     */
    private FeatureMedia chosenFeatureMedia;
    /**
     * One FaceListAdapter per picId, so the faces chosen for a picture survive paging away and
     * coming back.
     */
    private Map<String, FaceListAdapter> faceAdapterCache = new HashMap<>();
    private String albumTitle;
    private String sourceType;
    private String sourceData;
    /**
     * Set once by reportEffectiveView; afterwards no effective-view timer is scheduled.
     */
    private boolean viewReported = false;
    /**
     * True when launched to view a published result: hides the face list and make area, shows the
     * try-make bar, loads the album detail instead of the source lists and limits the menu to
     * delete.
     */
    private boolean viewPublishMode = false;
    /**
     * Replaced in initPresenter from app storage; multiplied by 1000 for the timer delay.
     */
    private int viewTimeoutSeconds = VIEW_TIMEOUT;
    private ShareConfigPresenter shareConfigPresenter;
    private VideoClipShareDialog videoClipShareDialog;
    /**
     * Built while the activity object is constructed, before onCreate, with this activity as their
     * view.
     */
    private final SharePresenter sharePresenter = new SharePresenter(this);
    private final MaterialContract.ClipSelectionCallback materialPresenter = new ClipActionPresenterImpl(this);
    /**
     * Row tapped last in a face list; after the picker returns, that row index receives the chosen
     * media in every cached adapter that has that many rows.
     */
    private int selectedFaceIndex;
    /**
     * Picture ids already passed to logPicLook, so going back to a picture does not log its look
     * again.
     */
    private List<String> reportedPicIds = new ArrayList<>();
    private String introText;
    private boolean introExpanded;
    /**
     * Pixel height of the one-line introduction; -1 means not measured yet, and the first
     * measurement in showPicClip is reused for all later pages.
     */
    private int collapsedHeight = -1;
    /**
     * Height of the full introduction plus its toggle, measured again each time the intro text or
     * face list visibility changes.
     */
    private int expandedHeight;
    private FaceListAdapter faceAdapter;

    /**
     * Bound to this activity's lifecycle; its subscribe and unsubscribe results come back through
     * onSubscribed and onUnsubscribed.
     */
    private final SubscribePresenter subscribePresenter = new SubscribePresenter(this.getLifecycle(), this);
    /**
     * Holds Integer page positions that counted as viewed, plus one String entry once all were
     * seen; onPageViewed compares its size with the page count.
     */
    private final Set<Object> viewedKeys = new HashSet<>();
    private ViewPager albumViewPager;
    private ClipPagerAdapter albumAdapter;
    private RecyclerView faceRecycler;
    private TextView makeButton;
    private ImageView menuIcon;
    private ImageView backIcon;
    private TextView spreadText;
    private TextView foldText;
    private TextView introMeasureText;
    private TextView introTextView;
    private ViewGroup introLayout;
    private View introBgView;
    private ViewGroup contentContainer;
    private ImageView webIcon;
    private TextView webDescText;

    /**
     * The shorter overloads below each forward to the full start, passing index 0, viewPublish
     * false and null for any value they do not take.
     */
    public static void start(Context context, String clipId, String type, String data) {
        start(context, clipId, 0, null, null, false, type, data);
    }

    public static void start(Context context, String clipId, String picId, String type, String data) {
        start(context, clipId, 0, picId, null, false, type, data);
    }

    public static void start(Context context, String clipId, int index, String type, String data) {
        start(context, clipId, index, null, null, false, type, data);
    }

    public static void start(Context context, String clipId, int index, boolean viewPublish, String type, String data) {
        start(context, clipId, index, null, null, viewPublish, type, data);
    }

    public static void start(Context context, String clipId, int index, String logmap, String type, String data) {
        start(context, clipId, index, null, logmap, false, type, data);
    }

    /**
     * Empty picId, logmap, type and data are left out of the Intent, so the reader gets null for
     * them; clipId, index and viewPublish are put every time.
     */
    public static void start(Context context, String clipId, int index, String picId, String logmap, boolean viewPublish, String type, String data) {
        Intent intent = new Intent(context, MakeAlbumActivity.class);
        intent.putExtra(KEY_CLIP_ID, clipId);
        intent.putExtra(KEY_INDEX, index);
        if (!TextUtils.isEmpty(picId)) {
            intent.putExtra(KEY_PIC_ID, picId);
        }
        if (!TextUtils.isEmpty(logmap)) {
            intent.putExtra(KEY_LOG_MAP, logmap);
        }
        intent.putExtra(KEY_VIEW_PUBLISH, viewPublish);
        if (!TextUtils.isEmpty(type)) {
            intent.putExtra(KEY_SOURCE_TYPE, type);
        }
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra(KEY_SOURCE_DATA, data);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_make_album;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentContainer = findViewById(R.id.fl_album_content);
        introBgView = findViewById(R.id.v_spread_introduction_bg);
        introLayout = findViewById(R.id.vg_intro);
        introMeasureText = findViewById(R.id.tv_intro_measure);
        // The hidden measuring copy may wrap up to ten lines; its line count later decides whether
        // a spread or fold toggle appears.
        introMeasureText.setMaxLines(INTRO_MAX_LINES);
        introTextView = findViewById(R.id.tv_intro);
        spreadText = findViewById(R.id.tv_spread);
        foldText = findViewById(R.id.tv_fold);
        albumViewPager = findViewById(R.id.albumViewPager);
        faceRecycler = findViewById(R.id.recyclerview);
        faceRecycler.setLayoutManager(new LinearLayoutManager(MakeAlbumActivity.this, RecyclerView.VERTICAL, false));
        backIcon = findViewById(R.id.iv_back);
        menuIcon = findViewById(R.id.iv_menu_action);
        makeButton = findViewById(R.id.fab_make);
        webLayout = findViewById(R.id.rl_web);
        cascadingView = findViewById(R.id.cascading);
        webIcon = findViewById(R.id.iv_web_icon);
        webDescText = findViewById(R.id.tv_web_des);
        lookTimeDesc = findViewById(R.id.video_look_time_desc);
        collectionImage = findViewById(R.id.collectionImg);
        collectionCountText = findViewById(R.id.collectionCountTv);
        shareImage = findViewById(R.id.shareImg);
        uploadNameText = findViewById(R.id.tv_upload_name);
        subscribeInfoLayout = findViewById(R.id.ll_subscribe_info);
        subscribeIcon = findViewById(R.id.iv_subscribe_icon);
        subscribeNameText = findViewById(R.id.tv_subscribe_name);
        subscribeStatusText = findViewById(R.id.tv_subscribe_status);
        subscribedIcon = findViewById(R.id.iv_subscribed);

        // Opens the subscription's own page using the id of the album's subscription.
        subscribeInfoLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                //跳转到博主个人页
                SubscribeDetailActivity.start(MakeAlbumActivity.this, albumListRes.albumClip.getSubscription().getId());
            }
        });
        subscribeStatusText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The locally stored follow flag chooses between unsubscribe and subscribe; the
                // flag and the button change only after the presenter answers.
                if (albumListRes.albumClip.subscription.isFollowed()) {
                    subscribePresenter.unsubscribe(0, albumListRes.albumClip.getSubscription().getId());
                } else {
                    subscribePresenter.subscribe(0, albumListRes.albumClip.getSubscription().getId());
                }
            }
        });
        subscribedIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                subscribePresenter.unsubscribe(0, albumListRes.albumClip.getSubscription().getId());
            }
        });
        pageNumText = findViewById(R.id.numTv);
        pageIndicator = findViewById(R.id.pageIndicator);
        makeContentView = findViewById(R.id.make_content);
        tryMakeLayout = findViewById(R.id.tryMakeLayout);
        viewMakeText = findViewById(R.id.viewMakeTv);
        publishText = findViewById(R.id.publishTv);
        tryMakeDeleteImage = findViewById(R.id.tryMakeDelImg);
        StatusBarUtil.setStatusBarColor2(this, Color.parseColor("#000000"), 0);
        com.tellavo.zao.video.view.StatusBarUtil.Companion.setLightStatusBar(this, getWindow(), true);
        // Must be paired with the unregister in onDestroy; receiveFeatureEvent and receiveEvent
        // are delivered on the main thread.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        super.initData();

        //监听ViewPager页码变化
        albumViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page changes that arrive before any pictures are loaded, or with an empty list,
                // leave the display untouched.
                if (albumListRes == null || albumListRes.picClips == null) {
                    return;
                }
                if (albumListRes.picClips.size() == 0) {
                    return;
                }

                // currentIndex is updated before showPicClip so that delete and saved state refer
                // to the page now on screen. The counter is one-based: position 0 of 5 pictures
                // shows 1/5.
                currentIndex = position;
                PicClip currentClip = albumListRes.picClips.get(position);
                showPicClip(currentClip);
                pageNumText.setText((position + 1) + "/" + albumListRes.picClips.size());

                // Logs each picture's look only the first time its page is selected.
                if (!reportedPicIds.contains(currentClip.picId)) {
                    reportedPicIds.add(currentClip.picId);
                    albumPresenter.logPicLook(clipId, currentClip.picId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Makes without transfer; updateMakeButton keeps the button unclickable until some face of
        // the current picture has a replacement.
        makeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                submitMake(false);
            }
        });

        webLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                CopyRightInfo copyRightInfo = getPicCopyRight();
                WebActivity.startWithUrl(context, copyRightInfo.getUrl());
            }
        });

        webIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                CopyRightInfo copyRightInfo = getPicCopyRight();
                WebActivity.startWithUrl(context, copyRightInfo.getUrl());
            }
        });

        collectionImage.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (albumListRes == null || albumListRes.albumClip == null) {
                    return;
                }
                VideoClip albumClip = albumListRes.albumClip;
                // A collectedVal of 1 counts as collected, so the tap asks to remove the favorite;
                // any other value asks to add it, and onFavoriteChanged then updates the icon and
                // count.
                if (albumClip.collectedVal == 1) {
                    albumPresenter.setFavorite(albumClip.id, false);
                } else {
                    albumPresenter.setFavorite(albumClip.id, true);
                }
            }
        });

        shareImage.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (albumListRes == null || albumListRes.albumClip == null) {
                    return;
                }
                // Asks for share configuration for this album id under the album_images type; the
                // dialog itself is built in share().
                shareConfigPresenter.onResult(albumListRes.albumClip.id, "album_images");
            }
        });

        backIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });

        menuIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showMoreMenu();
            }
        });

        viewMakeText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                //查看
                showResultImage(currentPicClip.makeResultUrl, false);
            }
        });

        publishText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                //发布
                if (albumListRes == null || albumListRes.albumClip == null){
                    return ;
                }

                // Publishing is handed to the clip selection callback by album id; an empty id
                // does nothing.
                String videoId = albumListRes.albumClip.id;
                if (!TextUtils.isEmpty(videoId)){
                    materialPresenter.onSelect(videoId);
                }
            }
        });

        spreadText.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Refuses while the animators are not built yet or while either one runs, so the
                // two height animations never overlap.
                if (expandAnimator == null || expandAnimator.isRunning() ||
                        (collapseAnimator != null && collapseAnimator.isRunning())) {
                    return;
                }
                // Posted so the container height is read after the current layout pass.
                contentContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        int margin = contentContainer.getHeight();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
                        // A negative height is a wrap or match mode; on the first expand the
                        // container is fixed at its current pixel height and loses its ABOVE rule,
                        // so its size and place stop following the view it was laid out above
                        // while the intro grows.
                        if (layoutParams.height < 0) {
                            layoutParams.height = margin;
                            layoutParams.removeRule(RelativeLayout.ABOVE);
                            contentContainer.setLayoutParams(layoutParams);
                        }
                        // Enables scrolling within the expanded text, allows ten lines, starts
                        // from the collapsed pixel height and drops the ellipsis, so the animator
                        // can grow the view from its collapsed look.
                        introTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        introTextView.setMaxLines(INTRO_MAX_LINES);
                        ViewGroup.LayoutParams lps = introTextView.getLayoutParams();
                        lps.height = collapsedHeight;
                        introTextView.setLayoutParams(lps);
                        introTextView.setEllipsize(null);
                        expandAnimator.start();
                        // The dimming background fades in over the same 200 ms as the height
                        // animation.
                        introBgView.animate().setDuration(200).alpha(0.6f);
                    }
                });
            }
        });

        foldText.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Fold runs only when the collapse animator exists and neither animation is
                // running.
                if ((expandAnimator != null && expandAnimator.isRunning()) || collapseAnimator == null ||
                        collapseAnimator.isRunning()) {
                    return;
                }

                collapseAnimator.start();
                introBgView.animate().setDuration(200).alpha(0f);
            }
        });

        tryMakeDeleteImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                // The index check keeps the confirmation from opening when currentIndex is past
                // the list, for example when a requested picId was not found and left it at the
                // list size.
                if (albumListRes == null || CollectionUtils.isEmpty(albumListRes.picClips)
                        || currentIndex >= albumListRes.picClips.size()) {
                    return;
                }
                new AlertDialog.Builder(context)
                        .setMessage("确定删除吗？")
                        .setPositiveButton("确定", (dialogInterface, i) -> {
                            // Deletes the picture shown when the dialog is confirmed;
                            // onDeleteSuccess closes the activity.
                            albumPresenter.deletePicture(clipId, albumListRes.picClips.get(currentIndex).picId);
                        })
                        .setNegativeButton("取消", ((dialogInterface, i) -> {
                        }))
                        .show();
            }
        });
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        String clipId = getIntent().getStringExtra(KEY_CLIP_ID);
        if (StringUtils2.isEmpty(clipId)) {
            showToast("数据错误，请稍后再试");
            finish();
            return;
        }
        this.clipId = clipId;
        this.currentIndex = getIntent().getIntExtra(KEY_INDEX, 0);
        this.viewPublishMode = getIntent().getBooleanExtra(KEY_VIEW_PUBLISH, false);

        //增加一个 对曝光的计时
        int index = currentIndex;
        viewedKeys.add(index);
        viewTimeoutSeconds = KvStorage.getAppInt("200_effective_view_album", VIEW_TIMEOUT);
        MainThreadExecutor.schedule(hashCode() + "", new Runnable() {
            @Override
            public void run() {
                viewedKeys.add(index);
                // If the album has a single page, this call alone can complete the viewed set and
                // trigger the end-of-play and effective-view reports; if the album is not loaded
                // yet, onPageViewed does nothing.
                onPageViewed(index);
            }
        }, viewTimeoutSeconds * 1000);

        logMap = getIntent().getStringExtra(KEY_LOG_MAP);
        sourceType = getIntent().getStringExtra(KEY_SOURCE_TYPE);
        sourceData = getIntent().getStringExtra(KEY_SOURCE_DATA);

        initPresenters();
    }

    /**
     * Builds the album presenter and picks what to load from the mode; onRestoreInstanceState
     * calls it again, which requests the data once more.
     */
    private void initPresenters() {
        albumPresenter = new MakeAlbumPresenter(this, logMap);
        if (viewPublishMode) {
            albumPresenter.loadAlbumDetail(clipId);
        } else {
            albumPresenter.loadSourceLists(clipId);
        }

        shareConfigPresenter = new ShareConfigPresenter(this);
        // The face already selected elsewhere becomes the default for single-face pictures.
        chosenFeatureMedia = FeatureConfigs.INSTANCE.getSelectedMedia();

        initPreviewMode();
    }

    /**
     * Only publish-view mode changes the layout; in make mode the XML defaults stay.
     */
    private void initPreviewMode() {
        if (viewPublishMode) {
            makeContentView.setVisibility(View.GONE);
            faceRecycler.setVisibility(View.GONE);
            tryMakeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAlbumDetailLoaded(MakeAlbumListRes res) {
        reset();
        // An empty or missing picture list cannot be shown, so the activity closes with an error
        // toast.
        if (res == null || res.picClips == null|| res.picClips.size() == 0) {
            showToast("发生错误，请稍后再试E1");
            finish();
            return;
        }

        //预加载
        for (PicClip picClip : res.picClips) {
            MDLog.i("MakeAlbumPic", "preload picId:" + picClip.picId);
            Glide.with(context).load(picClip.url).preload();
        }

        // This second page listener only feeds the view statistics; display and page counter are
        // handled by the listener added in initData.
        albumAdapter = new ClipPagerAdapter(getSupportFragmentManager(), res.picClips);
        albumViewPager.setAdapter(albumAdapter);
        albumViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                viewedKeys.add(position);
                onPageViewed(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pageIndicator.setViewPager(albumViewPager);

        // The first picture is shown before the pager moves; when setCurrentItem later moves to
        // another position, that page is shown through onPageSelected.
        albumListRes = res;
        List<PicClip> picClips = albumListRes.picClips;
        if (picClips != null && picClips.size() > 0) {
            PicClip clip = picClips.get(0);
            if (clip != null) {
                showPicClip(clip);
            }
        }
        refreshSubscription();

        // Example: for picIds [a, b, c] and requested id b, currentIndex becomes 1; for an id not
        // in the list it becomes 3, so the block below is skipped and the pager stays on its first
        // page.
        String picId = getIntent().getStringExtra(KEY_PIC_ID);
        if (!TextUtils.isEmpty(picId)) {
            // stays at size when the picture is not in the list
            int index = albumListRes.picClips.size();
            for (int i = 0; i < albumListRes.picClips.size(); i++) {
                if (albumListRes.picClips.get(i).picId.equals(picId)) {
                    index = i;
                    break;
                }
            }
            currentIndex = index;
        }
        pageNumText.setText(1 + "/" + albumListRes.picClips.size());

        // The start picture's id is recorded before setCurrentItem, so if that call fires
        // onPageSelected the listener sees it as already logged.
        if (currentIndex < albumListRes.picClips.size()) {
            PicClip picClip = albumListRes.picClips.get(currentIndex);
            reportedPicIds.add(picClip.picId);
            albumPresenter.logPicLook(clipId, picClip.picId);

            albumViewPager.setCurrentItem(currentIndex);
            for (int i = 1; i < currentIndex; i++) {
                pageIndicator.moveNext();
            }
        }

        // Runs only while the button is still hidden, so only the first load sets its text: the
        // album's action text when present, otherwise a fixed default.
        if (makeButton.getVisibility() != View.VISIBLE) {
            makeButton.setVisibility(View.VISIBLE);

            if (res.albumClip != null && !TextUtils.isEmpty(res.albumClip.actionContent)) {
                makeButton.setText(res.albumClip.actionContent);
            } else {
                makeButton.setText("制造");
            }
        }

        if (res.albumClip != null) {
            albumTitle = res.albumClip.title;
            EventTracker.trackImageAlbumView(clipId, res.albumClip.title);
        }
    }

    /**
     * Reports end-of-play and the effective view when viewedKeys holds as many entries as there
     * are pages. Example: with 4 pages and positions 0 to 3 seen, size 4 equals the count; the
     * String entry then makes it 5, and since a Set ignores repeated positions the size can never
     * match again.
     */
    private void onPageViewed(int idx) {
        if (albumAdapter != null && viewedKeys.size() == albumAdapter.getCount()) {
            if (albumAdapter.getClip(idx) != null) {
                StatisticsReporter.logAlbumEndPlay(clipId);
                reportEffectiveView();
            }
            viewedKeys.add("加这个key是为了所有图片都查看过一遍之后，滑动切换不再统计");
        }
    }

    /**
     * Needs the album and a current picture; sends the album id, picture id and the face JSON,
     * then counts the make as an effective view and tracks it with the source extras.
     */
    private void submitMake(boolean transfer) {
        if (albumListRes == null || albumListRes.albumClip == null || currentPicClip == null) {
            return;
        }

        albumPresenter.makeAlbum(albumListRes.albumClip.id, currentPicClip.picId, buildFaceIdsJson(), transfer);
        reportEffectiveView();
        EventTracker.trackImageAlbumMake(clipId, currentPicClip.picId, albumTitle, sourceType, sourceData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_FEATURE) {
            if (resultCode == Activity.RESULT_OK) {
                chosenFeatureMedia = (FeatureMedia) MemoryCache.Companion.get("mem_key_choosed_face");
                if (chosenFeatureMedia == null) {
                    showToast("选择失败");
                } else {
                    // The choice goes to the tapped row index in every cached adapter, not only
                    // the current picture's, so each picture that has that row gets the same face.
                    for (String key : faceAdapterCache.keySet()) {
                        FaceListAdapter faceListAdapter = faceAdapterCache.get(key);
                        if (faceListAdapter != null && selectedFaceIndex < faceListAdapter.getItemCount()) {
                            faceListAdapter.setFeatureMedia2(selectedFaceIndex, chosenFeatureMedia);
                        }
                    }

                    // When the current picture has exactly one face, its media becomes the global
                    // selection (and the share media when verified) and the make starts at once
                    // without another tap.
                    if (currentPicClip != null) {
                        FaceListAdapter faceListAdapter = faceAdapterCache.get(currentPicClip.picId);
                        if (faceListAdapter != null && faceListAdapter.getItemCount() > 0) {
                            int count = faceListAdapter.getItemCount();
                            if (count == 1) {
                                FaceInfo faceInfo = faceListAdapter.getItems().get(0);
                                FeatureMedia fm = faceInfo.getFeatureMedia();
                                FeatureConfigs.INSTANCE.setSelectedMedia(fm);
                                if (fm.isVerify()) {
                                    FeatureConfigs.INSTANCE.setShareMedia(fm);
                                }
                                submitMake(false);
                            }
                        }
                    }
                    updateMakeButton();
                }
            } else if (resultCode == 273) {
                resetFaceSelection();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CLIP_ID, clipId);
        outState.putInt(KEY_INDEX, currentIndex);
        outState.putBoolean(KEY_VIEW_PUBLISH, viewPublishMode);
        outState.putString(KEY_LOG_MAP, logMap);
        outState.putString(KEY_SOURCE_TYPE, sourceType);
        outState.putString(KEY_SOURCE_DATA, sourceData);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        clipId = savedInstanceState.getString(KEY_CLIP_ID);
        currentIndex = savedInstanceState.getInt(KEY_INDEX);
        viewPublishMode = savedInstanceState.getBoolean(KEY_VIEW_PUBLISH);
        logMap = savedInstanceState.getString(KEY_LOG_MAP);
        sourceType = savedInstanceState.getString(KEY_SOURCE_TYPE);
        sourceData = savedInstanceState.getString(KEY_SOURCE_DATA);
        initPresenters();
    }

    /**
     * Only the current picture's adapter is cleared; other cached adapters keep their choices.
     */
    private void resetFaceSelection() {
        if (faceAdapter != null) {
            faceAdapter.clearFeatureMedia();
            updateMakeButton();
        }
    }

    /**
     * Makes picClip current and refreshes everything beside the pager: face list, make button,
     * uploader, subscription, introduction, labels, statistics text and favorite state.
     */
    public void showPicClip(PicClip picClip) {
        currentPicClip = picClip;

        // Face list visibility before the change; if it flips, the intro layout counts as changed
        // and its heights are measured again below.
        int origin = faceRecycler.getVisibility();
        // The face list appears only outside publish-view mode and only for pictures with faces;
        // otherwise it becomes INVISIBLE and keeps its space.
        if (!viewPublishMode && picClip.faces != null && picClip.faces.size() > 0) {
            faceAdapter = faceAdapterCache.get(picClip.picId);
            // An adapter is built once per picId and then reused from the cache, keeping the faces
            // already chosen.
            if (faceAdapter == null) {
                faceAdapter = new FaceListAdapter(picClip.faces);
                faceAdapter.setOnItemClickListener(new OnItemClickListener2() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Saved so onActivityResult knows which row receives the picked face.
                        selectedFaceIndex = position;
                        //监听换脸，传递当前选择的featuremedia
                        if (albumListRes != null && albumListRes.albumClip != null) {
                            // Passes whether this row already has media and whether friends' faces
                            // are allowed, which is true only when allowFriendFeature is 1.
                            ShareFeatureActivity.Companion.start(
                                    MakeAlbumActivity.this,
                                    faceAdapter.hasFeatureMedia(position),
                                    true,
                                    albumListRes.albumClip.allowFriendFeature == 1,
                                    "此图集不能使用好友头像",
                                    "album");
                        }
                    }
                });

                // Pre-filling happens only when the adapter is first built, so later picks on this
                // picture are not overwritten when paging back.
                if (picClip.faces.size() == 1) {
                    faceAdapter.setFeatureMedia2(0, chosenFeatureMedia);
                }
                faceAdapterCache.put(picClip.picId, faceAdapter);
            }
            faceRecycler.setVisibility(View.VISIBLE);
            faceRecycler.setAdapter(faceAdapter);
        } else {
            faceRecycler.setVisibility(View.INVISIBLE);
        }
        updateMakeButton();

        // Album-level fields below are skipped while the album clip is missing.
        VideoClip clip = albumListRes == null ? null : albumListRes.albumClip;
        if (clip != null) {
            uploadNameText.setVisibility(View.VISIBLE);
            uploadNameText.setText("@" + clip.upload_name);
            TextView uploadName = findViewById(R.id.video_upload_name);
            uploadName.setText(clip.upload_name);
            TextView title = findViewById(R.id.video_title);
            title.setText(clip.title);
        }
        refreshSubscription();

        //显示/隐藏介绍
        introText = picClip.text;
        if (TextUtils.isEmpty(introText)) {
            introText = clip != null ? clip.text : null;
        }
        introLayout.setVisibility(TextUtils.isEmpty(introText) ? View.GONE : View.VISIBLE);

        //更新介绍
        boolean textUpdate = !TextUtils.equals(introText, introTextView.getText().toString());
        boolean areaUpdate = faceRecycler.getVisibility() != origin;
        if (textUpdate || areaUpdate) {
            // Running animators are jumped to their end so their end listeners settle the text and
            // flags before new heights are measured.
            if (expandAnimator != null && expandAnimator.isRunning()) {
                expandAnimator.end();
            }
            if (collapseAnimator != null && collapseAnimator.isRunning()) {
                collapseAnimator.end();
            }
        }

        if (textUpdate || areaUpdate) {
            // The visible view gets the shortened text while the hidden measuring view gets the
            // full text, whose wrapped line count decides whether a toggle is needed.
            String ellipsize = TextEllipsizer.ellipsize(introText);
            introTextView.setText(ellipsize);
            introMeasureText.setText(introText);
            // Each post waits for the previous change to be laid out: first the measuring view's
            // line count, then the toggle's height, then, on the first run only, the one-line
            // height of the visible intro.
            introMeasureText.post(new Runnable() {
                @Override
                public void run() {
                    final boolean multiLines = introMeasureText.getLineCount() > 1;
                    // A single line shows no toggle; otherwise spread shows while collapsed and
                    // fold while expanded.
                    spreadText.setVisibility(multiLines && !introExpanded ? View.VISIBLE : View.GONE);
                    foldText.setVisibility(multiLines && introExpanded ? View.VISIBLE : View.GONE);
                    TextView toggleView = spreadText.getVisibility() == View.VISIBLE ? spreadText : foldText;
                    toggleView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a full text measured at 180 px and a 40 px toggle give an
                            // expandedHeight of 220, the end value of the expand animation.
                            expandedHeight = introMeasureText.getHeight() + toggleView.getHeight();
                            if (collapsedHeight < 0) {
                                introTextView.setMaxLines(1);
                                introTextView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        collapsedHeight = introTextView.getHeight();
                                        // After reading the one-line height, the line limit is put
                                        // back to match the current expanded state before the
                                        // animators take the new heights.
                                        introTextView.setMaxLines(multiLines && introExpanded ? INTRO_MAX_LINES : 1);
                                        setupIntroAnimators();
                                    }
                                });
                            } else {
                                introTextView.setMaxLines(multiLines && introExpanded ? INTRO_MAX_LINES : 1);
                                setupIntroAnimators();
                            }
                        }
                    });
                }
            });
        }

        // Labels are rebuilt from scratch for every page, and the layout is hidden when the album
        // has none.
        FlowTagLayout flowTagLayout = findViewById(R.id.video_label_layout);
        flowTagLayout.removeAllViews();
        if (clip != null && clip.labelList != null && clip.labelList.size() > 0) {
            flowTagLayout.setVisibility(View.VISIBLE);
            int size = clip.labelList.size();
            for (int i = 0; i < size; i++) {
                LabelViewFactory labelViewFactory = new LabelViewFactory();
                TextView labelView = labelViewFactory.createView(this, flowTagLayout);
                labelViewFactory.bindView(i, labelView, clip.labelList.get(i));
                flowTagLayout.addView(labelView);
            }
        } else {
            flowTagLayout.setVisibility(View.GONE);
        }

        // Empty statistics text leaves the previous text in place.
        if (clip != null && !TextUtils.isEmpty(clip.statisticsText)) {
            lookTimeDesc.setText(StatisticsTextUtil.formatText(clip.statisticsText, clip.statisticsValues, 14, ViewUtils.getColorById(R.color.white), false));
        }
        collectionImage.setVisibility(View.VISIBLE);
        // collectedVal 1 shows the filled favorite icon; anything else, or no album, shows the
        // outline icon.
        if (clip != null && clip.collectedVal == 1) {
            collectionImage.setImageResource(R.mipmap.ic_video_collect);
        } else {
            collectionImage.setImageResource(R.mipmap.ic_video_collect_dis);
        }
        updateCollectionCount(clip != null ? clip.collectionCount : 0);
        shareImage.setVisibility(View.VISIBLE);
    }

    /**
     * Builds each animator once with its listeners, then on every call only refreshes the start
     * and end heights, so a single set of listeners serves all pages.
     */
    private void setupIntroAnimators() {
        if (collapseAnimator == null) {
            collapseAnimator = new ValueAnimator();
            collapseAnimator.setDuration(200);
            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated pixel height straight into the layout params.
                    int height = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = introTextView.getLayoutParams();
                    lp.height = height;
                    introTextView.setLayoutParams(lp);
                }
            });
            collapseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // introExpanded turns false as soon as the collapse starts, so a showPicClip
                    // during the animation treats the intro as collapsed.
                    super.onAnimationStart(animation);
                    introExpanded = false;
                    foldText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end the intro returns to one ellipsized, non-scrolling line with
                    // wrap-content height, ready for the next expand.
                    super.onAnimationEnd(animation);
                    spreadText.setVisibility(View.VISIBLE);
                    introTextView.setMovementMethod(null);
                    introTextView.setEllipsize(TextUtils.TruncateAt.END);
                    introTextView.setMaxLines(1);
                    String s = TextEllipsizer.ellipsize(introText);
                    introTextView.setText(s);
                    ViewGroup.LayoutParams lp = introTextView.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    introTextView.setLayoutParams(lp);
                }
            });
        }
        // Collapse runs from the expanded height to the collapsed one; expand uses the same two
        // values in reverse.
        collapseAnimator.setIntValues(expandedHeight, collapsedHeight);

        if (expandAnimator == null) {
            expandAnimator = new ValueAnimator();
            expandAnimator.setDuration(200);
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = introTextView.getLayoutParams();
                    lp.height = height;
                    introTextView.setLayoutParams(lp);
                }
            });
            expandAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The full text is set when expanding starts, so it is in place while the
                    // height grows.
                    super.onAnimationStart(animation);
                    introExpanded = true;
                    spreadText.setVisibility(View.GONE);
                    introTextView.setText(introText);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    foldText.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp = introTextView.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    introTextView.setLayoutParams(lp);
                }
            });
        }
        expandAnimator.setIntValues(collapsedHeight, expandedHeight);
    }

    /**
     * Enables the button when any face of the current picture has a replacement and returns that
     * flag; with no current picture or no face list it returns false and leaves the button as it
     * was.
     */
    private boolean updateMakeButton() {
        if (currentPicClip != null && currentPicClip.faces != null) {
            boolean enable = false;
            for (FaceInfo face : currentPicClip.faces) {
                if (face.hasChangeFace()) {
                    enable = true;
                    break;
                }
            }

            if (enable) {
                makeButton.setBackgroundResource(R.drawable.bg_fab_btn_accent);
                makeButton.setTextColor(getResources().getColor(R.color.make_video_btn_able_color));
                makeButton.setClickable(true);
            } else {
                makeButton.setBackgroundResource(R.drawable.bg_make_video_btn_disable);
                makeButton.setTextColor(getResources().getColor(R.color.make_video_btn_disable_color));
                makeButton.setClickable(false);
            }
            return enable;
        }
        return false;
    }

    @Override
    public void onLoadError() {
        finish();
    }

    @Override
    public void onMakeAlbumSuccess(AlbumMakeRes albumMakeRes) {
        UserVipInfo vipInfo = Pay4VipViewModel.payStatusLiveData.getValue();

        if (vipInfo != null && vipInfo.isVip()) {
            ToastHelper.INSTANCE.show(MakeAlbumActivity.this, "开始云端制作，已自动使用专业模式");
        } else {
            ToastHelper.INSTANCE.show(MakeAlbumActivity.this, String.format("开始云端制作，今日还可免费制作%d次", albumMakeRes.getTaskTimes()));
        }
        scheduleMakeCheck(albumMakeRes.getTaskId());
    }

    @Override
    public void onCheckResult(String taskId, AlbumMakeCheckRes albumMakeCheckRes) {
        MDLog.i("MakeAlbum", albumMakeCheckRes == null ? "albumMakeCheckRes is null" : albumMakeCheckRes.toString());

        if (albumMakeCheckRes == null || albumMakeCheckRes.getStatus().equals("3")) {
            reset();
            showToast("制作失败，请稍后再试");

        } else if (albumMakeCheckRes.getStatus().equals("1")) {
            scheduleMakeCheck(taskId);
        } else if (albumMakeCheckRes.getStatus().equals("2")) {
            if (albumMakeCheckRes.getMode() == 1) {
                VideoPreviewAct.Companion.setIPreviewVisible(true);
                VideoPreviewAct.Companion.launchSafeAlbumPreview(context, albumMakeCheckRes.getVideoid(), clipId, albumMakeCheckRes.getUrl());
            } else {
                VideoPreviewAct.Companion.setIPreviewVisible(true);
                VideoPreviewAct.Companion.launchAlbumPreview(context, albumMakeCheckRes.getVideoid(), clipId, currentPicClip.picId, albumMakeCheckRes.getUrl());
            }
            EventBus.post(new BaseEvent(11, null));
        }
    }

    /**
     * Opens a full-screen overlay of the image at url, optionally with a save action; an empty url
     * only shows a toast, worded by the mode.
     */
    private void showResultImage(String url, boolean showSaveLayout) {
        if (TextUtils.isEmpty(url)) {
            showToast(viewPublishMode ? "查看失败，请稍后再试" : "制作失败");
            return;
        }

        if (resultShowing) {
            return;
        }
        resultShowing = true;
        // The overlay is inflated and wired only once; later calls reuse the stored views.
        if (resultViewStub == null) {
            resultViewStub = findViewById(R.id.resultViewStub);
            View viewStub = resultViewStub.inflate();
            resultImageParent = viewStub.findViewById(R.id.resultImgParent);
            // Empty click handlers make these overlay layers clickable, so taps are consumed here
            // instead of reaching the album below.
            resultImageParent.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {

                }
            });
            resultImage = viewStub.findViewById(R.id.resultImg);
            resultImage.setScaleEnable(true);
            resultImage.setSlideDownToCloseEnable(true);
            resultImage.setEventListener(new AlbumResultImage.ImageEventListener() {
                @Override
                public void onScaleChanged(float scale, int w, float focusX, int h, float focusY) {

                }

                @Override
                public void onPan(float dx, float dy) {

                }

                @Override
                public void onSlideClose(int totalDrag) {
                    hideResultImage();
                }

                @Override
                public void onDragProgress(int dy) {
                    //背景变为透明
                    int height = resultImage.getHeight();
                    Drawable background = albumResultLayout.getBackground();
                    if (background != null) {
                        background.setAlpha((int) ((1.0f - dy * 1.0f / height) * 255.0f));
                    }
                }
            });
            albumResultLayout = viewStub.findViewById(R.id.albumResultLayout);
            albumResultLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            resultBottomLayout = viewStub.findViewById(R.id.resultBtmLayout);
            resultBottomLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {

                }
            });
            resultSaveText = viewStub.findViewById(R.id.resultSaveTv);
            resultCloseImage = viewStub.findViewById(R.id.resultCloseImg);
            resultCloseImage.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    hideResultImage();
                }
            });
        }
        resultViewStub.setVisibility(View.VISIBLE);
        // Clears the previous image so the old result does not show while the new one loads.
        resultImage.setImageDrawable(null);

        if (!showSaveLayout) {
            resultSaveText.setVisibility(View.GONE);
        }

        // A fresh handler is bound on each open so it captures this url.
        resultSaveText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                String desc = getString(R.string.permission_storage_des);
                String text = getString(R.string.permission_media_storage);
                PermissionUtil.Permission permission = new PermissionUtil.Permission("android.permission.WRITE_EXTERNAL_STORAGE", desc, text);
                PermissionUtil.getInstance().requestPermission(context, permission, new PermissionUtil.SingleResultCallback() {
                    @Override
                    public void onResult(boolean granted, boolean neverAsk) {
                        if (!isAlive()) {
                            return;
                        }

                        // Saving needs the storage permission granted with no never-ask state;
                        // otherwise a failure toast appears.
                        if (granted && !neverAsk) {
                            showLoadingInternal(null);
                            Glide.with(context).asBitmap().load(url).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    reset();
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    // Each load outcome calls reset() before anything else.
                                    reset();
                                    if (resource.isRecycled()) {
                                        showToast("保存失败，请稍后再试");
                                    } else {
                                        // If a non-empty PNG for this url already exists, it
                                        // reports the image as saved without writing again.
                                        File f = FilePathUtil.getPngFile(url);
                                        if (f.exists() && f.length() > 0) {
                                            showToast("已保存至系统相册");
                                            return;
                                        }
                                        boolean b = FeatureConfigs.INSTANCE.saveBitmapAsPng(f, resource);
                                        if (b) {
                                            // The media scan lets the new file appear in the
                                            // system gallery.
                                            ImageUtils2.scanFile(f.getAbsolutePath());
                                            showToast("保存成功");
                                        } else {
                                            showToast("保存失败，请稍后再试");
                                        }

                                        // The save event is logged whether the write succeeded or
                                        // failed.
                                        sharePresenter.logShareEvent(clipId, "album_images_pic", null, "save_local", null, null, currentPicClip.picId, null);
                                    }
                                }
                            });
                        } else {
                            showToast("保存失败，请稍后再试");
                        }
                    }
                });
            }
        });

        // Loading is skipped once the activity is no longer alive; corners are rounded by 8 dp.
        if (isAlive()){
            Glide.with(this).asBitmap().load(url).apply(RequestOptions.bitmapTransform(new RoundedCorners(ViewUtils.dpToPx(8.0f)))).into(new com.bumptech.glide.request.target.BitmapImageViewTarget(resultImage) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    // A null bitmap clears the image through the default target.
                    if (bitmap == null) {
                        super.setResource((Bitmap) null);
                        return;
                    }

                    if (!bitmap.isRecycled()) {
                        resultImage.setImageBitmap(bitmap);

                        //动画
                        if (scaleInAnimation != null) {
                            scaleInAnimation.cancel();
                        }

                        // Grows the image from 10% to full size around a pivot at the parent's
                        // width and height in pixels, its bottom-right corner, over 100 ms,
                        // keeping the final state.
                        scaleInAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.ABSOLUTE, resultImageParent.getWidth(), Animation.ABSOLUTE, resultImageParent.getHeight());
                        scaleInAnimation.setDuration(100);
                        scaleInAnimation.setFillAfter(true);
                        resultImageParent.startAnimation(scaleInAnimation);
                    }
                }
            });
        }
    }

    /**
     * Shrinks the overlay back to the same corner, then on end hides the stub, restores full
     * background alpha and resets the image's zoom and drag state.
     */
    private void hideResultImage() {
        if (!resultShowing) {
            return;
        }
        resultShowing = false;
        if (scaleOutAnimation != null) {
            scaleOutAnimation.cancel();
        }

        scaleOutAnimation = new ScaleAnimation(1f, 0.1f, 1f, 0.1f, Animation.ABSOLUTE, resultImageParent.getWidth(), Animation.ABSOLUTE, resultImageParent.getHeight());
        scaleOutAnimation.setDuration(100);
        scaleOutAnimation.setFillAfter(true);
        resultImageParent.startAnimation(scaleOutAnimation);
        scaleOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (resultViewStub != null) {
                    resultViewStub.setVisibility(View.GONE);
                }

                Drawable background = albumResultLayout.getBackground();
                if (background != null) {
                    background.setAlpha(255);
                }
                resultImage.reset();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (resultShowing) {
            hideResultImage();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onTokenLoaded(TokenTransferData tokenData) {
        if (tokenData != null) {
            String copyrightUrl = KvStorage.getAppString("106_copyright", "https://h5.example/static-pages/protocol.html?name=copyright");
            String url = tokenData.getSessionUrl(copyrightUrl);
            WebBottomSheet webBottomSheet = new WebBottomSheet(url, null);
            webBottomSheet.showSafely(getSupportFragmentManager(), "copyRight");
        } else {
            showToast("发生错误，请稍后再试");
        }
    }

    @Override
    public void onReportsLoaded(ArrayList<ReportModel> data) {
        if (albumListRes != null && albumListRes.albumClip != null && !CollectionUtils.isEmpty(data)) {
            BottomReportDialog dialog = BottomReportDialog.newInstance(albumListRes.albumClip.id, data);
            dialog.showSafely(getSupportFragmentManager(), "bottomReportDialog");
        } else {
            showToast("发生错误，请稍后再试");
        }
    }

    @Override
    public void onFavoriteChanged(boolean collected) {
        if (collected) {
            Toaster.show("收藏成功");
        } else {
            Toaster.show("取消收藏成功");
        }

        VideoClip albumClip = albumListRes == null ? null : albumListRes.albumClip;
        if (!collected) {
            albumClip.collectedVal = 0;
            collectionImage.setImageResource(R.mipmap.ic_video_collect_dis);
            albumClip.collectionCount -= 1;
            if (albumClip.collectionCount < 0) {
                albumClip.collectionCount = 0;
            }
            updateCollectionCount(albumClip.collectionCount);
        } else {
            albumClip.collectedVal = 1;
            collectionImage.setImageResource(R.mipmap.ic_video_collect);
            albumClip.collectionCount += 1;
            updateCollectionCount(albumClip.collectionCount);
        }
    }

    @Override
    public void onDeleteSuccess() {
        showToast("删除成功");
        finish();
    }

    /**
     * Shows progress, then after 1000 ms asks for the task status; onCheckResult calls this again
     * while the status is "1", giving a one-second poll.
     */
    private void scheduleMakeCheck(String taskId) {
        showMessage("制作中...");
        MainThreadExecutor.schedule(TAG_TASK, new Runnable() {
            @Override
            public void run() {
                albumPresenter.checkMakeAlbum(taskId);
            }
        }, 1000);
    }


    @Override
    public void loadMoreClips() {

    }

    private CopyRightInfo getPicCopyRight() {
        return currentPicClip.copyRightInfo;
    }

    public CopyRightInfo getAlbumCopyRight() {
        if (albumListRes != null && albumListRes.albumClip != null) {
            return albumListRes.albumClip.copyRightInfo;
        }
        return null;
    }

    /**
     * Zero hides the count. Above 10000 shows whole ten-thousands with a suffix: 25300 shows 2万,
     * while exactly 10000 shows 10000.
     */
    private void updateCollectionCount(int count) {
        if (count == 0) {
            collectionCountText.setVisibility(View.GONE);
        } else {
            collectionCountText.setVisibility(View.VISIBLE);
            String countStr = count + "";
            if (count > 10000) {
                countStr = count / 10000 + "万";
            }
            collectionCountText.setText(countStr);
        }
    }

    private void showMoreMenu() {
        if (viewPublishMode) {
            List<String> items = new ArrayList<>();
            items.add("删除");
            bottomListDialog = new ZaoBtmListDialog(context, items, new BaseListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(Object item) {
                    if ("删除".equals(item.toString())) {

                        if (albumListRes != null && albumListRes.albumClip != null) {
                            String videoId = albumListRes.albumClip.id;
                            // Deletion goes through the clip selection callback using the album
                            // id.
                            materialPresenter.onDeselect(videoId);
                        }
                    }

                    if (bottomListDialog != null) {
                        bottomListDialog.dismissDialog();
                    }
                }
            });

        } else {
            List<String> items = new ArrayList<>();
            items.add(getString(R.string.copy_right));
            items.add(getString(R.string.report_text));
            if (albumListRes != null && albumListRes.albumClip != null){
                if (albumListRes.albumClip.allowRemoveVal == 1){
                    items.add(getString(R.string.delete));
                }
            }
            bottomListDialog = new ZaoBtmListDialog(context, items, new BaseListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(Object item) {
                    String str = item.toString();
                    if (getString(R.string.copy_right).equals(str)) {
                        albumPresenter.loadToken();
                    } else if (getString(R.string.report_text).equals(str)) {
                        albumPresenter.loadReportReasons();
                    } else if (getString(R.string.delete).equals(str)) {
                        if (albumListRes != null && albumListRes.albumClip != null) {
                            String videoId = albumListRes.albumClip.id;
                            materialPresenter.onDeselect(videoId);
                        }
                    }

                    if (bottomListDialog != null) {
                        bottomListDialog.dismissDialog();
                    }
                }
            });
        }

        bottomListDialog.showSafely(getSupportFragmentManager(), "AlbumMoreAction");
    }

    /**
     * Adds one entry per face: a joined face uses its own feature id, checked first; otherwise a
     * face with replacement media uses that media's feature id. Faces with neither are left out, a
     * null face list returns null, and no qualifying faces give an empty array.
     */
    private String buildFaceIdsJson() {
        if (currentPicClip.faces == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (FaceInfo faceInfo : currentPicClip.faces) {
            if (faceInfo.isJoinFace()) {
                jsonArray.put(CommonUtil.buildFaceJson(faceInfo.getId(), faceInfo.getFeatureId()));
            } else if (faceInfo.hasChangeFace() && faceInfo.getFeatureMedia() != null) {
                FeatureMedia changeFace = faceInfo.getFeatureMedia();
                jsonArray.put(CommonUtil.buildFaceJson(faceInfo.getId(), changeFace.getFeatureId()));
            }
        }
        return jsonArray.toString();
    }

    @Override
    public void share(ShareModel shareModel) {
        if (videoClipShareDialog != null) {
            videoClipShareDialog.dismissDialog();
        }
        videoClipShareDialog = new VideoClipShareDialog();
        VideoClip clip = albumListRes == null ? null : albumListRes.albumClip;
        videoClipShareDialog.setData("album_images", null, clip, shareModel, logMap);
        videoClipShareDialog.showSafely(getSupportFragmentManager(), "videoClipShareDialog");
    }

    @Override
    public void showShareDialog(String statisticType, String specialSourceType, String reason) {

    }

    //消息接口回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveFeatureEvent(TagHolder event) {
        MDLog.i("MakeAlbum", "receiveFeatureEvent is called");
        if (event != null) {
            if (event.getKey() == 3 && event.getTag() != null) {
                if (faceAdapter != null) {
                    String tag = (String) event.getTag();
                    List<FaceInfo> list = faceAdapter.getItems();
                    // Counts rows so the matching face's position can be passed to
                    // setFeatureMedia2.
                    int index = 0;
                    for (FaceInfo faceInfo : list) {
                        if (faceInfo.getFeatureMedia() != null) {
                            if (tag.equals(faceInfo.getFeatureMedia().getFeatureId())) {
                                faceAdapter.setFeatureMedia2(index, null);
                                break;
                            }
                        }
                        index++;
                    }

                    updateMakeButton();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!viewReported) {
            MainThreadExecutor.cancel(TAG_EFFECTIVE_VIEW + hashCode());
            MainThreadExecutor.schedule(TAG_EFFECTIVE_VIEW + hashCode(), new Runnable() {
                @Override
                public void run() {
                    reportEffectiveView();
                }
            }, 3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainThreadExecutor.cancel(TAG_EFFECTIVE_VIEW + hashCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainThreadExecutor.cancel(hashCode() + "");
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (scaleInAnimation != null) {
            scaleInAnimation.cancel();
        }

        if (collapseAnimator != null) {
            collapseAnimator.cancel();
        }

        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
    }

    /**
     * Logs the effective view once per activity; a null clipId leaves viewReported false, so a
     * later caller can still report.
     */
    void reportEffectiveView() {
        if (!viewReported) {
            if(clipId != null){
                StatisticsReporter.logAlbumEffectiveView(clipId);
                viewReported = true;
            }
        }
    }

    @Override
    public void refreshClips() {
        showToast("发布成功");
        org.greenrobot.eventbus.EventBus.getDefault().post(new MaterialRefreshEvent());
        finish();
    }

    @Override
    public void deleteSelectedClips() {

    }

    @Override
    public void exitEditMode() {
        showToast("删除成功");
        String clipId = albumListRes != null && albumListRes.albumClip != null ? albumListRes.albumClip.id : null;
        if (!TextUtils.isEmpty(clipId)) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new MaterialDelEvent(albumListRes.albumClip.id));
        }

        finish();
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

    private void refreshSubscription() {
        Subscription subscription = albumListRes != null && albumListRes.albumClip != null ?
                albumListRes.albumClip.getSubscription() : null;
        if (subscription == null || TextUtils.isEmpty(subscription.getId())) {
            //没有关联订阅号，显示视频作者信息
            subscribeInfoLayout.setVisibility(View.GONE);
            uploadNameText.setVisibility(View.VISIBLE);
        } else {
            //有关联订阅号，显示订阅号信息
            subscribeInfoLayout.setVisibility(View.VISIBLE);
            uploadNameText.setVisibility(View.GONE);
            subscribeInfoLayout.setBackground(DrawableUtils.createRoundedDrawable(ViewUtils.dpToPx(40), Color.parseColor("#80333333")));

            ImageLoader.display(subscription.getAvatar(), subscribeIcon);
            subscribeNameText.setText(subscription.getName());
            updateSubscribeButton(subscription.isFollowed());
        }
    }

    /**
     * Followed shows only the subscribed icon; not followed shows the subscribe text styled on an
     * orange rounded background.
     */
    private void updateSubscribeButton(Boolean subscribed) {
        if (subscribed) {
            //显示已订阅
            subscribeStatusText.setVisibility(View.GONE);
            subscribedIcon.setVisibility(View.VISIBLE);
        } else {
            //显示订阅按钮
            subscribedIcon.setVisibility(View.GONE);
            subscribeStatusText.setVisibility(View.VISIBLE);
            subscribeStatusText.setTextColor(ViewUtils.getColorById(R.color.white));
            subscribeStatusText.setText("订阅");
            subscribeStatusText.setBackground(DrawableUtils.createRoundedDrawable(ViewUtils.dpToPx(18), Color.parseColor("#FF6D00")));
        }
    }

    @Override
    public void onSubscribed(int position) {
        Subscription subscription = albumListRes != null && albumListRes.albumClip != null ?
                albumListRes.albumClip.getSubscription() : null;
        if (subscription != null) {
            subscription.setFollowed(1);
            Pair<String, Boolean> pair = new Pair<>(subscription.getId(), true);
            EventBus.post(new BaseEvent(13, pair));
        }
    }

    @Override
    public void onUnsubscribed(int position) {
        Subscription subscription = albumListRes != null && albumListRes.albumClip != null ?
                albumListRes.albumClip.getSubscription() : null;
        if (subscription != null) {
            subscription.setFollowed(0);
            Pair<String, Boolean> pair = new Pair<>(subscription.getId(), false);
            EventBus.post(new BaseEvent(13, pair));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(BaseEvent event) {
        if (event.type == 13) {
            Pair<Object, Boolean> pair = (Pair<Object, Boolean>) event.data;
            Subscription subscription = albumListRes != null && albumListRes.albumClip != null ?
                    albumListRes.albumClip.getSubscription() : null;
            if (subscription != null && !TextUtils.isEmpty(subscription.getId()) &&
                    TextUtils.equals(subscription.getId(), pair.first.toString())) {
                updateSubscribeButton(pair.second);
                if (pair.second) {
                    subscription.setFollowed(1);
                } else {
                    subscription.setFollowed(0);
                }
            }
        }
    }
}
