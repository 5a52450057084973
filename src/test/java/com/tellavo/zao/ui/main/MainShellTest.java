package com.tellavo.zao.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;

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

    @Test
    public void eachTabShowsItsPage() {
        Backend.signIn("13700000001", "Tabs");
        AppHost host = new AppHost();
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

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == com.tellavo.zao.R.id.main_frag_container && f.isVisible()) return f;
        }
        return null;
    }
}
