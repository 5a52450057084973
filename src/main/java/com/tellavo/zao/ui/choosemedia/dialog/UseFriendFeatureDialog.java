/*
 * Shows a bottom sheet about a friend's shared feature: its cover, the author's name, a use-count
 * line, and two interaction counts fetched from FeatureApi. onDialogSetup wires the views found in
 * initViews, starts the interaction request when the dialog is shown and disposes it on dismiss.
 * onDialogReady fills in the cover and name. Use and report go to the FeatureActionListener with
 * the same featureModel, and of the two only use closes the sheet.
 */
package com.tellavo.zao.ui.choosemedia.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.feature.FeatureModel;
import com.tellavo.zao.models.feature.InteractionModel;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.ZaoLog;
import com.tellavo.zao.util.toast.Toaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 使用好友分享素材的底部弹窗
 */
public class UseFriendFeatureDialog extends RoundBottomSheetDialogFrag {

    private ImageView imagePreview;
    private TextView userNameView;
    private TextView useView;
    private TextView reportView;
    private TextView madeByOtherView;
    private TextView togetherView;

    private TextView makeOtherNumView;
    private TextView makeOtherDescView;
    private TextView cancelView;

    /**
     * Read by both clicks, the request and both fill-in methods; its getUser() must be non-null,
     * since the request and the name line dereference it.
     */
    private FeatureModel featureModel;
    /**
     * May be null; both click handlers check it before calling.
     */
    private FeatureActionListener listener;

    /**
     * Held so onDismiss can cancel the request; it stays null if the sheet is dismissed before it
     * is ever shown.
     */
    private Disposable interactionSubscription;

    public UseFriendFeatureDialog(FeatureModel featureModel, FeatureActionListener listener) {
        this.featureModel = featureModel;
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        imagePreview = findView(R.id.image_preview_image);
        userNameView = findView(R.id.userNameTv);
        reportView = findView(R.id.featureReportTv);
        useView = findView(R.id.featureUseTv);
        madeByOtherView = findView(R.id.madeByOtherNumTv);
        togetherView = findView(R.id.togetherNumTv);
        makeOtherNumView = findView(R.id.makeOtherNumTv);
        makeOtherDescView = findView(R.id.makeOtherNumDescTv);
        cancelView = findView(R.id.cancelTv);
    }

    /**
     * Dereferences the views looked up in initViews, so it relies on that method having run first.
     */
    @Override
    public void onDialogSetup(final Dialog dialog) {
        useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUse(featureModel);
                }
                dismissDialog();
            }
        });
        // Report leaves the sheet open, unlike use and cancel.
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReport(featureModel);
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The request runs on an io thread and its result is observed on the main thread,
                // so the handlers can touch views; nothing is requested for a sheet that never
                // shows.
                interactionSubscription = ApiClient.createService(FeatureApi.class)
                        .getInteraction(CommonUtil.toTextRequestBody(featureModel.getUser().getUserId()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ApiResult<InteractionModel>>() {
                            @Override
                            public void accept(ApiResult<InteractionModel> interationModelApiResult) throws Exception {
                                ZaoLog.logDebugTag("UseFriendFeatureDialog", "getInteraction success");
                                // A null result or null data leaves the count views as the layout
                                // defined them, with no error toast.
                                if (interationModelApiResult != null && interationModelApiResult.getData() != null) {
                                    InteractionModel interactionModel = interationModelApiResult.getData();
                                    ZaoLog.logDebugTag("UseFriendFeatureDialog", "interactionModel：" + interactionModel.toString());
                                    // Concatenating with an empty string hands setText text; a
                                    // bare int would be read as a string resource id.
                                    madeByOtherView.setText(interactionModel.getMadeByOtherNum() + "");
                                    togetherView.setText(interactionModel.getMakeTogetherNum() + "");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Network or parsing failures are logged and shown as a generic
                                // error toast, and the counts stay unchanged.
                                ZaoLog.logException("UseFriendFeatureDialog", throwable);
                                Toaster.showResource(R.string.error_tip);
                            }
                        });
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Disposing stops a late response from writing into the views of a closed sheet.
                if (interactionSubscription != null) {
                    interactionSubscription.dispose();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        // A zero or negative count shows the invitation text and hides the number; a count of 3
        // shows 已制造 with 3 beside it.
        if (featureModel.getUseCount() <= 0) {
            makeOtherDescView.setText("你可以使用好友头像制造内容");
            makeOtherNumView.setVisibility(View.GONE);
        } else {
            makeOtherDescView.setText("已制造");
            makeOtherNumView.setText(featureModel.getUseCount() + "");
            makeOtherNumView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDialogReady() {
        // Returns early without a context, leaving the cover and name unset.
        if (getContext() == null) {
            return;
        }
        ImageLoader.fromUrl(featureModel.getFeatureCover())
                .setDefaultCorners()
                .into(imagePreview);

        userNameView.setText("@" + featureModel.getUser().getUserName());
    }

    @Override
    public int getPeekHeight() {
        // The peek height equals the screen width from FeatureConfigs, e.g. 1080 on a screen 1080
        // wide.
        return FeatureConfigs.INSTANCE.getScreenWidth();
    }

    @Override
    public int getLayoutResId2() {
        return R.layout.dialog_use_friend_share_feature;
    }

    /**
     * Callback for the two user actions; each receives the same FeatureModel the dialog was built
     * with.
     */
    public interface FeatureActionListener {
        void onUse(FeatureModel featureModel);
        void onReport(FeatureModel featureModel);
    }
}
