/*
 * Shows a shared-album message. It parses a ProtectShareSourceModel from the message data and
 * loads the cover with rounded corners. A row tap opens an album preview: the safe variant when
 * mode is 1, or the regular one, which also passes the picture id.
 */
package com.tellavo.zao.ui.viewholder.chat.from;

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
import com.tellavo.zao.ui.viewholder.chat.base.BaseChatWebVH;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.video.view.VideoPreviewAct;
import com.google.gson.Gson;

public class ProtectShareFromVH extends BaseChatWebVH {
    private ImageView coverView;

    public ProtectShareFromVH(Lifecycle lifecycle, View itemView, User user) {
        super(lifecycle, itemView, user);
        coverView = itemView.findViewById(R.id.iv_cover);
    }

    @Override
    public void bind(MomMessage message, Boolean showTime, Boolean showHeadView) {
        super.bind(message, showTime, showHeadView);
        String jsonData = message.getData();
        Gson gson = new Gson();
        ProtectShareSourceModel model = gson.fromJson(jsonData, ProtectShareSourceModel.class);

        // The corner radius is given as 6 dp and converted to pixels.
        ImageLoader.fromUrl(model.getCover()).setCorners(ViewUtils.dpToPx(6.0F)).into(coverView);
        // The listener is replaced on each bind and captures this bind's model. Its work goes in
        // onDebouncedClick rather than onClick.
        itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                Context context = itemView.getContext();
                if (context instanceof Activity) {
                    // The mode 1 path passes no picture id. Any other mode value takes the regular
                    // preview.
                    if (model.getMode() == 1) {
                        VideoPreviewAct.Companion.launchSafeAlbumPreview(context,
                                model.getVideoid(), model.getClipid(), model.getUrl());
                    } else {
                        VideoPreviewAct.Companion.launchAlbumPreview(context,
                                model.getVideoid(), model.getClipid(), model.getPicid(), model.getUrl());
                    }

                }
            }
        });
    }
}
