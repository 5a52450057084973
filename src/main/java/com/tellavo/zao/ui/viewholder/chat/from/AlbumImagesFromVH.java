/*
 * Shows an album message. It parses the message data as an AlbumImagesSourceModel, puts the title
 * in the action text and loads the cover. Tapping the row opens MakeAlbumActivity for that album's
 * id and index, with the source "im".
 */
package com.tellavo.zao.ui.viewholder.chat.from;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.album.view.MakeAlbumActivity;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.im.AlbumImagesSourceModel;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.ui.viewholder.chat.base.BaseChatWebVH;
import com.google.gson.Gson;

public class AlbumImagesFromVH extends BaseChatWebVH {
    /**
     * Both views are protected so that subclasses can write to them.
     */
    protected TextView actionContentView;
    protected ImageView coverView;

    public AlbumImagesFromVH(Lifecycle lifecycle, View itemView, User user) {
        super(lifecycle, itemView, user);
        actionContentView = itemView.findViewById(R.id.tv_action_content);
        coverView = itemView.findViewById(R.id.video_source_cover);
    }

    @Override
    public void bind(MomMessage message, Boolean showTime, Boolean showHeadView) {
        super.bind(message, showTime, showHeadView);

        String jsonData = message.getData();
        Gson gson = new Gson();
        // The data is parsed again on every bind. The click listener below captures this model, so
        // a tap always uses the message bound last.
        AlbumImagesSourceModel model = gson.fromJson(jsonData, AlbumImagesSourceModel.class);
        actionContentView.setText(model.getTitle());
        ImageLoader.fromUrl(model.getCover()).into(coverView);

        // The row's click listener is replaced on each bind. It does nothing unless the context is
        // an Activity.
        itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Context context = itemView.getContext();
                if (context instanceof Activity) {
                    MakeAlbumActivity.start(context, model.getId(), model.getIndex(), "im", null);
                }

            }
        });
    }
}
