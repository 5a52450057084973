/*
 * Tests the album make flow. makeAlbum signs in with a face and routes an album_clip link to
 * MakeAlbumActivity. It then taps the make button once it becomes clickable, follows the started
 * intent to VideoPreviewAct, and waits until that screen's result image has a drawable. Each test
 * calls it with its own phone and clip id and then checks the preview. The first reads the result
 * fragment's private resultUrl by reflection; the second checks that the image is laid out with a
 * nonzero size.
 */
package com.tellavo.zao.album;

import static com.tellavo.zao.host.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tellavo.zao.R;
import com.tellavo.zao.album.view.MakeAlbumActivity;
import com.tellavo.zao.album.view.SafeMakeAlbumResultFragment;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.util.SchemeRouter;
import com.tellavo.zao.video.view.VideoPreviewAct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/** An album template opened by its link, made with the user's face, followed to its result preview. */
@RunWith(RobolectricTestRunner.class)
public class AlbumMakeTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** Signs in with a face, opens the album template by its link, makes it and opens its result as the app does. */
    private static VideoPreviewAct makeAlbum(String phone, String clipId) throws Exception {
        Backend.signInWithFace(phone, "Album");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SchemeRouter.goTo(from, "zaoapp://album_clip?clip_id=" + clipId);
        // The started intent is read right after goTo, without idling the looper.
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(MakeAlbumActivity.class.getName(), open.getComponent().getClassName());

        MakeAlbumActivity page = Robolectric.buildActivity(MakeAlbumActivity.class, open).setup().get();
        View make = page.findViewById(R.id.fab_make);
        Intent result = null;
        long end = System.currentTimeMillis() + 15000;
        boolean tapped = false;
        // Each pass sleeps, then advances the looper by 50 ms. tapped makes sure the button is
        // clicked only once, on the first pass where it is clickable. The loop then keeps pumping
        // until a screen starts or 15 s pass.
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!tapped && make.isClickable()) {
                make.performClick();
                tapped = true;
            }
            result = shadowOf(page).getNextStartedActivity();
        }
        // If the button never enabled, result is also null; this assert runs first so the failure
        // names the real cause.
        assertTrue("make button never enabled", tapped);
        assertEquals(VideoPreviewAct.class.getName(), result.getComponent().getClassName());

        VideoPreviewAct preview = Robolectric.buildActivity(VideoPreviewAct.class, result).setup().get();
        end = System.currentTimeMillis() + 15000;
        ImageView made = null;
        // findViewById is repeated on every pass, so a view that appears later is still found.
        while ((made == null || made.getDrawable() == null) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            made = preview.findViewById(R.id.resultImg);
        }
        assertNotNull("the made picture is not shown", made.getDrawable());
        return preview;
    }

    @Test
    public void makeAlbumPictureWithOwnFace() throws Exception {
        VideoPreviewAct preview = makeAlbum("13911110002", "album1");
        // The work's profile then gives the address the page draws: the made picture, not a video.
        Fragment shown = preview.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SafeMakeAlbumResultFragment).findFirst().get();
        // resultUrl is private, so it is read by reflection after setAccessible.
        Field url = SafeMakeAlbumResultFragment.class.getDeclaredField("resultUrl");
        url.setAccessible(true);
        // This loop has no exit condition: it pumps for a fixed 2 seconds so the profile request
        // can set resultUrl before it is read.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The assert message carries the actual value. An address ending in .png shows a picture
        // rather than a video.
        assertTrue(String.valueOf(url.get(shown)), String.valueOf(url.get(shown)).endsWith(".png"));
    }

    @Test
    public void modeZeroAlbumShowsItsPicture() throws Exception {
        ImageView made = makeAlbum("13911550201", "album3").findViewById(R.id.resultImg);
        // Width and height stay 0 until layout runs, so the test waits for both to be positive.
        waitUntil(() -> made.getWidth() > 0 && made.getHeight() > 0);
        assertTrue("the picture has no size: " + made.getWidth() + "x" + made.getHeight(), made.getWidth() > 0 && made.getHeight() > 0);
    }
}
