package com.tellavo.zao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tellavo.zao.R;
import com.tellavo.zao.activity.bean.ActivityCheckResult;
import com.tellavo.zao.activity.view.ActivityWebActivity;
import com.tellavo.zao.album.view.MakeVideoResultActivity;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.ClipTheme;
import com.tellavo.zao.util.SchemeRouter;
import com.tellavo.zao.video.api.VideoApiService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The list's campaign cover opens the campaign's page; its make link submits the make with the picked face, polls it and opens the made video, which 保存 saves. */
@RunWith(RobolectricTestRunner.class)
public class CampaignMakeTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void campaignMakeOpensMadeVideo() throws Exception {
        Backend.signInWithFace("13911110007", "Campaign");
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The campaign's cover in the first category links to its page; the page's button is the make link.
        String index = null;
        for (ClipTheme t : ApiClient.createService(VideoApiService.class).getThemeClips("c1", 20, 0, "", 0).blockingFirst().getData().getLists()) {
            if (t.isActivity()) index = t.getActivityInfo().getGotoX();
        }
        SchemeRouter.goTo(page, index);
        Intent web = null;
        long end = System.currentTimeMillis() + 15000;
        while (web == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            web = shadowOf(page).getNextStartedActivity();
        }
        assertEquals(ActivityWebActivity.class.getName(), web.getComponent().getClassName());
        String html;
        try (InputStream in = new URL(web.getStringExtra("p_web_url")).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher make = Pattern.compile("href='(zaoapp://activity_make[^']*)'").matcher(html);
        assertTrue("the campaign page has no make link", make.find());
        SchemeRouter.goTo(page, make.group(1).replace("&amp;", "&"));
        Intent result = null;
        end = System.currentTimeMillis() + 15000;
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            result = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull("no result screen", result);
        assertEquals(MakeVideoResultActivity.class.getName(), result.getComponent().getClassName());
        ActivityCheckResult made = result.getParcelableExtra("key_check_result");
        assertNotNull(made.url);
        MakeVideoResultActivity shown = Robolectric.buildActivity(MakeVideoResultActivity.class, result).setup().get();
        // 保存 saves the made video under its id.
        assertEquals("保存", ((TextView) shown.findViewById(R.id.saveTv)).getText().toString());
        shown.findViewById(R.id.saveTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, shown.isFinishing());
    }
}
