package com.tellavo.zao.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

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
    /** The permission requests answered (each screen keeps its last one after it was answered). */
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Why the last tap, hold, type, enter or scroll was not done ("under a dialog", "off screen", "disabled"), else empty. */
    private String notDone = "";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStarts;
    private final List<String> toasts = new ArrayList<>();
    private int toastsSeen = ShadowToast.shownToastCount();
    /** The surface callbacks and texture listeners already told, per view (each is told once). */
    private static final Map<View, Set<Object>> surfacesTold = new WeakHashMap<>();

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
            noteToasts();
            for (View root : roots()) showSurfaces(root);
            boolean changed = runServices();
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
                if (e.caller != null && e.requestCode >= 0 && !e.caller.isFinishing()) {
                    ShadowActivity sa = shadowOf(a);
                    shadowOf(e.caller).receiveResult(e.controller.getIntent(), sa.getResultCode(), sa.getResultIntent());
                }
                // As on a device, the screen below resumes before the closing one stops: the app stays in the foreground.
                if (wasTop && !stack.isEmpty() && !current().isFinishing()) {
                    Entry top = stack.get(stack.size() - 1);
                    if (top.stopped) {
                        top.controller.restart();
                        top.controller.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                        top.stopped = false;
                    }
                    top.controller.resume();
                }
                if (!e.stopped) e.controller.stop();
                e.controller.destroy();
                changed = true;
            }
            if (!changed) return;
        }
    }

    /** Runs the services that the app started, as the system does: created once, then handed each start. */
    @SuppressWarnings("unchecked")
    private boolean runServices() {
        boolean changed = false;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; changed = true) {
            if (next.getComponent() == null) continue;
            String name = next.getComponent().getClassName();
            try {
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create();
                    services.put(name, service);
                }
                service.withIntent(next).startCommand(0, ++serviceStarts);
            } catch (ClassNotFoundException e) {
                System.out.println("! no service class " + name);
            }
        }
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; changed = true) {
            ServiceController<? extends Service> service = stopped.getComponent() == null ? null : services.remove(stopped.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        for (Map.Entry<String, ServiceController<? extends Service>> s : new ArrayList<>(services.entrySet())) {
            if (!shadowOf(s.getValue().get()).isStoppedBySelf()) continue;
            services.remove(s.getKey()).destroy();
            changed = true;
        }
        return changed;
    }

    /** Keeps the text of each toast shown since the last look (the app may show one Toast object again with new text). */
    private void noteToasts() {
        int count = ShadowToast.shownToastCount();
        if (count == toastsSeen) return;
        toastsSeen = count;
        String text = ShadowToast.getTextOfLatestToast();
        Toast toast = ShadowToast.getLatestToast();
        if (text == null && toast.getView() != null) {
            List<String> inside = new ArrayList<>();
            collect(toast.getView(), inside, false);
            text = String.join(" ", inside);
        }
        toasts.add(text);
    }

    /**
     * The system's part once a SurfaceView or TextureView is on a shown window: its surface is created and sized
     * (the view's size, or a phone screen's before layout), once for each callback or listener.
     */
    public static void showSurfaces(View v) {
        if (!v.isShown()) return;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) showSurfaces(((ViewGroup) v).getChildAt(i));
        }
        int w = v.getWidth() > 0 ? v.getWidth() : 720;
        int h = v.getHeight() > 0 ? v.getHeight() : 1280;
        Set<Object> told = surfacesTold.computeIfAbsent(v, k -> Collections.newSetFromMap(new java.util.IdentityHashMap<>()));
        if (v instanceof SurfaceView) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
                if (!told.add(cb)) continue;
                cb.surfaceCreated(holder);
                cb.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
            }
        } else if (v instanceof TextureView) {
            TextureView.SurfaceTextureListener listener = ((TextureView) v).getSurfaceTextureListener();
            if (listener != null && told.add(listener)) listener.onSurfaceTextureAvailable(new SurfaceTexture(0), w, h);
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
            drawWindows();
        } while (System.currentTimeMillis() < end);
    }

    /** As a display does each frame: draws again the shown windows whose views were invalidated (their onDraw runs). */
    public static void drawWindows() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v == null || !v.isShown() || !v.isDirty() || v.getWidth() == 0 || v.getHeight() == 0) continue;
            v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * The windows on screen, bottom first (the activity, then dialogs and pop-ups above it), stacked as a phone does:
     * a screen's own window is below the dialogs it showed before its window was added, and hides them when hidden.
     */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Set<Object> hidden = Collections.newSetFromMap(new IdentityHashMap<>());
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v == null) continue;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            int at = roots.size();
            if (lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && lp.token != null) {
                if (!v.isShown()) hidden.add(lp.token);
                for (int i = roots.size() - 1; i >= 0; i--) if (((WindowManager.LayoutParams) roots.get(i).getLayoutParams()).token == lp.token) at = i;
            }
            roots.add(at, v);
        }
        roots.removeIf(v -> !v.isShown() || hidden.contains(((WindowManager.LayoutParams) v.getLayoutParams()).token));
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

    /** Finds a shown view by id name, else by visible text (a view without text: its description, as a screen reader names an icon), topmost window first. */
    public View find(String key) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = matches(roots.get(i), key);
            if (!found.isEmpty()) return found.get(0);
        }
        return null;
    }

    /** The shown views of a window with this id name, then those with this visible text. */
    private List<View> matches(View root, String key) {
        List<View> found = new ArrayList<>();
        find(root, key, true, found);
        find(root, key, false, found);
        return found;
    }

    private void find(View v, String key, boolean byId, List<View> found) {
        if (!v.isShown()) return;
        if (byId ? key.equals(idName(v)) : TextUtils.equals(key, v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription())) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), key, byId, found);
        }
    }

    /**
     * Finds, as find does, a view that a person can touch: its area is on screen (not on a pager's page out of
     * sight) and the touch there reaches its window (no dialog, sheet or pop-up above takes it).
     */
    private View touchable(String key) {
        notDone = "";
        // "key#n": the n-th of the shown views with that id name or text (a list's rows share their ids).
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(key);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            int[] at = new int[2];
            roots.get(i).getLocationOnScreen(at);
            List<View> found = nth.matches() ? matches(roots.get(i), nth.group(1)) : matches(roots.get(i), key);
            if (nth.matches()) found = found.size() < Integer.parseInt(nth.group(2)) ? List.of() : List.of(found.get(Integer.parseInt(nth.group(2)) - 1));
            for (View v : found) {
                Rect r = onScreen(v);
                String over = r != null ? windowOver(roots, i, at[0] + r.centerX(), at[1] + r.centerY()) : "off screen";
                if (over == null) {
                    notDone = "";
                    return v;
                }
                if (notDone.isEmpty()) notDone = over;
            }
        }
        return null;
    }

    /** The part of the view's area that lies on screen, else null (off screen: a pager's page out of sight, below the screen's end). */
    private static Rect onScreen(View v) {
        Rect r = new Rect();
        return v.getGlobalVisibleRect(r) ? r : null;
    }

    /** The window above window i that takes a touch at this point of the screen, as "under a …", else null. */
    private static String windowOver(List<View> roots, int i, int x, int y) {
        for (int j = roots.size() - 1; j > i; j--) {
            View w = roots.get(j);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            // A focusable window that is touch-modal takes every touch; any other only those on its own area.
            boolean modal = (lp.flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            if (!modal && !new Rect(at[0], at[1], at[0] + w.getWidth(), at[1] + w.getHeight()).contains(x, y)) continue;
            if (lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) return "under another screen";
            boolean sub = lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
            return sub ? "under a pop-up" : "under a dialog";
        }
        return null;
    }

    /** A disabled view takes a touch without acting on it. */
    private boolean enabled(View v) {
        if (!v.isEnabled()) notDone = "disabled";
        return v.isEnabled();
    }

    /** Why the last step that touched was not done, as " (under a dialog)", else empty; asked once. */
    public String whyNotDone() {
        String why = notDone.isEmpty() ? "" : " (" + notDone + ")";
        notDone = "";
        return why;
    }

    /** Clicks the view or its nearest clickable parent; a clickable view without a click listener (a switch that flips under a finger) gets a finger's press and release at its centre. */
    public boolean tap(String key) {
        View v = touchable(key), hit = v;
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v == null || !enabled(v)) return false;
        if (v != hit || v.hasOnClickListeners()) v.performClick();
        else for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        settle();
        return true;
    }

    /** The system permission request the current screen is waiting on, if any. */
    public ShadowActivity.PermissionsRequest pendingPermissions() {
        Activity a = current();
        ShadowActivity.PermissionsRequest request = a == null ? null : shadowOf(a).getLastRequestedPermission();
        return request == null || answered.contains(request) ? null : request;
    }

    /** Answers the system permission dialog as a person does: allow or deny all that it asks for. */
    public boolean answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = pendingPermissions();
        if (request == null) return false;
        answered.add(request);
        int[] results = new int[request.requestedPermissions.length];
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        else shadowOf(app).denyPermissions(request.requestedPermissions);
        // As the system's dialog does, allowing writes to storage also grants reading it (its split permission).
        if (allow && Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The system answers through the activity's own dispatch, which also ends its pending request.
        Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, current(), "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer),
                ReflectionHelpers.ClassParameter.from(String.class, "permissions"));
        settle();
        return true;
    }

    /** Scrolls a list or scroll view down by its own height, as a person's swipe would: a collapsing header above it folds first. */
    public boolean scroll(String key) {
        View v = touchable(key);
        if (v == null) return false;
        int[] folded = new int[2];
        v.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
        v.dispatchNestedPreScroll(0, v.getHeight(), folded, null);
        v.scrollBy(0, v.getHeight() - folded[1]);
        v.stopNestedScroll();
        settle();
        return true;
    }

    /** Pages a horizontal list, pager or scroll view one screen sideways: "left" shows the next, "right" the one before. */
    public boolean scrollSideways(String key, boolean left) {
        View v = touchable(key);
        if (v == null) return false;
        int step = left ? 1 : -1;
        if (v instanceof ViewPager) ((ViewPager) v).setCurrentItem(((ViewPager) v).getCurrentItem() + step);
        else if (v instanceof ViewPager2) ((ViewPager2) v).setCurrentItem(((ViewPager2) v).getCurrentItem() + step);
        else v.scrollBy(step * v.getWidth(), 0);
        settle();
        return true;
    }

    /** The keyboard's action key on an EditText: its imeOptions action (search, send, …; done when it names none). */
    public static void pressAction(EditText edit) {
        int action = edit.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        edit.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
    }

    public boolean enter(String key) {
        View v = touchable(key);
        if (!(v instanceof EditText) || !enabled(v)) return false;
        v.requestFocus();
        pressAction((EditText) v);
        settle();
        return true;
    }

    /** A long press on the view (or its nearest parent that takes one); a disabled view takes it without acting. */
    public static boolean hold(View v) {
        while (v != null && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v != null && v.isEnabled() && v.performLongClick();
    }

    public boolean hold(String key) {
        View v = touchable(key);
        while (v != null && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v == null || !enabled(v)) return false;
        hold(v);
        settle();
        return true;
    }

    /** Puts text on the device's clipboard, as copying it in another app does. */
    public void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Finishes the screens that are open, top first: Main observes the app's config for its lifetime. */
    public void close() {
        while (current() != null) {
            current().finish();
            settle();
        }
    }

    /** Shows the sheet on a plain screen, recreates the screen as a rotation does, and tells whether the sheet came back. */
    public static boolean sheetSurvivesRotation(DialogFragment sheet) {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        sheet.show(screen.get().getSupportFragmentManager(), "sheet");
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get().getSupportFragmentManager().findFragmentByTag("sheet") != null;
    }

    /** Switches to another app and back: the shown screen pauses and stops, a second passes, then it comes back. */
    public void away() {
        if (stack.isEmpty()) return;
        List<Entry> shown = new ArrayList<>();
        for (Entry e : stack) if (!e.stopped) shown.add(e);
        Entry top = stack.get(stack.size() - 1);
        top.controller.pause();
        for (Entry e : shown) e.controller.stop();
        waitFor(1);
        for (Entry e : shown) e.controller.restart();
        top.controller.resume();
        settle();
    }

    /**
     * Does what the shown web page's script would do (Robolectric's WebView runs none): calls that method of the
     * JavaScript interface that the app added to the WebView, on the bridge's own thread as a device does.
     * Arguments are split at spaces (the last takes the rest); a String[] argument is given comma-separated.
     */
    public boolean page(String method, String args) throws Exception {
        WebView web = null;
        for (View root : roots()) web = webView(root, web);
        if (web == null) return false;
        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(web), "javascriptInterfaces");
        for (Object bridge : bridges.values()) {
            for (Method m : bridge.getClass().getMethods()) {
                if (!m.getName().equals(method) || !m.isAnnotationPresent(JavascriptInterface.class)) continue;
                Class<?>[] types = m.getParameterTypes();
                String[] given = args.isEmpty() ? new String[0] : args.split("\\s+", types.length);
                if (given.length != types.length) continue;
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == int.class ? Integer.valueOf(given[i]) : types[i] == long.class ? Long.valueOf(given[i])
                            : types[i] == boolean.class ? Boolean.valueOf(given[i]) : types[i] == String[].class ? given[i].split(",") : given[i];
                }
                Throwable[] failed = new Throwable[1];
                Thread bridgeThread = new Thread(() -> {
                    try {
                        m.invoke(bridge, values);
                    } catch (Exception e) {
                        failed[0] = e;
                    }
                }, "JavaBridge");
                bridgeThread.start();
                while (bridgeThread.isAlive()) waitFor(0.05);
                if (failed[0] != null) failed[0].printStackTrace(System.out);
                settle();
                return true;
            }
        }
        return false;
    }

    /** Follows a link of the shown web page, as a tap on it does: the page's WebViewClient is handed the URL. */
    public boolean link(String url) {
        WebView web = null;
        for (View root : roots()) web = webView(root, web);
        if (web == null) return false;
        if (!web.getWebViewClient().shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
        settle();
        return true;
    }

    /**
     * The WebView as a phone keeps it (robolectric.properties names this shadow): loading a "javascript:" URL runs the
     * script on the shown page (here kept as the last script evaluated, and listed for the printout) and leaves the
     * page's address as it was.
     */
    @Implements(WebView.class)
    public static class WebPage extends ShadowWebView {
        /** The scripts run on this page since the printout last showed them. */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url != null && url.startsWith("javascript:")) evaluateJavascript(url.substring("javascript:".length()), null);
            else super.loadUrl(url, headers);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }

        /** A phone's WebView takes the area its layout gives it (Robolectric's keeps none, so it lay off screen). */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(ViewFrame.class, realView).setFrame(left, top, right, bottom);
        }

        @ForType(View.class)
        interface ViewFrame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }
    }

    private static WebView webView(View v, WebView found) {
        if (!v.isShown()) return found;
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found = webView(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    public boolean type(String key, String text) {
        View v = touchable(key);
        if (!(v instanceof EditText) || !enabled(v)) return false;
        ((EditText) v).setText(text);
        settle();
        return true;
    }

    /** Presses back: the top dialog, sheet or pop-up that takes keys gets it first, else the current activity. */
    public void back() {
        Activity a = current();
        List<View> roots = roots();
        View top = null;
        for (int i = roots.size() - 1; i >= 0 && top == null; i--) {
            ViewGroup.LayoutParams lp = roots.get(i).getLayoutParams();
            boolean keys = !(lp instanceof WindowManager.LayoutParams) || (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
            if (keys) top = roots.get(i);
        }
        if (top != null && (a == null || top != a.getWindow().getDecorView())) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (a != null) {
            a.onBackPressed();
        }
        settle();
    }

    /** The visible texts, with their view id names, of every window on screen. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) collect(root, out, true);
        return out;
    }

    /** A window's texts (marked when off screen, as tap judges it; none of a view drawn fully transparent); a view not in a window (a toast's) by its own visibility. */
    private void collect(View v, List<String> out, boolean inWindow) {
        if ((inWindow ? !v.isShown() : v.getVisibility() != View.VISIBLE) || v.getAlpha() == 0) return;
        String id = idName(v);
        String off = inWindow && onScreen(v) == null ? " (off screen)" : "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add((id.isEmpty() ? "" : id + ": ") + ((TextView) v).getText() + off);
        } else if (v instanceof WebView) {
            out.add((id.isEmpty() ? "" : id + ": ") + "web page " + shadowOf((WebView) v).getLastLoadedUrl() + off);
        } else if (id.isEmpty() && !(v instanceof ViewGroup) && v.getContentDescription() != null) {
            out.add("[" + v.getContentDescription() + "]" + off);
        } else if (!id.isEmpty() && !(v instanceof ViewGroup)) {
            out.add(id + " (" + v.getClass().getSimpleName() + ")" + off);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out, inWindow);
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
        WebView web = null;
        for (View root : roots()) web = webView(root, web);
        Object page = web == null ? null : Shadow.extract(web);
        if (page instanceof WebPage) {
            for (String s : ((WebPage) page).scripts) System.out.println("   page script: " + s);
            ((WebPage) page).scripts.clear();
        }
        for (String t : toasts) System.out.println("   toast: " + t);
        toasts.clear();
        ShadowActivity.PermissionsRequest asked = pendingPermissions();
        if (asked != null) System.out.println("   (system dialog asks for " + Arrays.toString(asked.requestedPermissions) + ": allow / deny)");
    }
}
