/*
 * Shows an outgoing plain text message. bind gets the display text from MessageTextFormatter,
 * turns links into spans with LinkifyHelper and puts the result in the message view.
 */
package com.tellavo.zao.ui.viewholder.chat.to;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.im.MessageTextFormatter;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.ui.adapter2.ChatAdapter;
import com.tellavo.zao.ui.viewholder.chat.base.BaseChatToVH;
import com.tellavo.zao.util.link.LinkifyHelper;

public class NormalChatToVH extends BaseChatToVH {
    private TextView messageView;

    public NormalChatToVH(Lifecycle lifecycleOwner, View nomalItemView, User fromUser,
                          ChatAdapter.MessageClickListener longClickListener) {
        super(lifecycleOwner, nomalItemView, fromUser, longClickListener);

        messageView = nomalItemView.findViewById(R.id.tv_messge);
    }

    @Override
    public void bind(MomMessage message, Boolean continueSend, Boolean setSendTime) {
        super.bind(message, continueSend, setSendTime);

        String content = MessageTextFormatter.getDisplayText(message);
        messageView.setText(LinkifyHelper.linkify(content));
        // LinkMovementMethod lets taps on clickable spans in the text fire. Without it the links
        // would be drawn but would not respond.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
