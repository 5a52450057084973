/*
 * Robolectric tests of the camera path started from the face list. Each test grants permissions,
 * points the system property zao.camera_image at a generated photo, signs in, opens the camera
 * from the grid's header row with Screens.next and taps the shutter. The first test checks the
 * edit step and its on-screen buttons, hands the camera's result back with Screens.back, and
 * expects the verify dialog and exactly one feature on the server. The second test points the
 * property at a blank photo just before the shutter tap and expects the no-face toast.
 */
package com.tellavo.zao.ui.choosemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.ui.choosemedia.view.ChooseFeatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My faces: a face taken with the camera goes through the edit step, is uploaded and offered for verification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFaceTest {

    @Test
    public void cameraFaceIsUploaded() throws Exception {
        // Granting camera and storage permissions to the application up front means no permission
        // request has to be answered while the camera screen runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        System.setProperty("zao.camera_image", Screens.photo("me.jpg", true).getAbsolutePath());
        Backend.signIn("13911110003", "Face0003");

        ChooseFeatureActivity faces = Robolectric.buildActivity(ChooseFeatureActivity.class).setup().get();
        // Position 0 of the grid is the header row that holds the camera button. MyFacesTest.grid
        // lays the list out first, so this view holder exists.
        MyFacesTest.grid(faces).findViewHolderForAdapterPosition(0).itemView.findViewById(com.tellavo.zao.R.id.choose_face_header_camera).performClick();
        // The click starts the camera screen for a result. Waiting until that start is pending
        // keeps Screens.next from returning null.
        waitUntil(() -> shadowOf(faces).peekNextStartedActivityForResult() != null);
        ActivityController<Activity> camera = Screens.next(faces);
        View root = camera.get().getWindow().getDecorView();
        AppHost.showSurfaces(root);
        // The shutter image becomes clickable only some time after the screen opens, so the test
        // polls it before clicking.
        waitUntil(() -> Screens.find(root, "takePhotoImg").isClickable());
        assertTrue(Screens.find(root, "takePhotoImg").isClickable());
        Screens.find(root, "takePhotoImg").performClick();
        // The edit step's useTv may not exist yet right after the shot, so the test checks for
        // null before it asks isEnabled.
        waitUntil(() -> Screens.find(root, "useTv") != null && Screens.find(root, "useTv").isEnabled());
        // Passes when no dialog was ever shown, or when the latest one has already closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when 重拍 is fully clipped. Comparing the visible
        // height with the full height also catches a button that is only partly cut off.
        assertTrue("重拍 is off screen", Screens.find(root, "retakeTv").getGlobalVisibleRect(shown) && shown.height() == Screens.find(root, "retakeTv").getHeight());
        Screens.find(root, "useTv").performClick();
        // After useTv is tapped, the camera screen finishes. Only then is its result passed back
        // to the face list.
        waitUntil(() -> camera.get().isFinishing());
        Screens.back(camera, faces);
        // verifyDialog is the fragment tag under which the face list adds its verification dialog.
        waitUntil(() -> faces.getSupportFragmentManager().findFragmentByTag("verifyDialog") != null);
        assertNotNull(faces.getSupportFragmentManager().findFragmentByTag("verifyDialog"));
        // Exactly one feature on the server for this account means the shot was uploaded once, not
        // zero or two times.
        assertEquals(1, ApiClient.createService(FeatureApi.class).getMyFeatures().blockingFirst().getData().getFeatureModels().size());
    }

    /** The person steps out of view as the shutter fires: the edit step says no face was found. */
    @Test
    public void photoWithoutFaceIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        System.setProperty("zao.camera_image", Screens.photo("me.jpg", true).getAbsolutePath());
        Backend.signIn("13911110031", "Face0031");
        ChooseFeatureActivity faces = Robolectric.buildActivity(ChooseFeatureActivity.class).setup().get();
        MyFacesTest.grid(faces).findViewHolderForAdapterPosition(0).itemView.findViewById(com.tellavo.zao.R.id.choose_face_header_camera).performClick();
        waitUntil(() -> shadowOf(faces).peekNextStartedActivityForResult() != null);
        View root = Screens.next(faces).get().getWindow().getDecorView();
        AppHost.showSurfaces(root);
        waitUntil(() -> Screens.find(root, "takePhotoImg").isClickable());
        // The property is switched after the shutter has become clickable and before the tap. The
        // image in place at the moment of the shot is therefore the blank one.
        System.setProperty("zao.camera_image", Screens.photo("blank.jpg", false).getAbsolutePath());
        Screens.find(root, "takePhotoImg").performClick();
        // The test waits for any toast to appear, then checks its exact text.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未检测到人脸，请重新拍摄", ShadowToast.getTextOfLatestToast());
    }
}
