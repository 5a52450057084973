/*
 * Callbacks through which the chat presenter hands profile data, remark-name updates, errors and
 * the outcome of clearing or blocking to its screen.
 */
package com.tellavo.zao.ui.chat;

import com.tellavo.zao.models.account.PersonalData;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.mvp.MvpCallback;

public interface ChatContract {
    interface ChatContractView extends MvpCallback {

        void showPersonalData(PersonalData personalData);

        void showUser(User user);

        void showError(String error);

        void showRemarkUser(User user);

        void onChatCleared();

        void onUserBlocked();
    }
}
