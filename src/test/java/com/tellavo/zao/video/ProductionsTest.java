/*
 * Tests the per-template "my productions" folder screen against the host backend. The tests cover
 * listing and deleting selected works, opening the tapped work, an album's picture and the safe
 * folder's header. Each test first creates its works through the app's own API services, waits
 * until the backend reports them, and only then builds a screen. Folders are opened either by
 * tapping the folder on Mine or through the screen's own launcher from a throwaway activity. The
 * started screen is then picked up with next.
 */
package com.tellavo.zao.video;

import static com.tellavo.zao.video.MakeVideoJourneyTest.find;
import static com.tellavo.zao.video.MakeVideoJourneyTest.next;
import static com.tellavo.zao.video.MakeVideoJourneyTest.tap;
import static com.tellavo.zao.host.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.R;
import com.tellavo.zao.album.api.AlbumApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.api2.VideoApi;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.ui.main.MainActivity;
import com.tellavo.zao.video.api.VideoApiService;
import com.tellavo.zao.video.view.MakeClassifyDetailActivity;
import com.tellavo.zao.video.view.VideoPreviewAct;
import com.tellavo.zao.videoplayer.ZaoVideoViewV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Mine -> "my productions" folder of one template -> its videos -> select one and delete it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ProductionsTest {

    /** The list's video tiles (the grid also holds a spacer row). */
    private static java.util.List<View> tiles(RecyclerView list) {
        java.util.List<View> out = new java.util.ArrayList<>();
        // Only ViewGroup children count as tiles, which drops the spacer row from the count.
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i) instanceof android.view.ViewGroup) out.add(list.getChildAt(i));
        return out;
    }

    /** Signs in with a face and makes two works of one template, so one folder holds both. */
    private static void makeTwoWorks(String phone, String name) throws Exception {
        Backend.signIn(phone, name);
        // The face list is a one-entry JSON array that links the fixed face id f1 to the new
        // face's feature id.
        String face = "[{\"faceid\":\"f1\",\"featureid\":\"" + Backend.addFace().getFeatureId() + "\"}]";
        for (int i = 0; i < 2; i++) {
            // Both tasks use the same template, clip10, so the backend groups them into a single
            // folder; execute runs each call synchronously.
            ApiClient.createService(TaskApi.class).createMakeTaskCall(null, null, null, "clip10", null, face, 0, 1, null, 0).execute();
        }
    }

    /** Signs in with a face, makes an album of the template with it and opens the template's folder as Mine's tap does. */
    private static MakeClassifyDetailActivity albumFolder(String phone, String clipId) throws Exception {
        Backend.signIn(phone, "Album");
        String face = "[{\"faceid\":\"f1\",\"featureid\":\"" + Backend.addFace().getFeatureId() + "\"}]";
        // The album id is formed by appending _1 to the template id, and blockingFirst waits for
        // the call to return.
        ApiClient.createService(AlbumApi.class).makeAlbum(clipId, clipId + "_1", face, null, 0).blockingFirst();
        VideoApiService api = ApiClient.createService(VideoApiService.class);
        // The folder is launched only after it appears in the backend's classify list; otherwise
        // the screen would open with nothing to show.
        waitUntil(() -> !api.getClassifyList(20, 0).blockingFirst().getData().getLists().isEmpty());
        ZaoApp.initialized();
        // Starts the folder screen through its launcher, the same path a tap on Mine takes, and
        // next then picks up the intent it started.
        MakeClassifyDetailActivity.Launcher.launch(Robolectric.setupActivity(android.app.Activity.class), clipId);
        return next(MakeClassifyDetailActivity.class);
    }

    @Test
    public void folderListsItsVideosAndDeletesSelected() throws Exception {
        makeTwoWorks("13911110007", "U0007");
        VideoApi api = ApiClient.createService(VideoApi.class);
        waitUntil(() -> api.getProductionTasks(20, 0).blockingFirst().getData().getLists().size() == 2);

        ZaoApp.initialized();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_tab_mine));
        // The Mine tab fills in asynchronously, so iv_lock may still be absent or hidden at first.
        waitUntil(() -> main.findViewById(R.id.iv_lock) != null && main.findViewById(R.id.iv_lock).isShown());
        // The folder cell is the lock icon's grandparent, and its count and click target are read
        // from that cell.
        View folder = (View) main.findViewById(R.id.iv_lock).getParent().getParent();
        // A count of "2" shows that both works landed in the one folder.
        assertEquals("2", ((android.widget.TextView) folder.findViewById(R.id.tv_count)).getText().toString());
        tap(folder);

        MakeClassifyDetailActivity detail = next(MakeClassifyDetailActivity.class);
        // Before anything is chosen, the cancel control stays hidden.
        assertFalse(detail.findViewById(R.id.tv_cancel).isShown());
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        waitUntil(() -> tiles(list).size() == 2);
        AppHost.hold(tiles(list).get(0));
        // The held (chosen) work's box is drawn apart from the other's.
        assertNotEquals(tiles(list).get(0).findViewById(R.id.item_select).getBackground().getCurrent().getConstantState(),
                tiles(list).get(1).findViewById(R.id.item_select).getBackground().getCurrent().getConstantState());
        tap(find(detail.getWindow().getDecorView(), "删除"));
        assertEquals("确认删除", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the backend list and the on-screen tiles must drop to one, because the delete is
        // sent to the server and the list refreshes afterwards.
        waitUntil(() -> api.getProductionTasks(20, 0).blockingFirst().getData().getLists().size() == 1 && tiles(list).size() == 1);
        assertEquals(1, api.getProductionTasks(20, 0).blockingFirst().getData().getLists().size());
        assertEquals(1, tiles(list).size());
    }

    @Test
    public void tappedWorkIsTheOneThatOpens() throws Exception {
        makeTwoWorks("13911110047", "U0047");
        VideoApiService api = ApiClient.createService(VideoApiService.class);
        waitUntil(() -> !api.getClassifyList(20, 0).blockingFirst().getData().getLists().isEmpty());
        ZaoApp.initialized();
        // The folder, opened as its tap on Mine opens it (a second MainActivity in one JVM is refused by its static observer).
        String folder = api.getClassifyList(20, 0).blockingFirst().getData().getLists().get(0).getId();
        MakeClassifyDetailActivity.Launcher.launch(Robolectric.setupActivity(android.app.Activity.class), folder);
        RecyclerView list = next(MakeClassifyDetailActivity.class).findViewById(R.id.recyclerview);
        waitUntil(() -> tiles(list).size() == 2);
        View last = tiles(list).get(1);
        // The adapter position of the second tile maps it to its model, whose video id is the work
        // that tapping it should open.
        String work = ((com.tellavo.zao.album.pager.UserPhotoAdapter) ((com.talvetra.framework.cement.CementAdapter) list.getAdapter())
                .getModel(list.getChildAdapterPosition(last))).getUserPhotoInfo().getVideoid();
        tap(last);
        VideoPreviewAct preview = next(VideoPreviewAct.class);
        androidx.viewpager.widget.ViewPager pager = preview.findViewById(R.id.view_pager);
        int shown = pager.getCurrentItem();
        // The pager's current page must show the tapped work, not simply the first one in the
        // list.
        assertEquals(work, preview.getVideoList().get(shown).getVideoId());
        // The opened page is the made video's own page, and it plays the work.
        View page = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, shown)).getView();
        // findViewById returns null until the page is built, and the instanceof check turns that
        // into false instead of a failure.
        java.util.function.BooleanSupplier plays = () -> page.findViewById(R.id.zao_video_view) instanceof ZaoVideoViewV2
                && ((ZaoVideoViewV2) page.findViewById(R.id.zao_video_view)).isPlaying();
        waitUntil(plays);
        assertTrue("the tapped video does not play", plays.getAsBoolean());
    }

    @Test
    public void modeZeroAlbumOpensItsPicture() throws Exception {
        MakeClassifyDetailActivity detail = albumFolder("13911550202", "album3");
        waitUntil(() -> ((android.widget.TextView) detail.findViewById(R.id.tv_name)).getText().length() > 0);
        // The owner name appears only after the folder's details load, hence the wait on a
        // non-empty name first.
        assertEquals("官方", ((android.widget.TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        // One album was made, so the folder holds exactly one tile.
        waitUntil(() -> tiles(list).size() == 1);
        tap(tiles(list).get(0));
        VideoPreviewAct preview = next(VideoPreviewAct.class);
        // The picture view may be absent before the page is built, and its drawable arrives only
        // after the image loads.
        waitUntil(() -> preview.findViewById(R.id.resultImg) != null
                && ((android.widget.ImageView) preview.findViewById(R.id.resultImg)).getDrawable() != null);
        assertTrue("the picture is not shown", ((android.widget.ImageView) preview.findViewById(R.id.resultImg)).getDrawable() != null);
    }

    @Test
    public void safeFolderHeaderShowsItsProtection() throws Exception {
        MakeClassifyDetailActivity detail = albumFolder("13911550203", "album1");
        waitUntil(() -> detail.findViewById(R.id.tv_protect_tip).isShown());
        assertTrue("the protection tip is not shown", ((android.widget.TextView) detail.findViewById(R.id.tv_protect_tip)).getText().length() > 0);
        assertTrue("the unverified face is not offered for verifying", detail.findViewById(R.id.tv_verify).isShown());
        // In this folder the protection tip takes the place of the owner row, so both the avatar
        // and the name stay hidden.
        assertFalse("the owner row shows", detail.findViewById(R.id.iv_avatar).isShown() || detail.findViewById(R.id.tv_name).isShown());
    }
}
