/*
 * Bottom sheet for a recognized album material code that shows the code with the clip's title,
 * cover and optional action text. Its button opens MakeAlbumActivity for the clip id with the
 * source "code". The clip and code are set only by the two-argument constructor, so they must be
 * passed before the dialog is shown. initViews binds the views, onViewCreatedExtra wires the
 * button, and onDialogReady fills the views or shows an error toast and dismisses when the data is
 * incomplete.
 */
package com.tellavo.zao.video.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.album.view.MakeAlbumActivity;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.VideoClip;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;
import com.tellavo.zao.util.ToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mm.util.StringUtils2;

public class ClipAlbumCodeDialog  extends RoundBottomSheetDialogFrag {
    
    private TextView titleView;
    private TextView inviteCodeView;
    private ImageView previewImgView;
    private TextView clipActionView;
    private TextView clipTitleView;
    private TextView gotoDetailView;
    
    private String inviteCode;
    private VideoClip clip;
    
    /**
     * Leaves clip and inviteCode null; a dialog built this way fails the check in onDialogReady
     * and closes itself.
     */
    public ClipAlbumCodeDialog() {
        
    }
    
    public ClipAlbumCodeDialog(String inviteCode, VideoClip clip) {
        this.clip = clip;
        this.inviteCode = inviteCode;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findView(R.id.tv_title);
        inviteCodeView = (TextView) findView(R.id.inviteCodeTv);
        previewImgView = (ImageView) findView(R.id.previewImg);
        clipActionView = (TextView) findView(R.id.clip_item_action);
        clipTitleView = (TextView) findView(R.id.clip_item_title);
        gotoDetailView = (TextView) findView(R.id.gotoDetailTv);
    }
    
    @Override
    public void onViewCreatedExtra() {
        super.onViewCreatedExtra();
        gotoDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The clip is checked again here; a detached dialog, a missing clip or an empty id
                // shows a toast instead, and both branches dismiss afterwards.
                if (getActivity() == null || clip == null || StringUtils2.isEmpty(clip.id)) {
                    ToastUtil.show("分享数据错误，请稍后再试");
                } else {
                    //去图集详情页
                    MakeAlbumActivity.start(getActivity(), clip.id, "code", null);
                }
                ClipAlbumCodeDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onDialogReady() {
        super.onDialogReady();
        if (clip != null && !StringUtils2.isEmpty(inviteCode)) {
            titleView.setText("识别到图集素材码");
            inviteCodeView.setText(inviteCode);
            // An empty action text hides that row rather than leaving a blank line.
            if (!StringUtils2.isEmpty(clip.actionContent)) {
                clipActionView.setText(clip.actionContent);
            } else {
                clipActionView.setVisibility(View.GONE);
                // Reports the visibility change to VdsAgent alongside the direct call.
                VdsAgent.onSetViewVisibility((View) clipActionView, View.GONE);
            }
            clipTitleView.setText(clip.title);
            // The cover is loaded straight from clip.cover, without the preCover placeholder the
            // video dialog uses.
            ImageLoader.fromUrl(clip.cover).into(previewImgView);
        } else {
            // A null clip or an empty code shows the error toast and closes, so no half-filled
            // sheet stays on screen.
            ToastUtil.show("分享视频素材数据错误，请稍后再试");
            dismiss();
        }
    }
    
    @Override
    public int getLayoutResId2() {
        // Shares the invite_code_clip layout with ClipVideoInviteCodeDialog, which is why both
        // look up the same view ids.
        return R.layout.invite_code_clip;
    }
}
