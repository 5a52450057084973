/*
 * Shows a centered dialog with a single clear-messages action for one chat session. The session id
 * and adapter position arrive through the arguments. A click dismisses the dialog, then looks up
 * the fragment tagged "MainTabSessionFragment" in this dialog's fragment manager and passes both
 * values to its updateSession. If no fragment with that tag exists, or it has another type, the
 * click only dismisses.
 */
package com.tellavo.zao.ui.dialog.center;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.ui.dialog.BaseDialogFragment;
import com.tellavo.zao.ui.session.MainTabSessionFragment;

public class MenuDialog extends BaseDialogFragment {
    private TextView clearMsgView;
    private String sessionId;
    private int adapterPosition;

    public static MenuDialog newInstance(String sessionId, int adapterPosition) {
        Bundle bundle = new Bundle();
        bundle.putString("sessionId", sessionId);
        bundle.putInt("adapterPosition", adapterPosition);
        MenuDialog menuDialog = new MenuDialog();
        menuDialog.setArguments(bundle);
        return menuDialog;
    }

    @Override
    protected void initView(View view) {
        // getArguments is dereferenced directly, so the dialog must be built through newInstance.
        sessionId = getArguments().getString("sessionId");
        adapterPosition = getArguments().getInt("adapterPosition");
        clearMsgView = view.findViewById(R.id.tv_clear_msg);
        clearMsgView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                MenuDialog.this.dismiss();
                // The lookup depends on the session fragment having been added under this exact
                // tag to the same fragment manager.
                Fragment fragment = MenuDialog.this.getFragmentManager().findFragmentByTag("MainTabSessionFragment");
                if (fragment instanceof MainTabSessionFragment) {
                    ((MainTabSessionFragment) fragment).updateSession(sessionId, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_chat_menu;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }
}
