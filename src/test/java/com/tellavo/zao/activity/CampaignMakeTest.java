/*
 * Drives the campaign flow end to end under Robolectric, against a backend started once for the
 * class. makeLinks follows the list's campaign cover through SchemeRouter, takes the page URL from
 * the web screen's intent, downloads that HTML and pulls out its make links. Each test then routes
 * one of those links from a bare FragmentActivity and uses started to pump the main looper until
 * the next activity intent appears. The tests check the made video screen, the made picture saved
 * to disk, and the toast shown when the chosen face is removed mid-make.
 */
package com.tellavo.zao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.tellavo.zao.host.Waits.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tellavo.zao.R;
import com.tellavo.zao.activity.bean.ActivityCheckResult;
import com.tellavo.zao.activity.view.ActivityWebActivity;
import com.tellavo.zao.album.view.MakeAlbumResultActivity;
import com.tellavo.zao.album.view.MakeVideoResultActivity;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.api2.VideoApi;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.ClipTheme;
import com.tellavo.zao.models.album.AlbumMakeCheckRes;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.util.FilePathUtil;
import com.tellavo.zao.util.SchemeRouter;
import com.tellavo.zao.video.api.VideoApiService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The list's campaign cover opens the campaign's page; its make link submits the make with the picked face, polls it and opens the made video, which 保存 saves; its picture link opens the made picture, which 保存 saves; a make whose face goes away fails. */
@RunWith(RobolectricTestRunner.class)
public class CampaignMakeTest {
    @BeforeClass
    public static void backend() {
        // Each test then signs in under its own phone number.
        Backend.start();
    }

    /** The campaign page's make links, reached as a person does: the list's campaign cover opens the campaign's page. */
    private static List<String> makeLinks(FragmentActivity page) throws Exception {
        String index = null;
        // The loop keeps overwriting index, so when several themes are campaigns the last one's
        // link is used.
        for (ClipTheme t : ApiClient.createService(VideoApiService.class).getThemeClips("c1", 20, 0, "", 0).blockingFirst().getData().getLists()) {
            if (t.isActivity()) index = t.getActivityInfo().getGotoX();
        }
        SchemeRouter.goTo(page, index);
        Intent web = started(page);
        assertEquals(ActivityWebActivity.class.getName(), web.getComponent().getClassName());
        String html;
        // The page is downloaded rather than rendered, since only its href attributes are needed.
        try (InputStream in = new URL(web.getStringExtra("p_web_url")).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        Matcher make = Pattern.compile("href='(zaoapp://activity_make[^']*)'").matcher(html);
        while (make.find()) links.add(make.group(1).replace("&amp;", "&"));
        // Callers index into the list with get(0) or get(1), so an empty list fails here with a
        // readable message.
        assertTrue("the campaign page has no make link", !links.isEmpty());
        return links;
    }

    /** The next screen that the page starts, waited for as the make is polled. */
    private static Intent started(FragmentActivity page) throws InterruptedException {
        Intent next = null;
        // The deadline is 15 seconds of wall time. Each pass sleeps 50 ms so background work such
        // as network calls can progress, then advances the main looper by 50 ms so posted
        // callbacks and delays run.
        long end = System.currentTimeMillis() + 15000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(page).getNextStartedActivity();
        }
        // The result is null if nothing started before the deadline.
        return next;
    }

    @Test
    public void campaignMakeOpensMadeVideo() throws Exception {
        Backend.signInWithFace("13911110007", "Campaign");
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The page's button is the make link.
        SchemeRouter.goTo(page, makeLinks(page).get(0));
        // The make link submits the make; started keeps pumping while the page polls it, until the
        // result screen is started.
        Intent result = started(page);
        assertNotNull("no result screen", result);
        assertEquals(MakeVideoResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen receives the check result under key_check_result; a non-null url means
        // the make finished with an address.
        ActivityCheckResult made = result.getParcelableExtra("key_check_result");
        assertNotNull(made.url);
        MakeVideoResultActivity shown = Robolectric.buildActivity(MakeVideoResultActivity.class, result).setup().get();
        // 保存 saves the made video under its id.
        assertEquals("保存", ((TextView) shown.findViewById(R.id.saveTv)).getText().toString());
        shown.findViewById(R.id.saveTv).performClick();
        // idle runs whatever the click posted to the main looper; the screen must still be open
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, shown.isFinishing());
    }

    @Test
    public void campaignPictureFillsTheWidthAndIsSaved() throws Exception {
        Backend.signInWithFace("13911550501", "Picture");
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The page's second link makes a picture of an album template.
        SchemeRouter.goTo(page, makeLinks(page).get(1));
        Intent result = started(page);
        assertEquals(MakeAlbumResultActivity.class.getName(), result.getComponent().getClassName());
        MakeAlbumResultActivity shown = Robolectric.buildActivity(MakeAlbumResultActivity.class, result).setup().get();
        ImageView picture = shown.findViewById(R.id.resultImg);
        // The width is compared only once the picture has loaded, and it must span the whole
        // window width.
        waitUntil(() -> picture.getDrawable() != null);
        assertEquals(shown.getWindow().getDecorView().getWidth(), picture.getWidth());
        // Write permission is granted before the tap so the save is not blocked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shown.findViewById(R.id.saveTv).performClick();
        // 保存成功 (the page only logs it): the picture is in the gallery's folder.
        File saved = FilePathUtil.getPngFile(result.<AlbumMakeCheckRes>getParcelableExtra("key_make_album_check_res").getUrl());
        waitUntil(() -> saved.length() > 0);
        assertTrue(saved.length() > 0);
    }

    @Test
    public void campaignMakeWhoseFaceIsDeletedShowsTheFailure() throws Exception {
        Backend.signInWithFace("13911550502", "Deleted");
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SchemeRouter.goTo(page, makeLinks(page).get(0));
        VideoApi videos = ApiClient.createService(VideoApi.class);
        // Waits until the backend lists a production task, so the face is removed only after the
        // make exists.
        waitUntil(() -> !videos.getProductionTasks(20, 0).blockingFirst().getData().getTaskLists().isEmpty());
        // The face goes away while its make is rendered.
        ApiClient.createService(FeatureApi.class).removeFeature(FeatureConfigs.INSTANCE.getSelectedMedia().getFeatureId()).blockingFirst();
        // The failure shows only as a toast, so the test polls the text of the latest toast.
        waitUntil(() -> "面孔已删除，制作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("面孔已删除，制作失败", ShadowToast.getTextOfLatestToast());
    }
}
