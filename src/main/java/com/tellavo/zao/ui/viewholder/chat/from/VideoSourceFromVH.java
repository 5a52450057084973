/*
 * Renders an incoming chat message that shares a video clip. bind parses the message's JSON data
 * into a ShareClipVideoModel, fills the optional action text, the title and the cover, and
 * installs a click listener. The listener opens MakeVideoActivityV2 for the clip id when the
 * item's context is an Activity.
 */
package com.tellavo.zao.ui.viewholder.chat.from;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.im.ShareClipVideoModel;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.ui.viewholder.chat.base.BaseChatWebVH;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.video.view.MakeVideoActivityV2;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class VideoSourceFromVH extends BaseChatWebVH {
    protected TextView actionContentView;
    protected TextView titleView;
    protected ImageView coverView;

    public VideoSourceFromVH(Lifecycle lifecycleOwner, View itemView, User fromUser) {
        super(lifecycleOwner, itemView, fromUser);

        actionContentView = itemView.findViewById(R.id.tv_action_content);
        titleView = itemView.findViewById(R.id.tv_title);
        coverView = itemView.findViewById(R.id.video_source_cover);
    }

    @Override
    public void bind(MomMessage message, Boolean continueSend, Boolean setSendTime) {
        super.bind(message, continueSend, setSendTime);

        String data = message.getData();
        ShareClipVideoModel model = new Gson().fromJson(data, ShareClipVideoModel.class);
        // Both branches set visibility, so a recycled holder never keeps the previous message's
        // state. GONE also frees the row's space when the action text is null or empty.
        if (TextUtils.isEmpty(model.getActionContent())) {
            actionContentView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(actionContentView, View.GONE);
        } else {
            actionContentView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(actionContentView, View.VISIBLE);
            actionContentView.setText(model.getActionContent());
        }
        titleView.setText(model.getTitle());
        // The launcher icon is the placeholder shown until the cover loads.
        ImageLoader.fromUrl(model.getCover()).setPlaceholder(ViewUtils.getDrawableById(R.mipmap.ic_launcher)).into(coverView);

        // The listener is replaced on each bind and captures this bind's model, so a tap uses the
        // message now shown.
        itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // A clip whose width or height string is null or empty ignores the tap.
                if (TextUtils.isEmpty(model.getWidth()) || TextUtils.isEmpty(model.getHeight())) {
                    return;
                }
                Context context = itemView.getContext();
                if (context instanceof Activity) {
                    Intent intent = new Intent(context, MakeVideoActivityV2.class);
                    // The extras tag the launch as coming from IM and carry the clip id. The
                    // result returns to the Activity under REQUEST_MAKE.
                    intent.putExtra("statics_source_type", "im");
                    intent.putExtra("extra_clip_id", model.getId());
                    ((Activity) context).startActivityForResult(intent, MakeVideoActivityV2.REQUEST_MAKE);
                }
            }
        });
    }
}
