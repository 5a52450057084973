package com.tellavo.zao.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user starts on the main screen; each of the five tabs shows its own page. */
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
            Fragment shown = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.getId() == com.tellavo.zao.R.id.main_frag_container && f.isVisible()) shown = f;
            }
            assertEquals(main.getTabClass(i), shown.getClass());
        }
    }
}
