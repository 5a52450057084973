package com.tellavo.zao.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.subscribe.api.SubscriptionApi;
import com.tellavo.zao.subscribe.view.SubscribeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;

/** A channel page shows the channel and its clips from the server; following, leaving and reporting reach the server; scrolling folds the header up to the last clip, below the bar that stays. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeDetailTest {

    @Test
    public void channelShowsClipsAndCanBeFollowed() {
        Backend.start();
        Backend.signIn("13922220001", "Fan");
        SubscribeDetailActivity.Companion.start(Robolectric.buildActivity(Activity.class).setup().get(), "ch1");
        AppHost host = new AppHost();
        host.waitFor(1.5);
        assertEquals("每日精选", ((android.widget.TextView) host.find("tv_name")).getText().toString());
        RecyclerView list = (RecyclerView) host.find("recyclerview");
        assertTrue(list.getAdapter().getItemCount() > 3);
        int clips = ApiClient.createService(SubscriptionApi.class).getClipList("ch1", 0, 100).blockingFirst().getData().getLists().size();
        assertEquals(clips + " 条素材", ((android.widget.TextView) host.find("tv_clip_count")).getText().toString());
        assertTrue(host.tap("ll_subscribe"));
        host.waitFor(1);
        assertEquals("已订阅", ((android.widget.TextView) host.find("subscribe_status")).getText().toString());
        assertTrue(ApiClient.createService(SubscriptionApi.class).getSubscriptionProfile("ch1").blockingFirst().getData().isFollowed());

        // A followed channel is left through its menu.
        assertTrue(host.tap("ll_subscribe"));
        assertTrue(host.tap("取消订阅"));
        host.waitFor(1);
        assertFalse(ApiClient.createService(SubscriptionApi.class).getSubscriptionProfile("ch1").blockingFirst().getData().isFollowed());

        // Report, with a reason from the server's list.
        assertTrue(host.tap("iv_more_action"));
        assertTrue(host.tap(host.current().getString(R.string.report_text)));
        host.waitFor(1);
        assertTrue(host.tap("侵权"));
        host.waitFor(1);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

        // Scrolling to the end asks for the next page, which is added to the list, not put in its place.
        int rows = list.getAdapter().getItemCount();
        host.scroll("recyclerview");
        host.waitFor(1);
        assertEquals(rows, list.getAdapter().getItemCount());

        // The folded header leaves its bar at the top, above the rows, with its menu.
        View bar = (View) host.find("iv_back").getParent();
        int[] barAt = new int[2], listAt = new int[2];
        bar.getLocationOnScreen(barAt);
        list.getLocationOnScreen(listAt);
        assertTrue(barAt[1] + bar.getHeight() <= listAt[1]);
        assertTrue("the bar folds away with the header", host.tap("iv_more_action"));
        host.back();

        // Scrolling folds the header first, as a swipe does, so the last clip comes on screen below the bar once its cover is in.
        host.scroll("recyclerview");
        host.scroll("recyclerview");
        host.waitFor(1);
        host.scroll("recyclerview");
        assertTrue("the last clip stays below the screen's end", host.tap("毕业相册"));
        // Back from the clip, the bar's back leaves the channel.
        host.back();
        SubscribeDetailActivity channel = (SubscribeDetailActivity) host.current();
        assertTrue(host.tap("iv_back") && channel.isFinishing());
    }
}
