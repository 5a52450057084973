/*
 * One test checks that ShareCodeHelper.checkClipboard leaves clipboard text alone when nobody is
 * signed in, even though the text matches the stored code pattern.
 */
package com.tellavo.zao.ui.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.tellavo.zao.storage.prefs.KvStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareCodeHelperTest {

    /** Nobody is logged in: a code matching the server's pattern stays on the clipboard. */
    @Test
    public void leavesClipboardAloneWhenLoggedOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The pattern is stored between slashes under the same key the app's config fetch fills,
        // and "ZAO#abc123" matches it.
        KvStorage.putAppValue("103_video_clip", "/ZAO#\\w+/");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", "ZAO#abc123"));

        ShareCodeHelper.INSTANCE.checkClipboard(activity);

        assertEquals("ZAO#abc123", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
