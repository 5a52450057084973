package com.tellavo.zao.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.tellavo.zao.R;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.db.Category;
import com.tellavo.zao.video.api.VideoApiService;
import com.tellavo.zao.video.view.MainTabVideoFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The video tab lists the backend stand-in's categories as its tabs. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void guest() {
        JsonObject guest = ApiClient.createService(AccountApi.class).loginIndex(1L).blockingFirst().getData();
        AccountManager.getInstance().updateCredentials(guest.get("guestid").getAsString(), guest.get("session").getAsString());
        // As the splash's privacy dialog does on "agree": the app then opens its database and SDKs.
        ZaoApp.initialized();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void videoTabShowsServerCategoriesAsTabs() {
        List<Category> server = ApiClient.createService(VideoApiService.class).getCategoryLists().blockingFirst().getData().getLists();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MainTabVideoFragment tab = new MainTabVideoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        waitUntil(() -> tabs.getTabCount() == server.size());
        assertEquals(server.size(), tabs.getTabCount());
        for (int i = 0; i < server.size(); i++) {
            assertEquals(server.get(i).name, tabs.getTabAt(i).getText().toString());
        }
    }
}
