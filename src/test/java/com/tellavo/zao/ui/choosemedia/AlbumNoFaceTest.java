package com.tellavo.zao.ui.choosemedia;

import static com.tellavo.zao.host.Waits.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.host.DeviceMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Album picker: a photo with no face is offered as 无法使用, and that button takes no tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumNoFaceTest {

    @Test
    public void noFaceButtonTakesNoTap() throws Exception {
        DeviceMediaStore.install();
        DeviceMediaStore.put(Screens.photo("IMG_0002.jpg", false), false);
        Backend.signIn("13911110011", "Face0011");
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(2);
        host.tap("main_tab_mine");
        host.waitFor(1);
        host.tap("fl_avatar");
        host.waitFor(1);
        // The chooser's privacy note, then its photo guide, each closed with its button.
        host.tap("confirmTv");
        host.tap("confirmTv");
        host.tap("相册");
        host.tap("tv_open");
        host.answerPermissions(true);
        host.waitFor(2);
        host.tap("iv_image");
        waitUntil(() -> host.find("无法使用") != null);
        host.tap("无法使用");
        host.waitFor(1);
        assertEquals("未识别到头像", ((TextView) host.find("scoreTitleTv")).getText().toString());
    }
}
