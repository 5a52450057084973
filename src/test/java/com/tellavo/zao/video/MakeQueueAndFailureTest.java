/*
 * Drives the render queue and failed tasks through the real make screen and the "my videos" list
 * against Backend. Tasks are created directly through TaskApi by the make helper, which sends one
 * face and returns the new task id. The tests read the screens with find, tap and waitUntil and
 * compare them with the server's task lists. Covered are a full queue that blocks making, a third
 * task waiting behind two renders, the delete confirmation's two buttons, a removed face failing
 * tasks that are then deleted or retried, and the rotation of both queue sheets.
 */
package com.tellavo.zao.video;

import static com.tellavo.zao.video.MakeVideoJourneyTest.find;
import static com.tellavo.zao.video.MakeVideoJourneyTest.tap;
import static com.tellavo.zao.host.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.api2.VideoApi;
import com.tellavo.zao.common.view.MakeQueueDialogFragment;
import com.tellavo.zao.common.view.MakeQueueFailDialogFragment;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.MakeQueueInfo;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.task.TaskManager;
import com.tellavo.zao.util.MemoryCache;
import com.tellavo.zao.video.view.MakeVideoActivityV2;
import com.tellavo.zao.video.view.MyVideoMakingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The renderer's queue and its failures as the make screen and "my videos" show them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MakeQueueAndFailureTest {

    /**
     * Builds a faces JSON with one entry for the given feature, runs the make call synchronously
     * with execute so the task exists on the server on return, and reads the task id from the
     * reply body.
     */
    private static String make(String clipId, String featureId) throws Exception {
        String face = "[{\"faceid\":\"f1\",\"featureid\":\"" + featureId + "\"}]";
        return ApiClient.createService(TaskApi.class).createMakeTaskCall(null, null, null, clipId, null, face, 0, 1, null, 0)
                .execute().body().getData().getTaskid();
    }

    /**
     * Returns the decor view of the dialog shown under a tag, as the root for find, and fails with
     * the tag as its message when no such fragment is shown.
     */
    private static View dialogView(androidx.fragment.app.FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        assertNotNull(tag, f);
        return ((DialogFragment) f).getDialog().getWindow().getDecorView();
    }

    /** With every render slot taken the make screen shows the queue dialog; a non-VIP is offered VIP, no task is made. */
    @Test
    public void fullQueueShowsDialogAndMakesNothing() throws Exception {
        Backend.signIn("13911110003", "U0003");
        String featureId = Backend.addFace().getFeatureId();
        FeatureMedia face = new FeatureMedia();
        face.setFeatureId(featureId);
        // The screen opens on clip2, while the busy tasks below use clip3, so they can be told
        // apart in the task lists.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MakeVideoActivityV2.class).putExtra("extra_clip_id", "clip2");
        MakeVideoActivityV2 screen = Robolectric.buildActivity(MakeVideoActivityV2.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> find(root, "主角") != null);
        tap(find(root, "主角"));
        MemoryCache.Companion.put("mem_key_choosed_face", face);
        // Once the face is in MemoryCache under the screen's key, every fragment gets the OK
        // result for request 272 as if the face picker had returned; the result itself carries no
        // intent data.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) f.onActivityResult(272, Activity.RESULT_OK, null);

        List<String> busy = new ArrayList<>();
        TaskApi tasks = ApiClient.createService(TaskApi.class);
        while (busy.size() < 20 && tasks.getTaskQueueInfo("clip2").blockingFirst().getData().status == 0) busy.add(make("clip3", featureId));
        tap(screen.findViewById(R.id.fab_make));
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("tag_make_queue") != null);
        View dialog = dialogView(screen.getSupportFragmentManager(), "tag_make_queue");
        assertNotNull(find(dialog, "当前排队人数较多"));
        // This user is not a VIP, so the queue dialog offers membership, and its button opens the
        // pay sheet while the make screen stays open.
        tap(find(dialog, "开通会员"));
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("tag_pay") != null);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("tag_pay"));
        assertFalse(screen.isFinishing());
        com.tellavo.zao.models.uservideo.UservideoListModel<com.tellavo.zao.models.db.Video> mine =
                ApiClient.createService(VideoApi.class).getProductionTasks(20, 0).blockingFirst().getData();
        List<com.tellavo.zao.models.db.Video> all = new ArrayList<>(mine.getLists());
        all.addAll(mine.getTaskLists());
        // Finished and pending tasks together must be exactly the busy ones, all for clip3, which
        // proves the blocked tap made no clip2 task.
        assertEquals(busy.size(), all.size());
        for (com.tellavo.zao.models.db.Video v : all) assertEquals("clip3", v.clipId);
        // Cancelling the busy tasks frees the render slots they took.
        for (String id : busy) ApiClient.createService(TaskApi.class).cancelTask(id).blockingFirst();
    }

    /** A user's third make waits behind the two that render: its row in "my videos" shows the queue, and giving up removes it. */
    @Test
    public void thirdMakeWaitsAndGivesUp() throws Exception {
        Backend.signIn("13911550601", "U0601");
        String featureId = Backend.addFace().getFeatureId();
        MyVideoMakingActivity mine = Robolectric.buildActivity(MyVideoMakingActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        // Each make is watched as the make screen does (TaskManager), which the list follows.
        for (String clip : new String[] {"clip4", "clip5", "clip6"}) TaskManager.getInstance().startTask(make(clip, featureId), 0, null, 120000);
        waitUntil(() -> list.getChildCount() == 3 && find(list, "排队中") != null);
        // The label's parent is the row layout, whose duration field shows an estimate for a
        // queued task.
        View queued = (View) find(list, "排队中").getParent();
        assertTrue(((TextView) queued.findViewById(R.id.video_item_duration)).getText().toString().startsWith("预计需要"));
        tap(queued);
        // Giving up in the MakeQueue dialog removes that task, so the list drops to two rows.
        tap(find(dialogView(mine.getSupportFragmentManager(), "MakeQueue"), "放弃"));
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals(2, list.getChildCount());
    }

    /** Deleting in "my videos" asks first; the dialog's other button reads cancel and keeps the video. */
    @Test
    public void deleteDialogOtherButtonCancels() throws Exception {
        Backend.signIn("13911550602", "U0602");
        String featureId = Backend.addFace().getFeatureId();
        make("clip4", featureId);
        // Removing the face after the make has started fails that task, which leaves one failed
        // row.
        ApiClient.createService(FeatureApi.class).removeFeature(featureId).blockingFirst();

        MyVideoMakingActivity mine = Robolectric.buildActivity(MyVideoMakingActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getChildCount() == 1);
        // Holding the row brings up the menu that has the delete entry.
        AppHost.hold(list.getChildAt(0));
        tap(find(mine.getWindow().getDecorView(), "删除"));
        android.widget.Button other = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("取消", other.getText().toString());
        other.performClick();
        // The negative button only closes the dialog, so the count stays at 1.
        assertEquals(1, list.getChildCount());
    }

    /** A face deleted while rendering fails the task: "my videos" shows why; a failed one deletes, another retries to a video. */
    @Test
    public void failedTaskShowsWhyDeletesAndRetries() throws Exception {
        Backend.signIn("13911110004", "U0004");
        String featureId = Backend.addFace().getFeatureId();
        make("clip4", featureId);
        make("clip5", featureId);
        ApiClient.createService(FeatureApi.class).removeFeature(featureId).blockingFirst();

        MyVideoMakingActivity mine = Robolectric.buildActivity(MyVideoMakingActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getChildCount() == 2);
        // Both tasks used the removed face, so both rows show the same failure reason.
        assertNotNull(find(list.getChildAt(0), "面孔已删除，制作失败"));
        assertNotNull(find(list.getChildAt(1), "面孔已删除，制作失败"));

        AppHost.hold(list.getChildAt(0));
        tap(find(mine.getWindow().getDecorView(), "删除"));
        // The positive button confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(1, list.getChildCount());

        // The face comes back under its id (as the capture screen re-uploads it); the failed task is retried.
        MultipartBody.Part front = MultipartBody.Part.createFormData("front", "front.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[64]));
        // Uploading again with the old id as the feature-id part brings back the face the failed
        // task points to; the 64 zero bytes only need to fill the JPEG part.
        ApiClient.createService(FeatureApi.class).uploadFeature(0, RequestBody.create(MediaType.parse("text/plain"), featureId), null, front,
                null, 0, null, null, null, null, null, null, null).blockingFirst();
        tap(list.getChildAt(0));
        // Tapping a failed row opens the sheet tagged quxiao, whose retry item restarts the task.
        View sheet = dialogView(mine.getSupportFragmentManager(), "quxiao");
        tap(find(sheet, "重试"));
        // Done when the server lists exactly one finished video and the single row shows its
        // thumbnail layout, meaning the retried task rendered.
        waitUntil(() -> ApiClient.createService(VideoApi.class).getProductionTasks(20, 0).blockingFirst().getData().getLists().size() == 1
                && list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.video_item_thumb_layout).isShown());
        assertTrue(list.getChildAt(0).findViewById(R.id.video_item_thumb_layout).isShown());
    }

    @Test
    public void queueSheetSurvivesRotation() {
        // The class has no @BeforeClass, so each sheet test starts Backend itself.
        Backend.start();
        // The empty callback leaves the check to the sheet's state across the rotation.
        assertTrue(AppHost.sheetSurvivesRotation(new MakeQueueDialogFragment(125, 12, true, () -> { })));
    }

    @Test
    public void failSheetSurvivesRotation() {
        Backend.start();
        assertTrue(AppHost.sheetSurvivesRotation(new MakeQueueFailDialogFragment(new MakeQueueInfo(), new MakeQueueFailDialogFragment.FailListener() {
            @Override public void onVipQueue() { }
            @Override public void onDismiss() { }
        })));
    }
}
