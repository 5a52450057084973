// Stand-in for the vendor liveness SDK's base module (no registry serves it): its colour index, naming the app's own colours.
package scan.sdk.base;

import com.tellavo.zao.R;

/** Colours of the scan screen's rings (the app's resources). */
public final class Colors {
    public static final int normal_circle_hasface_color = R.color.normal_circle_hasface_color;
    public static final int normal_circle_noface_color = R.color.normal_circle_noface_color;
    public static final int alive_state_circle_color = R.color.alive_state_circle_color;
    public static final int progress_circle_color = R.color.progress_circle_color;

    private Colors() {
    }
}
