// Stand-in for the vendor liveness SDK (no registry serves it): hands a resource preload's answer to the
// business's callback; status[0] becomes 1 when every resource is ready, else 2.
package sdk.face.certification;

import com.talvetra.mncertification.MNFCService;

import internal.kit.resource.callback.PreloadCallback;

import java.util.Map;

public class ResourcePrepareListener implements PreloadCallback {
    private final int[] status;
    private final PreloadCallback callback;

    public ResourcePrepareListener(MNFCService service, int[] status, PreloadCallback callback) {
        this.status = status;
        this.callback = callback;
    }

    @Override
    public void onPreloadResult(Map<Integer, Boolean> results) {
        status[0] = results.containsValue(false) ? 2 : 1;
        if (callback != null) {
            callback.onPreloadResult(results);
        }
    }
}
