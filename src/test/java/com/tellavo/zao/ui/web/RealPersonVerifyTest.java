/*
 * Calls the page bridge's verifyRealPerson twice inside WebActivity. With the camera refused, the
 * page gets a completion with success false for request r1. With it granted the check runs but
 * does not pass, so the page gets false for r2 and a toast is shown.
 */
package com.tellavo.zao.ui.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.tellavo.zao.R;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The page's real-person check: a refused camera tells the page false; a granted one runs the check, which ends unpassed. */
@RunWith(RobolectricTestRunner.class)
public class RealPersonVerifyTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void refusedCameraTellsThePageFalseAndGrantedRunsTheCheck() throws Exception {
        Backend.signIn("13700000041", "Real");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(2);
        WebActivity.Companion.open(host.current(), System.getProperty("zao.base_url") + "/h5/eula.html");
        host.waitFor(1);
        WebView view = host.current().findViewById(R.id.web_frag_webview);
        // The first word, r1, is the request id that the completion script hands back to the page.
        host.page("verifyRealPerson", "r1 110101199001011234 张三");
        host.tap("tv_open");
        host.answerPermissions(false);
        // Cancelling the prompt after the refusal is what ends this request with success false.
        host.tap("tv_cancel");
        host.waitFor(1);
        assertEquals("window.zaoRealPersonVerificationController.notifyCompletion({\"success\":false,\"requestID\":\"r1\"})",
                shadowOf(view).getLastEvaluatedJavascript());
        host.page("verifyRealPerson", "r2 110101199001011234 张三");
        host.tap("tv_open");
        host.answerPermissions(true);
        // Three seconds let the check finish against Backend before the last evaluated script is
        // read.
        host.waitFor(3);
        assertEquals("window.zaoRealPersonVerificationController.notifyCompletion({\"success\":false,\"requestID\":\"r2\"})",
                shadowOf(view).getLastEvaluatedJavascript());
        assertEquals("实名认证未通过", ShadowToast.getTextOfLatestToast());
    }
}
