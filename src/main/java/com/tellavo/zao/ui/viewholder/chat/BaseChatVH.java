/*
 * Binds what chat rows have in common: an optional time label, the sender's avatar or a colour
 * placeholder with the first word of their name, and an avatar tap handled by the hosting
 * ChatActivity. Subclasses call super.bind first and then fill their own views. The holder
 * registers itself with the given Lifecycle at construction so that subclasses can override the
 * onResume and onStop hooks. The User is fixed per holder, so every message bound to one holder
 * shows the same avatar and name.
 */
package com.tellavo.zao.ui.viewholder.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.account.FeatureInfo;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.ui.activity.ChatActivity;
import com.tellavo.zao.ui.adapter2.BaseViewHolder;
import com.tellavo.zao.ui.choosemedia.view.ChooseFeatureActivity;
import com.tellavo.zao.ui.choosemedia.view.MyFeatureActivity;
import com.tellavo.zao.util.PlaceholderColors;
import com.tellavo.zao.util.date.TimeFormatter;
import com.tellavo.zao.util.text.FirstWordUtil;

public class BaseChatVH extends BaseViewHolder implements LifecycleObserver {
    private ImageView avatarView;
    private TextView timeView;
    private TextView nameView;
    /**
     * Set once in the constructor and read by both the binding and the avatar click, so the click
     * always refers to this holder's user.
     */
    private User user;
    /**
     * Only the four-argument constructor sets this. It stays false otherwise, so an avatar tap
     * opens the operation dialog instead of a feature screen.
     */
    private boolean featureMode;

    public BaseChatVH(Lifecycle lifecycle, View itemView, User user) {
        super(itemView);
        // The holder is registered before the views are looked up, so ON_RESUME and ON_PAUSE
        // events reach the subclass hooks below.
        lifecycle.addObserver(this);
        this.user = user;
        avatarView = itemView.findViewById(R.id.iv_head);
        nameView = itemView.findViewById(R.id.tv_first_name);
        timeView = itemView.findViewById(R.id.tv_item_time);
    }

    public BaseChatVH(Lifecycle lifecycle, View itemView, User user, boolean featureMode) {
        // Chaining runs the observer registration and the view lookups once, then applies the
        // mode.
        this(lifecycle, itemView, user);
        this.featureMode = featureMode;
    }

    /**
     * showTime and showHeadView are boxed, so passing null throws a NullPointerException when they
     * are unboxed.
     */
    public void bind(MomMessage message, Boolean showTime, Boolean showHeadView) {
        if (showTime) {
            timeView.setVisibility(View.VISIBLE);
            String time = TimeFormatter.formatChatTime(message.getTime());
            timeView.setText(time);
        } else {
            timeView.setVisibility(View.GONE);
        }
        if (showHeadView) {
            avatarView.setVisibility(View.VISIBLE);
            // With no avatar URL, a ColorDrawable from PlaceholderColors keyed by the user id
            // stands in, and the name label is shown instead. With an avatar URL, the image loads
            // and the name is hidden.
            if (TextUtils.isEmpty(user.getAvatar())) {
                Drawable defaultAvatar = new ColorDrawable(PlaceholderColors.pickColor(user.getUserId()));
                ImageLoader.display(defaultAvatar, avatarView);
                nameView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(user.getName())) {
                    nameView.setText(FirstWordUtil.getFirstWord(user.getName()));
                } else {
                    // An empty name still clears the label, so a recycled holder does not keep the
                    // previous user's text.
                    nameView.setText("");
                }
            } else {
                nameView.setVisibility(View.GONE);
                ImageLoader.display(user.getAvatar(), avatarView);
            }
        } else {
            // INVISIBLE keeps the avatar's and name's layout space, while the time above uses GONE
            // and frees its space.
            avatarView.setVisibility(View.INVISIBLE);
            nameView.setVisibility(View.INVISIBLE);

        }
        // The listener is replaced on every bind. It acts only when the context is a ChatActivity,
        // so in any other host a tap does nothing.
        avatarView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Context context = itemView.getContext();
                if (context instanceof ChatActivity) {
                    ChatActivity chatActivity = (ChatActivity) context;
                    if (featureMode) {
                        FeatureInfo info = chatActivity.getFeatureInfo();
                        // The chooser opens when the user has no avatar, or ChatActivity has no
                        // feature info or feature id. Otherwise MyFeatureActivity receives both.
                        // Both paths use request code 2, so ChatActivity gets the result.
                        if (TextUtils.isEmpty(user.getAvatar()) || info == null
                                || TextUtils.isEmpty(info.getFeatureId())) {
                            Intent intent = new Intent(context, ChooseFeatureActivity.class);
                            chatActivity.startActivityForResult(intent, 2);
                        } else {
                            Intent intent = new Intent(context, MyFeatureActivity.class);
                            intent.putExtra("key_avatar", user.getAvatar());
                            intent.putExtra("key_feature_info", info);
                            chatActivity.startActivityForResult(intent, 2);
                        }
                    } else {
                        chatActivity.showOperationDialog();
                    }
                }
            }
        });
    }

    /**
     * An empty hook for subclasses, called on ON_RESUME.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

    }

    /**
     * Despite its name, this hook runs on ON_PAUSE, as the annotation states.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onStop() {
    }
}
