/*
 * Checks where SplashActivity sends each kind of launch. Three of the tests clear the shown-splash
 * flag first so the routing runs again. A guest goes to the guest splash, and a signed-in user
 * sees an AdFragment from AdManager's cache and then Main. AdManager.selectBanner passes over a
 * banner whose cached files are not all present, and a launch link whose gotoSign does not match
 * finishes the activity without starting anything.
 */
package com.tellavo.zao.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tellavo.zao.R;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.ui.main.MainActivity;
import com.tellavo.zao.ui.splash.cache.AdManager;
import com.tellavo.zao.util.FileUtils;
import com.tellavo.zao.util.Md5Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The launcher's routing: guest screen, splash ad before the main screen, unsigned launch links refused. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void guestGoesToGuestSplash() {
        SplashStateKt.setSplashShown(false);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuestSplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInUserSeesCachedAdThenMain() throws Exception {
        Backend.signIn("13700000003", "Ads");
        AdManager.requestAd();
        // requestAd fills the cache in the background; this polls up to 100 times at 50 ms, about
        // 5 s, idling the main looper so posted results land, until a banner can be selected.
        for (int i = 0; i < 100 && AdManager.selectBanner() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SplashStateKt.setSplashShown(false);
        AppHost host = new AppHost();
        SplashActivity splash = (SplashActivity) host.launch();
        host.settle();
        // The ad is placed as a fragment in the splash root before Main starts.
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.id_splash_root) instanceof AdFragment);
        host.waitFor(5);
        assertEquals(MainActivity.class, host.current().getClass());
    }

    @Test
    public void cachedAdWaitsForItsVideo() {
        String foot = "http://ads.example/foot.png", video = "http://ads.example/ad.mp4";
        long now = System.currentTimeMillis() / 1000;
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "adCache");
        // The one banner runs from a minute ago to an hour ahead, so only a missing file can make
        // selectBanner pass it over.
        FileUtils.writeBytes(("{\"version\":0,\"lists\":[{\"bannerid\":\"b0\",\"start_time\":" + (now - 60) + ",\"end_time\":"
                + (now + 3600) + ",\"foot_url\":\"" + foot + "\",\"video_url\":\"" + video + "\",\"skip_time\":3}]}").getBytes(),
                new File(dir, "ad_info.json"));
        // Cached files sit under v_0, each named by the MD5 of its URL; with both the footer and
        // the video present the banner is selected.
        FileUtils.writeBytes(new byte[]{1}, new File(dir, "v_0/" + Md5Utils.md5(foot)));
        File videoFile = new File(dir, "v_0/" + Md5Utils.md5(video));
        FileUtils.writeBytes(new byte[]{1}, videoFile);
        assertEquals("b0", AdManager.selectBanner().bannerId);

        // The footer is downloaded, the video not yet: the ad waits.
        assertTrue(videoFile.delete());
        assertNull(AdManager.selectBanner());
    }

    @Test
    public void unsignedLaunchLinkIsRefused() {
        SplashStateKt.setSplashShown(false);
        // The goto value is URL-encoded, and "forged" is not a signature the launcher accepts for
        // it.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("goto", "zaoapp%3A%2F%2Fsetting").putExtra("gotoSign", "forged");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        assertTrue(activity.isFinishing());
        // After the refusal nothing at all is started, neither Main nor the guest splash.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
