/*
 * Shows an outgoing chat message carrying a ProtectShareSourceModel as one cover image. bind
 * parses the message's JSON data into the model, loads its cover with rounded corners, and sets a
 * click listener. The listener opens VideoPreviewAct's album preview for the model's video id,
 * clip id and URL.
 */
package com.tellavo.zao.ui.viewholder.chat.to;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.im.ProtectShareSourceModel;
import com.tellavo.zao.ui.adapter2.ChatAdapter;
import com.tellavo.zao.ui.viewholder.chat.base.BaseChatToVH;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.video.view.VideoPreviewAct;
import com.google.gson.Gson;

public class ProtectShareToVH extends BaseChatToVH {
    private ImageView coverView;

    public ProtectShareToVH(Lifecycle lifecycleOwner, View itemView, User fromUser,
                            ChatAdapter.MessageClickListener longClickListener) {
        super(lifecycleOwner, itemView, fromUser, longClickListener);

        coverView = itemView.findViewById(R.id.iv_cover);
    }

    @Override
    public void bind(MomMessage message, Boolean continueSend, Boolean setSendTime) {
        super.bind(message, continueSend, setSendTime);

        String data = message.getData();
        ProtectShareSourceModel model = new Gson().fromJson(data, ProtectShareSourceModel.class);
        // The 6dp corner radius is converted to pixels for the current screen density before it
        // reaches the loader.
        ImageLoader.fromUrl(model.getCover()).setCorners(ViewUtils.dpToPx(6.0F)).into(coverView);

        itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                Context context = itemView.getContext();
                if (context instanceof Activity) {
                    // Mode 1 uses the safe album preview, which takes no picture id; any other
                    // mode also passes picid. A non-Activity context ignores the tap.
                    if (model.getMode() == 1) {
                        VideoPreviewAct.Companion.launchSafeAlbumPreview(context, model.getVideoid(), model.getClipid(), model.getUrl());
                    } else {
                        VideoPreviewAct.Companion.launchAlbumPreview(context, model.getVideoid(), model.getClipid(), model.getPicid(), model.getUrl());
                    }
                }
            }
        });
    }
}
