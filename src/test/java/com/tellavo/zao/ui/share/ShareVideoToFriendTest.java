package com.tellavo.zao.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;


import com.galravan.photon.im.message.ChatMessage6;
import com.google.gson.Gson;
import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiException;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.api2.VideoApi;
import com.tellavo.zao.backend.im.ImRelay;
import com.tellavo.zao.database.repository.SessionRepository;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.Session;
import com.tellavo.zao.models.db.Video;
import com.tellavo.zao.models.im.ShareUserModel;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.ui.share.dialog.PreVideoShareActorDialog;
import com.tellavo.zao.ui.share.dialog.PreVideoShareFriendDialog;
import com.tellavo.zao.ui.share.dialog.PreVideoShareStrangerDialog;
import com.tellavo.zao.util.FilePathUtil;
import com.tellavo.zao.video.view.VideoPreviewAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A made video, shared from its preview to a friend, reaches the friend's chat as a video message; its link can be copied and it can be saved. */
@RunWith(RobolectricTestRunner.class)
public class ShareVideoToFriendTest {

    /** Makes clip1 with the faces as the make screen sends them, and opens the made video's page. */
    private static Video makeAndOpen(AppHost host, String faces) throws Exception {
        ApiClient.createService(TaskApi.class).createMakeTaskCall("home", null, null, "clip1", null, faces, 0, 1, null, 1).execute();
        host.waitFor(3.5);
        Video made = ApiClient.createService(VideoApi.class).getProductionTasks(20, 0).blockingFirst().getData().getLists().get(0);
        VideoPreviewAct.Companion.launchVideo(Robolectric.buildActivity(Activity.class).setup().get(), made.videoId, made.clipId, false);
        host.settle();
        return made;
    }

    @Test
    public void madeVideoSharedToFriendArrivesInTheirChat() throws Exception {
        Backend.start();
        String friendSession = Backend.signIn("13911110002", "Friend");
        String mySession = Backend.signIn("13911110001", "Maker");
        Backend.befriend(mySession, friendSession);
        User friend = Backend.use(friendSession);
        User me = Backend.use(mySession);
        // A chat with the friend, as the session list stores it once they have talked.
        new SessionRepository().getSessionDao().insertOrReplace(new Session(friend.getUserId() + "_msg", 100, friend, null, 0, "", 1));

        AppHost host = new AppHost();
        Video made = makeAndOpen(host, "[]");
        assertTrue(host.tap("tv_share"));
        host.waitFor(1);
        assertTrue(host.texts().toString(), host.tap("Friend"));
        host.waitFor(1);

        List<ChatMessage6> chat = ImRelay.get().history(me.getUserId(), friend.getUserId());
        chat.removeIf(m -> m.getData().arg1_ == 1204); // the friendship's start, which the chat server told both
        assertEquals(1, chat.size());
        assertEquals(2001, chat.get(0).getData().arg1_);
        assertEquals(made.videoId, new Gson().fromJson(chat.get(0).getData().data_.toStringUtf8(), Video.class).videoId);

        // Copy link: the server's link goes to the clipboard and, being this device's own, is not offered back.
        assertTrue(host.tap("复制链接"));
        host.waitFor(1);
        ClipboardManager cm = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        String link = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith(System.getProperty("zao.base_url")));
        assertTrue(ShareCodeStore.hasShareCode(link));

        // Save to the album, once the user allows storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(host.tap("保存到手机"));
        String saved = host.current().getString(R.string.save_video_success);
        for (int i = 0; i < 30 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) host.waitFor(0.5);
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        assertTrue(FilePathUtil.getVideoFile(made.videoId).length() > 0);
    }

    @Test
    public void workMadeWithFriendsFaceIsFirstOfferedToThatFriend() throws Exception {
        Backend.start();
        String friendSession = Backend.signIn("13911550503", "FaceFriend");
        String face = Backend.addFace().getFeatureId();
        String mySession = Backend.signIn("13911550504", "FaceUser");
        Backend.befriend(mySession, friendSession);
        User friend = Backend.use(friendSession);
        User me = Backend.use(mySession);
        AppHost host = new AppHost();
        makeAndOpen(host, "[{\"faceid\":\"f1\",\"featureid\":\"" + face + "\"}]");
        assertTrue(host.tap("tv_share"));
        host.waitFor(1);
        // The friend whose face the work shows is offered first; sending it reaches their chat, then the share sheet opens.
        assertTrue(host.texts().toString(), host.texts().toString().contains("userNameTv: FaceFriend"));
        assertTrue(host.tap("shareFriendTv"));
        host.waitFor(1);
        assertTrue(ImRelay.get().history(me.getUserId(), friend.getUserId()).stream().anyMatch(m -> m.getData().arg1_ == 2001));
        assertTrue(host.texts().toString(), host.texts().toString().contains("复制链接"));
    }

    @Test
    public void friendSheetSurvivesRotation() {
        assertTrue(AppHost.sheetSurvivesRotation(new PreVideoShareFriendDialog(List.of(new ShareUserModel(null, "Friend", null, "1")), () -> { })));
    }

    @Test
    public void strangerSheetSurvivesRotation() {
        assertTrue(AppHost.sheetSurvivesRotation(new PreVideoShareStrangerDialog(List.of(new ShareUserModel(null, "Stranger", null, "2")))));
    }

    @Test
    public void serverDialogWithoutButtonLabelsReachesTheShareSheet() {
        // A refused share whose dialog (display 2) names neither button: the sheet takes it without a crash.
        DialogInfo dialog = new DialogInfo();
        dialog.display = 2;
        new BaseSubscriber<Object>(new PreVideoShareActorDialog()) {
            @Override
            protected void onSuccess(Object response) {
            }
        }.onError(new ApiException(403, "分享失败", dialog, null));
    }
}
