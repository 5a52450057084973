/*
 * Runs the app through AppHost on a 360×640dp phone screen. A user whose own face is already set
 * opens Mine and taps the avatar, and lands on MyFeatureActivity. There the face is deleted with
 * 删除 and then 确认, after which the server lists no faces and the avatar opens ChooseFeatureActivity
 * instead. assertTrue around host.tap fails the test when the tap returns false.
 */
package com.tellavo.zao.ui.choosemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.ui.choosemedia.view.ChooseFeatureActivity;
import com.tellavo.zao.ui.choosemedia.view.MyFeatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My face's screen, opened from Mine's avatar on a phone: deleting the face closes it, and the avatar then leads to choosing a face. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MyFaceScreenTest {

    @Test
    public void avatarFaceDeletedOnItsScreenLeavesAvatarToFaceChoice() {
        Backend.signIn("13911550401", "Face5501");
        // A face is added on the backend and set as the user's face, so the avatar leads to that
        // face's own screen rather than to the face choice.
        ApiClient.createService(FeatureApi.class).setFeature(Backend.addFace().getFeatureId()).blockingFirst();
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(2);
        host.tap("main_tab_mine");
        host.waitFor(1);
        host.tap("fl_avatar");
        host.waitFor(1);
        assertEquals(MyFeatureActivity.class, host.current().getClass());
        assertTrue(host.tap("删除"));
        host.waitFor(1);
        assertTrue(host.tap("确认"));
        host.waitFor(1);
        // The server now lists no faces at all for this account.
        assertTrue(ApiClient.createService(FeatureApi.class).getMyFeatures().blockingFirst().getData().getFeatureModels().isEmpty());
        host.tap("fl_avatar");
        host.waitFor(1);
        assertEquals(ChooseFeatureActivity.class, host.current().getClass());
    }
}
