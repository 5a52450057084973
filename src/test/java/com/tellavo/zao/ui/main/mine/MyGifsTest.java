package com.tellavo.zao.ui.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.google.android.material.tabs.TabLayout;
import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.api2.VideoApi;
import com.tellavo.zao.gif.view.GifDetailActivity;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.db.Gif;
import com.tellavo.zao.ui.main.mine.giflist.packagedetail.GifPackageDetailAct;
import com.tellavo.zao.util.FilePathUtil;

import org.junit.After;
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

    private static AppHost host;

    /** Closes the app's screens, as a new process would find it: Main observes the app's config for its lifetime. */
    @After
    public void closeApp() {
        if (host != null) host.close();
    }

    /** Signs in, makes nine GIFs of the package (of its first `clips` GIFs in turn), and opens Mine → GIF → the package's 更多. */
    private static void openPackage(String phone, String pkg, int clips, String name) throws Exception {
        Backend.signIn(phone, "Gifs");
        TaskApi tasks = ApiClient.createService(TaskApi.class);
        for (int i = 0; i < 9; i++) {
            tasks.createMakeTaskCall("gif", null, pkg, pkg + "g" + (i % clips + 1), null, "[]", 0, 1, null, 1).execute();
        }
        Thread.sleep(5 * 3200); // the stand-in's render time: two render at a time, the rest wait their turn
        host = new AppHost();
        host.launch();
        host.waitFor(2);
        host.tap("main_tab_mine");
        ((TabLayout) host.find("tab_layout")).getTabAt(2).view.performClick(); // "GIF" (the bottom bar has one too)
        host.waitFor(2);
        assertTrue(host.texts().contains(name));
        assertTrue(host.tap("更多"));
        host.waitFor(2);
        assertEquals(GifPackageDetailAct.class, host.current().getClass());
    }

    @Test
    public void packageOfNineOpensAndCancelKeepsIt() throws Exception {
        openPackage("13911550301", "p3", 9, "表情包·日常");
        Activity pkg = host.current();
        assertTrue(host.texts().contains("表情包·日常")); // the toolbar's title
        assertFalse(host.tap("取消")); // nothing selected yet: no 取消 to tap
        assertSame(pkg, host.current());
        assertFalse(pkg.isFinishing());
    }

    @Test
    public void gifDetailDeletesTheGif() throws Exception {
        openPackage("13911550302", "p3", 9, "表情包·日常");
        assertTrue(host.tap("gif_item_cover"));
        host.waitFor(1);
        GifDetailActivity detail = (GifDetailActivity) host.current();
        assertTrue(host.tap("delete_layout"));
        assertTrue(host.tap(detail.getString(R.string.ok)));
        host.waitFor(2);
        assertTrue(detail.isFinishing());
        List<Gif> left = ApiClient.createService(VideoApi.class).getPackageGifs("p3", 20, 0).blockingFirst().getData().getLists();
        assertEquals(8, left.size());
        for (Gif g : left) assertNotEquals(detail.getGif().videoId, g.videoId);
        host.back(); // to Mine → GIF: the package's header and its first eight GIFs, less the deleted one
        assertEquals(8, ((RecyclerView) host.find("gif_item_cover").getParent().getParent()).getAdapter().getItemCount());
    }

    @Test
    public void heldGifThenTapSelectsAnother() throws Exception {
        openPackage("13911550303", "p3", 9, "表情包·日常");
        assertTrue(host.hold("gif_item_cover#1"));
        assertTrue(host.tap("gif_item_cover#2"));
        assertEquals(GifPackageDetailAct.class, host.current().getClass());
        RecyclerView list = (RecyclerView) host.find("gif_item_cover").getParent().getParent();
        assertTrue(list.getChildAt(1).findViewById(R.id.item_select).isSelected());
    }

    @Test
    public void gifsDeletedOnPackageAndOwnPageLeaveMine() throws Exception {
        openPackage("13911550304", "p3", 9, "表情包·日常");
        assertTrue(host.hold("gif_item_cover#1"));
        assertTrue(host.tap("gif_item_cover#2"));
        assertTrue(host.tap("删除"));
        assertTrue(host.tap("确认删除"));
        host.waitFor(2);
        host.back(); // to Mine → GIF: the header and the first eight GIFs, less the two deleted
        RecyclerView mine = (RecyclerView) host.find("gif_item_cover").getParent().getParent();
        assertEquals(7, mine.getAdapter().getItemCount());
        assertTrue(host.tap("gif_item_cover")); // opens it as a plain video page
        host.waitFor(2);
        assertTrue(host.tap("iv_delete"));
        assertTrue(host.tap("确认删除"));
        host.waitFor(2);
        assertEquals(6, mine.getAdapter().getItemCount());
    }

    @Test
    public void madeGifsReachDetail() throws Exception {
        openPackage("13700000031", "p1", 3, "表情包·开心");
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
