package com.tellavo.zao.ui.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.google.android.material.tabs.TabLayout;
import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.gif.view.GifDetailActivity;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.ui.main.mine.giflist.packagedetail.GifPackageDetailAct;
import com.tellavo.zao.util.FilePathUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.annotation.Config;

/** Mine: the GIF page lists the user's made GIFs by package; "more" opens the package, a GIF its detail and share sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MyGifsTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void madeGifsReachDetail() throws Exception {
        Backend.signIn("13700000031", "Gifs");
        TaskApi tasks = ApiClient.createService(TaskApi.class);
        for (int i = 0; i < 9; i++) {
            tasks.createMakeTaskCall("gif", null, "p1", "p1g" + (i % 3 + 1), null, "[]", 0, 1, null, 1).execute();
        }
        Thread.sleep(3200); // the stand-in's render time
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(2);
        host.tap("main_tab_mine");
        ((TabLayout) host.find("tab_layout")).getTabAt(2).view.performClick(); // "GIF" (the bottom bar has one too)
        host.waitFor(2);
        assertTrue(host.texts().contains("表情包·开心"));
        assertTrue(host.tap("更多"));
        host.waitFor(2);
        Activity pkg = host.current();
        assertEquals(GifPackageDetailAct.class, pkg.getClass());
        assertTrue(host.tap("gif_item_cover"));
        host.waitFor(1);
        GifDetailActivity detail = (GifDetailActivity) host.current();
        assertEquals("p1", detail.getGif().packageId);
        assertTrue(detail.getGif().url.endsWith(".gif"));
        host.tap("btnChat");
        host.waitFor(2);
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("preGifShareDialog"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host's media decoder knows the downloaded file as a one-frame clip.
        DataSource video = DataSource.toDataSource(FilePathUtil.getVideoFile(detail.getGif().videoId).getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "100");
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertTrue(host.tap("保存为动图"));
        host.waitFor(2);
        assertEquals(detail.getString(R.string.gif_has_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(FilePathUtil.getGifFile(detail.getGif().videoId).length() > 0);
    }
}
