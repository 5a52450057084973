// Stand-in for the vendor liveness SDK (no registry serves it): the answer to a live-image upload.
package internal.scan.sdk.alive;

import android.util.Log;

public class ImageUploadCallback {
    private final Object owner;

    public ImageUploadCallback(Object owner) {
        this.owner = owner;
    }

    public void onResult(boolean success) {
        Log.d("AliveDetector", owner + " upload " + (success ? "done" : "failed"));
    }
}
