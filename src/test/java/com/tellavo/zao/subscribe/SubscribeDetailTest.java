package com.tellavo.zao.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.subscribe.api.SubscriptionApi;
import com.tellavo.zao.subscribe.view.SubscribeDetailActivity;
import com.tellavo.zao.ui.share.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** A channel page shows the channel and its clips from the server; following it is stored there. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeDetailTest {

    @Test
    public void channelShowsClipsAndCanBeFollowed() {
        Backend.start();
        Accounts.signUp("13922220001", "Fan");
        SubscribeDetailActivity.Companion.start(Robolectric.buildActivity(Activity.class).setup().get(), "ch1");
        AppHost host = new AppHost();
        host.waitFor(1.5);
        assertEquals("每日精选", ((android.widget.TextView) host.find("tv_name")).getText().toString());
        RecyclerView list = (RecyclerView) host.find("recyclerview");
        assertTrue(list.getAdapter().getItemCount() > 3);

        assertTrue(host.tap("ll_subscribe"));
        host.waitFor(1);
        assertEquals("已订阅", ((android.widget.TextView) host.find("subscribe_status")).getText().toString());
        assertTrue(ApiClient.createService(SubscriptionApi.class).getSubscriptionProfile("ch1").blockingFirst().getData().isFollowed());
    }
}
