package com.tellavo.zao.ui.choosemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.ui.choosemedia.recorder.RecorderIntentKeys;
import com.tellavo.zao.ui.choosemedia.recorder.view.ZaoTakeBodyPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Full-body camera: the shot the camera sees is saved and its path goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZaoTakeBodyPhotoActivityTest {

    @Test
    public void takenPhotoPathIsReturned() throws Exception {
        // Robolectric's native graphics look up their JNI classes on first use: done here, on the test's thread, so
        // that an app thread interrupted meanwhile cannot make that lookup fail and abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Backend.signIn("13911110006", "Face0006");
        System.setProperty("zao.camera_image", Screens.photo("body.jpg", true).getAbsolutePath());

        ActivityController<ZaoTakeBodyPhotoActivity> camera = Robolectric.buildActivity(ZaoTakeBodyPhotoActivity.class).setup();
        View root = camera.get().getWindow().getDecorView();
        AppHost.showSurfaces(root);
        Screens.find(root, "takePhotoImg").performClick();
        waitUntil(() -> camera.get().isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());
        File shot = new File(shadowOf(camera.get()).getResultIntent().getStringExtra(RecorderIntentKeys.KEY_PATH));
        assertTrue(shot.exists());
        assertEquals(400, BitmapFactory.decodeFile(shot.getAbsolutePath()).getWidth());
        camera.pause().stop().destroy();
    }
}
