package com.tellavo.zao.host;

import static org.junit.Assert.assertEquals;

import com.tellavo.zao.ui.splash.GuestSplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its manifest (RealApplication, then the launcher) and a new user reaches the guest screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void newUserReachesGuestScreen() {
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(1);
        assertEquals(GuestSplashActivity.class, host.current().getClass());
    }
}
