// Stand-in for the vendor liveness SDK (no registry serves it): its face and liveness detector. Its native
// models cannot be had here, so it never finds a face and never verifies: every frame it is given
// while running is reported as status -1 (no face in place).
package e.o.i.a;

import android.content.Context;

import e.o.i.b.DetectConfig;

public class FaceDetector {
    private DetectorCallbacks.Listener listener;
    private boolean running;
    private boolean released;

    public FaceDetector(Context context, int type, int totalSteps) {
    }

    public void setListener(DetectorCallbacks.Listener listener) {
        this.listener = listener;
    }

    public void resume() {
        running = !released;
    }

    public void stop() {
        running = false;
    }

    public void release() {
        running = false;
        released = true;
    }

    public void detectFrame(byte[] frame, DetectConfig config) {
        if (running && listener != null && frame != null) {
            listener.onPreStartDetecting(-1);
        }
    }
}
