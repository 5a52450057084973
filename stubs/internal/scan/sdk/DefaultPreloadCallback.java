// Stand-in for the vendor liveness SDK (no registry serves it): the preload answer used when the caller gives
// none; it logs which resources are ready.
package internal.scan.sdk;

import android.util.Log;

import com.dorviria.xscan.MNScanner;

import internal.kit.resource.callback.PreloadCallback;

import java.util.Map;

public class DefaultPreloadCallback implements PreloadCallback {
    public DefaultPreloadCallback(MNScanner scanner) {
    }

    @Override
    public void onPreloadResult(Map<Integer, Boolean> results) {
        Log.d("MNScanner", "preload: " + results);
    }
}
