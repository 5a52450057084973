/*
 * Five Robolectric tests, run with native graphics, cover the photo picker. One crops a wide album
 * image to a square and returns it, one checks the preview image fills its page, one keeps the
 * preview's check hidden once the pick is full, and two check that grid and list cells load a
 * typed photo as a real bitmap. The helper tapInPicker does the shared setup: it grants storage
 * permissions, signs in, fills the fake media store with one image, launches the picker through
 * PhotoPickerCreator from a bare host activity, and taps that image. Tests then follow started
 * screens with Screens.next and poll with waitUntil, because loading happens asynchronously.
 */
package com.tellavo.zao.ui.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.tellavo.zao.R;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.host.DeviceMediaStore;
import com.tellavo.zao.ui.choosemedia.Screens;
import com.tellavo.zao.ui.photopicker.adapter.PhotoItem;
import com.tellavo.zao.ui.photopicker.entity.Photo;
import com.tellavo.zao.ui.photopicker.preview.PreviewActivity;
import com.tellavo.zao.ui.photopicker.widget.MediaGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.UnaryOperator;

/** Photo picker as a web page asks for it: a square crop of the picked album image goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipPickerActivityTest {

    @Test
    public void pickedImageIsCroppedSquareAndReturned() throws Exception {
        // The file is written under the app's external files directory so the fake media store can
        // list it like an album image.
        File wide = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "wide.png");
        // The image is 400 x 300, wider than tall, so a 1:1 crop has to cut width and keep the
        // full height.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(wide)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With a one-image limit and 1:1 crop options, tapping the image leads to a crop screen
        // instead of straight back to the caller.
        ActivityController<Activity> picker = tapInPicker("13911110005", wide, 400, 300,
                c -> c.setMaxCount(1).showCamera(true).setCropOptions(new PhotoPickerCreator.ImageCropOptions(1, 1)));
        // The tap starts the crop screen for a result, so the test waits until the shadow has
        // recorded that start.
        waitUntil(() -> shadowOf(picker.get()).peekNextStartedActivityForResult() != null);
        // The crop screen is opened from the picker's started intent and then backed out to the
        // picker, after which the picker must finish.
        ActivityController<Activity> crop = Screens.next(picker.get());
        Screens.back(crop, picker.get());
        waitUntil(() -> picker.get().isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        // The result list travels under the "selected_list" extra, and its first entry keeps the
        // original file as its path.
        ArrayList<Photo> picked = shadowOf(picker.get()).getResultIntent().getParcelableArrayListExtra("selected_list");
        assertEquals(wide.getAbsolutePath(), picked.get(0).path);
        // The cropped file's path comes back in bucketName, not path. Cropping 400 x 300 at 1:1
        // keeps the shorter side, so the result is 300 x 300.
        Bitmap cropped = BitmapFactory.decodeFile(picked.get(0).bucketName);
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
    }

    @Test
    public void tappedImageFillsThePreview() throws Exception {
        // A limit of two with no crop options makes the tap open the preview instead of returning
        // a result.
        ActivityController<Activity> picker = tapInPicker("13911110027", Screens.photo("shown.png", true), 400, 400, c -> c.setMaxCount(2));
        View preview = Screens.next(picker.get()).get().getWindow().getDecorView();
        // Views are looked up by resource name and polled for, because the preview page inflates
        // its image asynchronously.
        waitUntil(() -> Screens.find(preview, "image_view") != null);
        View image = Screens.find(preview, "image_view");
        View frame = (View) image.getParent();
        // The picture fills its page (wrapping its content, it stayed 0 x 0).
        assertTrue(frame.getHeight() > 0);
        // The sizes are compared as "WxH" strings so a failure shows both dimensions at once.
        assertEquals(frame.getWidth() + "x" + frame.getHeight(), image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void previewOfAFullPickOffersNoCheckWhenPlaybackEnds() throws Exception {
        // The setup matches tapInPicker, but the image's check box is tapped before the image
        // itself, so the one-image limit is already reached when the preview opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Backend.signIn("13911110028", "Face0028");
        DeviceMediaStore.install();
        DeviceMediaStore.add(Screens.photo("full.png", true), false, 400, 400);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoPickerCreator.from2(page).setTitle("选择图片").setMaxCount(1).start(1);
        ActivityController<Activity> picker = Screens.next(page);
        View root = picker.get().getWindow().getDecorView();
        waitUntil(() -> Screens.find(root, "fl_check") != null);
        // Checking the only image fills the limit of one.
        Screens.find(root, "fl_check").performClick();
        Screens.find(root, "iv_image").performClick();
        // The started preview is taken as a PreviewActivity so the test can call onVideoPlayEnd on
        // it directly.
        ActivityController<PreviewActivity> preview = Screens.next(picker.get());
        View check = preview.get().findViewById(R.id.fl_check);
        // The check is already hidden when the preview opens on a full pick.
        assertEquals(View.GONE, check.getVisibility());
        // The pick is full, so the check stays hidden when a played video ends.
        preview.get().onVideoPlayEnd();
        assertEquals(View.GONE, check.getVisibility());
    }

    @Test
    public void gridCellOfAPhotoWithItsMimeTypeShowsThePicture() throws Exception {
        // The cell is built directly on a bare host activity, with no picker or adapter involved.
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MediaGrid cell = new MediaGrid(page);
        page.setContentView(cell);
        Photo photo = new Photo(Screens.photo("typed.jpg", true).getAbsolutePath());
        // The chained assignment gives title and mimeType the same MIME string.
        photo.title = photo.mimeType = "image/jpeg";
        cell.bind(photo, null);
        ImageView image = cell.findViewById(R.id.iv_image);
        // The image loads asynchronously, so the test polls until the drawable is a
        // BitmapDrawable.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // The picture itself, not the placeholder of a failed load.
        assertTrue(String.valueOf(image.getDrawable()), image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void listCellOfAPhotoWithItsMimeTypeShowsThePicture() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The list item layout becomes the whole content view, so android.R.id.content holds the
        // views the holder looks up.
        page.setContentView(R.layout.listitem_photo_picker);
        Photo photo = new Photo(Screens.photo("listed.jpg", true).getAbsolutePath());
        photo.title = photo.mimeType = "image/jpeg";
        // The PhotoItem binds to a holder wrapped around the content container, as an adapter
        // would bind it.
        new PhotoItem(photo).bind(new PhotoItem.PhotoViewHolder(page.findViewById(android.R.id.content)));
        ImageView image = page.findViewById(R.id.iv_image);
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // As in the grid test, the failure message prints whichever drawable was shown instead.
        assertTrue(String.valueOf(image.getDrawable()), image.getDrawable() instanceof BitmapDrawable);
    }

    /** Signs in with the storage permissions, puts the image into the gallery, opens the picker as a web page does and taps the image. */
    private static ActivityController<Activity> tapInPicker(String phone, File image, int width, int height,
            UnaryOperator<PhotoPickerCreator> options) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The passcode is "Face" plus everything after the seventh character; for an eleven-digit
        // number that is its last four digits, e.g. "Face0028".
        Backend.signIn(phone, "Face" + phone.substring(7));
        DeviceMediaStore.install();
        // Width and height are given separately, so the store's recorded size can match the file,
        // as 400 x 300 does in the crop test.
        DeviceMediaStore.add(image, false, width, height);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The title is set first, then the caller's options are applied to the same creator before
        // start.
        options.apply(PhotoPickerCreator.from2(page).setTitle("选择图片")).start(1);
        ActivityController<Activity> picker = Screens.next(page);
        View root = picker.get().getWindow().getDecorView();
        // The picker fills its grid asynchronously, so the helper waits for an image cell before
        // tapping it.
        waitUntil(() -> Screens.find(root, "iv_image") != null);
        Screens.find(root, "iv_image").performClick();
        return picker;
    }
}
