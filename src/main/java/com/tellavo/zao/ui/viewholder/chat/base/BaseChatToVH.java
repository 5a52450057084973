/*
 * Adds send-status views to the shared chat row. After the base binding, it hides the failure tip,
 * the retry button and the progress bar, then shows them again from the message's send state and
 * code. The holder is built in feature mode, so an avatar tap in ChatActivity opens the feature
 * screens. A retry tap hands the bound message to the adapter's MessageClickListener.
 */
package com.tellavo.zao.ui.viewholder.chat.base;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.ui.adapter2.ChatAdapter;
import com.tellavo.zao.ui.viewholder.chat.BaseChatVH;

public class BaseChatToVH extends BaseChatVH {
    private TextView failTipView;
    private TextView retryView;
    private ProgressBar progressBar;
    /**
     * May be null, in which case a retry tap does nothing.
     */
    private ChatAdapter.MessageClickListener retryListener;

    public BaseChatToVH(Lifecycle lifecycle, View itemView, User user, ChatAdapter.MessageClickListener retryListener) {
        super(lifecycle, itemView, user, true);
        this.retryListener = retryListener;
        failTipView = itemView.findViewById(R.id.tv_fail_tip);
        retryView = itemView.findViewById(R.id.tv_retry);
        progressBar = itemView.findViewById(R.id.progress_sendding);
    }

    @Override
    public void bind(MomMessage message, Boolean showTime, Boolean showHeadView) {
        super.bind(message, showTime, showHeadView);

        int state = message.getSendState();

        // Every status view is reset to GONE first, so a recycled holder does not keep the
        // previous message's status. The view lookups may return null, hence the checks.
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }

        if (failTipView != null) {
            failTipView.setVisibility(View.GONE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // The helpers below only turn views on for states 1 and 3. Any other state keeps the
        // hidden reset.
        updateRetryState(message, state);
        showProgress(state);
        bindRetryClick(message);
        if (failTipView != null) {
            // The tip text is set even while the view is hidden, so it is ready whenever state 3
            // shows it.
            failTipView.setText(message.getTip());
        }
    }

    private void bindRetryClick(MomMessage message) {
        if (retryView == null) {
            return;
        }
        // The listener captures this bind's message, so a retry always reports the message
        // currently shown.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onMessageClick(message);
                }
            }
        });
    }


    private void showProgress(int state) {
        if (progressBar == null) {
            return;
        }
        // State 1 is the only state that shows the progress bar.
        if (state == 1) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void updateRetryState(MomMessage message, int state) {
        // Only state 3 changes the tip and retry views. Any other state leaves both as bind reset
        // them.
        if (state == 3) {
            int code = message.getSendStateCode();
            // code 10101 and negative codes offer a retry, other failures show the tip
            if (code != 10101 && code >= 0) {
                failTipView.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
            } else {
                failTipView.setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
            }
        }
    }
}
