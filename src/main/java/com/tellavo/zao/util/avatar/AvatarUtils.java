/*
 * Binds a user's avatar into an ImageView and an optional initials TextView through ImageLoader.
 * bindUserAvatar unpacks a User and defers to bindAvatar; loadAvatarUrl only loads a URL, with no
 * placeholder and no name handling.
 */
package com.tellavo.zao.util.avatar;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.util.PlaceholderColors;
import com.tellavo.zao.util.text.FirstWordUtil;

/**
 * Shows a user's avatar; without one, a colour picked by the user id with the first word of the
 * name on top.
 */
public class AvatarUtils {

    public static void bindUserAvatar(ImageView avatarView, TextView firstNameView, User user) {
        // A null user leaves both views as they were, including any earlier avatar.
        if (user == null) {
            return;
        }
        bindAvatar(avatarView, firstNameView, user.getAvatar(), user.getUserId(), user.getName());
    }

    public static void bindAvatar(ImageView avatarView, TextView firstNameView, String avatar,
            String userId, String name) {
        // The colour depends only on the user id, so one user gets the same colour everywhere; it
        // also shows while a remote avatar loads.
        ColorDrawable placeholder = new ColorDrawable(PlaceholderColors.pickColor(userId));
        if (TextUtils.isEmpty(avatar)) {
            ImageLoader.display(placeholder, avatarView);
            if (firstNameView != null) {
                firstNameView.setText(FirstWordUtil.getFirstWord(name));
                firstNameView.setVisibility(View.VISIBLE);
            }
        } else {
            ImageLoader.display(avatar, avatarView, placeholder);
            if (firstNameView != null) {
                firstNameView.setVisibility(View.GONE);
            }
        }
    }

    public static void loadAvatarUrl(ImageView imageView, String url) {
        ImageLoader.display(url, imageView);
    }
}
