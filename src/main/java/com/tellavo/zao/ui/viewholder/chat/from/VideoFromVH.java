/*
 * Shows a video message's cover, loaded through AvatarUtils, and opens the video preview on tap
 * with the video id, the clip id and a flag that is true when mode is 1. The data is parsed again
 * on every bind.
 */
package com.tellavo.zao.ui.viewholder.chat.from;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.db.Video;
import com.tellavo.zao.ui.viewholder.chat.BaseChatVH;
import com.tellavo.zao.util.avatar.AvatarUtils;
import com.tellavo.zao.video.view.VideoPreviewAct;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class VideoFromVH extends BaseChatVH {
    private ImageView coverView;

    public VideoFromVH(Lifecycle lifecycle, View itemView, User user) {
        super(lifecycle, itemView, user);
        coverView = itemView.findViewById(R.id.iv_cover);
    }

    @Override
    public void bind(MomMessage message, Boolean showTime, Boolean showAvatar) {
        super.bind(message, showTime, showAvatar);
        String jsonData = message.getData();
        Gson gson = new Gson();
        Video video;
        // Bad JSON is logged and bind stops early. The cover and click listener are cleared,
        // so a recycled holder does not keep the previous message's.
        try {
            video = gson.fromJson(jsonData, Video.class);
        } catch (JsonSyntaxException e) {
            MDLog.printErrStackTrace("ZAO", e);
            coverView.setImageDrawable(null);
            coverView.setOnClickListener(null);
            return;
        }
        AvatarUtils.loadAvatarUrl(coverView, video.cover);
        // The listener captures the video parsed in this bind, so a tap previews the message
        // currently shown.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = itemView.getContext();
                // For example, mode 1 passes true and mode 0 passes false.
                VideoPreviewAct.Companion.launchVideo(context, video.getVideoId(), video.getClipId(), video.mode == 1);
            }
        });
    }
}
