package com.galravan.radar.memory.leak;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galravan.radar.core.BaseLog;
import com.galravan.radar.core.Kit;
import com.galravan.radar.core.Radar;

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
    private Application.ActivityLifecycleCallbacks callbacks;

    @Override
    public void innerStart() {
        Application app = (Application) Radar.getContext().getApplicationContext();
        callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                watch(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        };
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    private void watch(Activity activity) {
        final WeakReference<Activity> ref = new WeakReference<>(activity);
        final String name = activity.getClass().getName();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Runtime.getRuntime().gc();
                if (isRunning() && ref.get() != null) {
                    recordLog(new LeakLog(name));
                }
            }
        }, CHECK_DELAY_MS);
    }

    @Override
    public void stop() {
        super.stop();
        if (callbacks != null) {
            ((Application) Radar.getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(callbacks);
            callbacks = null;
        }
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
