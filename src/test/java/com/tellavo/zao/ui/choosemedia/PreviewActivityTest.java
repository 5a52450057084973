/*
 * Creates one verified face on the server with a recorded quality score of 9.290813. The test
 * opens the face list, taps that face, and chooses "use" in its verify dialog, which starts
 * PreviewActivity. That preview is then built from the started intent. The test waits for both the
 * score text and the first frame image, then checks the rounded score.
 */
package com.tellavo.zao.ui.choosemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.feature.UploadFeatureRes;
import com.tellavo.zao.ui.choosemedia.view.ChooseFeatureActivity;
import com.tellavo.zao.ui.choosemedia.view.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Face effect preview: "use" on a verified face asks the server for a preview, follows its task and shows frames and the score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    /**
     * Wraps a string as a text/plain request body for a multipart field.
     */
    private static RequestBody text(String s) {
        return RequestBody.create(MediaType.parse("text/plain"), s);
    }

    @Test
    public void previewOfVerifiedFaceShowsFramesAndScore() throws Exception {
        Backend.signIn("13911110004", "Face0004");
        File photo = Screens.photo("face.jpg", true);
        // The server already holds a verified face of this user.
        FeatureApi api = ApiClient.createService(FeatureApi.class);
        MultipartBody.Part front = MultipartBody.Part.createFormData("front", "face.jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo));
        // The third argument's JSON carries the photo's qualityScore of 9.290813, which the
        // preview shows later.
        UploadFeatureRes up = api.uploadFeature(1, text(""), text("[{\"key\":\"photo\",\"qa\":{\"qualityScore\":9.290813}}]"), front, null, 0, text("l1"), text("i1"), text(""), null,
                text("0"), text("avatar"), text("1")).blockingFirst().getData();
        api.verifyFeature(up.getRemoteFaceId(), 1, up.getFeatureId()).blockingFirst();

        ChooseFeatureActivity faces = Robolectric.buildActivity(ChooseFeatureActivity.class).setup().get();
        // Header, title row and the one face give 3 items, so the face sits at position 2.
        waitUntil(() -> MyFacesTest.grid(faces).getAdapter().getItemCount() == 3);
        MyFacesTest.grid(faces).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.featureImg).performClick();
        waitUntil(() -> faces.getSupportFragmentManager().findFragmentByTag("verifyDialog") != null);
        DialogFragment dialog = (DialogFragment) faces.getSupportFragmentManager().findFragmentByTag("verifyDialog");
        Screens.find(dialog.getDialog().getWindow().getDecorView(), "featureUseTv").performClick();
        // "Use" on a verified face starts the preview directly, with no verify screen in between.
        assertEquals(PreviewActivity.class.getName(), shadowOf(faces).peekNextStartedActivity().getComponent().getClassName());

        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(faces).getNextStartedActivity()).setup();
        TextView score = preview.get().findViewById(R.id.scoreTv);
        ImageView frame = preview.get().findViewById(R.id.img0);
        // The score and the first frame arrive asynchronously, so the test waits for both before
        // checking either.
        waitUntil(() -> score.getText().length() > 0 && frame.getDrawable() != null);
        // The score is the quality the app measured for this face when it uploaded it, to one decimal.
        assertEquals("9.3", score.getText().toString());
        assertNotNull(frame.getDrawable());
    }
}
