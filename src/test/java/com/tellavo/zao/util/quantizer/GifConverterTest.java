package com.tellavo.zao.util.quantizer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Share a GIF: the frames of a made video are encoded into a GIF that decoders read back. */
@RunWith(RobolectricTestRunner.class)
public class GifConverterTest {

    @Test
    public void encodedFramesDecodeToTheSamePixels() throws Exception {
        // Enough pixels that the LZW table fills up and is cleared at least once.
        int w = 120, h = 90;
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                frame.setPixel(x, y, (x * 7 + y * 3) % 3 == 0 ? Color.RED : ((x + y) % 5 == 0 ? Color.BLUE : Color.WHITE));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifConverter.write(Arrays.asList(frame, frame), out);

        BufferedImage image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(w, image.getWidth());
        assertEquals(h, image.getHeight());
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                assertEquals("pixel " + x + "," + y, frame.getPixel(x, y) | 0xFF000000, image.getRGB(x, y) | 0xFF000000);
            }
        }
    }
}
