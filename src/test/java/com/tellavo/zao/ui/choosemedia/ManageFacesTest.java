/*
 * Signs in and creates three verified faces through the feature API, then marks the first as the
 * selected media and opens the face list. The test deletes that first face through its verify
 * dialog and a confirming alert, and checks the list, the server and the selection. It then uses
 * the second face through the preview and beauty screens and checks that it becomes the account's
 * face. The helpers verifiedFace, tapFace and at are used in that order.
 */
package com.tellavo.zao.ui.choosemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.host.Waits;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.models.feature.UploadFeatureRes;
import com.tellavo.zao.ui.adapter2.FeaturePickerAdapter;
import com.tellavo.zao.ui.choosemedia.view.BeautyFeatureActivity;
import com.tellavo.zao.ui.choosemedia.view.ChooseFeatureActivity;
import com.tellavo.zao.ui.choosemedia.view.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** My faces: deleting a face removes it on the server and from the chosen face; using another makes it the user's face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageFacesTest {

    /**
     * Wraps a plain string as a text/plain request body for a multipart field.
     */
    private static RequestBody text(String s) {
        return RequestBody.create(MediaType.parse("text/plain"), s);
    }

    /**
     * Uploads the photo as the "front" part, verifies the remote face that the upload returns, and
     * returns the new feature id. blockingFirst makes each call wait for its response.
     */
    private static String verifiedFace(File photo) {
        FeatureApi api = ApiClient.createService(FeatureApi.class);
        MultipartBody.Part front = MultipartBody.Part.createFormData("front", photo.getName(), RequestBody.create(MediaType.parse("image/jpeg"), photo));
        UploadFeatureRes up = api.uploadFeature(1, text(""), text(""), front, null, 0, text("l1"), text("i1"), text(""), null,
                text("0"), text("avatar"), text("1")).blockingFirst().getData();
        api.verifyFeature(up.getRemoteFaceId(), 1, up.getFeatureId()).blockingFirst();
        return up.getFeatureId();
    }

    /**
     * Opens the verify dialog for the item at position and clicks the view whose id name is
     * button. The assertion message is that id name, so a hidden button is named in the failure.
     */
    private static void tapFace(ChooseFeatureActivity faces, int position, String button) {
        MyFacesTest.grid(faces).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.featureImg).performClick();
        Waits.waitUntil(() -> faces.getSupportFragmentManager().findFragmentByTag("verifyDialog") != null);
        DialogFragment dialog = (DialogFragment) faces.getSupportFragmentManager().findFragmentByTag("verifyDialog");
        View shown = Screens.find(dialog.getDialog().getWindow().getDecorView(), button);
        // isShown is true only when the view and all its ancestors are visible.
        assertTrue(button, shown.isShown());
        shown.performClick();
    }

    @Test
    public void deleteFaceThenUseAnotherAsMyFace() throws Exception {
        Backend.signIn("13911110201", "Face0201");
        File photo = Screens.photo("face.jpg", true);
        String first = verifiedFace(photo);
        String second = verifiedFace(photo);
        String third = verifiedFace(photo);
        FeatureMedia chosen = new FeatureMedia();
        chosen.setFeatureId(first);
        // The selection holds only the first face's id. Deleting that face later must clear it.
        FeatureConfigs.INSTANCE.setSelectedMedia(chosen);

        ChooseFeatureActivity faces = Robolectric.buildActivity(ChooseFeatureActivity.class).setup().get();
        FeaturePickerAdapter adapter = (FeaturePickerAdapter) MyFacesTest.grid(faces).getAdapter();
        // The list holds the header and a title row followed by the faces, so three faces make 2 +
        // 3 = 5 items.
        Waits.waitUntil(() -> adapter.getItemCount() == 5);
        tapFace(faces, at(adapter, first), "featureDelTv");
        // Delete asks for confirmation in an AlertDialog, and the positive button confirms it.
        Waits.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One face fewer: 5 − 1 = 4 items.
        Waits.waitUntil(() -> adapter.getItemCount() == 4);
        assertEquals(-1, at(adapter, first));
        assertEquals(2, ApiClient.createService(FeatureApi.class).getMyFeatures().blockingFirst().getData().getFeatureModels().size());
        // The selected media pointed at the deleted face, so it must now be null.
        assertNull(FeatureConfigs.INSTANCE.getSelectedMedia());

        // The position of the second face is looked up again, because the deletion moved the
        // items.
        tapFace(faces, at(adapter, second), "featureUseTv");
        // The intent the face list started is taken from its shadow and built as a real
        // PreviewActivity.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(faces).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.goOnTv).performClick();
        ActivityController<BeautyFeatureActivity> beauty = Robolectric.buildActivity(BeautyFeatureActivity.class, shadowOf(preview).getNextStartedActivity()).setup();
        Waits.waitUntil(() -> ((RecyclerView) beauty.get().findViewById(R.id.beautyRecycler)).getAdapter() != null);
        beauty.get().findViewById(R.id.beautySaveTv).performClick();
        Waits.waitUntil(() -> beauty.get().isFinishing());
        // Saving on the beauty screen must also leave the preview and the face list finishing, not
        // only the beauty screen itself.
        assertTrue(preview.isFinishing() && faces.isFinishing());
        assertEquals(second, ApiClient.createService(AccountApi.class).getUserInfoSingle().blockingFirst().getData().getFeatureInfo().getFeatureId());
    }

    /**
     * Linear search over the adapter's features. It returns -1 when no item has that id, which is
     * what the test checks after deletion. featureId must not be null, since equals is called on
     * it.
     */
    private static int at(FeaturePickerAdapter adapter, String featureId) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (featureId.equals(adapter.getFeatures().get(i).getFeatureId())) return i;
        }
        return -1;
    }
}
