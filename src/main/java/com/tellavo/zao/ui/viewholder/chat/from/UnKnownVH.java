/*
 * Binds only the shared time, avatar and name through BaseChatVH. The override adds nothing, so
 * the message content is not shown.
 */
package com.tellavo.zao.ui.viewholder.chat.from;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.ui.viewholder.chat.BaseChatVH;

public class UnKnownVH extends BaseChatVH {
    public UnKnownVH(Lifecycle lifecycle, View itemView, User user) {
        super(lifecycle, itemView, user);
    }

    @Override
    public void bind(MomMessage message, Boolean showTime, Boolean showHeadView) {
        super.bind(message, showTime, showHeadView);
    }
}
