/*
 * Checks VerifyCalculator.calculateData against frames from a camera that looks at a synthetic
 * image. face() paints a skin-coloured oval on a light background, save() writes it as a PNG in
 * the cache directory, and capture() points the zao.camera_image system property at that file and
 * collects FrameResults from a MediaRecorder preview. Each check takes two batches from the same
 * image, 5 frames for the list named prepare and 12 for alive. A result code of 0 means a match,
 * and other codes mark the failing cases.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.robolectric.RuntimeEnvironment;

import com.core.glcore.vision.FrameResult;
import com.mm.mediasdk.MediaRecorder;
import com.mm.mediasdk.MediaSdk;
import com.mm.mediasdk.filter.listener.FrameListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Face verification: camera frames of a face match that face's photo and not another image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifyCalculatorTest {

    /**
     * AppDirs is initialised with the Robolectric application before each test, ahead of any
     * capture or calculation.
     */
    @Before
    public void setUp() {
        com.tellavo.zao.core.AppDirs.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // capture() sets this JVM-wide property, and clearing it keeps a later test from seeing
        // this test's image.
        System.clearProperty("zao.camera_image");
    }

    /**
     * Encodes losslessly as PNG into memory and writes the bytes. Files.write truncates an
     * existing file, so calling it again with face.png simply replaces the old one.
     */
    private static String save(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        java.nio.file.Files.write(file.toPath(), out.toByteArray());
        return file.getAbsolutePath();
    }

    /**
     * Draws a 720 by 1280 portrait frame with an oval spanning x 230 to 490 and y 440 to 800. With
     * stripes, dark bands 30 px high start every 60 px, at y 440, 500, 560, 620, 680 and 740, six
     * in all, so the result clearly differs from the plain face.
     */
    private static Bitmap face(boolean stripes) {
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(235, 240, 245));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 150, 120));
        Canvas canvas = new Canvas(bitmap);
        canvas.drawOval(230, 440, 490, 800, paint);
        if (stripes) {
            paint.setColor(Color.rgb(20, 20, 20));
            for (int y = 440; y < 800; y += 60) {
                canvas.drawRect(230, y, 490, y + 30, paint);
            }
        }
        return bitmap;
    }

    /** Frames the stand-in camera delivers while it looks at the image at cameraImage. */
    private static List<FrameResult> capture(String cameraImage, int count) throws Exception {
        // The camera reads its image from this property, so it is set before the recorder is
        // prepared and the preview starts.
        System.setProperty("zao.camera_image", cameraImage);
        // Frames arrive on another thread, hence the thread-safe list; the listener stops adding
        // at count so the size check below is exact.
        List<FrameResult> frames = new CopyOnWriteArrayList<>();
        MediaRecorder recorder = MediaSdk.createEditorFactory();
        recorder.prepare(Robolectric.buildActivity(Activity.class).get(), null);
        recorder.getOutputManager().addOutput(new FrameListener() {
            @Override
            public void onFrame(FrameResult result) {
                if (frames.size() < count) frames.add(result);
            }
        });
        recorder.startPreview();
        // Polls every 20 ms for at most 10 seconds; if frames come too slowly the loop ends and
        // the assertion fails instead of hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (frames.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The recorder is released before the assertion so that a failing count does not leave it
        // running.
        recorder.release();
        assertEquals(count, frames.size());
        return frames;
    }

    @Test
    public void passesForSameFaceAndFailsForOtherImage() throws Exception {
        String facePath = save(face(false), "face.png");
        String otherPath = save(face(true), "other.png");
        List<FrameResult> prepare = capture(facePath, 5);
        List<FrameResult> alive = capture(facePath, 12);

        // The photo the frames were taken from yields 0, while the striped image must yield some
        // non-zero code.
        assertEquals(0, VerifyCalculator.calculateData(facePath, prepare, alive).getResultCode());
        assertNotEquals(0, VerifyCalculator.calculateData(otherPath, prepare, alive).getResultCode());
    }

    /** A compare photo without a face fails the check (-4) instead of breaking it. */
    @Test
    public void failsForPhotoWithoutFace() throws Exception {
        // A blank image of the background colour only, with no oval.
        Bitmap blank = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.rgb(235, 240, 245));
        String facePath = save(face(false), "face.png");
        // The frames still show the face and only the compare photo lacks one; -4 is the code
        // expected for that.
        assertEquals(-4, VerifyCalculator.calculateData(save(blank, "blank.png"),
                capture(facePath, 5), capture(facePath, 12)).getResultCode());
    }
}
