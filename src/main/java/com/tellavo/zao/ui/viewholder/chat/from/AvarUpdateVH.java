/*
 * Binds exactly like NormalChatFromVH: formatted, linkified text with the shared avatar and time.
 */
package com.tellavo.zao.ui.viewholder.chat.from;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.models.account.User;

public class AvarUpdateVH extends NormalChatFromVH {
    public AvarUpdateVH(Lifecycle lifecycle, View itemView, User user) {
        super(lifecycle, itemView, user);
    }
}
