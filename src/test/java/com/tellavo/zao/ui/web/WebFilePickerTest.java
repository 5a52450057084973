/*
 * Grants storage, registers a hand-built mp4 with DeviceMediaStore and opens the video picker
 * through the page bridge. The picker must read the clip's length from its movie header and show
 * it as 00:07. Choosing the clip in its preview and completing hands its path back to the page
 * through zaoFilePickerController.
 */
package com.tellavo.zao.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.host.DeviceMediaStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/** A page's file picker lists a video with its length, and the video chosen in its preview goes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class WebFilePickerTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void pagePickerShowsTheVideoLengthAndHandsTheChosenVideo() throws Exception {
        Backend.signIn("13700000014", "Picker");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        DeviceMediaStore.install();
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(2);
        WebActivity.Companion.open(host.current(), System.getProperty("zao.base_url") + "/h5/help.html");
        host.waitFor(1);
        WebActivity web = (WebActivity) host.current();
        // The 44 bytes below are an 8-byte ftyp box and then a 36-byte moov box holding a 28-byte
        // mvhd made of size and type, 4 bytes of version and flags, 8 zero bytes of times, then
        // the timescale and the duration.
        File made = new File(web.getCacheDir(), "clip.mp4");
        // A 7 s mp4 as far as its length goes: a box before its movie box, whose header says 4200 at 600 a second.
        Files.write(made.toPath(), ByteBuffer.allocate(44).putInt(8).put("ftyp".getBytes()).putInt(36).put("moov".getBytes())
                .putInt(28).put("mvhd".getBytes()).putInt(0).putLong(0).putInt(600).putInt(4200).array());
        // The completion is checked against the path this returns, not against made.
        File clip = DeviceMediaStore.put(made, true);
        WebView view = web.findViewById(R.id.web_frag_webview);
        ((WebBridge) shadowOf(view).getJavascriptInterface("zaoJSBridge")).openFilePickerWithOptions(7, new String[] {"video"}, 1, "选择视频");
        host.waitFor(2);
        // 4200 units at 600 a second is 7 s, shown in minutes and seconds as 00:07.
        assertEquals("00:07", ((TextView) host.find("tv_video_duration")).getText().toString());
        // The thumbnail opens the preview, whose check box selects the clip before complete sends
        // it.
        host.tap("iv_image");
        host.waitFor(1);
        host.tap("fl_check");
        host.waitFor(1);
        host.tap("tv_complete");
        host.waitFor(3);
        String done = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(done, done.startsWith("window.zaoFilePickerController.notifyCompletion(") && done.contains(clip.getPath()));
    }
}
