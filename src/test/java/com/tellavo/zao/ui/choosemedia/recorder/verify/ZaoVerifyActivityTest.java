/*
 * Runs the verification screen end to end. setUp grants the camera permission, signs in and makes
 * a face photo. open() sets zao.camera_image to what the camera should see, starts
 * ZaoVerifyActivity with key_compare_img_path naming the image to match, and shows its window
 * surfaces. verifyWithCamera waits for the screen to finish and returns the VerifyRes from the
 * zao_key_verify_res result extra. The expected codes are 0 for a match, -6 when the camera sees
 * the blank photo and -10 for the back arrow.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.ui.choosemedia.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Face verification: the person in front of the camera is compared with the chosen face; nobody there fails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZaoVerifyActivityTest {
    /**
     * Face photo made in setUp, used as the compare image and as the camera's view in the passing
     * cases.
     */
    private File face;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Backend.signIn("13911110008", "Face0008");
        face = Screens.photo("face.jpg", true);
    }

    /**
     * compare is the path or address of the image to match, and seen is the file the camera shows;
     * the property is set before setup() starts the screen.
     */
    private ActivityController<ZaoVerifyActivity> open(String compare, File seen) {
        System.setProperty("zao.camera_image", seen.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZaoVerifyActivity.class)
                .putExtra("key_compare_img_path", compare);
        ActivityController<ZaoVerifyActivity> verify = Robolectric.buildActivity(ZaoVerifyActivity.class, intent).setup();
        // Surfaces in the window are shown right after setup, before any waiting on the screen.
        AppHost.showSurfaces(verify.get().getWindow().getDecorView());
        return verify;
    }

    private VerifyRes verifyWithCamera(String compare, File seen) {
        ActivityController<ZaoVerifyActivity> verify = open(compare, seen);
        // Blocks until the screen finishes on its own.
        waitUntil(() -> verify.get().isFinishing());
        // Nobody in view: the screen waits its face timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The looper has been advanced past the timeout first, so any delayed step has run before
        // the result code is read.
        assertTrue(verify.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify.get()).getResultCode());
        // A missing extra would give null here and make the caller's getResultCode throw.
        return shadowOf(verify.get()).getResultIntent().getParcelableExtra("zao_key_verify_res");
    }

    @Test
    public void passesForTheFaceAndFailsWithNobodyInView() throws Exception {
        // The same image as compare photo and camera view must match with code 0.
        assertEquals(0, verifyWithCamera(face.getAbsolutePath(), face).getResultCode());
        // A blank camera view against the real face photo must end with -6.
        assertEquals(-6, verifyWithCamera(face.getAbsolutePath(), Screens.photo("blank.jpg", false)).getResultCode());
    }

    /** The toolbar's back arrow cancels the check (-10), as the system back does. */
    @Test
    public void backArrowCancels() throws Exception {
        // The camera sees only the blank photo, so no verification can finish before the tap.
        ActivityController<ZaoVerifyActivity> verify = open(face.getAbsolutePath(), Screens.photo("blank.jpg", false));
        // The back arrow is reached by its label 返回; the screen finishes at once, with no waiting,
        // and the result is read directly.
        assertTrue(new AppHost().tap("返回"));
        assertTrue(verify.get().isFinishing());
        VerifyRes res = shadowOf(verify.get()).getResultIntent().getParcelableExtra("zao_key_verify_res");
        assertEquals(-10, res.getResultCode());
    }

    /** A face kept on the server (the face list's 验证): the compare image comes from its https address. */
    @Test
    public void passesForAFaceKeptOnTheServer() throws Exception {
        // The face is sent as the multipart field front, typed image/jpeg.
        MultipartBody.Part front = MultipartBody.Part.createFormData("front", face.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), face));
        // blockingFirst waits for the server reply, whose feature cover is the stored image's
        // address.
        String cover = ApiClient.createService(FeatureApi.class).uploadFeature(0, null, null, front, null, 0,
                null, null, null, null, null, null, null).blockingFirst().getData().getFeatureCover();
        // The address doubles as the failure message, so a failure shows what came back.
        assertTrue(cover, cover.startsWith("https://"));
        // The camera still sees the local face file while the compare image is loaded from the
        // https address.
        assertEquals(0, verifyWithCamera(cover, face).getResultCode());
    }
}
