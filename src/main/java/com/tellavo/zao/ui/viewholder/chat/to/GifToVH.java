/*
 * Shows an outgoing GIF message by playing its media URL in a VideoView, sized to the GIF's width
 * and height. bind and the lifecycle callbacks share mediaUrl and the playing flag. onStop stops
 * playback, onResume starts the stored URL if nothing is playing, and bind swaps the clip only
 * while one plays. A tap opens VideoPreviewAct, in its safe-GIF variant when the GIF's mode is 1.
 */
package com.tellavo.zao.ui.viewholder.chat.to;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.Gif;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.ui.adapter2.ChatAdapter;
import com.tellavo.zao.ui.base.widget.RoundRatioLayout;
import com.tellavo.zao.ui.viewholder.chat.base.BaseChatToVH;
import com.tellavo.zao.video.view.VideoPreviewAct;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mm.player.VideoView;

public class GifToVH extends BaseChatToVH {
    private VideoView videoView;
    private RoundRatioLayout ratioLayout;

    /**
     * This is the URL recorded by the last bind, which onResume plays.
     */
    private String mediaUrl;
    /**
     * The flag is true from the moment startPlayback calls play until the next stopPlayback. It
     * keeps startPlayback from calling play twice.
     */
    private boolean playing;

    public GifToVH(Lifecycle lifecycleOwner, View itemView, User fromUser,
                   ChatAdapter.MessageClickListener longClickListener) {
        super(lifecycleOwner, itemView, fromUser, longClickListener);

        videoView = itemView.findViewById(R.id.videoview_to);
        ratioLayout = itemView.findViewById(R.id.round_layout);
    }

    @Override
    public void onStop() {
        stopPlayback();
    }

    @Override
    public void onResume() {
        if (!playing) {
            startPlayback(mediaUrl);
        }
    }

    private void startPlayback(String url) {
        // A null or empty URL is skipped and leaves playing false, so a later onResume tries
        // again.
        if (!TextUtils.isEmpty(url) && !playing) {
            videoView.setScaleType(4);
            videoView.play(url);
            playing = true;
        }
    }

    private void stopPlayback() {
        videoView.stop();
        playing = false;
    }

    @Override
    public void bind(MomMessage message, Boolean continueSend, Boolean setSendTime) {
        super.bind(message, continueSend, setSendTime);

        String data = message.getData();
        Gif gif = new Gson().fromJson(data, Gif.class);

        int width = gif.getWidth();
        int height = gif.getHeight();
        ViewGroup.LayoutParams layoutParams = ratioLayout.getLayoutParams();
        // The GIF's width and height go straight into the layout params, which are in pixels. For
        // example, a 240 by 180 GIF gets a frame 240 wide and 180 high.
        layoutParams.height = height;
        layoutParams.width = width;
        ratioLayout.setLayoutParams(layoutParams);

        // bind records the URL and swaps only a clip that is already playing. Otherwise playback
        // starts on the next onResume.
        boolean restart = playing && !TextUtils.equals(mediaUrl, gif.url);
        this.mediaUrl = gif.url;
        if (restart) {
            stopPlayback();
            startPlayback(mediaUrl);
        }

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Context context = itemView.getContext();
                if (gif.mode == 1) {
                    VideoPreviewAct.Companion.launchSafeGif(context, gif);
                } else {
                    VideoPreviewAct.Companion.launchGif(context, gif);
                }
            }
        });
    }
}
