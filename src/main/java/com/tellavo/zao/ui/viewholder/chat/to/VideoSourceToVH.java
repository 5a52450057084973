/*
 * Shows an outgoing chat message that shares a video clip. bind parses the message's JSON data
 * into a ShareClipVideoModel, writes its action text and title, loads the cover through
 * AvatarUtils, and sets a click listener. A tap from an Activity context opens MakeVideoActivityV2
 * for the clip id, and the result comes back under REQUEST_MAKE.
 */
package com.tellavo.zao.ui.viewholder.chat.to;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.im.ShareClipVideoModel;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.ui.adapter2.ChatAdapter;
import com.tellavo.zao.ui.viewholder.chat.base.BaseChatToVH;
import com.tellavo.zao.util.avatar.AvatarUtils;
import com.tellavo.zao.video.view.MakeVideoActivityV2;
import com.google.gson.Gson;

public class VideoSourceToVH extends BaseChatToVH {
    private TextView actionContentView;
    private TextView titleView;
    private ImageView coverView;

    public VideoSourceToVH(Lifecycle lifecycleOwner, View itemView, User fromUser,
                           ChatAdapter.MessageClickListener longClickListener) {
        super(lifecycleOwner, itemView, fromUser, longClickListener);

        actionContentView = itemView.findViewById(R.id.tv_action_content);
        titleView = itemView.findViewById(R.id.tv_title);
        coverView = itemView.findViewById(R.id.video_source_cover);
    }

    @Override
    public void bind(MomMessage message, Boolean continueSend, Boolean setSendTime) {
        super.bind(message, continueSend, setSendTime);

        String data = message.getData();
        ShareClipVideoModel model = new Gson().fromJson(data, ShareClipVideoModel.class);
        // This holder never changes the action view's visibility, so an empty action text leaves
        // an empty view. The incoming VideoSourceFromVH hides the view instead.
        actionContentView.setText(model.getActionContent());
        titleView.setText(model.getTitle());
        AvatarUtils.loadAvatarUrl(coverView, model.getCover());

        itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                Context context = itemView.getContext();
                if (context instanceof Activity) {
                    Intent intent = new Intent(context, MakeVideoActivityV2.class);
                    // Only the clip id is passed. There is no source-type extra and no width or
                    // height check before the launch, unlike the incoming holder.
                    intent.putExtra("extra_clip_id", model.getId());
                    ((Activity) context).startActivityForResult(intent, MakeVideoActivityV2.REQUEST_MAKE);
                }
            }
        });
    }
}
