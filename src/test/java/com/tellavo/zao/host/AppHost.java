package com.tellavo.zao.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part of running the app under Robolectric: it launches the manifest's launcher activity, starts
 * the activities the app asks for, finishes the ones that finish (handing back results), runs the main looper
 * while background work goes on, and lets a person tap, type, go back and take pictures of the window.
 */
public class AppHost {
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity that the manifest names, as the system would; settle() then follows where it leads. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("the manifest names no launcher activity");
        main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        start(main, null, -1);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("! no activity class " + intent.getComponent().getClassName());
            return;
        }
        // singleTask (or singleTop on top): the screen already there gets the intent, those above it finish.
        int mode;
        try {
            mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            mode = ActivityInfo.LAUNCH_MULTIPLE;
        }
        for (int i = stack.size() - 1; i >= 0 && mode != ActivityInfo.LAUNCH_MULTIPLE; i--) {
            Activity there = stack.get(i).controller.get();
            if (there.getClass() != cls || there.isFinishing()) continue;
            if (mode == ActivityInfo.LAUNCH_SINGLE_TOP && i != stack.size() - 1) break;
            for (int j = i + 1; j < stack.size(); j++) stack.get(j).controller.get().finish();
            stack.get(i).controller.newIntent(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : stack) e.controller.get().finish();
        }
        Entry below = stack.isEmpty() || current().isFinishing() ? null : stack.get(stack.size() - 1);
        if (below != null) below.controller.pause();
        Entry entry = new Entry(Robolectric.buildActivity(cls, intent), caller, requestCode);
        stack.add(entry);
        entry.controller.setup();
        // As on a device: a screen covered by an opaque one is stopped and its window hidden.
        Activity shown = entry.controller.get();
        TypedArray t = shown.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = t.getBoolean(0, false);
        t.recycle();
        if (below != null && !below.controller.get().isFinishing() && !shown.isFinishing() && !translucent) {
            below.controller.stop();
            below.controller.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
            below.stopped = true;
        }
    }

    /** Starts what was asked for and removes what finished, until nothing changes. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // Robolectric logs each start twice (plain and for-result lists): take it once, with its request code.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Activity caller = current();
                int requestCode = -1;
                if (caller != null) {
                    ShadowActivity sa = shadowOf(caller);
                    ShadowActivity.IntentForResult forResult = sa.peekNextStartedActivityForResult();
                    if (forResult != null && forResult.intent == next) requestCode = sa.getNextStartedActivityForResult().requestCode;
                }
                if (next.getComponent() != null) start(next, requestCode >= 0 ? caller : null, requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                Activity a = e.controller.get();
                if (!a.isFinishing()) continue;
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (wasTop && !e.stopped) e.controller.pause();
                if (!e.stopped) e.controller.stop();
                e.controller.destroy();
                if (e.caller != null && e.requestCode >= 0 && !e.caller.isFinishing()) {
                    ShadowActivity sa = shadowOf(a);
                    shadowOf(e.caller).receiveResult(e.controller.getIntent(), sa.getResultCode(), sa.getResultIntent());
                }
                if (wasTop && !stack.isEmpty() && !current().isFinishing()) {
                    Entry top = stack.get(stack.size() - 1);
                    if (top.stopped) {
                        top.controller.restart();
                        top.controller.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                        top.stopped = false;
                    }
                    top.controller.resume();
                }
                changed = true;
            }
            if (!changed) return;
        }
    }

    /** Runs the main looper for this long while background threads work. */
    public void waitFor(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        } while (System.currentTimeMillis() < end);
    }

    /** The windows on screen, bottom first (the activity, then dialogs and pop-ups above it). */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v != null && v.isShown()) roots.add(v);
        }
        return roots;
    }

    public String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() < 0x01000000) return "";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Finds a shown view by id name, else by visible text, topmost window first. */
    public View find(String key) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key, true);
            if (v == null) v = find(roots.get(i), key, false);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String key, boolean byId) {
        if (!v.isShown()) return null;
        if (byId ? key.equals(idName(v)) : v instanceof TextView && key.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key, byId);
                if (found != null) return found;
            }
        }
        return null;
    }

    public boolean tap(String key) {
        View v = find(key);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v == null) return false;
        v.performClick();
        settle();
        return true;
    }

    /** The system permission request the current screen is waiting on, if any. */
    public ShadowActivity.PermissionsRequest pendingPermissions() {
        Activity a = current();
        ShadowActivity.PermissionsRequest request = a == null ? null : shadowOf(a).getLastRequestedPermission();
        return request == null || request == answered ? null : request;
    }

    /** Answers the system permission dialog as a person does: allow or deny all that it asks for. */
    public boolean answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = pendingPermissions();
        if (request == null) return false;
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        else shadowOf(app).denyPermissions(request.requestedPermissions);
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
        return true;
    }

    /** Scrolls a list or scroll view down by its own height, as a person's swipe would. */
    public boolean scroll(String key) {
        View v = find(key);
        if (v == null) return false;
        v.scrollBy(0, v.getHeight());
        settle();
        return true;
    }

    public boolean type(String key, String text) {
        View v = find(key);
        if (!(v instanceof EditText)) return false;
        ((EditText) v).setText(text);
        settle();
        return true;
    }

    public void back() {
        Activity a = current();
        if (a != null) a.onBackPressed();
        settle();
    }

    /** The visible texts, with their view id names, of every window on screen. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) collect(root, out);
        return out;
    }

    private void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        String id = idName(v);
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add((id.isEmpty() ? "" : id + ": ") + ((TextView) v).getText());
        } else if (!id.isEmpty() && !(v instanceof ViewGroup)) {
            out.add(id + " (" + v.getClass().getSimpleName() + ")");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws every window on screen into target/NAME.png. */
    public File shot(String name) throws Exception {
        List<View> roots = roots();
        View base = roots.isEmpty() ? null : roots.get(0);
        int w = base == null || base.getWidth() == 0 ? 480 : base.getWidth();
        int h = base == null || base.getHeight() == 0 ? 800 : base.getHeight();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (View root : roots) {
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, w, h);
            }
            root.draw(c);
        }
        File f = new File("target/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    public void print(String step) {
        Activity a = current();
        System.out.println("== " + step + " -> " + (a == null ? "(no activity)" : a.getClass().getName()));
        for (String t : texts()) System.out.println("   " + t);
        ShadowActivity.PermissionsRequest asked = pendingPermissions();
        if (asked != null) System.out.println("   (system dialog asks for " + Arrays.toString(asked.requestedPermissions) + ": allow / deny)");
    }
}
