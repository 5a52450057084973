// Stand-in for the vendor liveness SDK's base module (no registry serves it): its drawable index, naming the app's own guide animations.
package scan.sdk.base;

import com.tellavo.zao.R;

/** The action guide animations of the scan screen (the app's resources). */
public final class Drawables {
    public static final int anim_blink = R.drawable.anim_blink;
    public static final int anim_open_mouth = R.drawable.anim_open_mouth;
    public static final int anim_left = R.drawable.anim_left;
    public static final int anim_right = R.drawable.anim_right;
    public static final int anim_up = R.drawable.anim_up;
    public static final int anim_down = R.drawable.anim_down;

    private Drawables() {
    }
}
