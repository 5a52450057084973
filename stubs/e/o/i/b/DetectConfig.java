// Stand-in for the vendor liveness SDK (no registry serves it): the settings of its face detector.
package e.o.i.b;

import android.graphics.RectF;

public class DetectConfig {
    public int pitchLimit;
    public int yawLimit;
    public boolean enableLiveness;
    public boolean enableBlink;
    public boolean mirror;
    public RectF detectRegion;
    public boolean enableRegionCheck;
    public int previewWidth;
    public int previewHeight;

    public static DetectConfig create() {
        return new DetectConfig();
    }
}
