/*
 * Carries a display type and a message explaining why a photo can't be picked. showCause displays
 * it as a dialog, a toast or nothing, depending on the type.
 */
package com.tellavo.zao.ui.photopicker.filter;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tellavo.zao.util.toast.Toaster;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class IncapableCause {

    private int type = 0;
    private String title;
    private String message;

    public IncapableCause(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public static void showCause(Context context, IncapableCause cause) {
        // A null cause shows nothing, so a filter result can be passed in directly.
        if (cause == null) {
            return;
        }
        // 1: alert dialog, 2: nothing shown, otherwise a toast
        switch (cause.type) {
            case 1:
                // The dialog needs a FragmentActivity's fragment manager, so any other context
                // falls back to a toast with the same message.
                if (context instanceof FragmentActivity) {
                    IncapableDialog alertDialog = IncapableDialog.newInstance(cause.title, cause.message);
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    String tag = IncapableDialog.class.getName();
                    alertDialog.show(fragmentManager, tag);
                    // Also reports the shown dialog fragment to VdsAgent, using the same manager
                    // and tag.
                    VdsAgent.showDialogFragment(alertDialog, fragmentManager, tag);
                } else {
                    Toaster.show(cause.message);
                }
                break;
            case 2:

                break;
            default:
                Toaster.show(cause.message);
                break;
        }
    }
}
