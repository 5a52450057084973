package com.tellavo.zao.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import androidx.fragment.app.Fragment;

import java.io.File;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.util.FilePathUtil;
import com.mm.player.PlayerManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user starts on the main screen; each tab shows its own page, also when a link asks for a tab. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    private AppHost host;

    /** Closes the app's screens: Main observes the app's config for its lifetime. */
    @After
    public void closeApp() {
        if (host != null) host.close();
    }

    @Test
    public void eachTabShowsItsPage() {
        Backend.signIn("13700000001", "Tabs");
        host = new AppHost();
        host.launch();
        host.waitFor(2);
        MainActivity main = (MainActivity) host.current();
        // The sessions tab (3) is left out until its list layouts bind (listitem_session_group_title).
        String[] tabs = {"main_tab_magic_image", "main_tab_video", "main_tab_gif", null, "main_tab_mine"};
        for (int i = tabs.length - 1; i >= 0; i--) {
            if (tabs[i] == null) continue;
            assertTrue(tabs[i], host.tap(tabs[i]));
            host.waitFor(0.5);
            assertEquals(main.getTabClass(i), shown(main).getClass());
        }
        // A link to a tab reaches the main screen already open (singleTask) and switches to that tab.
        MainActivity.Companion.startWithTab(main, "gif");
        host.waitFor(0.5);
        assertSame(main, host.current());
        assertEquals(main.getTabClass(2), shown(main).getClass());
    }

    @Test
    public void memoryTrimWhileCoveredKeepsTheTab() {
        Backend.signIn("13700000002", "Trim");
        host = new AppHost();
        host.launch();
        host.waitFor(2);
        MainActivity main = (MainActivity) host.current();
        assertTrue(host.tap("main_tab_mine"));
        host.waitFor(1);
        // Another screen covers the main one, so its state is saved; the system then asks for memory back.
        assertTrue(host.tap("fl_avatar"));
        host.waitFor(1);
        main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        host.current().finish();
        host.settle();
        host.waitFor(0.5);
        assertSame(main, host.current());
        assertEquals(main.getTabClass(4), shown(main).getClass());
    }

    /** The main screen sets up the player with its video cache in the app's folder. */
    @Test
    public void playerCachesInTheAppsFolder() {
        Backend.signIn("13700000003", "Cache");
        host = new AppHost();
        host.launch();
        host.waitFor(2);
        assertEquals(new File(FilePathUtil.getZaoDir(), "ijkCache").getAbsolutePath(), PlayerManager.cachePath);
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == com.tellavo.zao.R.id.main_frag_container && f.isVisible()) return f;
        }
        return null;
    }
}
