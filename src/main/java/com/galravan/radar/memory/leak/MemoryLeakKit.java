/*
 * Registers a lifecycle callback in innerStart and removes it in stop; each destroyed activity is
 * checked again on the main thread after the delay and, if a requested GC has not cleared it,
 * recorded as a LeakLog carrying its class name.
 */
package com.galravan.radar.memory.leak;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galravan.hook.activity.callback.ActivityHooks;
import com.galravan.hook.activity.callback.BaseLifecycleCallback;
import com.galravan.radar.core.BaseLog;
import com.galravan.radar.core.Kit;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Watches destroyed activities: one still reachable 10 s after onDestroy (and a GC) is recorded
 * as a leak (type 5).
 */
public class MemoryLeakKit extends Kit {
    private static final long CHECK_DELAY_MS = 10_000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BaseLifecycleCallback lifecycleCallback = new BaseLifecycleCallback() {
        @Override
        public void afterActivityDestroy(Activity activity) {
            watch(activity);
        }
    };

    @Override
    public void innerStart() {
        ActivityHooks.addCallback(lifecycleCallback);
    }

    private void watch(Activity activity) {
        // Only a weak reference is kept so the check itself does not hold the activity alive; the
        // class name is taken now because the reference may be cleared by the time the check runs.
        final WeakReference<Activity> ref = new WeakReference<>(activity);
        final String name = activity.getClass().getName();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runtime.gc is only a request, so an activity that simply has not been collected
                // yet can still be reported.
                Runtime.getRuntime().gc();
                // Checks queued before stop still fire; isRunning makes them record nothing.
                if (isRunning() && ref.get() != null) {
                    recordLog(new LeakLog(name));
                }
            }
        }, CHECK_DELAY_MS);
    }

    @Override
    public void stop() {
        super.stop();
        ActivityHooks.removeCallback(lifecycleCallback);
    }

    @Override
    public int getType() {
        return 5;
    }

    static class LeakLog extends BaseLog {
        private final String className;

        LeakLog(String className) {
            this.className = className;
        }

        @Override
        public int getLogType() {
            return 5;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                json.put("leakClass", className);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
