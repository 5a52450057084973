package com.tellavo.zao.video;

import static org.junit.Assert.assertEquals;
import static com.tellavo.zao.host.Waits.waitUntil;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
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

import java.util.List;

/** The video tab lists the backend stand-in's categories as its tabs. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void guest() {
        Backend.guest();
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
