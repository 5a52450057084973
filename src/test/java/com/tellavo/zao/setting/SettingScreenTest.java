/*
 * Walks the settings screen reached from the mine tab. It checks the header and the rows the
 * server sends, opens the nickname and agreement rows and fetches each page's address over HTTP,
 * checks the update toast, and logs out through a confirmation to the guest screen. A second test
 * flips the friend-recommend privacy switch and reads the new value back from the settings API.
 * Both start from a helper that signs in, launches the app and taps through to settings.
 */
package com.tellavo.zao.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.setting.api.SettingApi;
import com.tellavo.zao.setting.view.SettingActivity;
import com.tellavo.zao.ui.splash.GuestSplashActivity;
import com.tellavo.zao.ui.web.WebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Mine -> gear -> settings: the account header and the setting rows the server sends, the name and protocol rows' web pages, the update check; logout returns to the guest screen; 隐私设置's rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void serverRowsThenLogout() throws Exception {
        // Each test signs in with its own account.
        AppHost host = openSettings("13700000002", "Leaver");
        assertEquals(SettingActivity.class, host.current().getClass());
        List<String> texts = host.texts();
        assertTrue(texts.contains("设置"));
        // Entries of texts() come in two forms, bare text and "view id: text", and each assertion
        // uses the form that fits.
        assertTrue(texts.contains("tv_right_title: Leaver"));
        assertTrue(texts.containsAll(List.of("setting_item_title: 账号与安全", "setting_item_title: 隐私设置", "setting_item_title: 用户协议")));
        for (String webRow : List.of("昵称", "用户协议")) {
            host.tap(webRow);
            host.waitFor(1);
            // The row text is the assertion message, so a failure names the row that went wrong.
            assertEquals(webRow, WebActivity.class, host.current().getClass());
            // The page's address is on the server that serves it.
            HttpURLConnection page = (HttpURLConnection) new URL(host.current().getIntent().getStringExtra("p_web_url")).openConnection();
            page.setReadTimeout(5000);
            assertEquals(webRow, 200, page.getResponseCode());
            // Going back returns to settings before the next row is tapped.
            host.back();
            host.waitFor(1);
        }
        // The update and logout rows can lie below the first screenful, so the list is scrolled
        // first.
        host.scroll("setting_recyclerview");
        host.tap("检查更新");
        host.waitFor(1);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        host.tap("退出登录");
        host.waitFor(0.5);
        // The first tap opens a confirmation; this second tap presses its button, which has the
        // same text.
        host.tap("退出登录");
        host.waitFor(2);
        assertEquals(GuestSplashActivity.class, host.current().getClass());
        // The account state is checked too, so reaching the guest screen alone does not pass.
        assertFalse(AccountManager.getInstance().isLogin());
    }

    /** 隐私设置: a tap on the friend-recommend row changes the setting on the server; 账号管理 opens its page. */
    @Test
    public void privacyRecommendRowSendsSettingAndAccountRowOpensPage() {
        AppHost host = openSettings("13700000028", "Privy");
        host.tap("隐私设置");
        host.waitFor(2);
        // The current value is read from the server so the test works whichever way the switch
        // starts; one tap must turn 0 into 1 or 1 into 0.
        int before = ApiClient.createService(SettingApi.class).getUserSettings().blockingFirst().getData().getRecommendFriend();
        assertTrue(host.tap("ll_friend_recommend"));
        host.waitFor(2);
        assertEquals(1 - before, ApiClient.createService(SettingApi.class).getUserSettings().blockingFirst().getData().getRecommendFriend());
        // The expected label is picked from the old value, because the row must show the text for
        // the new one.
        assertTrue(host.texts().contains("tv_friend_status: " + (before == 0 ? "关闭" : "开启")));
        assertTrue(host.tap("账号管理"));
        host.waitFor(2);
        assertEquals(WebActivity.class, host.current().getClass());
    }

    /** Signs a user in, launches the app and opens Mine -> gear -> settings. */
    private static AppHost openSettings(String phone, String name) {
        Backend.signIn(phone, name);
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(2);
        // The gear icon is on the mine tab, so that tab is opened first.
        host.tap("main_tab_mine");
        host.waitFor(1);
        host.tap("iv_setting");
        host.waitFor(2);
        return host;
    }
}
