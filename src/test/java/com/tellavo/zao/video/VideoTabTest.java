package com.tellavo.zao.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;
import static com.tellavo.zao.video.MakeVideoJourneyTest.find;
import static com.tellavo.zao.video.MakeVideoJourneyTest.tap;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.talvetra.framework.cement.CementAdapter;
import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.gif.view.MakeGifActivity;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.db.Category;
import com.tellavo.zao.video.api.VideoApiService;
import com.tellavo.zao.video.presenter.VideoClipListPresenterImpl;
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
        Intent topic = tapCard("#风景", "精彩推荐");
        assertEquals(CategoryDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("风景", topic.getStringExtra("name"));
    }

    /** The first category's GIF package card (表情包·开心) opens the package's make page. */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void gifPackageCardOpensMakeGif() {
        assertEquals(MakeGifActivity.class.getName(), tapCard("表情包·开心").getComponent().getClassName());
    }

    /** Opens the tab, waits for the card and the other texts to show, taps the card and gives what it started. */
    private static Intent tapCard(String card, String... shown) {
        FragmentActivity activity = openTab();
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> find(root, card) != null);
        for (String text : shown) assertNotNull(find(root, text));
        tap(find(root, card));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Scrolled down a screen at a time, the first category's list never moves back up, and its last card (我的素材) opens the materials screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void mainListScrollsDownToItsLastCard() {
        Backend.signIn("13977770001", "Scroll");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(2);
        assertTrue(host.tap("main_tab_video"));
        host.waitFor(2);
        for (int i = 0; i < 10; i++) {
            host.scroll("recyclerview");
            int shown = firstShown(host);
            host.waitFor(1);
            assertTrue("the list moved back from row " + shown + " to " + firstShown(host), firstShown(host) >= shown);
        }
        assertTrue(host.whyNotDone(), host.tap("我的素材"));
        assertEquals("com.tellavo.zao.material.view.MaterialManagerActivity", host.current().getClass().getName());
    }

    /** A tap on the tip row 看过了？点击刷新 asks the server for the list afresh: its rows are new. */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void tipRowRefreshesTheList() {
        VideoClipListPresenterImpl.Companion.getCache().clear(); // as in a new process: the list and its tip come from the server
        View root = openTab().getWindow().getDecorView();
        waitUntil(() -> find(root, "看过了？点击刷新") != null);
        View tip = find(root, "看过了？点击刷新"), list = tip;
        while (!(list instanceof RecyclerView)) list = (View) list.getParent();
        CementAdapter adapter = (CementAdapter) ((RecyclerView) list).getAdapter();
        Object first = adapter.getDataList().get(0);
        tap(tip);
        waitUntil(() -> adapter.getDataList().get(0) != first);
        assertNotSame(first, adapter.getDataList().get(0));
    }

    private static int firstShown(AppHost host) {
        return ((LinearLayoutManager) ((RecyclerView) host.find("recyclerview")).getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static FragmentActivity openTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainTabVideoFragment()).commitNow();
        return activity;
    }
}
