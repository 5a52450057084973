/*
 * Declares the callbacks a new-friend view gets for the success or failure of accepting and of
 * refusing a request.
 */
package com.tellavo.zao.ui.friend.newfriend;

import com.tellavo.zao.models.account.User;
import com.tellavo.zao.ui.share.contract.ShareDialogContract;

public interface NewFriendContract {

    interface NewFriendView extends ShareDialogContract.ShareDialogView {
        void onAccepted(User user, int position);
        void onAcceptFailed(String msg, Throwable throwable);

        void onRefused(User user, int position);
        void onRefuseFailed(String msg, Throwable throwable);
    }
}
