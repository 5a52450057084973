package com.tellavo.zao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.tellavo.zao.activity.bean.ActivityCheckResult;
import com.tellavo.zao.album.view.MakeVideoResultActivity;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.util.SchemeRouter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A campaign page's make link submits the make with the picked face, polls it and opens the made video. */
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
        SchemeRouter.goTo(page, "zaoapp://activity_make?activityid=act1&clipid=clip1");
        Intent result = null;
        long end = System.currentTimeMillis() + 15000;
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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, shown.isFinishing());
    }
}
