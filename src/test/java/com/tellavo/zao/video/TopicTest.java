/*
 * Walks from the main screen's video tab to the "旅行相册" album screen, then taps its "#风景" label to
 * reach the topic screen. There it checks which templates are shown: the labelled ones are present
 * and "城市夜跑" is absent. Tapping "雪山之巅" must then open the make screen with that template's name.
 * Each screen's content is looked up in its own activity's decor view, which is reached through
 * next after a tap.
 */
package com.tellavo.zao.video;

import static com.tellavo.zao.video.MakeVideoJourneyTest.find;
import static com.tellavo.zao.video.MakeVideoJourneyTest.next;
import static com.tellavo.zao.video.MakeVideoJourneyTest.tap;
import static com.tellavo.zao.host.Waits.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.tellavo.zao.R;
import com.tellavo.zao.album.view.MakeAlbumActivity;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.ui.main.MainActivity;
import com.tellavo.zao.video.view.MakeVideoActivityV2;
import com.tellavo.zao.video.view.TopicTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A template's label opens its topic: the templates carrying that label, each opening the make screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TopicTest {

    @Test
    public void labelOpensTopicTemplates() {
        // Sign-in and app initialization come before the main activity is built.
        Backend.signIn("13911110008", "U0008");
        ZaoApp.initialized();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_tab_video));
        View root = main.getWindow().getDecorView();
        // The tab fills its list asynchronously, so the test waits for the title to appear before
        // tapping it; otherwise find would give null.
        waitUntil(() -> find(root, "旅行相册") != null);
        tap(find(root, "旅行相册"));

        MakeAlbumActivity album = next(MakeAlbumActivity.class);
        View albumRoot = album.getWindow().getDecorView();
        // This looks in the album activity's own window, since the label is drawn there and not in
        // the main activity's window.
        waitUntil(() -> find(albumRoot, "#风景") != null);
        tap(find(albumRoot, "#风景"));
        TopicTActivity topic = next(TopicTActivity.class);
        View topicRoot = topic.getWindow().getDecorView();
        waitUntil(() -> find(topicRoot, "雪山之巅") != null);
        // Once "雪山之巅" is shown, the other labelled templates are expected to be present without a
        // further wait.
        assertNotNull(find(topicRoot, "海边日落"));
        assertNotNull(find(topicRoot, "旅行相册"));
        // "城市夜跑" must be missing from the topic screen.
        assertNull(find(topicRoot, "城市夜跑"));
        tap(find(topicRoot, "雪山之巅"));
        MakeVideoActivityV2 make = next(MakeVideoActivityV2.class);
        View makeRoot = make.getWindow().getDecorView();
        // The make screen shows the tapped template's name; this checks that it opened that
        // template and not some other one.
        waitUntil(() -> find(makeRoot, "雪山之巅") != null);
        assertNotNull(find(makeRoot, "雪山之巅"));
    }
}
