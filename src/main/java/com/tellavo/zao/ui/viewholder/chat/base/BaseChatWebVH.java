/*
 * Subclasses BaseChatVH with feature mode off, so an avatar tap in ChatActivity opens the
 * operation dialog.
 */
package com.tellavo.zao.ui.viewholder.chat.base;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.models.account.User;
import com.tellavo.zao.ui.viewholder.chat.BaseChatVH;

public class BaseChatWebVH extends BaseChatVH {
    public BaseChatWebVH(Lifecycle lifecycle, View itemView, User user) {
        super(lifecycle, itemView, user);
    }

}
