package com.tellavo.zao.material;

import static com.tellavo.zao.host.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.UploadApi;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.material.service.MaterialService;
import com.tellavo.zao.material.view.MaterialManagerActivity;
import com.tellavo.zao.models.ClipTheme;
import com.tellavo.zao.ui.web.WebActivity;
import com.tellavo.zao.util.SchemeRouter;
import com.tellavo.zao.video.api.VideoApiService;
import com.tellavo.zao.video.view.MakeVideoActivityV2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The materials card's link opens the grid of what the user uploaded; a selected material is deleted on the server; a video added through its page is listed on return. */
@RunWith(RobolectricTestRunner.class)
public class MaterialListTest {
    @BeforeClass
    public static void backend() {
        // Runs for the class; start keeps its port, so later calls reuse the same server.
        Backend.start();
    }

    @Test
    public void contentListShowsUploadedMaterials() throws Exception {
        Backend.signInWithFace("13911110004", "Uploader");
        // Both uploads happen before open, so the screen's first load already lists them; the
        // second test shows a later upload needs the screen to come back.
        upload("first");
        upload("second");
        MaterialManagerActivity page = open().get();
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        // waitUntil gives up silently after 15 seconds, so the exact count is asserted on the next
        // line.
        waitUntil(() -> materialRows(grid).size() >= 2);
        assertEquals(2, materialRows(grid).size());
        // Each row shows its own material's text (the newest upload first).
        assertEquals("second", ((TextView) materialRows(grid).get(0).findViewById(R.id.descTv)).getText().toString());
        // Each row's chip tells its review status.
        assertEquals("审核中", ((TextView) materialRows(grid).get(0).findViewById(R.id.statusTv)).getText().toString());
        // A processed material opens through its link, to be published.
        materialRows(grid).get(0).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so later checks on this
        // page see only newer starts.
        assertEquals(MakeVideoActivityV2.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Long press enters selection, a tap selects, delete asks and then removes it on the server.
        AppHost.hold(materialRows(grid).get(0));
        // Runs the posted main-thread work so selection mode has shown the delete button before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.deleteTv).getVisibility());
        materialRows(grid).get(0).performClick();
        page.findViewById(R.id.deleteTv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> materialRows(grid).size() <= 1);
        assertEquals(1, materialRows(grid).size());
        // Asks the server directly, so the delete is proven on the backend and not only in the
        // grid.
        assertEquals(1, ApiClient.createService(MaterialService.class).getThemeList(0, 20).blockingFirst().getData().getLists().size());
    }

    @Test
    public void videoAddedThroughItsPageIsListedOnReturn() throws Exception {
        Backend.signInWithFace("13911110014", "Adder");
        ActivityController<MaterialManagerActivity> screen = open();
        MaterialManagerActivity page = screen.get();
        page.findViewById(R.id.addMaterialTv).performClick();
        page.findViewById(R.id.addVideoLayout).performClick();
        // peek leaves the intent queued, so the next line can still take and check it.
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        // 添加视频 opens its page; the video is uploaded there, and back on 我的素材 it is listed with the panel closed.
        assertEquals(WebActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Uploads as the opened page would, while the manager is in the background.
        upload("added");
        // Walks the screen through leaving and returning, the path back from the web page, so its
        // return handling reloads the list and closes the add panel.
        screen.pause().stop().restart().start().resume();
        waitUntil(() -> materialRows(page.findViewById(R.id.recyclerView)).size() == 1);
        assertEquals(1, materialRows(page.findViewById(R.id.recyclerView)).size());
        assertEquals(View.GONE, page.findViewById(R.id.addMaterialLayout).getVisibility());
    }

    /** 我的素材 as the first category's materials card opens it through its link. */
    private static ActivityController<MaterialManagerActivity> open() {
        // A bare activity only gives SchemeRouter something to start from; its started intent is
        // captured, not run.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String link = null;
        // Keeps the link of the last recommended theme in category c1; with none, link stays null.
        for (ClipTheme t : ApiClient.createService(VideoApiService.class).getThemeClips("c1", 20, 0, "", 0).blockingFirst().getData().getLists()) {
            if (t.isRecommend()) link = t.getRecommendInfo().getGotoX();
        }
        SchemeRouter.goTo(from, link);
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(MaterialManagerActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(MaterialManagerActivity.class, open).setup();
    }

    private static void upload(String name) throws Exception {
        // Three bytes are enough for the upload; the text part carries the name that the row shows
        // as its description, so "second" appears as the newest row's text.
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", name + ".mp4",
                RequestBody.create(MediaType.parse("video/mp4"), new byte[] {1, 2, 3}));
        ApiClient.createService(UploadApi.class).uploadVideoClip(file, RequestBody.create(MediaType.parse("text/plain"), name), null, null).execute();
    }

    private static List<View> materialRows(RecyclerView grid) {
        List<View> rows = new ArrayList<>();
        // Counts only attached children that have a cover, so views without one are skipped and
        // rows scrolled off screen are not counted.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.clip_item_cover) != null) rows.add(grid.getChildAt(i));
        }
        return rows;
    }
}
