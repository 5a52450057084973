/*
 * Four tests run share codes through the clipboard against the fake Backend. A clip code copied
 * from a template's share sheet must open ClipVideoInviteCodeDialog for another user on return and
 * lead to that clip. An invite copied from the add-friend screen must show the inviter to a second
 * user and befriend them on accept. A together code must make a video with the inviter's and the
 * joiner's faces, and the share sheet's switch must reveal a copyable together code. The helper
 * idle interleaves real sleeps with main-looper time, and made polls the server for the signed-in
 * user's first finished video.
 */
package com.tellavo.zao.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ShareApi2;
import com.tellavo.zao.api2.SocialApi;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.api2.VideoApi;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.subscribe.view.SubscribeDetailActivity;
import com.tellavo.zao.ui.friend.add.AddFriendActivity;
import com.tellavo.zao.ui.main.AppConfigManager;
import com.tellavo.zao.ui.share.dialog.VideoClipShareDialog;
import com.tellavo.zao.video.api.VideoApiService;
import com.tellavo.zao.video.view.ClipVideoInviteCodeDialog;
import com.tellavo.zao.video.view.MakeVideoActivityV2;
import com.tellavo.zao.video.view.VideoPreviewAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A clip's share code, copied from the template's share sheet, opens the clip dialog for another user when they come back to the app; it leads to the clip. An invite, copied likewise, opens the invitation with the inviter; a together code's make screen takes the inviter's face and the joiner's. */
@RunWith(RobolectricTestRunner.class)
public class ShareCodeClipboardTest {

    /**
     * The helper runs in 50 ms rounds, so millis is rounded up, e.g. 1000 gives 20 rounds and 0
     * gives none.
     */
    private static void idle(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 50) {
            // The real sleep lets background threads move on, and idleFor then runs main-thread
            // tasks due within the same 50 ms.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void clipCodeOnClipboardOpensClipDialogOnReturn() throws Exception {
        Backend.start();
        Backend.signIn("13944440001", "Sharer");
        // The template's share sheet shows the clip's code; tapping it copies that code.
        Intent make = new Intent(RuntimeEnvironment.getApplication(), MakeVideoActivityV2.class).putExtra("extra_clip_id", "clip2");
        ActivityController<MakeVideoActivityV2> page = Robolectric.buildActivity(MakeVideoActivityV2.class, make).setup();
        idle(1000);
        assertTrue(page.get().findViewById(com.tellavo.zao.R.id.shareLayout).performClick());
        idle(1000);
        // The share sheet is a fragment found by its tag; its code row is read directly off the
        // dialog object.
        VideoClipShareDialog sheet = (VideoClipShareDialog) page.get().getSupportFragmentManager().findFragmentByTag("videoClipShareDialog");
        String code = sheet.shareCodeTv.getText().toString().replace("复制素材代码 ", "");
        // A clip code is "ZC" followed by eight digits.
        assertTrue(code, code.matches("ZC\\d{8}"));
        assertTrue(sheet.shareCodeTv.performClick());
        idle(1000);
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String text = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text, text.contains(code));
        // The sharer's page is torn down before the second user signs in, so it cannot react to
        // the clipboard itself.
        page.pause().stop().destroy();
        Backend.signIn("13944440002", "Finder");
        AppConfigManager.INSTANCE.fetchAppConfigs(false);
        // The test polls up to 100 rounds for the "103_video_clip" setting, which holds the code
        // pattern the clipboard check reads, as ShareCodeHelperTest shows by setting it directly.
        for (int i = 0; i < 100 && KvStorage.getAppString("103_video_clip", null) == null; i++) idle(50);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeDetailActivity.class).putExtra("channel_id", "ch1");
        ActivityController<SubscribeDetailActivity> screen = Robolectric.buildActivity(SubscribeDetailActivity.class, intent).setup();
        idle(500);
        // Stopping, copying and then restarting the screen stands in for leaving the app and
        // coming back, which is when the clipboard is checked.
        screen.pause().stop();
        cm.setPrimaryClip(ClipData.newPlainText("", text));
        screen.restart().resume();
        idle(2000);

        FragmentActivity activity = screen.get();
        ClipVideoInviteCodeDialog dialog = (ClipVideoInviteCodeDialog) activity.getSupportFragmentManager().findFragmentByTag("clipDialog");
        assertNotNull(dialog);
        // The dialog shows the code found in the pasted text, not the whole text.
        assertEquals(code, ((android.widget.TextView) dialog.getDialog().findViewById(com.tellavo.zao.R.id.inviteCodeTv)).getText().toString());
        // Once the dialog takes the code, the clipboard text is replaced by an empty string.
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
        Rect shown = new Rect();
        View go = dialog.getDialog().findViewById(com.tellavo.zao.R.id.gotoDetailTv);
        // The button counts as on screen only when it has a visible rect at all and the whole
        // height is visible, not clipped.
        assertTrue("去看看 is off screen", go.getGlobalVisibleRect(shown) && shown.height() == go.getHeight());
        assertTrue(go.performClick());
        // Other screens may have been started first, so started intents are drained until
        // MakeVideoActivityV2 appears or none are left.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(MakeVideoActivityV2.class.getName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertTrue(next.getExtras().toString().contains("clip2"));
    }

    @Test
    public void pastedInviteCodeOpensInvitationWithTheInviter() throws Exception {
        Backend.start();
        // The inviter's user id is kept to compare with the invitee's friend list at the end.
        String inviter = Backend.use(Backend.signIn("13911550505", "Inviter")).getUserId();
        // Add friend's 复制链接 copies the user's invite.
        ActivityController<AddFriendActivity> add = Robolectric.buildActivity(AddFriendActivity.class).setup();
        idle(1000);
        assertTrue(add.get().findViewById(com.tellavo.zao.R.id.add_friend_by_copy).performClick());
        idle(1000);
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String text = cm.getPrimaryClip().getItemAt(0).getText().toString();
        add.pause().stop().destroy();
        // A second person copies it and comes back to the app.
        Backend.signIn("13911550506", "Invitee");
        AppHost host = new AppHost();
        // The app is launched and allowed five seconds to pass its opening screen before the
        // invite is copied.
        host.launch();
        host.waitFor(5); // past the launch's welcome picture
        host.copy(text);
        // Going away and back lets the app check the clipboard on return.
        host.away();
        host.waitFor(2);
        assertTrue(host.texts().toString(), host.texts().toString().contains("userNameTv: Inviter"));
        assertTrue(host.tap("acceptTv"));
        host.waitFor(1);
        // After accepting, the invitee's first friend must be the inviter.
        User friend = ApiClient.createService(SocialApi.class).getFriendList().blockingFirst().getData().getLists().get(0);
        assertEquals(inviter, friend.getUserId());
    }

    /** The signed-in user's made video, once it is done. */
    private static String made() {
        VideoApi videos = ApiClient.createService(VideoApi.class);
        // Making is asynchronous, so the task list is polled until it holds one; the first entry
        // of the 20-item page is then read again for its id.
        waitUntil(() -> !videos.getProductionTasks(20, 0).blockingFirst().getData().getLists().isEmpty());
        return videos.getProductionTasks(20, 0).blockingFirst().getData().getLists().get(0).videoId;
    }

    @Test
    public void togetherMakeSendsBothFaces() throws Exception {
        Backend.start();
        Backend.signIn("13911550507", "Inviter");
        // The inviter's own face is added to fill the role the face map names "f1".
        String mine = Backend.addFace().getFeatureId();
        // The make task for "clip8" maps face "f1" to the inviter's feature, so made() then has a
        // video to share.
        ApiClient.createService(TaskApi.class).createMakeTaskCall(null, null, null, "clip8", null, "[{\"faceid\":\"f1\",\"featureid\":\"" + mine + "\"}]", 0, 1, null, 0).execute();
        // Share info asked with together "1" and the copy-code way returns share text that carries
        // a together code.
        String text = ApiClient.createService(ShareApi2.class).getShareInfo(Map.of("source", "video_mp4", "share_way_type", "copy_code", "videoid", made(), "together", "1"))
                .blockingFirst().getData().getShareInfo().getShareText();
        // The one who joins fills 配角 with their own face; 主角 keeps the inviter's.
        Backend.signIn("13911550508", "Joiner");
        String theirs = Backend.addFace().getFeatureId();
        // Launching the make page with the share text stands in for the join sheet's button.
        MakeVideoActivityV2.Launcher.launch(Robolectric.buildActivity(Activity.class).setup().get(), text); // the join sheet's 一起演
        AppHost host = new AppHost();
        host.waitFor(2);
        assertTrue(host.tap("配角"));
        host.waitFor(2);
        // The joiner's own face is picked for the role opened by the previous tap, and then making
        // starts.
        assertTrue(host.tap("featureImg"));
        assertTrue(host.tap("fab_make"));
        // made() now reads the joiner's newest video, whose profile lists the faces in role order.
        List<com.tellavo.zao.models.FaceInfo> faces = ApiClient.createService(VideoApiService.class).getVideoProfile(made()).blockingFirst().getData().faces;
        // Both ids are joined into one string, so a failure shows the whole pair at once.
        assertEquals(mine + " " + theirs, faces.get(0).getFeatureId() + " " + faces.get(1).getFeatureId());
    }

    @Test
    public void shareSheetSwitchShowsTheTogetherCodeToCopy() throws Exception {
        Backend.start();
        Backend.signIn("13911550509", "Actor");
        // An empty face map "[]" is enough to get a finished video for the preview page.
        ApiClient.createService(TaskApi.class).createMakeTaskCall(null, null, null, "clip1", null, "[]", 0, 1, null, 0).execute();
        VideoPreviewAct.Companion.launchVideo(Robolectric.buildActivity(Activity.class).setup().get(), made(), "clip1", false);
        AppHost host = new AppHost();
        host.waitFor(2);
        assertTrue(host.tap("tv_share"));
        host.waitFor(1);
        // Before the switch is flipped, the together description is not shown at all.
        assertFalse(host.texts().toString(), host.texts().toString().contains("shareWayDescTv"));
        // The switch flips under a finger's press and release: the code row and its line come into view.
        assertTrue(host.tap("actorBtn"));
        host.waitFor(1);
        String shown = host.texts().toString();
        assertTrue(shown, shown.contains("shareWayDescTv: 分享到以下平台，邀请朋友来演"));
        assertTrue(host.tap("shareCodeTv"));
        host.waitFor(1);
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // A together code is "ZJ" followed by eight digits; find searches for it anywhere in the
        // copied text.
        Matcher code = Pattern.compile("ZJ\\d{8}").matcher(cm.getPrimaryClip().getItemAt(0).getText());
        assertTrue(code.find());
        // The row must show exactly the code that was copied, after its label.
        assertTrue(shown, shown.contains("shareCodeTv: 复制合演代码 " + code.group()));
    }
}
