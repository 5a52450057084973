/*
 * Drives the app through AppHost as a user would. It opens Mine's favourites first so that the
 * page is already loaded, collects a template from the video tab and goes back. It then expects
 * the template's title on Mine's favourites without relaunching the app.
 */
package com.tellavo.zao.ui.main;

import static org.junit.Assert.assertNotNull;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A template collected while Mine is loaded shows in Mine's favourites (the collect event refreshes the page). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class FavouritesTest {

    @Test
    public void collectedTemplateShowsInFavourites() {
        Backend.signIn("13700000016", "Fan");
        AppHost host = new AppHost();
        host.launch();
        // Each waitFor gives asynchronous loads time to land before the next tap.
        host.waitFor(2);
        host.tap("main_tab_mine");
        host.tap("收藏");
        host.waitFor(2);
        host.tap("main_tab_video");
        host.waitFor(2);
        host.tap("城市夜跑");
        host.waitFor(2);
        // The collect tap on the template screen.
        host.tap("iv_collect");
        host.waitFor(2);
        host.back();
        host.tap("main_tab_mine");
        host.tap("收藏");
        host.waitFor(2);
        // find returns the matching view, so non-null means the title is on screen.
        assertNotNull(host.find("城市夜跑"));
    }
}
