/*
 * Calls MMCVHelper directly, with no screens involved. The first test draws a skin-coloured oval
 * on a light ground and a plain white image, saves each as a PNG in the cache directory, and
 * expects scanImage to return one face for the first and none for the second. The second test
 * builds a FrameResult by hand with two face entries and checks that extractFeatures returns a
 * non-null feature for each of them.
 */
package com.tellavo.zao.ui.choosemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.robolectric.RuntimeEnvironment;

import com.core.glcore.vision.FrameResult;
import com.momocv.SingleFaceInfo;
import com.momocv.videoprocessor.FaceAttribute;
import com.seldevia.facefeatures.SeldeViaFeaturesInfo;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Face scan of an album image: a face is found in a photo with a face and none in a blank one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceScanTest {

    @Before
    public void setUp() {
        // AppDirs.init is given the application before each test runs.
        com.tellavo.zao.core.AppDirs.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes the bitmap as a lossless PNG under the given name in the cache directory. It returns
     * the absolute path, which is the form scanImage takes.
     */
    private String save(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        java.nio.file.Files.write(file.toPath(), out.toByteArray());
        return file.getAbsolutePath();
    }

    @Test
    public void scanFindsFaceOnlyInNonBlankImage() throws Exception {
        Bitmap face = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(235, 240, 245));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 150, 120));
        // The oval is 160 px wide and 220 px tall, centred at (200, 200) in the 400×400 image. It
        // is the same drawing that Screens.photo makes.
        new Canvas(face).drawOval(120, 90, 280, 310, paint);
        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);

        List<FeatureMedia> faces = MMCVHelper.scanImage(save(face, "face.png"));
        List<FeatureMedia> none = MMCVHelper.scanImage(save(blank, "blank.png"));

        assertEquals(1, faces.size());
        assertTrue(faces.get(0).getFaceBitmap().getWidth() > 0);
        // The blank white image must give an empty list, not null.
        assertTrue(none.isEmpty());
    }

    /** A camera frame with two faces: features come back for each face, not the last one alone. */
    @Test
    public void featuresCoverEveryFaceOfTheFrame() {
        FrameResult frame = new FrameResult();
        frame.frameIndex = 64;
        frame.detectIndex = 64;
        // 64 × 64 × 3 / 2 = 6144 bytes, which is 12 bits for each pixel of a 64×64 frame.
        frame.data = new byte[64 * 64 * 3 / 2];
        SingleFaceInfo face = new SingleFaceInfo();
        face.orig_landmarks_137_ = new float[274];
        // The same face object is placed twice, so the two faces carry identical data. The test
        // therefore counts results per face rather than comparing their content.
        frame.videoInfo.facesinfo_ = new SingleFaceInfo[]{face, face};
        frame.videoInfo.faces_attributes_ = new FaceAttribute[2];

        SeldeViaFeaturesInfo features = MMCVHelper.extractFeatures(frame);

        // There must be one feature slot for each of the two entries in facesinfo_. A length of 1,
        // or a null second slot, would mean only one face was processed.
        assertEquals(2, features.face_big_features_.length);
        assertNotNull(features.face_big_features_[0]);
        assertNotNull(features.face_big_features_[1]);
    }
}
