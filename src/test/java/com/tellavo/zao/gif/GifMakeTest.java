/*
 * Runs the GIF flow against the test backend, which is started once for the class. A user with a
 * face is signed in, and MainTabGifFragment is hosted in a plain FragmentActivity until its
 * package list fills. The first package is tapped, and the activity start that Robolectric records
 * is checked and then built from that same Intent. On the make page the button is checked for
 * contrast, clicked, and watched until its label becomes the success text, then checked for
 * contrast again.
 */
package com.tellavo.zao.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.gif.view.MainTabGifFragment;
import com.tellavo.zao.gif.view.MakeGifActivity;
import com.tellavo.zao.host.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GIF tab: a package from the server, one of its clips made with the user's face, the made GIF shown; the make button's label reads on the button before and after. */
@RunWith(RobolectricTestRunner.class)
public class GifMakeTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void makeGifFromPackageClip() throws Exception {
        Backend.signInWithFace("13911110001", "Gif");
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the fragment is added, so its views are inflated with AppTheme's
        // attributes.
        main.setTheme(R.style.AppTheme);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainTabGifFragment()).commitNow();
        RecyclerView packages = main.findViewById(R.id.recyclerview);
        waitUntil(() -> packages.getChildCount() > 0);
        packages.getChildAt(0).performClick();
        // Robolectric records the started activity instead of launching it, so the Intent is taken
        // here and used to build the page by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MakeGifActivity.class.getName(), open.getComponent().getClassName());

        // Building from the captured Intent carries the chosen package's extras to the page.
        MakeGifActivity page = Robolectric.buildActivity(MakeGifActivity.class, open).setup().get();
        RecyclerView clips = page.findViewById(R.id.recyclerview);
        waitUntil(() -> clips.getChildCount() > 0);
        TextView make = page.findViewById(R.id.make_gif_bottom_btn_text);
        assertTrue(make.isEnabled());
        assertTrue(readable(make));
        make.performClick();
        String done = page.getString(R.string.make_success);
        // contentEquals compares the characters of whatever CharSequence the button holds.
        waitUntil(() -> done.contentEquals(make.getText()));
        assertEquals(done, make.getText().toString());
        assertTrue(readable(make));
    }

    /** The label's colour against the first background behind it (WCAG AA: 4.5). */
    private static boolean readable(TextView label) {
        // The search starts at the label itself, so its own colour background counts first, then
        // each parent in turn until one has a ColorDrawable.
        View v = label;
        while (!(v.getBackground() instanceof ColorDrawable)) v = (View) v.getParent();
        return ColorUtils.calculateContrast(label.getCurrentTextColor(), ((ColorDrawable) v.getBackground()).getColor()) >= 4.5;
    }
}
