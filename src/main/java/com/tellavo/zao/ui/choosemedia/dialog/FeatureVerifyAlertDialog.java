/*
 * Bottom sheet asking the user to confirm use of face data in one of two modes: a verified
 * FeatureModel (use state) or an unverified FeatureMedia (verify state). A setter fills the data,
 * the listener and the mode before the sheet is shown. onViewCreatedExtra wires the buttons and
 * renders the mode, and onDialogReady lets an UploadFeatureRes override the title and message.
 * Verify and delete requests go to a FeaturePresenter built with this dialog as both its view and
 * its callback. Its answers come back through showError and onFaceSelected, which notify whichever
 * listener is set.
 */
package com.tellavo.zao.ui.choosemedia.dialog;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.models.feature.FeatureModel;
import com.tellavo.zao.models.feature.UploadFeatureRes;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;
import com.tellavo.zao.ui.choosemedia.presenter.FeaturePresenter;
import com.tellavo.zao.ui.choosemedia.presenter.MediaSelectionContract;
import com.tellavo.zao.util.toast.Toaster;
import com.mm.util.StringUtils2;

/**
 * 脸部数据使用确认弹窗
 */
public class FeatureVerifyAlertDialog extends RoundBottomSheetDialogFrag implements MediaSelectionContract.SelectionCallback,
        MediaSelectionContract.SelectionView {

    /**
     * Mode values; the last setter called decides which layout onViewCreatedExtra renders.
     */
    public static final int STATE_HAS_VERIFIED = 1;
    public static final int STATE_NEED_VERIFY = 2;

    private ImageView previewImage;
    private TextView deleteButton;
    private TextView verifyButton;
    private TextView useButton;
    private TextView cancelButton;
    private TextView titleText;
    private TextView messageText;
    private LinearLayout verifyLayout;
    private LinearLayout useLayout;

    /**
     * Defaults to the verified mode, so a dialog with no setter called shows the use state with
     * the default message and no preview image.
     */
    private int mode = STATE_HAS_VERIFIED;
    private boolean showDelete;

    private FeatureModel feature;
    private FeatureMedia media;
    /**
     * Each setter fills only its own listener, so after calling both kinds of setter both are set,
     * and the delete and confirm handlers below act on both.
     */
    private FeatureActionListener featureListener;
    private FeatureVerifyAlertDialog.MediaVerifyListener verifyListener;
    private MediaSelectionContract.Listener presenter;
    private UploadFeatureRes uploadResult;


    public FeatureVerifyAlertDialog() {
    }

    /**
     * 未认证的脸部数据使用弹窗
     *
     * @param showDelete     是否显示删除按钮
     * @param uploadResult   UploadFeatureRes 用于显示对应照片的验证表现
     * @param mediaListener  未认证数据的操作回调
     */
    public void setVerifyMedia(boolean showDelete, UploadFeatureRes uploadResult, FeatureMedia featureMedia, MediaVerifyListener mediaListener) {
        // On null media nothing is stored, so the mode and earlier data stay as they were and only
        // a toast is shown.
        if (featureMedia == null) {
            Toaster.show("发生错误，请稍后再试");
            return;
        }
        this.uploadResult = uploadResult;
        this.verifyListener = mediaListener;
        this.media = featureMedia;
        this.showDelete = showDelete;
        this.mode = STATE_NEED_VERIFY;
    }

    /**
     * 未认证的脸部数据使用弹窗
     * @param showDelete 是否显示删除按钮
     */
    public void setMedia(boolean showDelete, FeatureMedia featureMedia, MediaVerifyListener mediaListener) {
        if (featureMedia == null) {
            Toaster.show("发生错误，请稍后再试");
            return;
        }
        // Unlike setVerifyMedia, this leaves uploadResult untouched, so a result stored by an
        // earlier setVerifyMedia call still overrides the text in onDialogReady.
        this.verifyListener = mediaListener;
        this.media = featureMedia;
        this.showDelete = showDelete;
        this.mode = STATE_NEED_VERIFY;
    }

    /**
     * 已认证的脸部数据使用弹窗
     */
    public void setFeature(FeatureModel mFeature, FeatureActionListener listener) {
        // Returning early keeps featureListener non-null only when feature is non-null too, which
        // the click handlers rely on.
        if (mFeature == null) {
            Toaster.showResource(R.string.error_tip);
            return;
        }
        this.featureListener = listener;
        this.feature = mFeature;
        this.mode = STATE_HAS_VERIFIED;
    }

    private void showUseState() {
        useLayout.setVisibility(View.VISIBLE);
        useButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        verifyLayout.setVisibility(View.GONE);
        titleText.setText(R.string.feature_has_verify);
        // A positive use count is rendered as HTML so the number appears in orange; for example, a
        // count of 3 puts an orange 3 after the prefix. A missing feature or a count of 0 falls
        // back to the stock description.
        if (feature != null && feature.getUseCount() > 0) {
            String strContent = "已制造<font color='#FF6D00'>" + feature.getUseCount() + "</font>";
            messageText.setText(Html.fromHtml(strContent));
        } else {
            messageText.setText(R.string.feature_available_desc);
        }
        if (feature != null) {
            ImageLoader.fromUrl(feature.getFeatureCover()).setDefaultCorners().into(previewImage);
        }
    }

    private void showVerifyState() {
        useLayout.setVisibility(View.GONE);
        useButton.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.VISIBLE);
        titleText.setText(R.string.feature_need_verify);
        messageText.setText("此照片未经过肖像权验证，不能设置为头像");
        // A face crop already held in memory is preferred; otherwise the source image path is
        // loaded. media is non-null here because this mode is only set together with a non-null
        // media.
        if (media.getFaceBitmap() != null) {
            ImageLoader.fromBitmap(media.getFaceBitmap()).setDefaultCorners().into(previewImage);
        } else {
            ImageLoader.fromUrl(media.getSourceImagePath()).setDefaultCorners().into(previewImage);
        }
        if (showDelete) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        previewImage = findView(R.id.image_preview_image);
        deleteButton = findView(R.id.featureDelTv);
        verifyButton = findView(R.id.featureVerifyTv);
        useButton = findView(R.id.featureUseTv);
        cancelButton = findView(R.id.cancelTv);
        titleText = findView(R.id.alertTitleTv);
        messageText = findView(R.id.alertMsgTv);
        verifyLayout = findView(R.id.verifyLayout);
        useLayout = findView(R.id.featureUseLayout);
        // The presenter receives this dialog twice, as its view and as its selection callback, so
        // the results of its requests return to the overrides below.
        presenter = new FeaturePresenter(this, this);
    }

    @Override
    public void onViewCreatedExtra() {

        verifyButton.setOnClickListener(v -> {
            // No listener is called directly here. The verify flow continues only when the
            // presenter reports back through showError with the action verify.
            presenter.loadByType("verify");
        });
        useButton.setOnClickListener(v -> {
            if (featureListener != null) {
                featureListener.onUse(feature);
            }
            dismiss();
        });
        deleteButton.setOnClickListener(v -> {
            String featureId = null;
            // The id is taken from the verified feature first and then from the media, so when
            // both listeners are set the media's id wins. An empty id skips the presenter request.
            if (featureListener != null) {
                featureId = feature.getFeatureId();
            }
            if (verifyListener != null) {
                featureId = media.getFeatureId();
            }
            if (!TextUtils.isEmpty(featureId)) {
                presenter.loadFeatureMedia(featureId, "mylist");
            } else {
                openUrl("发生错误，请稍后再试E1");
            }
        });
        cancelButton.setOnClickListener(v -> {
            dismiss();
        });
        // Uses the views found in initViews, so it must run after them; any other mode value
        // renders nothing.
        switch (mode) {
            case STATE_HAS_VERIFIED:
                showUseState();
                break;
            case STATE_NEED_VERIFY:
                showVerifyState();
                break;
        }
    }

    @Override
    public void onDialogReady() {
        super.onDialogReady();
        // A non-blank verification title or description from the upload result replaces the mode
        // text; blank or null fields leave it as it is.
        if (uploadResult != null) {
            if (!StringUtils2.isBlank(uploadResult.getVerifyTitle())) {
                titleText.setText(uploadResult.getVerifyTitle());
            }
            if (!StringUtils2.isBlank(uploadResult.getVerifyDesc())) {
                messageText.setText(uploadResult.getVerifyDesc());
            }
        }
    }


    @Override
    public void showError(String action) {
        // Only the verify action is handled: the media is passed to onVerify and the sheet closes.
        // Errors for other actions are ignored.
        if ("verify".equals(action)) {
            if (verifyListener != null && media != null) {
                verifyListener.onVerify(media);
            }
            dismiss();
        }
    }
    @Override
    public void showMessage(String message) {
        // These forwarders need the host to be a BaseActivity for the cast to succeed. While the
        // fragment is detached, getActivity returns null and the call is dropped.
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
    public void share(String shareTitle, String shareMsg, String imageUrl, String webUrl) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).share(shareTitle, shareMsg, imageUrl, webUrl);
        }
    }

    @Override
    public void onFaceSelected(String message) {
        // An empty message shows nothing. Confirming the alert calls onConfirm on every listener
        // that is set and then closes this sheet; the negative button only closes the alert.
        if (getContext() != null && !TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setPositiveButton("确定", (dialog, which) -> {

                        if (verifyListener != null) {
                            verifyListener.onConfirm(media);
                        }
                        if (featureListener != null) {
                            featureListener.onConfirm(feature);
                        }
                        dismiss();
                    }).setNegativeButton("取消", (dialog, which) -> {

                    }).show();
        }
    }

    @Override
    public int getLayoutResId2() {
        return R.layout.feature_verify_alert_view;
    }

    public interface FeatureActionListener {

        void onUse(FeatureModel feature);

        /**
         * 提示框确认后的回调
         */
        void onConfirm(FeatureModel feature);

    }

    public interface MediaVerifyListener {
        /**
         * 未验证选中的回调
         */
        void onVerify(FeatureMedia feature);
        /**
         * 提示框确认后的回调
         */
        void onConfirm(FeatureMedia feature);

    }
}
