/*
 * Renders an outgoing chat message that shares a GIF package as a two-by-two grid of covers. bind
 * parses the message's JSON data into a ShareClipGifModel, loads the first four square covers into
 * the four corner views, and sets a click listener. A tap from an Activity context opens
 * MakeGifActivity with the package id and asks for a result under request code 273.
 */
package com.tellavo.zao.ui.viewholder.chat.to;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.gif.view.MakeGifActivity;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.GifSquareCover;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.im.ShareClipGifModel;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.ui.adapter2.ChatAdapter;
import com.tellavo.zao.ui.viewholder.chat.base.BaseChatToVH;
import com.google.gson.Gson;

import java.util.List;

public class GifPackageToVH extends BaseChatToVH {
    /**
     * The four grid cells are filled by list index: 0 goes to left-top, 1 to right-top, 2 to
     * left-bottom and 3 to right-bottom.
     */
    private ImageView leftTopView;
    private ImageView rightTopView;
    private ImageView leftBottomView;
    private ImageView rightBottomView;

    public GifPackageToVH(Lifecycle lifecycleOwner, View view, User user,
                          ChatAdapter.MessageClickListener clickListener) {
        super(lifecycleOwner, view, user, clickListener);

        leftTopView = view.findViewById(R.id.iv_gifPackage_left_top);
        rightTopView = view.findViewById(R.id.iv_gifPackage_right_top);
        leftBottomView = view.findViewById(R.id.iv_gifPackage_left_bottom);
        rightBottomView = view.findViewById(R.id.iv_gifPackage_right_bottom);
    }

    @Override
    public void bind(MomMessage message, Boolean continueSend, Boolean setSendTime) {
        super.bind(message, continueSend, setSendTime);

        String data = message.getData();
        ShareClipGifModel model = new Gson().fromJson(data, ShareClipGifModel.class);
        List<GifSquareCover> list = model.getSquareCovers();
        // With fewer than four covers, or a null list, no image is loaded and the cover views are
        // cleared. Covers after the fourth are ignored.
        if (list != null && list.size() >= 4) {
            GifSquareCover gifSquareCover1 = list.get(0);
            GifSquareCover gifSquareCover2 = list.get(1);
            GifSquareCover gifSquareCover3 = list.get(2);
            GifSquareCover gifSquareCover4 = list.get(3);
            ImageLoader.fromUrl(gifSquareCover1.getCover()).into(leftTopView);
            ImageLoader.fromUrl(gifSquareCover2.getCover()).into(rightTopView);
            ImageLoader.fromUrl(gifSquareCover3.getCover()).into(leftBottomView);
            ImageLoader.fromUrl(gifSquareCover4.getCover()).into(rightBottomView);
        } else {
            // Clearing matters for recycled holders: without it, a message with a short list would
            // still show the previous message's grid.
            leftTopView.setImageDrawable(null);
            rightTopView.setImageDrawable(null);
            leftBottomView.setImageDrawable(null);
            rightBottomView.setImageDrawable(null);
        }

        // The listener is replaced on each bind and captures this bind's model, so a tap opens the
        // package of the message now shown.
        itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                Context context = itemView.getContext();
                if (context instanceof Activity) {
                    Intent intent = new Intent(context, MakeGifActivity.class);
                    // The key "extra_packageid" carries the package id to MakeGifActivity. A
                    // non-Activity context ignores the tap, since startActivityForResult needs an
                    // Activity.
                    intent.putExtra("extra_packageid", model.getId());
                    ((Activity) context).startActivityForResult(intent, 273);
                }
            }
        });
    }
}
