/*
 * Renders an outgoing chat message that shares an album. bind parses the message's JSON data into
 * an AlbumImagesSourceModel, shows its title in the action-content view and loads its cover. It
 * then sets a click listener that opens MakeAlbumActivity for that album's id and index, with the
 * source tag "im".
 */
package com.tellavo.zao.ui.viewholder.chat.to;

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
import com.tellavo.zao.ui.adapter2.ChatAdapter;
import com.tellavo.zao.ui.viewholder.chat.base.BaseChatToVH;
import com.google.gson.Gson;

public class AlbumImagesToVH extends BaseChatToVH {
    private TextView actionContentView;
    private ImageView coverView;

    public AlbumImagesToVH(Lifecycle lifecycleOwner, View itemView, User fromUser,
                           ChatAdapter.MessageClickListener longClickListener) {
        super(lifecycleOwner, itemView, fromUser, longClickListener);

        actionContentView = itemView.findViewById(R.id.tv_action_content);
        coverView = itemView.findViewById(R.id.video_source_cover);
    }

    @Override
    public void bind(MomMessage message, Boolean continueSend, Boolean setSendTime) {
        super.bind(message, continueSend, setSendTime);

        String data = message.getData();
        AlbumImagesSourceModel model = new Gson().fromJson(data, AlbumImagesSourceModel.class);
        // The title is written unconditionally, so a recycled holder replaces the previous
        // message's text even when the new title is empty.
        actionContentView.setText(model.getTitle());
        ImageLoader.fromUrl(model.getCover()).into(coverView);

        itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                Context context = itemView.getContext();
                // Only an Activity context launches MakeAlbumActivity.start; any other context
                // ignores the tap. The last argument is passed as null.
                if (context instanceof Activity) {
                    MakeAlbumActivity.start(context, model.getId(), model.getIndex(), "im", null);
                }
            }
        });
    }
}
