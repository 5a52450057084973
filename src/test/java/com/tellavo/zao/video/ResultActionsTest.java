package com.tellavo.zao.video;

import static com.tellavo.zao.video.MakeVideoJourneyTest.find;
import static com.tellavo.zao.video.MakeVideoJourneyTest.next;
import static com.tellavo.zao.video.MakeVideoJourneyTest.tap;
import static com.tellavo.zao.host.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.api2.VideoApi;
import com.tellavo.zao.backend.im.ImRelay;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.db.Video;
import com.tellavo.zao.video.view.HDBeautyPreviewFragment;
import com.tellavo.zao.video.view.VideoPreviewAct;
import com.tellavo.zao.video.view.VideoPreviewFrag;
import com.tellavo.zao.video.view.VideoSafePreviewFrag;
import com.tellavo.zao.video.view.MakeVideoActivityV2;
import com.mm.player.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A made video's page: save, the share entry, HD beauty once on trial, then only behind VIP (which billing never grants). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ResultActionsTest {

    private static List<Video> madeVideos(String... clips) throws Exception {
        String id = Backend.addFace().getFeatureId();
        // A verified face: its works are saved and shared without the verify step first.
        ApiClient.createService(FeatureApi.class).verifyFeature(null, 1, id).blockingFirst();
        return madeWith(id, clips);
    }

    private static List<Video> madeWith(String id, String... clips) throws Exception {
        String face = "[{\"faceid\":\"f1\",\"featureid\":\"" + id + "\"}]";
        for (String clip : clips) {
            ApiClient.createService(TaskApi.class).createMakeTaskCall(null, null, null, clip, null, face, 0, 1, null, 0).execute();
        }
        VideoApi api = ApiClient.createService(VideoApi.class);
        waitUntil(() -> api.getProductionTasks(20, 0).blockingFirst().getData().getLists().size() == clips.length);
        return api.getProductionTasks(20, 0).blockingFirst().getData().getLists();
    }

    /** Opens a made work as the make bar does (a work in safe mode on the safe page). */
    private static <T extends Fragment> T open(Video v, Class<T> page) {
        Activity from = Robolectric.setupActivity(Activity.class);
        VideoPreviewAct.Companion.launchVideo(from, v.videoId, v.clipId, v.mode == 1);
        VideoPreviewAct preview = next(VideoPreviewAct.class);
        for (Fragment f : preview.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        throw new AssertionError("no result page");
    }

    private static View dialog(FragmentManager fm, String tag) {
        waitUntil(() -> fm.findFragmentByTag(tag) != null);
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void closingMadeWorkKeepsIt() throws Exception {
        Backend.signIn("13911110016", "U0016");
        Video v = madeVideos("clip7").get(0);
        VideoPreviewAct.Companion.launchVideo(Robolectric.setupActivity(Activity.class), v.videoId, v.clipId, false);
        Robolectric.buildActivity(VideoPreviewAct.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                .setup().pause().stop().destroy();
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // Closing clears the finished task from the task list; the work stays in the user's list.
        assertEquals(1, ApiClient.createService(VideoApi.class).getProductionTasks(20, 0).blockingFirst().getData().getLists().size());
    }

    private static Rect onScreen(View v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        return r;
    }

    @Test
    public void playerTimesClearOfHeaderAndHdRow() throws Exception {
        Backend.signIn("13911110026", "U0026");
        VideoPreviewFrag page = open(madeVideos("clip7").get(0), VideoPreviewFrag.class);
        View root = page.requireView();
        waitUntil(() -> root.findViewById(R.id.rlHD).isShown());
        // Neither time of the player lies under the back button's header or the HD row.
        for (int time : new int[] {R.id.tvTotalDuration, R.id.tvPlayDuration}) {
            Rect t = onScreen(root.findViewById(time));
            assertFalse(Rect.intersects(t, onScreen(page.requireActivity().findViewById(R.id.header))));
            assertFalse(Rect.intersects(t, onScreen(root.findViewById(R.id.rlHD))));
        }
    }

    /** The maker's own video page offers delete (not 举报) in its more button, and its face cell shows the face put in. */
    @Test
    public void ownVideoOffersDeleteAndShowsItsFace() throws Exception {
        Backend.signIn("13911550801", "OwnMaker");
        View root = open(madeVideos("clip7").get(0), VideoPreviewFrag.class).requireView();
        ImageView face = root.findViewById(R.id.video_preview_feature_avatar);
        waitUntil(() -> face.isShown() && face.getDrawable() != null);
        assertTrue("the face put in is not shown", face.isShown() && face.getDrawable() != null);
        tap(root.findViewById(R.id.moreImg));
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the more button offers no delete", confirm);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_video_confirm), shadowOf(confirm).getMessage().toString());
    }

    /** Taps the free HD trial's badge and confirms it; answers the HD fragment. */
    private static HDBeautyPreviewFragment startHdTrial(VideoPreviewFrag page) {
        View root = page.requireView();
        waitUntil(() -> find(root, "可免费体验高清美颜") != null);
        tap(root.findViewById(R.id.rlHD));
        HDBeautyPreviewFragment hdFragment = HDBeautyPreviewFragment.Companion.findFragment(page.getChildFragmentManager());
        tap(find(dialog(hdFragment.getChildFragmentManager(), "tag_try_hd"), "免费体验"));
        return hdFragment;
    }

    @Test
    public void cancelledHdTrialCanBeStartedAgain() throws Exception {
        Backend.signIn("13911550404", "U5504");
        VideoPreviewFrag page = open(madeVideos("clip7").get(0), VideoPreviewFrag.class);
        HDBeautyPreviewFragment hdFragment = startHdTrial(page);
        long started = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() > started + 1000);
        // 取消制作 while the HD render runs (the processing dialog's button calls this; a local make answers
        // too fast for the dialog's loading state to be posted).
        hdFragment.onCancelMake();
        startHdTrial(page);
        TextView hd = page.requireView().findViewById(R.id.tvHD);
        waitUntil(() -> "已使用高清美颜".contentEquals(hd.getText()));
        assertEquals("已使用高清美颜", hd.getText().toString());
    }

    @Test
    public void saveShareAndHdBeautyTrialThenVipGate() throws Exception {
        Backend.signIn("13911110006", "U0006");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Video> videos = madeVideos("clip7", "clip8");

        VideoPreviewFrag page = open(videos.get(0), VideoPreviewFrag.class);
        View root = page.requireView();
        tap(root.findViewById(R.id.tv_save));
        String saved = RuntimeEnvironment.getApplication().getString(R.string.save_video_success);
        waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(root.findViewById(R.id.tv_share));
        waitUntil(() -> page.getChildFragmentManager().findFragmentByTag("shareActorDialog") != null);
        assertNotNull(page.getChildFragmentManager().findFragmentByTag("shareActorDialog"));
        ((DialogFragment) page.getChildFragmentManager().findFragmentByTag("shareActorDialog")).dismiss();

        // The free trial: confirm, the HD render replaces the video.
        TextView hd = root.findViewById(R.id.tvHD);
        startHdTrial(page);
        waitUntil(() -> "已使用高清美颜".contentEquals(hd.getText()));
        assertEquals("已使用高清美颜", hd.getText().toString());

        // The trial is spent: another video's badge asks for VIP and a tap opens the pay sheet; nothing is made.
        VideoPreviewFrag second = open(videos.get(1), VideoPreviewFrag.class);
        View secondRoot = second.requireView();
        waitUntil(() -> find(secondRoot, "会员专享高清美颜") != null);
        tap(secondRoot.findViewById(R.id.rlHD));
        assertNotNull(dialog(second.getChildFragmentManager(), "tag_pay"));
        assertEquals("高清美颜", ((TextView) secondRoot.findViewById(R.id.tvHD)).getText().toString());
    }

    @Test
    public void safeWorkPlaysShowsItsTextAndMakesAgain() throws Exception {
        Backend.signIn("13911550101", "U550101");
        VideoSafePreviewFrag page = open(madeVideos("clip13").get(0), VideoSafePreviewFrag.class);
        View root = page.requireView();
        VideoView player = root.findViewById(R.id.video_view);
        waitUntil(player::isPlaying);
        // Playing turns the controller (its time text and seek bar) without stopping the page.
        long turned = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > turned);
        assertTrue(player.isPlaying());
        assertTrue(((TextView) root.findViewById(R.id.safeDescTv)).getText().length() > 0);
        assertTrue("the safe text has no area to tap", root.findViewById(R.id.safeTvLayout).getHeight() > 0);
        tap(root.findViewById(R.id.makeTv));
        next(MakeVideoActivityV2.class);
    }

    /** A safe work made with a friend's face offers to send it to that friend (发送给@), and the tap sends it to their chat. */
    @Test
    public void safeWorkWithFriendsFaceIsSentToThatFriend() throws Exception {
        String friend = Backend.signIn("13911550611", "SafeFriend");
        String face = Backend.addFace().getFeatureId();
        String me = Backend.signIn("13911550612", "SafeMaker");
        Backend.befriend(me, friend);
        View root = open(madeWith(face, "clip13").get(0), VideoSafePreviewFrag.class).requireView();
        waitUntil(() -> find(root, "发送给@SafeFriend") != null);
        tap(find(root, "发送给@SafeFriend"));
        waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ImRelay.get().history(Backend.use(me).getUserId(), Backend.use(friend).getUserId()).stream().anyMatch(m -> m.getData().arg1_ == 2001));
    }
}
