/*
 * Opens a bundled page in WebActivity for a signed-in user and checks that it loads with a session
 * query parameter and has a zaoJSBridge interface. The bridge uploads a file only after
 * notifyFilePicked has handed that path to the page. In that case uploadFile ends in a
 * zaoUploadController completion, while for an unpicked file no completion is sent. A separate
 * check puts WebBottomSheet through a rotation.
 */
package com.tellavo.zao.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;


import com.tellavo.zao.R;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.ui.web.bean.FileInfo;
import com.tellavo.zao.ui.web.bean.UploadResult;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** A listed host's page opens with a session URL; the page's bridge uploads a picked file and hears back, and no file it was not handed. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    private AppHost host;

    /** Closes the app's screens: Main observes the app's config for its lifetime. */
    @After
    public void closeApp() {
        if (host != null) host.close();
    }

    @Test
    public void pageGetsSessionAndBridgeUploads() throws Exception {
        Backend.signIn("13700000004", "Web");
        host = new AppHost();
        host.launch();
        host.waitFor(2);
        String page = System.getProperty("zao.base_url") + "/h5/help.html";
        WebActivity.Companion.open(host.current(), page);
        host.waitFor(1);
        WebActivity web = (WebActivity) host.current();
        WebView view = web.findViewById(R.id.web_frag_webview);
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().startsWith(page + "?session="));

        Object bridge = shadowOf(view).getJavascriptInterface("zaoJSBridge");
        // Only methods carrying @JavascriptInterface are callable from page script, so
        // uploadFile(int, String) must have it.
        assertNotNull(bridge.getClass().getMethod("uploadFile", int.class, String.class).getAnnotation(JavascriptInterface.class));
        File photo = new File(web.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8x8 JPEG is enough to give the upload a real image file to read.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((WebBridge) bridge).notifyFilePicked(UploadResult.UploadResultBuilder.create().withRequestId(6)
                .withFiles(Collections.singletonList(FileInfo.FileInfoBuilder.create().withUrl(photo.getAbsolutePath()).build())).build());
        ((WebBridge) bridge).uploadFile(7, photo.getAbsolutePath());
        // Request 6 marks the photo as picked, which lets upload request 7 for the same path go
        // out; the two seconds let it reach the server.
        host.waitFor(2);
        String done = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(done, done.startsWith("window.zaoUploadController.notifyCompletion("));
        // The completion must mention the loopback address, which ties the result to the local
        // test server's reply.
        assertTrue(done, done.contains("127.0.0.1"));
        // The upload leaves the user on the web page.
        assertEquals(WebActivity.class, host.current().getClass());
    }

    @Test
    public void fileNotPickedIsNotUploaded() throws Exception {
        Backend.signIn("13700000018", "Unpicked");
        host = new AppHost();
        host.launch();
        host.waitFor(2);
        WebActivity.Companion.open(host.current(), System.getProperty("zao.base_url") + "/h5/help.html");
        host.waitFor(1);
        WebActivity web = (WebActivity) host.current();
        WebView view = web.findViewById(R.id.web_frag_webview);
        File photo = new File(web.getCacheDir(), "kept.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((WebBridge) shadowOf(view).getJavascriptInterface("zaoJSBridge")).uploadFile(7, photo.getAbsolutePath());
        host.waitFor(2);
        // String.valueOf turns a null, which is what comes back when no script has run yet, into
        // "null", so the contains check below still works.
        String last = String.valueOf(shadowOf(view).getLastEvaluatedJavascript());
        // This path was never handed over through notifyFilePicked, so no upload completion may
        // follow.
        assertFalse(last, last.contains("zaoUploadController"));
    }

    @Test
    public void webSheetSurvivesRotation() {
        assertTrue(AppHost.sheetSurvivesRotation(new WebBottomSheet(System.getProperty("zao.base_url") + "/h5/help.html", null)));
    }
}
