/*
 * One test follows the face chooser's gallery header into the photo picker and opens its second
 * tab. It accepts the prompt dialog there, waits for the album scan to finish, and taps the found
 * face, which must finish the picker and leave the chosen FeatureMedia in MemoryCache. It then
 * resets the fake media store, waits until FeatureMediaRepository holds one scanned face, and
 * opens a fresh picker with the same intent to check the face still shows. The helper scanned
 * finds the second tab's RecyclerView and lays it out at a fixed size, so adapter positions have
 * view holders.
 */
package com.tellavo.zao.ui.photopicker.facescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tellavo.zao.R;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.host.Waits;
import com.tellavo.zao.database.repository.FeatureMediaRepository;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.ui.photopicker.PhotoPickerActivity;
import com.tellavo.zao.ui.choosemedia.Screens;
import com.tellavo.zao.ui.choosemedia.view.ChooseFeatureActivity;
import com.tellavo.zao.host.DeviceMediaStore;
import com.tellavo.zao.util.MemoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The picker's "auto find" tab scans the album after the user agrees: the face photo is listed, the blank one not, and a tap picks it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoFindTest {

    @Test
    public void autoFindListsAlbumFacesAndPicksOne() throws Exception {
        // Camera and storage permissions are granted before any screen checks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DeviceMediaStore.install();
        File face = Screens.photo("IMG_0101.jpg", true);
        // The album gets two images: this face image and, on the next line, a blank one made with
        // false, which the scan must not list.
        DeviceMediaStore.add(face, false, 400, 400);
        DeviceMediaStore.add(Screens.photo("IMG_0102.jpg", false), false, 400, 400);
        Backend.signIn("13911110101", "Face0101");

        ChooseFeatureActivity faces = Robolectric.buildActivity(ChooseFeatureActivity.class).setup().get();
        RecyclerView grid = faces.findViewById(R.id.recyclerview);
        // A measure and a layout at 1080 x 1920 make the RecyclerView create holders; without them
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.choose_face_header_gallery).performClick();
        ActivityController<Activity> picker = Screens.next(faces);
        ((ViewPager) picker.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        // Opening that tab raises a dialog, and its positive button lets the scan run.
        Waits.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RecyclerView found = scanned(picker.get());
        Toolbar toolbar = picker.get().findViewById(R.id.activity_view_toolbar);
        // The scan is done once the list has two items and the toolbar title has changed from the
        // scanning string; the face sits at position 1.
        Waits.waitUntil(() -> found.getAdapter().getItemCount() == 2 && !String.valueOf(toolbar.getTitle()).equals(picker.get().getString(R.string.scan_faces_ing)));
        assertEquals("选择照片", toolbar.getTitle().toString());
        scanned(picker.get()).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping the face finishes the picker and puts its FeatureMedia in MemoryCache under
        // "mem_key_choosed_face".
        assertTrue(picker.get().isFinishing());
        assertEquals(face.getAbsolutePath(), ((FeatureMedia) MemoryCache.Companion.get("mem_key_choosed_face")).getSourceImagePath());

        // The found face was kept in the local database: it shows again once the album no longer lists it.
        DeviceMediaStore.install();
        // The database write is asynchronous, so the test polls until exactly one scanned face is
        // stored.
        Waits.waitUntil(() -> new FeatureMediaRepository().findScanedFaces().size() == 1);
        // A fresh picker is built from the first picker's intent, so it starts with the same
        // options.
        Activity again = Robolectric.buildActivity(PhotoPickerActivity.class, picker.getIntent()).setup().get();
        ((ViewPager) again.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView kept = scanned(again);
        Waits.waitUntil(() -> kept.getAdapter().getItemCount() == 2);
        assertEquals(2, kept.getAdapter().getItemCount());
    }

    /**
     * The list is looked up again on each call and relaid out, so every caller gets holders for
     * its current adapter contents.
     */
    private static RecyclerView scanned(Activity picker) {
        RecyclerView list = (RecyclerView) Screens.find(((ViewPager) picker.findViewById(R.id.view_pager)).getChildAt(1), "recyclerview");
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
