/*
 * Tests the face picker screen under Robolectric. Each test signs in, builds ShareFeatureActivity
 * from an intent and feeds it a ShareFeatureModel of face() records through showShareFeatures. It
 * then forces a layout of the recycler view so that view holders exist to click. A tap on a face
 * image either leaves the screen open or finishes it with a result, and the chosen face is read
 * back from MemoryCache under mem_key_choosed_face.
 */
package com.tellavo.zao.ui.choosemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.models.feature.FeatureModel;
import com.tellavo.zao.models.feature.ShareFeatureModel;
import com.tellavo.zao.ui.choosemedia.verify.FeatureVerifyInfo;
import com.tellavo.zao.util.MemoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Choosing the face to make a GIF/album with: friends' faces can be refused, a pick goes back as 272's result. */
@RunWith(RobolectricTestRunner.class)
public class ShareFeatureActivityTest {

    /**
     * Builds a face record from integer flags; the tests pass 1 or 0, so own1 is owned and
     * verified with 0 uses left, and friend1 is neither, with 2 uses left.
     */
    private static FeatureModel face(String id, int owner, int verified, int remain) {
        FeatureModel m = new FeatureModel();
        m.setFeatureId(id);
        m.setIsOwnerVal(owner);
        m.setIsVerifyVal(verified);
        m.setRemainUseCount(remain);
        return m;
    }

    @Test
    public void refusesFriendFaceAndReturnsOwnVerifiedFace() {
        // Screens of a logged-out user are closed by the app's login gate.
        Backend.signIn("13911110002", "Face0002");
        // With key_allow_friend false the screen is told to refuse friends' faces, key_friend_tip
        // is the text it is given for that case, and key_source is set to gif.
        Intent intent = new Intent()
                .putExtra("key_allow_friend", false)
                .putExtra("key_friend_tip", "此Gif不能使用好友头像")
                .putExtra("key_source", "gif");
        // setClassName targets the activity inside the app package so one intent carries both
        // target and extras; setup() drives the lifecycle to resumed before the model is shown.
        ShareFeatureActivity activity = Robolectric.buildActivity(ShareFeatureActivity.class,
                intent.setClassName("com.tellavo.zao", ShareFeatureActivity.class.getName())).setup().get();
        ShareFeatureModel model = new ShareFeatureModel();
        // The own face and the friend's face land in separate sections, which puts own1 at adapter
        // position 2 and friend1 at position 4.
        model.setFeatures(Arrays.asList(face("own1", 1, 1, 0), face("friend1", 0, 0, 2)));
        activity.showShareFeatures(model);

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // A RecyclerView creates view holders only on layout; without measure and layout,
        // findViewHolderForAdapterPosition would return null and the clicks below would throw.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // rows: header, "my" title, own1, "friends" title, friend1
        assertEquals(5, list.getAdapter().getItemCount());

        // Position 4 is friend1, and since friends are not allowed here, tapping it must leave the
        // activity running.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.featureImg).performClick();
        assertFalse(activity.isFinishing());

        // Position 2 is own1, owned and verified, so the pick is accepted and the screen finishes
        // with RESULT_OK.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.featureImg).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries a FeatureVerifyInfo, and type -1 is what this already verified own
        // face yields.
        FeatureVerifyInfo info = shadow.getResultIntent().getParcelableExtra("key_feature_verify_info");
        assertEquals(-1, info.getType());
        assertEquals("own1", ((FeatureMedia) MemoryCache.Companion.get("mem_key_choosed_face")).getFeatureId());
    }

    /** The picked face carries the quality score its record holds. */
    @Test
    public void pickedFaceKeepsItsQualityScore() {
        Backend.signIn("13911110002", "Face0002");
        // No extras are passed; this test only needs a single own face.
        ShareFeatureActivity activity = Robolectric.buildActivity(ShareFeatureActivity.class, new Intent()
                .setClassName("com.tellavo.zao", ShareFeatureActivity.class.getName())).setup().get();
        FeatureModel own = face("own1", 1, 1, 0);
        // The score is stored as a JSON string, and the picked FeatureMedia must expose the 7.5
        // parsed from it as its float score.
        own.setQualityScoreStr("{\"qualityScore\":7.5}");
        ShareFeatureModel model = new ShareFeatureModel();
        model.setFeatures(Arrays.asList(own));
        activity.showShareFeatures(model);

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // own1 again sits at position 2, after the header and the own faces title, as in the first
        // test.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.featureImg).performClick();
        // Compared within 0.001 because the score is a float.
        assertEquals(7.5f, ((FeatureMedia) MemoryCache.Companion.get("mem_key_choosed_face")).getScore(), 0.001f);
    }
}
