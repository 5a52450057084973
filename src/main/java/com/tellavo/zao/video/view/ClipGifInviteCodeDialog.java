/*
 * Bottom sheet for a recognized GIF package code that shows the code and the package preview, and
 * opens MakeGifActivity with the package when its button is tapped. Unlike the clip dialogs, the
 * preview is loaded in initViews, before onDialogReady validates the data. onDialogReady then sets
 * the code text or, for a null package or empty code, shows an error toast and dismisses. The
 * button handler checks the context and packageId again and closes the dialog whatever the
 * outcome.
 */
package com.tellavo.zao.video.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.gif.view.MakeGifActivity;
import com.tellavo.zao.models.GifPackage;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.ToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mm.util.StringUtils2;

public class ClipGifInviteCodeDialog extends RoundBottomSheetDialogFrag {
    
    private TextView inviteCodeView;
    private ImageView previewImgView;
    private TextView gotoDetailView;
    
    private String inviteCode;
    private GifPackage gifPackage;
    
    /**
     * Used by the framework when it recreates the dialog. Both values are then null and the
     * dialog dismisses itself in onDialogReady.
     */
    public ClipGifInviteCodeDialog() {
    }

    /**
     * Both values are set before any view is built.
     */
    public ClipGifInviteCodeDialog(String inviteCode, GifPackage gifPackage) {
        this.gifPackage = gifPackage;
        this.inviteCode = inviteCode;
    }

    @Override
    protected void initViews() {
        inviteCodeView = (TextView) findView(R.id.inviteCodeTv);
        previewImgView = (ImageView) findView(R.id.previewImg);
        gotoDetailView = (TextView) findView(R.id.gotoDetailTv);
        
        // gifPackage is read here, before onDialogReady checks it. A null package skips the
        // preview so that the error path in onDialogReady runs.
        if (gifPackage != null) {
            CommonUtil.loadImageWithPlaceholder(gifPackage.preCover, gifPackage.cover,
                    previewImgView, -1, true);
        }
    }
    
    @Override
    public void onViewCreatedExtra() {
        super.onViewCreatedExtra();
        gotoDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The start call takes a context, so a detached dialog with a null context falls
                // through to the toast, as does an empty packageId.
                if (getContext() == null || gifPackage == null || StringUtils2.isEmpty(gifPackage.packageId)) {
                    ToastUtil.show("分享数据错误，请稍后再试");
                } else {
                    //去表情包详情页
                    MakeGifActivity.Companion.startWithPackage(getContext(), gifPackage.packageId, gifPackage);
                }
                // Dismisses whether or not navigation happened, so the sheet never stays open
                // after a tap.
                ClipGifInviteCodeDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onDialogReady() {
        super.onDialogReady();
        // Only inviteCode is shown here; a valid package with an empty code still fails and
        // closes, even though its preview was already loaded.
        if (gifPackage != null && !StringUtils2.isEmpty(inviteCode)) {
            inviteCodeView.setText(inviteCode);
        } else {
            ToastUtil.show("分享视频素材数据错误，请稍后再试");
            dismiss();
        }
    }
    
    @Override
    public int getLayoutResId2() {
        // Uses its own layout, which holds only the code, preview and button views bound in
        // initViews.
        return R.layout.invite_code_gif_clip;
    }
}
