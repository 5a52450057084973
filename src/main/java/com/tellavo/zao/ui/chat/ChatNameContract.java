/*
 * View callback that receives a user's remark name for display.
 */
package com.tellavo.zao.ui.chat;

import com.tellavo.zao.mvp.MvpCallback;

public interface ChatNameContract {
    interface ChatNameView extends MvpCallback {
        void showRemarkName(String remarkName);

    }
}
