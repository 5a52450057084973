/*
 * Lets the user pick a face photo, either from a grid of all photos or from an automatic face-scan
 * page, and returns the choice to the caller. Launching first asks for storage permission.
 * onResume checks the permission again and builds the two-page pager once. Picking a photo opens
 * AlbumFeatureDialog: its use path finishes at once, while its verify path goes through
 * FeatureUploadHelper and, when needed, VerifyController. A completed pick leaves the media in
 * MemoryCache under "mem_key_choosed_face" and finishes with RESULT_OK and an intent with no
 * extras.
 */
package com.tellavo.zao.ui.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.tellavo.zao.R;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.models.feature.UploadFeatureRes;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.base.BaseToolbarActivity;
import com.tellavo.zao.ui.base.adapter.ReflectiveFragmentPagerAdapter;
import com.tellavo.zao.ui.choosemedia.FeatureUploadHelper;
import com.tellavo.zao.ui.choosemedia.dialog.AlbumFeatureDialog;
import com.tellavo.zao.ui.choosemedia.verify.VerifyController;
import com.tellavo.zao.ui.photopicker.adapter.PhotoGridAdapter;
import com.tellavo.zao.ui.photopicker.loader.MediaStoreHelper;
import com.tellavo.zao.ui.photopicker.entity.Photo;
import com.tellavo.zao.ui.photopicker.entity.PhotoFolder;
import com.tellavo.zao.ui.photopicker.facescan.FaceScanFragment;
import com.tellavo.zao.ui.photopicker.fragment.PhotoPickerFragmentV2;
import com.tellavo.zao.ui.web.WebActivity;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.MemoryCache;
import com.tellavo.zao.util.PermissionUtil;
import com.tellavo.zao.util.ViewUtils;
import com.google.android.material.tabs.TabLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.mm.util.thread.MainThreadExecutor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.List;

public class PhotoPickerActivity extends BaseToolbarActivity
        implements PhotoGridAdapter.PhotoSelectListener, FeatureMediaCallback {

    /**
     * Static, and overwritten from the SOURCE extra in initGuideText, so it holds the value of the
     * most recently created picker; FeatureUploadHelper receives it at construction.
     */
    @Deprecated
    public static int sourceType = 1;

    /**
     * Counts dialogs opened since the last use, verify or destroy. Because it is static, it spans
     * instances until onDestroy resets it. A count of five or more at a cancel reveals the
     * take-photo guide.
     */
    private static int albumDialogCount;
    private ViewPager viewPager;
    private PhotoPickerPagerAdapter pagerAdapter;

    private TextView guideText;
    private LinearLayout takePhotoGuideLayout;

    /**
     * Tag under which the delayed guide animation is posted, so that onDestroy can cancel it.
     */
    private final static String takePhotoGuideTag = "ShowTakePhotoGuideTag";
    private String fromType = "video";
    protected FeatureUploadHelper presenter;
    //验证
    private VerifyController faceVerifier;
    private VerifyController.VerifyCallback verifyCallback = new VerifyController.VerifyCallback() {
        @Override
        public void onVerifyPass() {
            // onVerify caches the media before verification starts; a null here means the cache no
            // longer holds it.
            FeatureMedia choosed = (FeatureMedia) MemoryCache.Companion.get(
                    "mem_key_choosed_face");

            if (choosed == null) {
                openUrl("发生错误，请稍后再试E1");
                return;
            }

            choosed.setVerify(true);
            finishWithMedia(choosed);
        }

        @Override
        public void onVerifyFail() {
        }
    };

    public static void start(Activity activity, int maxCount, boolean showCamera
            , int sourceType, String fromType) {
        startForResult(activity, maxCount, showCamera, sourceType, fromType, 17);
    }

    public static void startForResult(Activity activity, int maxCount, boolean showCamera
            , int sourceType, String fromType, int reqCode) {


        final String explanation = activity.getString(R.string.photo_picker_permission_explanation);
        final String deniedDes = activity.getString(R.string.permission_storage_des);

        PermissionUtil.Permission permission = new PermissionUtil.Permission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
                , deniedDes, explanation);

        // The picker launches only when permission is granted. A denial, or a caller that is
        // finishing or destroyed by the time the answer comes, launches nothing.
        PermissionUtil.getInstance().requestPermission(activity, permission
                , new PermissionUtil.SingleResultCallback() {
                    @Override
                    public void onResult(boolean result, boolean denyForever) {

                        if (activity.isDestroyed() || activity.isFinishing()) return;

                        if (result) {
                            Intent intent = new Intent(activity, PhotoPickerActivity.class);
                            intent.putExtra("MAX_COUNT", maxCount);
                            intent.putExtra("SHOW_CAMERA", showCamera);
                            intent.putExtra("SOURCE", sourceType);
                            intent.putExtra("FROM_TYPE", fromType);
                            activity.startActivityForResult(intent, reqCode);
                        }
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_picker_activity);
        initToolbar();

        initViews();
        initClickListeners();
        initGuideText();

        faceVerifier = new VerifyController(this, verifyCallback);
        // Created after initGuideText has copied the SOURCE extra into sourceType, so the helper
        // receives this launch's source rather than an earlier one.
        presenter = new FeatureUploadHelper(this, sourceType);
    }

    protected void initViews() {
        viewPager = findViewById(R.id.view_pager);
        guideText = findViewById(R.id.photoGuideTv);
        takePhotoGuideLayout = findViewById(R.id.takePhotoGuideLayout);
    }

    private void initClickListeners() {
        takePhotoGuideLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                goToTakePhoto();
            }
        });
    }

    private void initGuideText() {
        Intent intent = getIntent();
        // Falls back to 1 when the extra is absent. fromType stays null when FROM_TYPE is missing
        // and is passed to the dialog as it is.
        sourceType = intent.getIntExtra("SOURCE", 1);
        fromType = intent.getStringExtra("FROM_TYPE");

        final String tip = KvStorage.getAppString("111_album_choose_photo_tip", "");
        final String url = KvStorage.getAppString("111_album_choose_photo_tip_url", "");
        // The guide link needs both a tip and a URL from KvStorage. If either is empty, the text
        // is hidden; otherwise it slides in and opens the URL in WebActivity with the tip as the
        // title.
        if (TextUtils.isEmpty(tip) || TextUtils.isEmpty(url)) {
            guideText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(guideText, View.GONE);
        } else {
            ViewUtils.slideInFromLeft(guideText);
            guideText.setText(tip);
            guideText.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    WebActivity.Companion.startWithUrl(context, url, tip);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, since the permission can be revoked while the activity is in
        // the background; without it the activity shows a message and closes.
        if (PermissionUtil.checkPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onStoragePermissionGranted();
        } else {
            openUrl("请允许存储卡权限");
            finish();
        }
    }

    protected void onStoragePermissionGranted() {
        // onResume runs many times, and this guard keeps the pager and its fragments from being
        // rebuilt on each return.
        if (pagerAdapter != null) return;
        setupPager();
    }

    /**
     * Wraps the stepped MediaStore album load as an Observable, and nothing runs until
     * subscription. Each onAlbumsLoaded call becomes one onNext, so a subscriber may see several
     * lists. A missing storage permission at subscription time ends the stream with an error.
     */
    public Observable<List<PhotoFolder>> loadAlbums() {
        return Observable.create(new ObservableOnSubscribe<List<PhotoFolder>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<PhotoFolder>> emitter) {
                if (!PermissionUtil.checkPermissions(PhotoPickerActivity.this
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    emitter.onError(new Exception("permission denied"));
                    return;
                }

                MediaStoreHelper.loadAlbumsStepped(
                        PhotoPickerActivity.this
                        , PhotoPickerActivity.this, new MediaStoreHelper.AlbumLoadCallback() {
                            @Override
                            public void onError(Throwable e) {
                                emitter.onError(e);
                            }

                            @Override
                            public void onComplete() {
                                emitter.onComplete();
                            }

                            @Override
                            public void onAlbumsLoaded(List<PhotoFolder> result) {
                                emitter.onNext(result);
                            }
                        }, 100);
            }
        });
    }

    private void setupPager() {
        if (pagerAdapter != null) return;
        // Two pages: index 0 is the full photo grid and index 1 is the face scan, as built by
        // PhotoPickerPagerAdapter.
        pagerAdapter = new PhotoPickerPagerAdapter(getSupportFragmentManager(), 2);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findView(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    setTitle(R.string.title_select_photo);
                } else {
                    // The fragment may not exist yet, in which case the title and the scan are
                    // left unchanged. Otherwise the title shows whether a scan is running, and an
                    // automatic search is requested.
                    FaceScanFragment fragment = (FaceScanFragment) pagerAdapter.getCachedFragment(1);
                    if (fragment != null) {
                        setTitle(fragment.isFaceScanRunning()
                                ? R.string.scan_faces_ing
                                : R.string.title_select_photo);
                        // try find faces
                        fragment.confirmAutoFind(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Marks the exit as cancelled, so the caller can tell it apart from a pick or a take-photo
        // request, both of which return RESULT_OK.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the album load, releases the helper, cancels any pending guide animation, and
        // resets the static dialog count so the next picker starts from zero.
        MediaStoreHelper.cancelAlbumTask();
        presenter.release();
        MainThreadExecutor.cancel(takePhotoGuideTag);
        albumDialogCount = 0;
    }

    @Override
    public void onMediaPicked(FeatureMedia photo) {
        Intent intent = new Intent();

        // The chosen media goes through MemoryCache, not through the result intent, which carries
        // no extras.
        MemoryCache.Companion.put("mem_key_choosed_face", photo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPhotoSelected(Photo photo, int position) {
        File file = new File(photo.path);
        // Missing or zero-length files are ignored silently, and no dialog opens.
        if (file.exists() && file.length() > 0) {
            showAlbumFeatureDialog(file);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to faceVerifier, which was built with
        // verifyCallback.
        faceVerifier.handleResult(requestCode, resultCode, data);
    }

    public void showAlbumFeatureDialog(File file) {
        // Counted before the dialog shows. Example: four cancelled dialogs leave the count at 4,
        // the fifth opening raises it to 5, and that cancel schedules the guide.
        ++albumDialogCount;

        AlbumFeatureDialog dialog = new AlbumFeatureDialog();
        dialog.setPhotoSource(file, this.fromType);
        dialog.setListener(new AlbumFeatureDialog.FeatureActionListener() {
            @Override
            public void onUse(FeatureMedia media) {
                albumDialogCount = 0;
                finishWithMedia(media);
            }

            @Override
            public void onVerify(final FeatureMedia media) {
                albumDialogCount = 0;
                // Cached before processing starts, so onVerifyPass can read the same media after
                // the separate verification flow.
                MemoryCache.Companion.put("mem_key_choosed_face", media);
                presenter.dealImgFromAlbum(1, new FeatureUploadHelper.AlbumImageListener() {
                    @Override
                    public void onFeatureVerified(UploadFeatureRes res
                            , String featurePath, String thumbPath) {
                        media.setVerify(true);
                        finishWithMedia(media);
                    }

                    @Override
                    public void onFeatureUnverified(UploadFeatureRes res
                            , String featurePath, String thumbPath) {
                        // A null response leaves the user on the picker with nothing started.
                        if (res == null) return;

                        faceVerifier.startVerify(PhotoPickerActivity.this
                                , 18
                                , res.getVerifyLevel(), media.getFeatureId()
                                , res.getRemoteFaceId(), media.getImagePath()
                                , null);
                    }

                    @Override
                    public void onAlbumProcessingDone() {

                    }
                });
            }

            @Override
            public void onCancel() {
                // Each cancel at a count of 5 or more posts the animation again after 300 ms. The
                // guide text slides out, then the take-photo layout slides in and becomes
                // clickable.
                if (albumDialogCount >= 5) {
                    MainThreadExecutor.post(takePhotoGuideTag, new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.slideOutWithCallback(guideText, new ViewUtils.AnimationEndCallback() {
                                @Override
                                public void onAnimationEnd2() {
                                    ViewUtils.slideInFromLeft(takePhotoGuideLayout);
                                    takePhotoGuideLayout.setClickable(true);
                                }
                            });
                        }
                    }, 300);
                }
            }
        });
        dialog.showSafely(getSupportFragmentManager(), "albumFeatureDialog");
    }

    private void finishWithMedia(FeatureMedia choosed) {
        Intent data = new Intent();
        // Same hand-off as onMediaPicked: the media is stored in MemoryCache and the result intent
        // stays empty.
        MemoryCache.Companion.put("mem_key_choosed_face", choosed);
        setResult(RESULT_OK, data);
        finish();
    }

    private void goToTakePhoto() {
        Intent data = new Intent();
        // The only result here that carries an extra. key_goto_take_photo set to true separates
        // this exit from a media pick, which also returns RESULT_OK.
        data.putExtra("key_goto_take_photo", true);
        setResult(RESULT_OK, data);
        finish();
    }

    private class PhotoPickerPagerAdapter extends ReflectiveFragmentPagerAdapter {

        PhotoPickerPagerAdapter(FragmentManager fm, int nrPages) {
            super(fm, nrPages);
        }

        @Override
        public Fragment createFragment(int position) {
            // Only index 0 builds the photo grid; any other index, including 1, builds a
            // FaceScanFragment.
            switch (position) {
                case 0:
                    return PhotoPickerFragmentV2.newInstance(1, 1
                            , true, 0, Integer.MAX_VALUE, null, getString(R.string.photo_picker_privacy), null);

                default:
                    return new FaceScanFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same rule: index 0 is the all-photos tab and every other index is
            // the auto-find tab.
            return position == 0 ? "所有照片" : "自动查找";
        }
    }
}
