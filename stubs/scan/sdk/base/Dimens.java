// Stand-in for the vendor liveness SDK's base module (no registry serves it): its dimension index, naming the app's own dimensions.
package scan.sdk.base;

import com.tellavo.zao.R;

/** Dimensions of the scan screen's views (the app's resources). */
public final class Dimens {
    public static final int circle_y = R.dimen.circle_y;
    public static final int circle_r = R.dimen.circle_r;
    public static final int circle_mask_ratio = R.dimen.circle_mask_ratio;
    public static final int guid_anim_size = R.dimen.guid_anim_size;
    public static final int stroke_width_normal_circle = R.dimen.stroke_width_normal_circle;
    public static final int stroke_width_alive_status_circle = R.dimen.stroke_width_alive_status_circle;
    public static final int stroke_width_progress_circle = R.dimen.stroke_width_progress_circle;

    private Dimens() {
    }
}
