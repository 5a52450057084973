/*
 * Drives one full journey under Robolectric, from the video tab through making a video to
 * previewing it, giving feedback and deleting it, against the host backend. The static helpers
 * find, tap and next are reused by the other tests in this package. find locates shown text, tap
 * clicks and then drains the main looper, and next turns the last started intent into a running
 * activity. Every screen loads asynchronously, so each step waits with waitUntil before it taps
 * the next control.
 */
package com.tellavo.zao.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tellavo.zao.host.Waits.waitUntil;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.VideoApi;
import com.tellavo.zao.core.ZaoApp;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.ui.main.MainActivity;
import com.tellavo.zao.ui.choosemedia.ShareFeatureActivity;
import com.tellavo.zao.video.api.VideoApiService;
import com.tellavo.zao.video.view.MakeVideoActivityV2;
import com.tellavo.zao.video.view.MyVideoMakingActivity;
import com.tellavo.zao.video.view.VideoPreviewAct;
import com.tellavo.zao.videoplayer.ZaoVideoViewV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Video tab -> template -> face -> make -> make bar -> my videos -> the result plays and takes the maker's feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MakeVideoJourneyTest {

    /**
     * Searches depth-first and returns the first shown TextView whose text equals the given text,
     * or null. A view that is not shown ends the search of its whole subtree, since none of its
     * descendants can be shown either.
     */
    static View find(View v, String text) {
        if (!v.isShown()) return null;
        // contentEquals compares against the CharSequence itself, so styled or spanned text still
        // matches the plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // Draining the looper runs the work the click posted, such as started activities and list
        // updates, before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app asked for last, started as the system would. */
    static <T extends Activity> T next(Class<T> type) {
        // The throwaway activity only gives access to the queue of started intents, which its
        // shadow reads app-wide, so it sees an intent started by any screen; reading the entry
        // also consumes it.
        ShadowActivity.IntentForResult started = shadowOf(Robolectric.setupActivity(Activity.class)).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Building from the started intent passes the caller's extras to the new screen, as a real
        // launch would.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    @Test
    public void makeFromTemplateEndsInMyVideos() {
        Backend.signIn("13911110002", "U0002");
        FeatureMedia face = Backend.addFace();
        // Called after sign-in and before MainActivity is built, the same order the other tests in
        // the package keep.
        ZaoApp.initialized();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(com.tellavo.zao.R.id.main_tab_video));
        View root = main.getWindow().getDecorView();
        waitUntil(() -> find(root, "城市夜跑") != null);
        tap(find(root, "城市夜跑"));

        MakeVideoActivityV2 make = next(MakeVideoActivityV2.class);
        View makeRoot = make.getWindow().getDecorView();
        waitUntil(() -> find(makeRoot, "主角") != null);
        tap(find(makeRoot, "主角"));
        // The face chooser lists the user's faces; the one tapped goes back to the slot as 272's result.
        ShadowActivity.IntentForResult asked = shadowOf(make).getNextStartedActivityForResult();
        // 272 is the request code that routes the chooser's answer back to the face slot.
        assertEquals(272, asked.requestCode);
        assertEquals(ShareFeatureActivity.class.getName(), asked.intent.getComponent().getClassName());
        ShareFeatureActivity chooser = Robolectric.buildActivity(ShareFeatureActivity.class, asked.intent).setup().get();
        RecyclerView faces = chooser.findViewById(com.tellavo.zao.R.id.recyclerview);
        // The face sits at adapter position 2, so the list must hold more than two rows before
        // that row can be clicked.
        waitUntil(() -> faces.getAdapter().getItemCount() > 2);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition only returns holders that are bound, so the list is
        // measured and laid out at 1080x1920 to bind its rows.
        faces.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        faces.layout(0, 0, 1080, 1920);
        // rows: header, "my" title, the face
        faces.findViewHolderForAdapterPosition(2).itemView.findViewById(com.tellavo.zao.R.id.featureImg).performClick();
        assertTrue(chooser.isFinishing());
        // Results are not passed between activities built separately, so the chooser's code and
        // intent are delivered to the make screen by hand.
        shadowOf(make).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The make button is asserted enabled only after the face result has arrived.
        assertTrue(make.findViewById(com.tellavo.zao.R.id.fab_make).isEnabled());
        tap(make.findViewById(com.tellavo.zao.R.id.fab_make));
        waitUntil(make::isFinishing);
        assertTrue(make.isFinishing());
        // The face made with is recorded for the result page's face guide.
        assertEquals(1, new com.tellavo.zao.database.repository.MakeVideoFeatureRepository().queryByFeatureId(face.getFeatureId()).size());

        TextView bar = main.findViewById(com.tellavo.zao.R.id.make_bar_text);
        // The main screen's make bar is updated while the make runs, and its text contains 完成 once
        // the video is finished.
        waitUntil(() -> bar.getText().toString().contains("完成"));
        tap(bar);
        MyVideoMakingActivity mine = next(MyVideoMakingActivity.class);
        RecyclerView list = mine.findViewById(com.tellavo.zao.R.id.recyclerview);
        waitUntil(() -> list.getChildCount() > 0);
        tap(list.getChildAt(0));
        VideoPreviewAct preview = next(VideoPreviewAct.class);
        ZaoVideoViewV2 player = preview.findViewById(com.tellavo.zao.R.id.zao_video_view);
        waitUntil(() -> player.isPlaying());
        assertTrue(player.isPlaying());
        // Once watched, the maker is asked whether the video is satisfying; 满意 is sent and not asked again.
        View satisfied = preview.findViewById(com.tellavo.zao.R.id.likeTv);
        waitUntil(satisfied::isShown);
        assertTrue(satisfied.isShown());
        tap(satisfied);
        // Reads the id of the first work in the user's production list, which is the one just
        // made.
        String videoId = ApiClient.createService(VideoApi.class).getProductionTasks(20, 0).blockingFirst().getData().getLists().get(0).videoId;
        VideoApiService videos = ApiClient.createService(VideoApiService.class);
        waitUntil(() -> videos.getVideoProfile(videoId).blockingFirst().getData().displaySatisfaction == 0);
        assertEquals(0, videos.getVideoProfile(videoId).blockingFirst().getData().displaySatisfaction);

        tap(preview.findViewById(com.tellavo.zao.R.id.iv_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(preview::isFinishing);
        assertTrue(preview.isFinishing());
        // After the confirmed delete, the backend lists no production tasks.
        assertEquals(0, ApiClient.createService(VideoApi.class).getProductionTasks(20, 0).blockingFirst().getData().getLists().size());
        assertEquals(0, list.getAdapter().getItemCount()); // the deleted video left the making list
        // The toolbar's back arrow closes the making list.
        java.util.ArrayList<View> back = new java.util.ArrayList<>();
        // The back arrow has no text of its own, so it is found by its content description.
        mine.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tap(back.get(0));
        assertTrue(mine.isFinishing());
    }
}
