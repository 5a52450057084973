/*
 * Drives the GIF search screen against the test backend, which is started once for the class.
 * openSearch signs in, hosts MainTabGifFragment, taps its search icon and builds GifSearchActivity
 * from the recorded Intent, and every test starts from it. One test submits a word and counts the
 * result rows. One reopens the screen to read the stored history. One checks the text contrast of
 * the suggestions and labels with the same nearest-background walk used on the make page.
 */
package com.tellavo.zao.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.R;
import com.tellavo.zao.gif.view.GifSearchActivity;
import com.tellavo.zao.gif.view.MainTabGifFragment;
import com.tellavo.zao.gif.view.MakeGifFragment;
import com.tellavo.zao.host.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** GIF tab search: a word finds the server's clips whose titles hold it, shown ready to make; the page's suggestions and texts read. */
@RunWith(RobolectricTestRunner.class)
public class GifSearchTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void searchFindsClipsByTitle() throws Exception {
        GifSearchActivity page = openSearch("13911110006", "Searcher");
        EditText input = page.findViewById(R.id.video_search_input);
        input.setText("生气");
        // The search is submitted through AppHost.pressAction rather than by calling the screen
        // directly.
        AppHost.pressAction(input);
        RecyclerView clips = page.findViewById(R.id.recyclerview);
        // The wait needs at least three rows, and the exact check that follows rules out extra
        // matches.
        waitUntil(() -> clips.getAdapter() != null && clips.getChildCount() >= 3);
        assertEquals(3, clips.getChildCount());
        // The results' fragment asks the search screen, its host, for further pages.
        java.lang.reflect.Field listener = MakeGifFragment.class.getDeclaredField("listener");
        listener.setAccessible(true);
        assertSame(page, listener.get(page.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
    }

    /** A word with an underscore comes back whole in the history on the next visit. */
    @Test
    public void historyKeepsWordWithUnderscore() throws Exception {
        // Only the Intent of the screen openSearch built is kept. The two visits below are
        // separate activities made from it.
        Intent open = openSearch("13911110062", "Keeper").getIntent();
        ActivityController<GifSearchActivity> first = Robolectric.buildActivity(GifSearchActivity.class, open).setup();
        EditText input = first.get().findViewById(R.id.video_search_input);
        input.setText("good_day");
        AppHost.pressAction(input);
        // The first visit is destroyed before the second is built, so the history must come from
        // storage and not from the first instance.
        first.pause().stop().destroy();
        GifSearchActivity again = Robolectric.buildActivity(GifSearchActivity.class, open).setup().get();
        RecyclerView history = again.findViewById(R.id.recyclerview_history);
        waitUntil(() -> history.getChildCount() >= 1);
        // The first history row shows the whole word, underscore included.
        assertEquals("good_day", ((TextView) history.getChildAt(0).findViewById(R.id.tv_history)).getText().toString());
    }

    /** The suggestions (white on the dark page they are styled for) and the page's own texts read on the page. */
    @Test
    public void suggestionsAndPageTextsRead() throws Exception {
        GifSearchActivity page = openSearch("13911110061", "Reader");
        RecyclerView chips = page.findViewById(R.id.recyclerview_recommend);
        // The wait needs at least two suggestions, so the first has been laid out before it is
        // checked.
        waitUntil(() -> chips.getChildCount() >= 2);
        // Each suggestion row is itself a TextView.
        assertTrue(readable((TextView) chips.getChildAt(0)));
        assertTrue(readable(page.findViewById(R.id.recommend_title)));
        assertTrue(readable(page.findViewById(R.id.video_search_input)));
        assertTrue(readable(page.findViewById(R.id.cancel)));
    }

    /**
     * A different phone is used for each test, so each one signs in as its own user.
     */
    private static GifSearchActivity openSearch(String phone, String name) {
        Backend.signInWithFace(phone, name);
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.setTheme(R.style.AppTheme);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainTabGifFragment()).commitNow();
        main.findViewById(R.id.iv_search_gif).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GifSearchActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(GifSearchActivity.class, open).setup().get();
    }

    /** The label's colour against the first background behind it (WCAG AA: 4.5). */
    private static boolean readable(TextView label) {
        View v = label;
        while (!(v.getBackground() instanceof ColorDrawable)) v = (View) v.getParent();
        return ColorUtils.calculateContrast(label.getCurrentTextColor(), ((ColorDrawable) v.getBackground()).getColor()) >= 4.5;
    }
}
