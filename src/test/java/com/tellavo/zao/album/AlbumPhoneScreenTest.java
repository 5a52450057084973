package com.tellavo.zao.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.tellavo.zao.album.view.MakeAlbumActivity;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.video.view.TopicTActivity;
import com.tellavo.zao.video.view.VideoPreviewAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a phone screen the album page scrolls, so its lower rows (collect, labels) can be touched. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AlbumPhoneScreenTest {

    @Test
    public void lowerRowsReachedAfterScroll() {
        Backend.start();
        Backend.signIn("13911110012", "Phone");
        MakeAlbumActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "album1", 0, null, null, null);
        AppHost host = new AppHost();
        host.waitFor(2);
        assertFalse("the label was on screen before scrolling", host.tap("#风景"));
        assertTrue(host.scroll("scrollView"));
        assertTrue(host.tap("collectionImg"));
        host.waitFor(1);
        assertEquals("1", ((TextView) host.find("collectionCountTv")).getText().toString());
        assertTrue(host.tap("#风景"));
        assertTrue(host.current() instanceof TopicTActivity);
    }

    @Test
    public void madeAlbumResultScrollsToDelete() {
        Backend.start();
        Backend.signInWithFace("13911110013", "Phone");
        MakeAlbumActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "album1", 0, "im", null);
        AppHost host = new AppHost();
        host.waitFor(2);
        assertTrue(host.tap("fab_make"));
        host.waitFor(8);
        assertTrue(host.current() instanceof VideoPreviewAct);
        // The tall result picture pushes the delete button below the screen's end; the column scrolls to it.
        assertFalse("delete was on screen before scrolling", host.tap("delImg"));
        assertTrue(host.scroll("scrollView"));
        // No one to share with: the share row's picture and text are hidden with their row.
        assertNull(host.find("shareAvatarImg"));
        assertTrue(host.tap("delImg"));
        assertNotNull(host.find("确认删除视频吗？"));
    }
}
