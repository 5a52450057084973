/*
 * Drives the magic-image flow from the template list to a made video. The tab page is hosted in a
 * bare activity and its first template row is clicked. The make activity is then built by hand
 * from the intent that click recorded. A face is chosen through a simulated activity result and
 * the make button is pressed. Finally the video API is polled until a production task appears, and
 * its clip id is compared with the one the launch intent carried.
 */
package com.tellavo.zao.myyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.VideoApi;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.db.Video;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.util.MemoryCache;
import com.tellavo.zao.video.adapter.VideoClipItem;
import com.tellavo.zao.video.view.MakeVideoActivityV2;
import com.tellavo.zao.video.view.magicimage.MagicImagePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Magic-image tab: a template from the list, the user's face put in, the make task followed to a made video. */
@RunWith(RobolectricTestRunner.class)
public class MagicImageMakeTest {
    /**
     * Runs once before all tests of the class, so each test here talks to the same started
     * backend.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void makeMagicImageFromTabList() throws Exception {
        // Sign-in comes before any screen is built, because both the tab and the make page load
        // their lists from the backend for the current account.
        Backend.signInWithFace("13911110005", "Magic");
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.setTheme(R.style.AppTheme);
        // commitNow attaches the page at once, so the RecyclerView can be looked up on the next
        // line without idling the looper first.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MagicImagePage()).commitNow();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // The wait is for more than one row rather than any row, because the list may hold rows
        // that are not template holders; the loop below skips those.
        waitUntil(() -> list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof VideoClipItem.VideoClipHolder) {
                // Only the first template row is clicked. If no row matches, nothing is clicked
                // and the lookup below has no started activity to return.
                list.getChildAt(i).performClick();
                break;
            }
        }
        // Robolectric records the started intent instead of launching it, so the make page is
        // built from that intent further down.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MakeVideoActivityV2.class.getName(), open.intent.getComponent().getClassName());
        // The extra's default is false, so a missing flag fails this check.
        assertTrue(open.intent.getBooleanExtra("extra_is_magic_image", false));

        MakeVideoActivityV2 page = Robolectric.buildActivity(MakeVideoActivityV2.class, open.intent).setup().get();
        // The view is looked up again inside the lambda because the face list may still be null
        // until the page has laid out its content.
        waitUntil(() -> {
            RecyclerView faces = page.findViewById(R.id.recyclerview);
            return faces != null && faces.getChildCount() > 0;
        });
        RecyclerView faces = page.findViewById(R.id.recyclerview);
        faces.getChildAt(0).performClick();
        // The face chooser answers with the user's picked face.
        ShadowActivity.IntentForResult choose = shadowOf(page).getNextStartedActivityForResult();
        // The choice is handed over through MemoryCache before the result arrives, because the
        // result intent below carries no data.
        MemoryCache.Companion.put("mem_key_choosed_face", FeatureConfigs.INSTANCE.getSelectedMedia());
        shadowOf(page).receiveResult(choose.intent, Activity.RESULT_OK, null);
        // Drains the main looper so the result handling runs before the make button's enabled
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
        View make = page.findViewById(R.id.fab_make);
        assertTrue(make.isEnabled());
        make.performClick();
        // The page finishes itself once making has started; its result code is only meaningful
        // after that.
        waitUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The clip id sent to the make page is the one the made video must carry.
        String clipId = open.intent.getStringExtra("extra_clip_id");
        VideoApi videos = ApiClient.createService(VideoApi.class);
        // Repeats the same task query until it returns at least one entry; the first entry is then
        // read from a fresh call.
        waitUntil(() -> !videos.getProductionTasks(20, 0).blockingFirst().getData().getLists().isEmpty());
        Video made = videos.getProductionTasks(20, 0).blockingFirst().getData().getLists().get(0);
        assertEquals(clipId, made.clipId);
        // The entry must have a non-empty url, not only the matching clip id.
        assertTrue(!made.url.isEmpty());
    }
}
