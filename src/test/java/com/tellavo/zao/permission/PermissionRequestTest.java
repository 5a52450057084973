/*
 * Checks that a permission request made from the application context, with no screen of its own,
 * brings up PermissionRequestActivity over the launched app. Its open button leads to the system
 * dialog, and a granted answer reaches the callback as a granted list and a denied list. The
 * callback only records strings, which the test polls for and then compares in full.
 */
package com.tellavo.zao.permission;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.ui.main.MainActivity;
import com.tellavo.zao.util.PermissionUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A request without a screen runs in PermissionRequestActivity: explanation, system dialog, result reported. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * Each callback call appends one line: the granted and denied lists for a result, or the error
     * code for an error. The neverAsk list is not recorded.
     */
    private final List<String> result = new ArrayList<>();
    private final PermissionUtil.RequestCallback reporter = new PermissionUtil.RequestCallback() {
        @Override
        public void onRequestResult(List<String> granted, List<String> denied, List<String> neverAsk) {
            // Lists print in bracket form, so one granted camera permission with none denied gives
            // [android.permission.CAMERA]/[]. The result list wraps that line in one more pair of
            // brackets.
            result.add(granted + "/" + denied);
        }

        @Override
        public void onRequestError(int errorCode, String error) {
            result.add("error " + errorCode);
        }
    };

    @Test
    public void explainedRequestReportsGranted() {
        Backend.signIn("13700000005", "Perm");
        AppHost host = new AppHost();
        host.launch();
        // Lets the main screen finish starting before the request is made on top of it.
        host.waitFor(2);
        // PermissionUtil holds the request's callback only weakly, so the test keeps it (a field) until the answer.
        PermissionUtil.getInstance().startRequest(RuntimeEnvironment.getApplication(),
                List.of(new PermissionUtil.Permission(Manifest.permission.CAMERA, "相机", "需要相机权限")), reporter,
                "需要相机权限", null, 2, true, false);
        host.waitFor(0.5);
        // The explanation screen must be current before its open button is tapped.
        assertEquals(PermissionRequestActivity.class, host.current().getClass());
        host.tap("tv_open");
        host.answerPermissions(true);
        // Waits in half-second steps, 30 at most (fifteen seconds), and stops as soon as the
        // callback has added a line.
        for (int i = 0; i < 30 && result.isEmpty(); i++) host.waitFor(0.5);
        assertEquals("[[android.permission.CAMERA]/[]]", result.toString());
        // After the answer, the request screen is gone and the main screen is current again.
        assertEquals(MainActivity.class, host.current().getClass());
    }
}
