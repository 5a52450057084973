// Stand-in for the vendor liveness SDK (no registry serves it): the answer to a preload of its model
// resources, one entry per resource id (true when ready).
package internal.kit.resource.callback;

import java.util.Map;

public interface PreloadCallback {
    void onPreloadResult(Map<Integer, Boolean> results);
}
