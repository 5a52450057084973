package com.tellavo.zao.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Without a login the launcher hands over to the guest splash. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void guestGoesToGuestSplash() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuestSplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
