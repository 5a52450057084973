/*
 * Shows a GIF package message as a two-by-two grid of covers parsed from the message data, filled
 * top-left, top-right, bottom-left, then bottom-right from the first four entries. Tapping the row
 * opens MakeGifActivity for the package id with request code 273, so the result goes to the
 * hosting Activity. The avatar and time come from the base binding.
 */
package com.tellavo.zao.ui.viewholder.chat.from;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.gif.view.MakeGifActivity;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.im.GifSourceShare;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.ui.viewholder.chat.base.BaseChatWebVH;
import com.google.gson.Gson;

import java.util.List;

public class GifPackageFromVH extends BaseChatWebVH {
    private ImageView leftTopView;
    private ImageView rightTopView;
    private ImageView leftBottomView;
    private ImageView rightBottomView;

    public GifPackageFromVH(Lifecycle lifecycle, View itemView, User user) {
        super(lifecycle, itemView, user);
        leftTopView = itemView.findViewById(R.id.iv_gifPackage_left_top);
        rightTopView = itemView.findViewById(R.id.iv_gifPackage_right_top);
        leftBottomView = itemView.findViewById(R.id.iv_gifPackage_left_bottom);
        rightBottomView = itemView.findViewById(R.id.iv_gifPackage_right_bottom);
    }

    @Override
    public void bind(MomMessage message, Boolean showTime, Boolean showHeadView) {
        super.bind(message, showTime, showHeadView);
        String jsonData = message.getData();
        Gson gson = new Gson();
        GifSourceShare model = gson.fromJson(jsonData, GifSourceShare.class);

        // A null cover list takes the same clearing branch as a short one.
        List<GifSourceShare.SquareCoverBean> covers = model.getSquare_cover();
        // With fewer than four covers nothing is loaded and the cover views are cleared.
        // For example, three covers load none. Covers beyond the fourth are
        // ignored.
        if (covers != null && covers.size() >= 4) {
            GifSourceShare.SquareCoverBean leftTop = covers.get(0);
            GifSourceShare.SquareCoverBean rightTop = covers.get(1);
            GifSourceShare.SquareCoverBean leftBottom = covers.get(2);
            GifSourceShare.SquareCoverBean rightBottom = covers.get(3);

            ImageLoader.fromUrl(leftTop.getCover()).into(leftTopView);
            ImageLoader.fromUrl(rightTop.getCover()).into(rightTopView);
            ImageLoader.fromUrl(leftBottom.getCover()).into(leftBottomView);
            ImageLoader.fromUrl(rightBottom.getCover()).into(rightBottomView);
        } else {
            // Clearing stops a recycled holder from showing the previous package's covers.
            leftTopView.setImageDrawable(null);
            rightTopView.setImageDrawable(null);
            leftBottomView.setImageDrawable(null);
            rightBottomView.setImageDrawable(null);
        }

        // startActivityForResult needs an Activity, so any other context makes the tap do nothing.
        itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Context context = itemView.getContext();
                if (context instanceof Activity) {
                    Intent intent = new Intent(context, MakeGifActivity.class);
                    // The id comes from the model parsed in this bind and captured by the
                    // listener.
                    intent.putExtra("extra_packageid", model.getId());
                    ((Activity) context).startActivityForResult(intent, 273);
                }
            }
        });

    }
}
