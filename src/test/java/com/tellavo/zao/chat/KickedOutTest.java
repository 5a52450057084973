package com.tellavo.zao.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.backend.Peer;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.im.client.ImSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signed in on another device: the chat login is refused (1004), the app logs out to the splash with the tip. */
@RunWith(RobolectricTestRunner.class)
public class KickedOutTest {

    @Test
    public void chatLoginRefusedLogsOutWithTip() throws Exception {
        Peer a = Peer.create("甲");
        Backend.signIn(a.phone, "甲");
        a.loginElsewhere();
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(4);
        assertFalse(AccountManager.getInstance().isLogin());
        assertEquals("com.tellavo.zao.ui.splash.GuestSplashActivity", host.current().getClass().getName());
        assertTrue(host.texts().toString(), host.texts().contains("message: 登录已失效，请重新登录"));
    }

    /** Signed in on another device while the app runs: the chat server drops the old connection, the app logs out. */
    @Test
    public void signInElsewhereWhileRunningLogsOutWithTip() throws Exception {
        ImSessionManager.logout(); // as in a new process: no chat session left from an earlier test in this JVM
        Peer a = Peer.create("甲");
        Backend.signIn(a.phone, "甲");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(4);
        a.loginElsewhere();
        host.waitFor(4);
        assertEquals("com.tellavo.zao.ui.splash.GuestSplashActivity", host.current().getClass().getName());
        assertTrue(host.texts().toString(), host.texts().contains("message: 登录已失效，请重新登录"));
    }
}
