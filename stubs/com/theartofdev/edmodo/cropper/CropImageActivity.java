// Stand-in for android-image-cropper's crop screen: crops the centre of the source image to the
// requested aspect ratio (the whole image when none is fixed), saves it as a PNG in the cache and
// returns CropImage.ActivityResult.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        int[] options = getIntent().getIntArrayExtra(CropImage.EXTRA_OPTIONS);
        // Crops at once, unlike the library's screen, where the user places the crop window first.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            if (options != null && options[0] == 1 && options[1] > 0 && options[2] > 0) {
                float ratio = options[1] / (float) options[2];
                if (w / (float) h > ratio) {
                    w = Math.round(h * ratio);
                } else {
                    h = Math.round(w / ratio);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(source, Uri.fromFile(out)));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            android.util.Log.w("CropImageActivity", "cannot crop " + source, e);
            // The library reports failures with its own error result code; here they look like a
            // cancel.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
