/*
 * One test taps the camera button of Dance3DPhotoPicker, checks that it starts
 * ZaoTakeFacePhotoActivity for a result, and then feeds back a result carrying a plain file path
 * under RecorderIntentKeys.KEY_PATH. The picker must finish with RESULT_OK and a PhotoPickerResult
 * holding that path as a file URI. A new PhotoPickerViewModel must list the same URI first among
 * its recent images.
 */
package com.tellavo.zao.ui.photopicker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.choosemedia.recorder.RecorderIntentKeys;
import com.tellavo.zao.ui.choosemedia.recorder.view.ZaoTakeFacePhotoActivity;
import com.tellavo.zao.ui.photopicker.bean.PhotoPickerResult;
import com.tellavo.zao.ui.photopicker.viewmodel.PhotoPickerViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** 3D dance photo picker: a photo from the camera goes back to the caller and into the recent list. */
@RunWith(RobolectricTestRunner.class)
public class DancePhotoPickerTest {

    @Test
    public void cameraPhotoIsReturnedAndRemembered() {
        ActivityController<Dance3DPhotoPicker> controller = Robolectric.buildActivity(Dance3DPhotoPicker.class).setup();
        Dance3DPhotoPicker picker = controller.get();

        picker.findViewById(R.id.tvCamera).performClick();
        ShadowActivity shadow = shadowOf(picker);
        // getNextStartedActivityForResult removes the recorded start, so it is read only once
        // here.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ZaoTakeFacePhotoActivity.class.getName(), camera.getComponent().getClassName());

        // receiveResult hands this intent to the picker as the camera screen's result, without
        // running that screen.
        shadow.receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra(RecorderIntentKeys.KEY_PATH, "/sdcard/face.png"));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        PhotoPickerResult result = shadow.getResultIntent().getParcelableExtra("result_extra_img_info");
        assertEquals(Uri.parse("file:///sdcard/face.png"), result.getUri());
        // A separate view model instance sees the URI, so the recent list is kept outside the
        // picker's own model.
        assertEquals(Uri.parse("file:///sdcard/face.png").toString(),
                new PhotoPickerViewModel().getRecentImages().getValue().get(0));
    }
}
