/*
 * Bottom sheet for using face data shared by someone else, gated by a remaining use count. A
 * setter stores the media, the count, the delete flag, the listener and, optionally, an
 * UploadFeatureRes. onViewCreatedExtra wires the buttons, and onDialogReady draws the preview, the
 * use button state, the remaining count and the message. Verify and delete requests go to a
 * FeaturePresenter that calls back into this dialog, and its answers reach the ShareActionListener
 * through showError and onFaceSelected.
 */
package com.tellavo.zao.ui.choosemedia.dialog;

import android.graphics.Color;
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
import com.tellavo.zao.models.feature.UploadFeatureRes;
import com.tellavo.zao.ui.base.BaseActivity;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;
import com.tellavo.zao.ui.choosemedia.presenter.FeaturePresenter;
import com.tellavo.zao.ui.choosemedia.presenter.MediaSelectionContract;
import com.tellavo.zao.util.toast.Toaster;
import com.mm.util.StringUtils2;

/**
 * 他人脸部数据使用确认弹窗
 */
public class ShareFeatureVerifyAlertDialog extends RoundBottomSheetDialogFrag implements MediaSelectionContract.SelectionCallback,
        MediaSelectionContract.SelectionView {
    private ImageView previewImage;
    private TextView deleteButton;
    private TextView verifyButton;
    private TextView useButton;
    private TextView titleText;
    private TextView messageText;

    private TextView remainCountText;
    private LinearLayout remainCountLayout;

    /**
     * Remaining uses. Zero or below disables use, and 1000 or more hides the remaining-count row.
     */
    private int useCount;
    private boolean showDelete;

    private FeatureMedia media;
    private ShareActionListener listener;
    private MediaSelectionContract.Listener presenter;
    private UploadFeatureRes uploadResult;

    public ShareFeatureVerifyAlertDialog() {
    }

    /**
     * 他人分享数据使用弹窗
     *
     * @param showDelete     是否显示删除按钮
     * @param useCount       当前剩余可使用次数
     * @param mediaListener  操作回调，包括验证、使用、确认等
     */
    public void setMedia(FeatureMedia featureMedia, int useCount, boolean showDelete, ShareActionListener mediaListener) {
        // media must be non-null, since onDialogReady and the delete handler dereference it
        // directly.
        this.media = featureMedia;
        this.useCount = useCount;
        this.listener = mediaListener;
        this.showDelete = showDelete;
    }

    /**
     * 他人分享数据使用弹窗
     *
     * @param showDelete     是否显示删除按钮
     * @param useCount       当前剩余可使用次数
     * @param mediaListener  操作回调，包括验证、使用、确认等
     * @param uploadFeatureRes 用于显示对应照片的验证表现
     */
    public void setMediaWithResult(FeatureMedia featureMedia, int useCount, boolean showDelete, ShareActionListener mediaListener, UploadFeatureRes uploadFeatureRes) {
        this.media = featureMedia;
        this.useCount = useCount;
        this.listener = mediaListener;
        this.showDelete = showDelete;
        // Only this setter stores an upload result; setMedia leaves any earlier one in place.
        this.uploadResult = uploadFeatureRes;
    }

    @Override
    protected void initViews() {
        previewImage = findView(R.id.image_preview_image);
        deleteButton = findView(R.id.featureDelTv);
        verifyButton = findView(R.id.featureVerifyTv);
        useButton = findView(R.id.featureUseTv);
        titleText = findView(R.id.alertTitleTv);
        messageText = findView(R.id.alertMsgTv);
        remainCountLayout = findView(R.id.remainCountLayout);
        remainCountText = findView(R.id.remainCountTv);
        // The dialog is both the presenter's view and its callback, so request outcomes come back
        // through showError and onFaceSelected.
        presenter = new FeaturePresenter(this, this);

    }

    @Override
    public void onViewCreatedExtra() {

        verifyButton.setOnClickListener(v -> {
            presenter.loadByType("verify");
        });
        useButton.setOnClickListener(v -> {
            // With no remaining uses the tap shows a toast and returns, so the listener is not
            // called and the sheet stays open.
            if (useCount <= 0) {
                Toaster.show("请先验证头像");
                return;
            }
            if (listener != null) {
                listener.onUse(media);
            }
            dismiss();
        });
        deleteButton.setOnClickListener(v -> {
            // Requests the feature media with the list type canuselist, keyed by the media's
            // feature id.
            presenter.loadFeatureMedia(media.getFeatureId(), "canuselist");
        });
    }

    @Override
    public void onDialogReady() {

        // An in-memory face crop is preferred over loading the image path.
        if (media.getFaceBitmap() != null) {
            ImageLoader.fromBitmap(media.getFaceBitmap()).setDefaultCorners().into(previewImage);
        } else {
            ImageLoader.fromUrl(media.getImagePath()).setDefaultCorners().into(previewImage);
        }
        useButton.setText(getString(R.string.shareFeatureUse, useCount));
        if (showDelete) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // A count of 5 enables the button with the accent background and shows a remaining count
        // of 5. A count of 1500 enables the button but hides the count row. A count of 0 greys the
        // button out and hides the row.
        if (useCount > 0) {
            useButton.setClickable(true);
            useButton.setBackgroundResource(R.drawable.bg_fab_btn_accent);
            useButton.setText("继续使用");
            useButton.setTextColor(Color.WHITE);
            messageText.setText(R.string.shareFeatureVerifyMsg);
            if (useCount < 1000) {
                remainCountLayout.setVisibility(View.VISIBLE);
                remainCountText.setText("此照片剩余" + useCount + "次");
            } else {
                remainCountLayout.setVisibility(View.GONE);
            }
        } else {
            useButton.setClickable(false);
            useButton.setBackgroundResource(R.drawable.bg_feature_disable);
            useButton.setText("无法使用");
            useButton.setTextColor(Color.parseColor("#cccccc"));
            messageText.setText(R.string.shareFeatureVerifyMsgDisable);
            remainCountLayout.setVisibility(View.GONE);
        }
        // Replaces the message set above. With uses left, it shows the protection-mode note,
        // prefixed by the media's own use count in orange when that count is positive. With none
        // left, it shows the unverified note.
        if (useCount > 0) {
            if (media.getUseCount() > 0) {
                String strContent = "已制造<font color='#FF6D00'>" + media.getUseCount()
                        + "</font> · 仅在保护模式查看";
                messageText.setText(Html.fromHtml(strContent));
            } else {
                messageText.setText("仅在保护模式查看");
            }
        } else {
            messageText.setText("此面孔未经过肖像权验证");
        }
        // Applied last, so a non-blank title or description from the upload result overrides
        // everything set above; blank fields leave it unchanged.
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
    public void showMessage(String message) {
        // Forwarders to the host, which must be a BaseActivity for the cast to succeed. A detached
        // fragment has no activity, and the call is dropped.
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
    public void showError(String action) {
        // Only a verify error hands the media to onVerify and closes the sheet; any other action,
        // including try, changes nothing.
        if ("verify".equals(action)) {
            if (listener != null && media != null) {
                listener.onVerify(media);
            }
            dismiss();
        } else if ("try".equals(action)) {

        }
    }

    @Override
    public void onFaceSelected(String message) {
        // A non-empty message opens a confirmation alert. Confirming calls onConfirm and closes
        // the sheet, while cancelling only closes the alert.
        if (getContext() != null && !TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setPositiveButton("确定", (dialog, which) -> {

                        if (listener != null) {
                            listener.onConfirm(media);
                        }
                        dismiss();
                    }).setNegativeButton("取消", (dialog, which) -> {

                    }).show();
        }
    }

    @Override
    public int getLayoutResId2() {
        return R.layout.dialog_share_feature_verify;
    }

    public interface ShareActionListener {

        /**
         * 未验证选中的回调
         */
        void onVerify(FeatureMedia feature);
        /**
         * 提示框确认后的回调
         */
        void onConfirm(FeatureMedia feature);

        /**
         * 使用脸部按钮回调
         */
        void onUse(FeatureMedia feature);
    }
}
