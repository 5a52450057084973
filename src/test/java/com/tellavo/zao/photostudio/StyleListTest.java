/*
 * Exercises the photo studio from its deep link to a saved result. The router's recorded intent
 * builds the style list, whose item count must match what the styles API returns for the same
 * account. The make button then opens the preview page, or, for an account signed in without a
 * face, shows an add-feature dialog instead. Another test makes a photo, saves it and makes a
 * second one. The last two tests hand each bottom-sheet dialog to the host helper to check that it
 * survives a rotation.
 */
package com.tellavo.zao.photostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.host.Waits;
import com.tellavo.zao.photostudio.api.PhotoStudioApi;
import com.tellavo.zao.photostudio.bean.PhotoStyle;
import com.tellavo.zao.photostudio.view.AddFeatureDialog;
import com.tellavo.zao.photostudio.view.MoreStyleDialog;
import com.tellavo.zao.photostudio.view.PhotoAlbumPreviewActivity;
import com.tellavo.zao.photostudio.view.PhotoStudioStyleListActivity;
import com.tellavo.zao.util.SchemeRouter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The photo studio's link opens the style list of the server's styles; making needs a face first and shows the made photo. */
@RunWith(RobolectricTestRunner.class)
public class StyleListTest {
    @BeforeClass
    public static void backend() {
        // Started once for the class; each test then signs in with its own account.
        Backend.start();
    }

    @Test
    public void galleryLinkListsServerStyles() throws Exception {
        Backend.signInWithFace("13911110003", "Studio");
        // The expected count comes from the API for the account just signed in, before the page
        // loads its own copy.
        int server = ApiClient.createService(PhotoStudioApi.class).getStyles().blockingFirst().getData().getStyleList().size();
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SchemeRouter.goTo(from, "zaoapp://gallery_home");
        // goTo only starts an activity; the recorded intent is used to build the list page by
        // hand.
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(PhotoStudioStyleListActivity.class.getName(), open.getComponent().getClassName());

        PhotoStudioStyleListActivity page = Robolectric.buildActivity(PhotoStudioStyleListActivity.class, open).setup().get();
        RecyclerView styles = page.findViewById(R.id.rc_style);
        // Polls for up to ten seconds of wall time. Each round sleeps 50 ms for background work,
        // then advances the main looper by 50 ms so posted adapter updates run. The loop ends on a
        // non-empty adapter or at the deadline, and the assertion below catches the deadline case.
        long end = System.currentTimeMillis() + 10000;
        while ((styles.getAdapter() == null || styles.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(server, styles.getAdapter().getItemCount());

        // With a face on the account, the make button goes straight to the preview page.
        page.findViewById(R.id.tv_goto_make).performClick();
        assertEquals(PhotoAlbumPreviewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutFaceMakeAsksToAddOne() throws Exception {
        Backend.signIn("13911110008", "NoFace");
        // Built from a plain intent rather than the deep link, since only the make button's
        // response is under test.
        PhotoStudioStyleListActivity page = Robolectric.buildActivity(PhotoStudioStyleListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoStudioStyleListActivity.class)).setup().get();
        RecyclerView styles = page.findViewById(R.id.rc_style);
        long end = System.currentTimeMillis() + 10000;
        // Same bounded wait as above; the make button is pressed only once styles are listed.
        while ((styles.getAdapter() == null || styles.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        page.findViewById(R.id.tv_goto_make).performClick();
        // Idling lets the dialog's fragment transaction commit, so the tag lookup below can find
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        // No activity may start; the dialog found under its fragment tag is the expected answer.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("add_feature") instanceof AddFeatureDialog);
    }

    @Test
    public void madePhotoShowsAndSaves() {
        Backend.signInWithFace("13911110010", "Maker");
        // The whole style list is copied into an ArrayList and passed to the start helper together
        // with the first style's id.
        ArrayList<PhotoStyle> styles = new ArrayList<>(ApiClient.createService(PhotoStudioApi.class).getStyles().blockingFirst().getData().getStyleList());
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoAlbumPreviewActivity.Companion.start(from, styles.get(0).styleId, styles);
        // The intent recorded by the start helper builds the preview page.
        PhotoAlbumPreviewActivity page = Robolectric.buildActivity(PhotoAlbumPreviewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.tv_make).performClick();
        View save = page.findViewById(R.id.tv_save);
        // The save button becomes visible only once making has returned; the result image is
        // checked at that same point.
        Waits.waitUntil(() -> save.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_result).getVisibility());
        save.performClick();
        // The wait compares the exact toast text, so an earlier toast cannot satisfy it.
        Waits.waitUntil(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // A second photo made with the style can be saved too.
        page.findViewById(R.id.tv_make).performClick();
        // After the second make, the save button must be enabled again.
        Waits.waitUntil(save::isEnabled);
        assertTrue(save.isEnabled());
    }

    @Test
    public void addFeatureSheetSurvivesRotation() {
        // The dialog gets an empty callback, since only its survival across rotation is checked.
        assertTrue(AppHost.sheetSurvivesRotation(new AddFeatureDialog(() -> { })));
    }

    @Test
    public void moreStyleSheetSurvivesRotation() {
        PhotoStyle style = new PhotoStyle();
        // A chained assignment gives label and name the same text.
        style.label = style.name = "Style";
        assertTrue(AppHost.sheetSurvivesRotation(new MoreStyleDialog(List.of(style), label -> { })));
    }
}
