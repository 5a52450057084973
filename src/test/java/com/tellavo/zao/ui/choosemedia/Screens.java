/*
 * Helpers shared by the tests in this package. next builds the screen that a caller started for a
 * result, and back hands that screen's result to its caller. Both idle the main looper before they
 * return, so work posted to the main thread has run. find searches a view tree by resource entry
 * name, dump prints a tree, and photo writes a generated JPEG with or without a face.
 */
package com.tellavo.zao.ui.choosemedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Follows a screen's start of another screen for a result and hands the result back, as the system does. */
public final class Screens {
    private Screens() {
    }

    /** The screen that caller asked for (for a result), started; null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity caller) throws Exception {
        // Takes the pending for-result start off the caller's shadow, so a second call returns the
        // start after it.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        if (started == null) return null;
        // Also takes the next started intent off the application, so it is not left pending for
        // later checks.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
        // The request code travels to the new screen as the extra screens.request.
        ActivityController<T> c = Robolectric.buildActivity(cls, started.intent.putExtra("screens.request", started.requestCode)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Hands a finished screen's result to its caller. */
    public static void back(ActivityController<? extends Activity> screen, Activity caller) {
        ShadowActivity s = shadowOf(screen.get());
        // receiveResult matches the screen's starting intent to the caller's request and passes on
        // the screen's result code and data.
        shadowOf(caller).receiveResult(screen.getIntent(), s.getResultCode(), s.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View v, String idName) {
        // Ids at or below 0x01000000, such as those from View.generateViewId, are skipped before
        // getResourceEntryName is called. The search is depth-first in child order, and the first
        // match wins.
        if (v.getId() != View.NO_ID && v.getId() > 0x01000000 && idName.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), idName);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Prints one line per view, indented by two spaces per level. Only the top call, with an empty
     * indent, prints the step header.
     */
    public static void dump(String step, View v, String indent) {
        if (indent.isEmpty()) System.out.println("== " + step);
        String id = v.getId() != View.NO_ID && v.getId() > 0x01000000 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v.isShown() ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(step, ((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    /** A photo of a face (skin-coloured oval on a light ground), or a blank white one. */
    public static File photo(String name, boolean face) throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(face ? Color.rgb(235, 240, 245) : Color.WHITE);
        if (face) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(200, 150, 120));
            new Canvas(b).drawOval(120, 90, 280, 310, paint);
        }
        // The photo goes into the app's external files directory, and mkdirs creates that
        // directory if it does not exist yet.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG at quality 95. The try-with-resources block closes the stream even when
            // compress throws.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }
}
