/*
 * Walks from Main's video tab through the all-categories sheet into one category's detail screen
 * and on to the make screen. It uses the tap, find and next helpers from MakeVideoJourneyTest,
 * with waitUntil around each load that arrives later. Along the way it checks that the sheet's
 * close button draws a picture narrower than half the sheet, and that the detail list holds the
 * tapped category's templates and not those of another.
 */
package com.tellavo.zao.video;

import static com.tellavo.zao.video.MakeVideoJourneyTest.find;
import static com.tellavo.zao.video.MakeVideoJourneyTest.next;
import static com.tellavo.zao.video.MakeVideoJourneyTest.tap;
import static com.tellavo.zao.host.Waits.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.tellavo.zao.R;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.ui.main.MainActivity;
import com.tellavo.zao.video.view.CategoryDetailActivity;
import com.tellavo.zao.video.view.MakeVideoActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Video tab -> all categories -> one category's own templates -> a template opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CategoryDetailTest {

    @Test
    public void categoryFromSheetListsItsTemplates() {
        Backend.signIn("13911110005", "U0005");
        // Marks the app as initialised, the state the protocol screens otherwise reach, so that
        // Main can be built directly.
        ZaoApp.initialized();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_tab_video));
        View icon = main.findViewById(R.id.video_tab_category);
        // The tab's content arrives later, so tapping before the icon is shown could hit nothing.
        waitUntil(icon::isShown);
        tap(icon);
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("videoCategory");
        View sheetRoot = sheet.getDialog().getWindow().getDecorView();
        waitUntil(() -> find(sheetRoot, "搞笑") != null);
        // The close shows a picture at a button's size, not a blank strip across the sheet.
        ImageView close = sheetRoot.findViewById(R.id.iv_close);
        assertNotNull(close.getDrawable());
        assertTrue(close.getWidth() < sheetRoot.getWidth() / 2);
        tap(find(sheetRoot, "搞笑"));

        CategoryDetailActivity detail = next(CategoryDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        waitUntil(() -> find(root, "猫咪大战") != null);
        assertNotNull(find(root, "办公室趣事"));
        // A template from another category must be missing, which shows the list is filtered to
        // the tapped category.
        assertNull(find(root, "城市夜跑"));
        tap(find(root, "猫咪大战"));
        MakeVideoActivityV2 make = next(MakeVideoActivityV2.class);
        View makeRoot = make.getWindow().getDecorView();
        // The make screen opens on the chosen template, and its title appears once its data loads.
        waitUntil(() -> find(makeRoot, "猫咪大战") != null);
        assertNotNull(find(makeRoot, "猫咪大战"));
    }
}
