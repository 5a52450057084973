/*
 * Tests of the album path in My faces, plus one test of cleanup on close. grid lays out the face
 * list so its view holders exist, and albumDialogText reads views of the album picker's dialog
 * without failing while the dialog is absent. The main test runs the screen chain face list →
 * album picker → camera verify, then hands results back in reverse order with Screens.back. It
 * then picks the same photo again and expects it to be used as verified, with no new entry in the
 * list.
 */
package com.tellavo.zao.ui.choosemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.R;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.adapter2.FeaturePickerAdapter;
import com.tellavo.zao.ui.choosemedia.view.ChooseFeatureActivity;
import com.tellavo.zao.ui.choosemedia.view.PreviewActivity;
import com.tellavo.zao.ui.main.AppConfigManager;
import com.tellavo.zao.util.event.EventBus;
import com.tellavo.zao.host.DeviceMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** My faces: a face picked from the album is verified with the camera, uploaded, previewed and then listed as verified; picked again, it is used as verified and listed once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFacesTest {

    /**
     * Shared with other tests in this package. measure(0, 0) passes UNSPECIFIED specs, and the
     * layout to 1080×1920 creates view holders without a real layout pass.
     */
    static RecyclerView grid(Activity faces) {
        RecyclerView list = faces.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Finds a view by id name in the dialog tagged albumFeatureDialog. When the fragment, its
     * Dialog or the view is absent, it returns a new empty TextView. Conditions inside waitUntil
     * then read empty text instead of throwing.
     */
    private static TextView albumDialogText(Activity picker, String id) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) picker).getSupportFragmentManager().findFragmentByTag("albumFeatureDialog");
        View button = dialog == null || dialog.getDialog() == null ? null : Screens.find(dialog.getDialog().getWindow().getDecorView(), id);
        return button == null ? new TextView(picker) : (TextView) button;
    }

    @Test
    public void albumFaceIsVerifiedUploadedAndListed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DeviceMediaStore.install();
        File photo = Screens.photo("IMG_0001.jpg", true);
        // Registers the photo in the fake media store with a size of 400×400, which is the size
        // Screens.photo draws.
        DeviceMediaStore.add(photo, false, 400, 400);
        // The camera verify step gets the same photo, so the verified face matches the album face.
        System.setProperty("zao.camera_image", photo.getAbsolutePath());
        Backend.signIn("13911110001", "Face0001");
        // The app's configs from the server: 112's data type sends the face data image up as "img".
        AppConfigManager.INSTANCE.fetchAppConfigs(false);
        // Waits until the fetched configs have stored 112_data_type as 1 before the face list
        // opens.
        waitUntil(() -> KvStorage.getAppInt("112_data_type", 0) == 1);

        ChooseFeatureActivity faces = Robolectric.buildActivity(ChooseFeatureActivity.class).setup().get();
        grid(faces).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.choose_face_header_gallery).performClick();
        ActivityController<Activity> picker = Screens.next(faces);
        View pickerRoot = picker.get().getWindow().getDecorView();
        // The picker fills its grid asynchronously, so the first image is polled for.
        waitUntil(() -> Screens.find(pickerRoot, "iv_image") != null);
        Screens.find(pickerRoot, "iv_image").performClick();
        // The use button reads 验证本人 while the picked face still needs verification.
        waitUntil(() -> "验证本人".contentEquals(albumDialogText(picker.get(), "featureUseTv").getText()));
        // The score's title, the score and the tip each stand on a line of their own.
        assertTrue(albumDialogText(picker.get(), "scoreTitleTv").getBottom() <= albumDialogText(picker.get(), "scoreTv").getTop()
                && albumDialogText(picker.get(), "scoreTv").getBottom() <= albumDialogText(picker.get(), "tipTv").getTop());
        albumDialogText(picker.get(), "featureUseTv").performClick();
        // The click starts the camera verify screen for a result. Waiting for that start keeps
        // Screens.next from returning null.
        waitUntil(() -> shadowOf(picker.get()).peekNextStartedActivityForResult() != null);

        ActivityController<Activity> verify = Screens.next(picker.get());
        AppHost.showSurfaces(verify.get().getWindow().getDecorView());
        // The verify screen finishes by itself once it has its shot.
        waitUntil(() -> verify.get().isFinishing());
        // Results go back in reverse order of the starts. The picker finishes only after it has
        // received the verify screen's result.
        Screens.back(verify, picker.get());
        waitUntil(() -> picker.get().isFinishing());
        Screens.back(picker, faces);
        waitUntil(() -> shadowOf(faces).peekNextStartedActivity() != null);
        // The face list then starts the preview as a plain start, not for a result.
        assertEquals(PreviewActivity.class.getName(), shadowOf(faces).peekNextStartedActivity().getComponent().getClassName());
        ImageView frame = Robolectric.buildActivity(PreviewActivity.class, shadowOf(faces).getNextStartedActivity()).setup().get().findViewById(R.id.img0);
        waitUntil(() -> frame.getDrawable() != null);
        assertNotNull(frame.getDrawable());

        ChooseFeatureActivity again = Robolectric.buildActivity(ChooseFeatureActivity.class).setup().get();
        FeaturePickerAdapter adapter = (FeaturePickerAdapter) grid(again).getAdapter();
        // Header, title row and one face give 3 items.
        waitUntil(() -> adapter.getItemCount() == 3);
        assertEquals("已验证", adapter.getFeatures().get(1).getAdapterTitle());
        // Position 2 is the one face, and it must now be verified.
        assertEquals(true, adapter.getFeatures().get(2).isVerify());
        // The face row holds its own views only, not the header's 相册.
        assertNull(Screens.find(grid(again).findViewHolderForAdapterPosition(2).itemView, "choose_face_header_gallery"));

        // The same photo chosen again is that verified face: it is used as it is (the preview opens), no unverified face comes.
        grid(again).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.choose_face_header_gallery).performClick();
        // The same steps as before, now starting from the new face list.
        ActivityController<Activity> picker2 = Screens.next(again);
        waitUntil(() -> Screens.find(picker2.get().getWindow().getDecorView(), "iv_image") != null);
        Screens.find(picker2.get().getWindow().getDecorView(), "iv_image").performClick();
        // This tip text is shown when the picked face is already verified.
        waitUntil(() -> "已验证，可直接使用".contentEquals(albumDialogText(picker2.get(), "tipTv").getText()));
        albumDialogText(picker2.get(), "featureUseTv").performClick();
        // No verify screen is started this time. The picker finishes directly.
        waitUntil(() -> picker2.get().isFinishing());
        Screens.back(picker2, again);
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(PreviewActivity.class.getName(), shadowOf(again).peekNextStartedActivity().getComponent().getClassName());
        // A freshly opened face list reloads from the server.
        FeaturePickerAdapter listed = (FeaturePickerAdapter) grid(Robolectric.buildActivity(ChooseFeatureActivity.class).setup().get()).getAdapter();
        // Uploaded again, the face keeps its one entry.
        waitUntil(() -> listed.getItemCount() > 1);
        assertEquals(3, listed.getItemCount());
        assertEquals(true, listed.getFeatures().get(2).isVerify());
    }

    /** My faces closed: the screen's verify flow leaves the event bus with it. */
    @Test
    public void closedScreenTakesItsVerifyFlowOffTheEventBus() throws Exception {
        Backend.signIn("13911110009", "Face0009");
        ActivityController<ChooseFeatureActivity> faces = Robolectric.buildActivity(ChooseFeatureActivity.class).setup();
        // Reads the private field verifyHelper and then its verifier by reflection, before the
        // screen is destroyed.
        Object flow = ReflectionHelpers.getField(ReflectionHelpers.getField(faces.get(), "verifyHelper"), "verifier");
        faces.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(flow));
    }
}
