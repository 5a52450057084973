package com.tellavo.zao.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.ui.choosemedia.view.ChooseFeatureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mine: cancel stays hidden outside edit mode; its tabs switch between the made and favourites pages; the avatar of a user without a face opens face choice, with its privacy entry. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void tabsSwitchPages() {
        Backend.signIn("13700000006", "Mine");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(2);
        host.tap("main_tab_mine");
        host.waitFor(1);
        assertNull(host.find("tv_cancel"));
        host.tap("收藏");
        host.waitFor(2);
        assertEquals(1, ((ViewPager) host.find("viewpager")).getCurrentItem());
        host.tap("fl_avatar");
        host.waitFor(1);
        assertEquals(ChooseFeatureActivity.class, host.current().getClass());
        assertEquals("照片隐私说明", ((TextView) host.find("privacyTv")).getText().toString());
    }
}
