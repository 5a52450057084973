package com.tellavo.zao.video;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.view.View;
import android.widget.EditText;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.R;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.video.view.VideoSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search finds a template by name among the server's; the word is kept in the history for the next visit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class VideoSearchTest {

    @Test
    public void searchFindsTemplateAndKeepsHistory() {
        Backend.signIn("13911110003", "U0003");
        ZaoApp.initialized();
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        View root = search.getWindow().getDecorView();
        EditText input = search.findViewById(R.id.video_search_input);
        input.setText("海边");
        AppHost.pressAction(input);
        waitUntil(() -> MakeVideoJourneyTest.find(root, "海边日落") != null);
        assertNotNull(MakeVideoJourneyTest.find(root, "海边日落"));
        assertNull(MakeVideoJourneyTest.find(root, "城市夜跑"));
        search.finish();

        VideoSearchActivity again = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        View againRoot = again.getWindow().getDecorView();
        waitUntil(() -> MakeVideoJourneyTest.find(againRoot, "海边") != null);
        assertNotNull(MakeVideoJourneyTest.find(againRoot, "海边"));
    }
}
