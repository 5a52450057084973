// Stand-in for the vendor liveness SDK (no registry serves it): its resource dispatcher. The liveness models
// cannot be had here, so no resource is ever ready: every preload answers false for each id.
package internal.kit.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import internal.kit.resource.callback.PreloadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new ArrayList<>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Runnable onInitialized) {
        main.post(onInitialized);
    }

    public void register(Object listener) {
        listeners.add(listener);
    }

    public boolean isReady(int resourceId) {
        return false;
    }

    public void prepare(PreloadCallback callback, int... resourceIds) {
        preload(callback, resourceIds);
    }

    public void preload(final PreloadCallback callback, int... resourceIds) {
        final Map<Integer, Boolean> results = new HashMap<>();
        for (int id : resourceIds) {
            results.put(id, isReady(id));
        }
        main.post(() -> callback.onPreloadResult(results));
    }
}
