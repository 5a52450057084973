// Stand-in for the vendor liveness SDK's base module (no registry serves it): its view id index, naming the app's own ids.
package scan.sdk.base;

import com.tellavo.zao.R;

/** View ids of the scan overlay (the app's resources). */
public final class Ids {
    public static final int circleView = R.id.circleView;
    public static final int progressView = R.id.progressView;
    public static final int normalCircleView = R.id.normalCircleView;

    private Ids() {
    }
}
