/*
 * Plays a GIF message's URL in a VideoView and sizes its rounded container to the GIF's width and
 * height. Playback follows the lifecycle: ON_PAUSE stops it, and ON_RESUME starts the URL stored
 * by the last bind. The playing flag, shared by bind and both hooks, keeps play from being called
 * twice in a row. A tap opens the preview, using the safe variant when mode is 1.
 */
package com.tellavo.zao.ui.viewholder.chat.from;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.Gif;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.ui.base.widget.RoundRatioLayout;
import com.tellavo.zao.ui.viewholder.chat.BaseChatVH;
import com.tellavo.zao.video.view.VideoPreviewAct;
import com.google.gson.Gson;
import com.mm.player.VideoView;

public class GifFromVH extends BaseChatVH {
    private VideoView videoView;
    /**
     * True from a successful play call until the next stop. startPlayback checks it, so repeated
     * ON_RESUME events do not restart the clip.
     */
    private boolean playing;
    /**
     * The URL from the last bind, read by onResume.
     */
    private String gifUrl;
    private RoundRatioLayout roundLayout;

    public GifFromVH(Lifecycle lifecycle, View view, User user) {
        super(lifecycle, view, user);
        videoView = view.findViewById(R.id.videoview_to);
        roundLayout = view.findViewById(R.id.round_layout);
    }

    @Override
    public void onStop() {
        // The base annotation calls this on ON_PAUSE.
        stopPlayback();
    }

    @Override
    public void onResume() {
        // bind stores the URL and swaps only a clip that is already playing. Otherwise playback
        // starts here, on the next ON_RESUME.
        if (!playing) {
            startPlayback(gifUrl);
        }
    }

    private void startPlayback(String url) {
        // A null or empty URL does nothing and leaves playing false.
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
    public void bind(MomMessage message, Boolean showTime, Boolean showHeadView) {
        super.bind(message, showTime, showHeadView);
        String jsonData = message.getData();
        Gson gson = new Gson();
        Gif gif = gson.fromJson(jsonData, Gif.class);

        int h = gif.getHeight();
        int w = gif.getWidth();

        ViewGroup.LayoutParams layoutParams = roundLayout.getLayoutParams();
        // The JSON width and height are used as raw pixels. For example, a 240 by 180 GIF gives a
        // 240 by 180 px container.
        layoutParams.height = h;
        layoutParams.width = w;
        roundLayout.setLayoutParams(layoutParams);

        // For example, while a.gif plays, binding b.gif stops it and plays b.gif. Binding a.gif
        // again keeps the current playback, and binding while stopped only stores the URL.
        boolean restart = playing && !TextUtils.equals(gifUrl, gif.url);
        gifUrl = gif.url;
        if (restart) {
            stopPlayback();
            startPlayback(gifUrl);
        }

        // The listener captures this bind's gif, so a tap previews the message currently shown.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
