/*
 * Shows a text message. It takes the display text from MessageTextFormatter, wraps links through
 * LinkifyHelper, and sets LinkMovementMethod so that tapping a link span activates it.
 */
package com.tellavo.zao.ui.viewholder.chat.from;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.im.MessageTextFormatter;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.ui.viewholder.chat.BaseChatVH;
import com.tellavo.zao.util.link.LinkifyHelper;

public class NormalChatFromVH extends BaseChatVH {
    private TextView messageView;

    public NormalChatFromVH(Lifecycle lifecycle, View itemView, User user) {
        super(lifecycle, itemView, user);
        messageView = itemView.findViewById(R.id.tv_messge);
    }

    @Override
    public void bind(MomMessage message, Boolean showTime, Boolean showHeadView) {
        super.bind(message, showTime, showHeadView);
        String msg = MessageTextFormatter.getDisplayText(message);
        messageView.setText(LinkifyHelper.linkify(msg));
        // Without a movement method, a TextView does not pass taps to its link spans.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
