/*
 * Shows one chosen photo in a bottom sheet, finds the faces in it, and asks the server what the
 * user may do with each face: use it, try it, or verify it. setPhotoSource must be called before
 * onDialogReady. onDialogReady reads the photo's size, path, EXIF data and modification time on an
 * io thread, scans it for faces and attaches remote ids from the local face store. It then calls
 * checkVerify on the main thread and stores the reply in verifyResult before the faces reach the
 * picker. Each page change rebuilds the score text and buttons from the face's score and
 * verifyResult. Try and verify presses go through the presenter, whose showError callback hands
 * the chosen face to the listener.
 */
package com.tellavo.zao.ui.choosemedia.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.models.db.LocalFaceInfo;
import com.tellavo.zao.models.feature.CheckVerifyRes;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;
import com.tellavo.zao.ui.base.widget.LoadingView;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.ui.choosemedia.face.LocalFaceVerifyService;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.tellavo.zao.ui.choosemedia.config.MediaSelectionState;
import com.tellavo.zao.ui.choosemedia.presenter.FeaturePresenter;
import com.tellavo.zao.ui.choosemedia.presenter.MediaSelectionContract;
import com.tellavo.zao.ui.photopicker.FeaturePickerView;
import com.tellavo.zao.ui.photopicker.PhotoPickerActivity;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AlbumFeatureDialog extends RoundBottomSheetDialogFrag implements MediaSelectionContract.SelectionView {

    private FeaturePickerView featurePicker;
    private TextView scoreTitleText;
    private TextView scoreText;
    private TextView scoreSumText;
    private TextView scoreDescText;
    private TextView tipText;
    private LoadingView loadingView;
    private RelativeLayout resultLayout;
    private LinearLayout singleButtonLayout;
    private LinearLayout doubleButtonLayout;
    private TextView applyButton;
    private TextView featureUseButton;
    private TextView verifyButton;

    private MediaSelectionContract.Listener presenter;

    private File photoFile;
    private String photoId;

    /**
     * The volatile fields here and below are written by readPhotoFeatures on the io thread and
     * read on the main thread when the checkVerify request is built. Once set to true, a flag is
     * never cleared in this class.
     */
    private volatile boolean isScreenshot;
    private volatile boolean lowResolution;    //图片分辨率过低
    private volatile boolean isRecent = false;    //图片最近创建
    /**
     * Holds milliseconds. onDialogReady sets it from a stored value in seconds before the scan
     * starts. It is static, so every instance shares the last value loaded.
     */
    private static long tryDateLimitMillis;
    private volatile int imageWidth;
    private volatile int imageHeight;
    private volatile long creationTime;

    private volatile JSONObject exifJson;
    /**
     * Set only on the main thread. When false, the page listener ignores page changes, because the
     * picker then shows the whole photo rather than faces.
     */
    private boolean hasFace;

    private Disposable loadDisposable;

    /**
     * Face list behind the picker. Its positions match those of the picker's bitmaps and the comma
     * list of remote ids sent to checkVerify.
     */
    private List<FeatureMedia> featureMedias;
    /**
     * Server reply from checkVerify. The page listener and showError both read it, and it is
     * non-null once any face is shown.
     */
    private CheckVerifyRes verifyResult;
    private FeatureActionListener listener;

    /**
     * photoFile feeds the scan, and photoId goes to checkVerify. Call this before the dialog
     * becomes ready. With a null file, readPhotoFeatures returns null and the load takes its error
     * path.
     */
    public void setPhotoSource(File photoFile, String photoId) {
        this.photoFile = photoFile;
        this.photoId = photoId;
    }

    @Override
    protected void initViews() {
        featurePicker = findView(R.id.featureRv);
        scoreDescText = findView(R.id.scoreDescTv);
        loadingView = findView(R.id.loadingView);
        resultLayout = findView(R.id.album_result_layout);
        tipText = findView(R.id.tipTv);
        scoreTitleText = findView(R.id.scoreTitleTv);
        scoreText = findView(R.id.scoreTv);
        scoreSumText = findView(R.id.scoreSumTv);
        singleButtonLayout = findView(R.id.singleBtnLayout);
        doubleButtonLayout = findView(R.id.doubleBtnLayout);
        verifyButton = findView(R.id.verifyTv);
        applyButton = findView(R.id.applyTv);
        featureUseButton = findView(R.id.featureUseTv);

        // The presenter gets this dialog as its view and reports the outcome of loadByType back
        // through showError with the same type string.
        presenter = new FeaturePresenter(this, null);
    }

    @Override
    public void onViewCreatedExtra() {
        super.onViewCreatedExtra();

        // Initial handler for the single button. Page changes may replace it with a debounced
        // useFeature or requestVerify handler. The face passed on is the one at the picker's
        // current index minus one in featureMedias.
        featureUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUse(featureMedias.get(featurePicker.getCurIndex() - 1));
                }
                dismissDialog();
            }
        });
        // Asks the presenter for a trial. The decision comes back through showError("try"), which
        // reads verifyResult.tryVal.
        applyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                presenter.loadByType("try");
            }
        });
        verifyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                requestVerify();
            }
        });
        // Builds the score area and buttons for the face at curPos. Nothing happens if the dialog
        // is detached, no faces were shown, or curPos is outside featureMedias.
        featurePicker.setPickerListener(new FeaturePickerView.PickerListener() {
            @Override
            public void onPageChanged(int prePos, int curPos) {
                if (getContext() == null) {
                    return;
                }

                if (hasFace) {
                    if (curPos >= 0 && curPos < featureMedias.size()) {
                        FeatureMedia featureMedia = featureMedias.get(curPos);
                        MediaSelectionState data = featureMedia.getFeatureScore();
                        if (data != null) {
                            // A face counts as usable here when its score is not enabled and its
                            // remaining score is above 3.0. For example, 7.5 shows in the
                            // low-score colour, while 8.0 or more uses the medium-score colour.
                            if (!data.getEnabled() && data.getRemainingScore() > 3.0F) {  //显示清晰度得分
                                scoreTitleText.setText("清晰度得分");
                                scoreTitleText.setTextColor(Color.parseColor("#3c3c3c"));
                                scoreSumText.setVisibility(View.VISIBLE);
                                scoreText.setVisibility(View.VISIBLE);
                                scoreText.setText(ViewUtils.formatDecimal(data.getRemainingScore(), 1));
                                if (data.getRemainingScore() >= 8.0F) {
                                    scoreText.setTextColor(getContext().getResources().getColor(R.color.feature_album_medium_score));
                                } else {
                                    scoreText.setTextColor(getContext().getResources().getColor(R.color.feature_album_low_score));
                                }
                                scoreDescText.setVisibility(View.VISIBLE);
                                scoreDescText.setTextColor(getContext().getResources().getColor(R.color.feature_album_medium_desc));
                                scoreDescText.setText(MMCVHelper.buildPlainTips(data));

                                // Returns null when the face has no remote id or the server listed
                                // no info for that id. Every null case is treated as "not
                                // verified, never tried".
                                CheckVerifyRes.RemoteFeatureInfo info = findRemoteFeatureInfo(featureMedias.get(curPos).getRemoteFeatureId());
                                // Source type 1 uses the two-button layout, with apply and verify
                                // buttons. Any other source uses only the single button.
                                // checkVerify was sent the same 1-or-0 choice.
                                if (PhotoPickerActivity.sourceType == 1) {
                                    // A verified face gets a working "使用" button. Its debounced
                                    // handler replaces whatever handler an earlier page left on
                                    // the button.
                                    if (info != null && info.isVerify()) {  //本人已验证
                                        singleButtonLayout.setVisibility(View.VISIBLE);
                                        doubleButtonLayout.setVisibility(View.GONE);
                                        tipText.setVisibility(View.VISIBLE);
                                        tipText.setText(verifyResult.tipDesc.status_4);

                                        featureUseButton.setText("使用");
                                        featureUseButton.setTextColor(getContext().getResources().getColor(R.color.white));
                                        featureUseButton.setBackgroundResource(R.drawable.bg_feature_album_apply_avaliable);
                                        featureUseButton.setClickable(true);
                                        featureUseButton.setOnClickListener(new DebouncedClickListener() {
                                            @Override
                                            protected void onDebouncedClick(View v) {
                                                useFeature();
                                            }
                                        });
                                    } else {
                                        //未开启验证
                                        if (verifyResult.enable_verify == 0) {
                                            // With verification off on the server, the tip shows
                                            // status_7 and both the apply and verify buttons are
                                            // disabled.
                                            singleButtonLayout.setVisibility(View.GONE);
                                            doubleButtonLayout.setVisibility(View.VISIBLE);
                                            tipText.setVisibility(View.VISIBLE);
                                            tipText.setText(verifyResult.tipDesc.status_7);

                                            applyButton.setText("无法试用");
                                            setApplyEnabled(false);
                                            setVerifyEnabled(false);
                                        } else {
                                            // The verify button is enabled whenever the server
                                            // allows verification, whatever the trial state is
                                            // below.
                                            setVerifyEnabled(true);
                                            //不能试用
                                            if (verifyResult.enable_try == 0) {
                                                // Trials are turned off, so the tip shows status_1
                                                // and only the apply button is disabled. Verify
                                                // stays enabled from the line above.
                                                singleButtonLayout.setVisibility(View.GONE);
                                                doubleButtonLayout.setVisibility(View.VISIBLE);
                                                tipText.setVisibility(View.VISIBLE);
                                                tipText.setText(verifyResult.tipDesc.status_1);

                                                applyButton.setText("无法试用");
                                                setApplyEnabled(false);
                                            } else {
                                                if (data != null && !data.getEnabled() && !(data.getRemainingScore() <= 0.f)) {
                                                    singleButtonLayout.setVisibility(View.GONE);
                                                    doubleButtonLayout.setVisibility(View.VISIBLE);
                                                    tipText.setVisibility(View.VISIBLE);
                                                    setApplyEnabled(true);
                                                    // No server info means the face was never tried, so
                                                    // the button offers a first trial. Otherwise the
                                                    // remaining count picks the label.
                                                    if (info == null) {
                                                        tipText.setText(verifyResult.tipDesc.status_2);
                                                        applyButton.setText("申请试用");
                                                    } else {
                                                        tipText.setText(verifyResult.tipDesc.status_3);
                                                        // Example: remainUseCount 0 disables the button, 5
                                                        // gives "继续试用（剩5次）", and 1000 or more hides the
                                                        // count.
                                                        if (info.remainUseCount == 0) {
                                                            applyButton.setText("无法试用");
                                                            setApplyEnabled(false);
                                                        } else {
                                                            if (info.remainUseCount < 1000) {
                                                                applyButton.setText("继续试用（剩" + info.remainUseCount + "次）");
                                                            } else {
                                                                applyButton.setText("继续试用");
                                                            }
                                                            setApplyEnabled(true);
                                                        }
                                                    }
                                                } else {
                                                    showDisabledFeature();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Single-button path: the one button either uses a verified
                                    // face, sits disabled, or starts verification.
                                    doubleButtonLayout.setVisibility(View.GONE);
                                    singleButtonLayout.setVisibility(View.VISIBLE);
                                    if (info != null && info.isVerify()) {  //本人已验证
                                        tipText.setVisibility(View.VISIBLE);
                                        tipText.setText(verifyResult.tipDesc.status_5);
                                        featureUseButton.setText("使用");
                                        featureUseButton.setTextColor(getContext().getResources().getColor(R.color.white));
                                        featureUseButton.setBackgroundResource(R.drawable.bg_feature_album_apply_avaliable);
                                        featureUseButton.setClickable(true);
                                        featureUseButton.setOnClickListener(new DebouncedClickListener() {
                                            @Override
                                            protected void onDebouncedClick(View v) {
                                                useFeature();
                                            }
                                        });
                                    } else {
                                        //未开启验证
                                        if (verifyResult.enable_verify == 0) {
                                            tipText.setVisibility(View.VISIBLE);
                                            tipText.setText(verifyResult.tipDesc.status_8);
                                            featureUseButton.setText("验证本人");
                                            featureUseButton.setTextColor(getContext().getResources().getColor(R.color.feature_album_disable_textcolor));
                                            featureUseButton.setBackgroundResource(R.drawable.bg_feature_album_apply_disable);
                                            featureUseButton.setClickable(false);
                                        } else {
                                            // An unverified, usable face gets an active "验证本人"
                                            // button. Its result arrives in showError("verify"),
                                            // which calls listener.onVerify.
                                            if (data != null && !data.getEnabled() && !(data.getRemainingScore() <= 0.f)) {
                                                tipText.setVisibility(View.VISIBLE);
                                                tipText.setText(verifyResult.tipDesc.status_6);
                                                featureUseButton.setText("验证本人");
                                                featureUseButton.setTextColor(getContext().getResources().getColor(R.color.white));
                                                featureUseButton.setBackgroundResource(R.drawable.bg_feature_album_apply_avaliable);
                                                featureUseButton.setClickable(true);
                                                featureUseButton.setOnClickListener(new DebouncedClickListener() {
                                                    @Override
                                                    protected void onDebouncedClick(View v) {
                                                        requestVerify();
                                                    }
                                                });
                                            } else {
                                                showDisabledFeature();
                                            }
                                        }
                                    }
                                }
                            } else if (data.getReady()) {    //清晰度不达标
                                scoreTitleText.setText("头像清晰度不足");
                                scoreTitleText.setTextColor(Color.parseColor("#FF6464"));
                                scoreText.setVisibility(View.GONE);
                                scoreSumText.setVisibility(View.GONE);
                                scoreDescText.setVisibility(View.INVISIBLE);
                                scoreDescText.setTextColor(getContext().getResources().getColor(R.color.feature_album_low_desc));
                                scoreDescText.setText(MMCVHelper.buildPlainTips(data));
                                showDisabledFeature();
                            } else {    //照片不可用
                                scoreTitleText.setText("照片不可用");
                                scoreTitleText.setTextColor(Color.parseColor("#3c3c3c"));
                                scoreText.setVisibility(View.GONE);
                                scoreSumText.setVisibility(View.GONE);
                                scoreDescText.setTextColor(getContext().getResources().getColor(R.color.feature_album_low_desc));
                                scoreDescText.setText(MMCVHelper.buildPlainTips(data));
                                showDisabledFeature();
                            }
                        } else {    //照片质量检测失败
                            scoreTitleText.setText("照片不可用");
                            scoreText.setVisibility(View.GONE);
                            scoreSumText.setVisibility(View.GONE);
                            scoreDescText.setVisibility(View.VISIBLE);
                            scoreDescText.setText("质量检测失败");
                            scoreDescText.setTextColor(getContext().getResources().getColor(R.color.feature_album_low_desc));
                            showDisabledFeature();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared disabled state for the single button. The tip is INVISIBLE rather than GONE, so the
     * layout keeps its height. The last click handler stays attached, but setClickable(false)
     * stops it from firing.
     */
    private void showDisabledFeature() {
        singleButtonLayout.setVisibility(View.VISIBLE);
        doubleButtonLayout.setVisibility(View.GONE);
        tipText.setVisibility(View.INVISIBLE);
        featureUseButton.setText("无法使用");
        featureUseButton.setTextColor(getContext().getResources().getColor(R.color.feature_album_disable_textcolor));
        featureUseButton.setBackgroundResource(R.drawable.bg_feature_album_apply_disable);
        featureUseButton.setClickable(false);
    }

    /**
     * The outcome comes back through showError("verify").
     */
    private void requestVerify() {
        presenter.loadByType("verify");
    }

    /**
     * Gives the listener the face at the picker's current index minus one, then closes the dialog,
     * even with no listener set.
     */
    private void useFeature() {
        if (listener != null) {
            listener.onUse(featureMedias.get(featurePicker.getCurIndex() - 1));
        }
        dismissDialog();
    }

    /**
     * Does nothing if the dialog is detached or initViews has not bound the button yet. Only
     * colour, background and clickability change; callers set the label.
     */
    public void setApplyEnabled(boolean enabled) {
        if (getContext() != null && applyButton != null) {
            if (enabled) {
                applyButton.setTextColor(getContext().getResources().getColor(R.color.white));
                applyButton.setBackgroundResource(R.drawable.bg_feature_album_apply_avaliable);
                applyButton.setClickable(true);
            } else {
                applyButton.setTextColor(getContext().getResources().getColor(R.color.feature_album_disable_textcolor));
                applyButton.setBackgroundResource(R.drawable.bg_feature_album_apply_disable);
                applyButton.setClickable(false);
            }
        }
    }

    /**
     * Same guard and styling as setApplyEnabled, applied to the verify button.
     */
    public void setVerifyEnabled(boolean enabled) {
        if (getContext() != null && verifyButton != null) {
            if (enabled) {
                verifyButton.setTextColor(getContext().getResources().getColor(R.color.white));
                verifyButton.setBackgroundResource(R.drawable.bg_feature_album_apply_avaliable);
                verifyButton.setClickable(true);
            } else {
                verifyButton.setTextColor(getContext().getResources().getColor(R.color.feature_album_disable_textcolor));
                verifyButton.setBackgroundResource(R.drawable.bg_feature_album_apply_disable);
                verifyButton.setClickable(false);
            }
        }
    }

    /**
     * Runs the whole load. The sheet shows a spinner while the io-thread scan runs, then the
     * checkVerify request runs, and then the faces or the no-face view appear.
     */
    @Override
    public void onDialogReady() {
        // The stored value is in seconds, and the default of 259200 becomes 259200000 ms. It is
        // set before the Observable is created, so readPhotoFeatures compares against the current
        // limit.
        tryDateLimitMillis = KvStorage.getAppLong("112_can_try_date_limit", 259200L) * 1000L;

        loadingView.toggleLoading(true);
        resultLayout.setVisibility(View.INVISIBLE);
        loadDisposable = Observable.create(new ObservableOnSubscribe<List<FeatureMedia>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FeatureMedia>> emitter) {
                // Runs on the io thread and also records size, screenshot, EXIF and recency in the
                // volatile fields. Anything it throws inside subscribe reaches the error consumer
                // through Observable.create.
                List<FeatureMedia> resultList = readPhotoFeatures();
                if (resultList != null) {
                    long startTime = System.currentTimeMillis();
                    MDLog.i("AlbumFeatureDialog", "start find local face, size:" + resultList.size());
                    LocalFaceVerifyService localFaceVerifyService = new LocalFaceVerifyService();
                    // For each face, its feature files are cached and its big features are looked
                    // up in the local face store. A stored non-empty remote id is copied onto the
                    // face so the server can match it.
                    for (FeatureMedia features : resultList) {
                        CommonUtil.cacheFeatureFiles(features);
                        LocalFaceInfo info = localFaceVerifyService.queryFaceInfo(features.getFace_big_features_());
                        if (info != null && !TextUtils.isEmpty(info.getRemoteFaceId())) {
                            MDLog.i("AlbumFeatureDialog", "query one face, remoteId:" + info.toString());
                            features.setRemoteFeatureId(info.getRemoteFaceId());
                        }
                    }
                    MDLog.i("AlbumFeatureDialog", "end find local face, time:" + (System.currentTimeMillis() - startTime) + "ms");
                    emitter.onNext(resultList);
                } else {
                    // RxJava drops the onComplete that follows onError. The error consumer
                    // therefore hides the spinner itself, and the completion action runs only
                    // after a successful emission.
                    emitter.onError(new Throwable());
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FeatureMedia>>() {
                    @Override
                    public void accept(final List<FeatureMedia> featureMedias) throws Exception {
                        // A successful scan with no faces skips the server call.
                        if (featureMedias.isEmpty()) {
                            showNoFaceDetected();
                            return;
                        }
                        // Builds one comma-separated slot per face, left empty when the face has
                        // no remote id. Example: ids a, none, c give "a,,c", so positions still
                        // line up with featureMedias.
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < featureMedias.size(); i++) {
                            if (!TextUtils.isEmpty(featureMedias.get(i).getRemoteFeatureId())) {
                                builder.append(featureMedias.get(i).getRemoteFeatureId());
                            }
                            if (i != featureMedias.size() - 1) {
                                builder.append(",");
                            }
                        }

                        // Flag codes for the server. Low resolution gives "1", a recent file "2",
                        // both give "1,2", and neither gives an empty string. The trailing comma
                        // is cut off only when something was added.
                        String types = "";
                        if (lowResolution) {
                            types += "1,";
                        }
                        if (isRecent) {
                            types += "2,";
                        }
                        types = !TextUtils.isEmpty(types) ? types.substring(0, types.length() - 1) : types;

                        JSONObject extra = new JSONObject();
                        extra.put("width", imageWidth);
                        extra.put("height", imageHeight);
                        extra.put("screenshot", isScreenshot);
                        // If EXIF reading failed before exifJson was assigned, the value is null,
                        // and org.json's put then leaves the "exif" key out.
                        extra.put("exif", exifJson);
                        extra.put("creation_date", creationTime);
                        MDLog.i("AlbumFeatureDialog", "request checkVerify, remoteFeatureIds:" + builder.toString());
                        int sourceType = PhotoPickerActivity.sourceType == 1 ? 1 : 0;
                        // The spinner was already hidden by the completion action when the scan
                        // finished, before this reply arrives. A reply with no data closes the
                        // dialog with a toast. Otherwise verifyResult is stored before
                        // showFeatureMedias, because the page listener reads it.
                        ApiClient.subscribe(ApiClient.createService(FeatureApi.class).checkVerify(builder.toString(), types, sourceType, extra.toString(), photoId), new BaseSubscriber<ApiResult<CheckVerifyRes>>(null) {
                            @Override
                            protected void onSuccess(ApiResult<CheckVerifyRes> response) {
                                verifyResult = response.getData();
                                if (verifyResult == null) {
                                    dismissDialog();
                                    ToastUtil.show("发生错误，请稍后再试E1");
                                    return;
                                }
                                showFeatureMedias(featureMedias);
                            }

                            @Override
                            protected void onFailure(int code, String msg, DialogInfo dialogInfo) {
                                super.onFailure(code, msg, dialogInfo);
                                dismissDialog();
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.toggleLoading(false);
                        resultLayout.setVisibility(View.VISIBLE);
                        ToastUtil.show("未识别到面孔E1");
                        MDLog.printErrStackTrace("MMCVHelper", throwable);
                        showNoFaceDetected();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        loadingView.toggleLoading(false);
                        resultLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * hasFace and featureMedias are set before setData, so any page-change callback the new data
     * triggers finds both ready. Bitmap order matches the list order.
     */
    private void showFeatureMedias(List<FeatureMedia> datas) {
        hasFace = true;
        featureMedias = datas;
        List<Bitmap> bitmaps = new ArrayList<>();
        for (FeatureMedia media : datas) {
            bitmaps.add(media.getFaceBitmap());
        }
        featurePicker.setData(bitmaps);
    }

    /**
     * Decodes the whole photo as the picker's only page. Clearing hasFace makes the page listener
     * skip it. The button is disabled and the two-button layout is hidden.
     */
    private void showNoFaceDetected() {
        hasFace = false;
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(MMCVHelper.decodeOptimizedBitmap(photoFile.getAbsolutePath()));
        featurePicker.setData(bitmaps);

        scoreTitleText.setText("未识别到头像");
        scoreText.setVisibility(View.GONE);
        scoreSumText.setVisibility(View.GONE);

        scoreDescText.setVisibility(View.VISIBLE);
        scoreDescText.setText("照片里没有符合尺寸和清晰度要求的头像");
        scoreDescText.setTextColor(getContext().getResources().getColor(R.color.feature_album_medium_desc));
        tipText.setVisibility(View.GONE);
        doubleButtonLayout.setVisibility(View.GONE);
        featureUseButton.setText("无法使用");
        featureUseButton.setTextColor(getContext().getResources().getColor(R.color.feature_album_disable_textcolor));
        featureUseButton.setBackgroundResource(R.drawable.bg_feature_disable);
        featureUseButton.setClickable(false);
    }

    /**
     * Returns the first server entry whose remoteFeatureId equals the given id. It returns null
     * for an empty id, a missing reply, or an empty or absent info list.
     */
    private CheckVerifyRes.RemoteFeatureInfo findRemoteFeatureInfo(String remoteFeatureId) {
        if (!TextUtils.isEmpty(remoteFeatureId) && verifyResult != null) {
            List<CheckVerifyRes.RemoteFeatureInfo> infos = verifyResult.remoteFeatureInfos;
            if (infos == null || infos.size() == 0) {
                return null;
            }
            for (CheckVerifyRes.RemoteFeatureInfo info : infos) {
                if (remoteFeatureId.equals(info.remoteFeatureId)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Collects photo metadata before scanning, and runs on the io thread. It returns null only
     * when photoFile is null; otherwise it returns whatever MMCVHelper.scanImage returns.
     */
    private List<FeatureMedia> readPhotoFeatures() {
        if (photoFile != null) {
            //判断分辨率
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//只读取图片尺寸
            BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
            // Either side under 2000 counts as low resolution. Example: 3000 by 1500 is low, while
            // 2000 by 2000 is not.
            if (options.outHeight < 2000 || options.outWidth < 2000) {
                lowResolution = true;
            }

            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            // A substring match on the absolute path, with two spellings of the screenshots
            // folder.
            if (photoFile.getAbsolutePath().contains("sdcard/DCIM/Screenshots") || photoFile.getAbsolutePath().contains("sdcard/DCIM/screenshots")) {
                isScreenshot = true;
            }

            //exif
            try {
                // Reads every final field of ExifInterface whose name starts with TAG_ by
                // reflection, and uses each String value as a tag name. Each tag is tried as a
                // double, then as an int, then as a non-empty string. -9999999 marks "absent", so
                // a real value at or below it is skipped.
                ExifInterface exifInterface = new ExifInterface(photoFile.getAbsolutePath());
                Map<String, Object> attrMap = new HashMap();
                Field[] fields = ExifInterface.class.getDeclaredFields();
                for (Field field : fields) {
                    if (Modifier.isFinal(field.getModifiers()) && field.getName().startsWith("TAG_")) {
                        field.setAccessible(true);
                        if (field.get(exifInterface) instanceof String) {
                            String name = (String) field.get(exifInterface);
                            double val = exifInterface.getAttributeDouble(name, -9999999);
                            if (val > -9999999) {
                                attrMap.put(name, val);
                            } else {
                                int intVal = exifInterface.getAttributeInt(name, -9999999);
                                if (intVal > -9999999) {
                                    attrMap.put(name, intVal);
                                } else {
                                    String strVal = exifInterface.getAttribute(name);
                                    if (!TextUtils.isEmpty(strVal)) {
                                        attrMap.put(name, strVal);
                                    }
                                }
                            }
                        }
                    }
                }

                // Built even when no tag had a value, so an empty object means the file has no
                // readable EXIF. Any exception above leaves exifJson unset for this call and is
                // only logged; the method still goes on to the date check and the scan.
                exifJson = new JSONObject();
                Set<String> keys = attrMap.keySet();
                for (String key : keys) {
                    exifJson.put(key, attrMap.get(key));
                }
                if (attrMap.size() > 0) {
                    MDLog.i("AlbumFeatureDialog", "exif:" + exifJson.toString());
                } else {
                    MDLog.i("AlbumFeatureDialog", "no exif info");
                }

            } catch (Exception e) {
                MDLog.printErrStackTrace("AlbumFeatureDialog", e);
            }

            // The file's last-modified time stands in for its creation time. Example: with the
            // default limit, a file changed one day ago is recent and one changed four days ago is
            // not. creationTime is sent in whole seconds.
            Date date = new Date(photoFile.lastModified());
            if (date.getTime() > (new Date().getTime() - tryDateLimitMillis)) {
                isRecent = true;
            }
            creationTime = date.getTime() / 1000;

            return MMCVHelper.scanImage(photoFile.getAbsolutePath());
        }
        return null;
    }

    /**
     * The sheet's collapsed height equals the screen width taken from FeatureConfigs.
     */
    @Override
    public int getPeekHeight() {
        return FeatureConfigs.INSTANCE.getScreenWidth();
    }

    @Override
    public int getLayoutResId2() {
        return R.layout.dialog_album_feature;
    }

    @Override
    public boolean isTransparentBackground() {
        return true;
    }

    /**
     * Disposes only the scan subscription. The checkVerify call is not tracked here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }

    /**
     * Tells the listener when the user cancels the sheet, after the base handling.
     */
    @Override
    public void onCancelDialog() {
        super.onCancelDialog();
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * The presenter calls this with the type given to loadByType. "verify" passes the current face
     * to onVerify and closes the dialog. "try" with tryVal 0 shows tryDesc and keeps the dialog
     * open; any other tryVal marks the face as a trial, passes it to onUse and closes the dialog.
     */
    @Override
    public void showError(String type) {
        if ("verify".equals(type)) {
            if (listener != null) {
                FeatureMedia media = featureMedias.get(featurePicker.getCurIndex() - 1);
                listener.onVerify(media);
            }
            dismissDialog();
        }

        if ("try".equals(type)) {
            if (verifyResult.tryVal == 0) {
                ToastUtil.show(verifyResult.tryDesc);
            } else {
                if (listener != null) {
                    FeatureMedia media = featureMedias.get(featurePicker.getCurIndex() - 1);
                    media.setTryUse(true);
                    listener.onUse(media);
                }
                dismissDialog();
            }
        }
    }

    /**
     * This and the methods below forward to the host activity when one is attached. The host must
     * be a BaseActivity, or the cast throws.
     */
    @Override
    public void showMessage(String message) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showMessage(message);
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    @Override
    public void reset() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).reset();
        }
    }

    @Override
    public void openUrl(String url) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).openUrl(url);
        }
    }

    @Override
    public void share(String title, String pointDesc, String miniPath, String url) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).share(title, pointDesc, miniPath, url);
        }
    }

    /**
     * Optional. Every call site checks for null, and without a listener the use, verify and try
     * paths just close the dialog.
     */
    public void setListener(FeatureActionListener listener) {
        this.listener = listener;
    }

    public interface FeatureActionListener {
        /**
         * Receives the chosen face, either for use or with its trial flag set.
         */
        void onUse(FeatureMedia media);

        /**
         * Receives the face the user asked to verify, after the presenter's verify request reports
         * back.
         */
        void onVerify(FeatureMedia media);

        /**
         * Called when the user cancels the sheet without choosing.
         */
        void onCancel();
    }
}
