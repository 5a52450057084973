package com.tellavo.zao.gif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.R;
import com.tellavo.zao.gif.view.GifSearchActivity;
import com.tellavo.zao.gif.view.MainTabGifFragment;
import com.tellavo.zao.host.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GIF tab search: a word finds the server's clips whose titles hold it, shown ready to make. */
@RunWith(RobolectricTestRunner.class)
public class GifSearchTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void searchFindsClipsByTitle() throws Exception {
        Backend.signInWithFace("13911110006", "Searcher");
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.setTheme(R.style.AppTheme);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainTabGifFragment()).commitNow();
        main.findViewById(R.id.iv_search_gif).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GifSearchActivity.class.getName(), open.getComponent().getClassName());

        GifSearchActivity page = Robolectric.buildActivity(GifSearchActivity.class, open).setup().get();
        EditText input = page.findViewById(R.id.video_search_input);
        input.setText("生气");
        AppHost.pressAction(input);
        RecyclerView clips = page.findViewById(R.id.recyclerview);
        waitUntil(() -> clips.getAdapter() != null && clips.getChildCount() >= 3);
        assertEquals(3, clips.getChildCount());
    }
}
