package com.tellavo.zao.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.setting.api.SettingApi;
import com.tellavo.zao.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings -> 隐私设置: a tap on the friend-recommend row changes the setting on the server; 账号管理 opens its page. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingTest {

    @Test
    public void recommendRowSendsSettingAndAccountRowOpensPage() {
        Backend.signIn("13700000028", "Privy");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(2);
        host.tap("main_tab_mine");
        host.waitFor(1);
        host.tap("iv_setting");
        host.waitFor(2);
        host.tap("隐私设置");
        host.waitFor(2);
        int before = ApiClient.createService(SettingApi.class).getUserSettings().blockingFirst().getData().getRecommendFriend();
        assertTrue(host.tap("ll_friend_recommend"));
        host.waitFor(2);
        assertEquals(1 - before, ApiClient.createService(SettingApi.class).getUserSettings().blockingFirst().getData().getRecommendFriend());
        assertTrue(host.texts().contains("tv_friend_status: " + (before == 0 ? "关闭" : "开启")));
        assertTrue(host.tap("账号管理"));
        host.waitFor(2);
        assertEquals(WebActivity.class, host.current().getClass());
    }
}
