/*
 * Shows an outgoing video message as a cover image. bind parses the message's JSON data into a
 * Video and loads its cover through AvatarUtils. Through bindClickListener, a tap on the cover
 * opens VideoPreviewAct for the video and clip ids. Malformed JSON leaves the cover blank and
 * without a listener.
 */
package com.tellavo.zao.ui.viewholder.chat.to;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.db.Video;
import com.tellavo.zao.ui.adapter2.ChatAdapter;
import com.tellavo.zao.ui.viewholder.chat.base.BaseChatToVH;
import com.tellavo.zao.util.avatar.AvatarUtils;
import com.tellavo.zao.video.view.VideoPreviewAct;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class VideoToVH extends BaseChatToVH {
    private ImageView coverView;

    public VideoToVH(Lifecycle lifecycleOwner, View itemView, User fromUser,
                     ChatAdapter.MessageClickListener longClickListener) {
        super(lifecycleOwner, itemView, fromUser, longClickListener);

        coverView = itemView.findViewById(R.id.iv_cover);
    }

    @Override
    public void bind(MomMessage message, Boolean continueSend, Boolean setSendTime) {
        super.bind(message, continueSend, setSendTime);

        String data = message.getData();
        Video video;
        // Malformed JSON is logged and bind stops there. The cover and its listener are cleared
        // so nothing from the previous bind remains.
        try {
            video = new Gson().fromJson(data, Video.class);
        } catch (JsonSyntaxException e) {
            MDLog.printErrStackTrace("ZAO", e);
            coverView.setImageDrawable(null);
            coverView.setOnClickListener(null);
            return;
        }

        AvatarUtils.loadAvatarUrl(coverView, video.cover);
        bindClickListener(video);
    }

    private void bindClickListener(Video video) {
        // The listener sits on the cover view, not on itemView. It captures the Video parsed in
        // this bind, so a tap opens the message now shown.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Context context = itemView.getContext();
                // The last argument is true only when the video's mode is exactly 1; any other
                // mode, including 0, passes false.
                VideoPreviewAct.Companion.launchVideo(context, video.getVideoId(),
                        video.getClipId(), video.mode == 1);
            }
        });
    }
}
