// Stand-in for the vendor liveness SDK's base module (no registry serves it): its layout index, naming the app's own layout.
package scan.sdk.base;

import com.tellavo.zao.R;

/** Layouts of the scan screen (the app's resources). */
public final class Layouts {
    public static final int scan_overlay = R.layout.scan_overlay;

    private Layouts() {
    }
}
