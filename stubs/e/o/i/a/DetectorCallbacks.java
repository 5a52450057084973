// Stand-in for the vendor liveness SDK (no registry serves it): what its face detector reports.
package e.o.i.a;

import android.graphics.RectF;

import com.dorviria.xscan.bean.MNImage;

import java.util.List;

public final class DetectorCallbacks {
    private DetectorCallbacks() {
    }

    public interface Listener {
        void onPreStartDetecting(int startStatus);

        void onFaceDetected(int startStatus, RectF box, boolean inRegion, String toast);

        void onMainFaceDetected(int type, boolean success, String reason);

        void onFaceLost();

        void onMainFaceReady();

        void onStepStart(int type, String reason);

        void onSuccess(List<MNImage> images);

        void onImagesCaptured(List<MNImage> images);

        void onFailure(int errorType, String message);
    }
}
