/*
 * Drives a first sign-up through the real screens against Backend. The splash retry button leads
 * to the protocol screen, and agreeing twice initialises the app and opens SMS login. The code
 * Backend last sent logs the new number in, and a nickname finishes registration on the main
 * screen with that user signed in.
 */
package com.tellavo.zao.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.ui.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guest screen -> protocol pages -> SMS login with the code from the server log -> nickname -> main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    @BeforeClass
    public static void backend() {
        // Backend is started once for the class, before any screen makes a request.
        Backend.start();
    }

    @Test
    public void newNumberRegistersAndReachesMain() {
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(1);
        host.tap("splash_btn_retry");
        host.waitFor(1);
        assertEquals(UserProtocolActivity.class, host.current().getClass());
        // App init must not run before the protocol is agreed, and this check holds that order.
        assertFalse(ZaoApp.isInit());
        host.tap("tvAgree");
        host.waitFor(0.5);
        host.tap("tvAgree");
        host.waitFor(1);
        assertTrue(ZaoApp.isInit());
        assertEquals(ZaoLoginActivity.class, host.current().getClass());

        host.type("phoneEt", "13912345678");
        host.tap("verifyTv");
        host.waitFor(0.5);
        // Tapping verify before any code was requested keeps the user on the login screen.
        assertEquals(ZaoLoginActivity.class, host.current().getClass());
        host.tap("getCodeTv");
        host.waitFor(1);
        host.type("codeEt", Backend.lastSmsCode());
        host.tap("verifyTv");
        host.waitFor(1);
        assertEquals(RegisterActivity.class, host.current().getClass());

        host.type("nickNameEt", "Lina");
        host.tap("verifyTv");
        host.waitFor(2);
        assertEquals(MainActivity.class, host.current().getClass());
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals("Lina", ((User) AccountManager.getInstance().getCurrentUser()).getName());
    }
}
