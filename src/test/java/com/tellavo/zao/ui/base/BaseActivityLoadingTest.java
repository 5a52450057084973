package com.tellavo.zao.ui.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;

import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.models.account.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** A screen without its own loading overlay shows the loading dialog and hides it again. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityLoadingTest {

    public static class PlainActivity extends BaseActivity {
    }

    @Test
    public void showsAndHidesLoading() {
        // The app finishes any non-entry screen opened while logged out.
        AccountManager.getInstance().setUserId("session-1");
        AccountManager.getInstance().saveUser(new User("user-1"));
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        activity.hideLoading();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        activity.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** Leaving a screen while a held lock keeps the loading dialog up closes the dialog with it. */
    @Test
    public void destroyClosesLockedLoading() {
        AccountManager.getInstance().setUserId("session-1");
        AccountManager.getInstance().saveUser(new User("user-1"));
        ActivityController<PlainActivity> screen = Robolectric.buildActivity(PlainActivity.class).setup();
        screen.get().lockLoading(this);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        screen.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }
}
