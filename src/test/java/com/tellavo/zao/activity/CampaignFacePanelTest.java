package com.tellavo.zao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the campaign's page, the face badge of a user who has chosen a face opens the face panel (its "add" entry last). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CampaignFacePanelTest {

    @Test
    public void badgeOpensFacePanelWhenFaceChosen() throws Exception {
        Backend.start();
        Backend.signInWithFace("13911110018", "Badge");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(2);
        assertTrue(host.tap("main_tab_video"));
        host.waitFor(2);
        // Scrolled a screen at a time, with a pause for the next page to load, until the campaign's card shows.
        for (int i = 0; i < 10 && !host.tap("换脸挑战赛"); i++) {
            host.scroll("recyclerview");
            host.waitFor(1);
        }
        // The card's link first fetches the campaign's page, then opens it.
        host.waitFor(3);
        assertEquals("com.tellavo.zao.activity.view.ActivityWebActivity", host.current().getClass().getName());
        assertTrue(host.page("setFaceSelectionVisible", "true"));
        assertTrue(host.tap("featureLayout"));
        host.waitFor(2);
        assertNotNull(host.texts().toString(), host.find("addFeatureImg"));
    }
}
