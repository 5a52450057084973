package com.tellavo.zao.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;
import static com.tellavo.zao.video.MakeVideoJourneyTest.find;
import static com.tellavo.zao.video.MakeVideoJourneyTest.tap;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.db.Category;
import com.tellavo.zao.video.api.VideoApiService;
import com.tellavo.zao.video.view.CategoryDetailActivity;
import com.tellavo.zao.video.view.MainTabVideoFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        TabLayout tabs = openTab().findViewById(R.id.tab_layout);
        waitUntil(() -> tabs.getTabCount() == server.size());
        assertEquals(server.size(), tabs.getTabCount());
        for (int i = 0; i < server.size(); i++) {
            assertEquals(server.get(i).name, tabs.getTabAt(i).getText().toString());
        }
    }

    /** The first category's list shows its section title and its topic card, which opens the topic's templates. */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void mainListShowsTopicCardAndSectionTitle() {
        FragmentActivity activity = openTab();
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> find(root, "#风景") != null);
        assertNotNull(find(root, "精彩推荐"));
        tap(find(root, "#风景"));
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("风景", topic.getStringExtra("name"));
    }

    private static FragmentActivity openTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainTabVideoFragment()).commitNow();
        return activity;
    }
}
