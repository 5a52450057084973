// Stand-in for the vendor liveness SDK's base module (no registry serves it): its view fade animation.
package scan.sdk.base.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/** Fades a view of the scan screen from one alpha to another. */
public final class ScanViewAnim {

    private ScanViewAnim() {
    }

    public abstract static class AnimListener {
        protected abstract void onAnimEnd();
    }

    public static void animate(View view, float fromAlpha, float toAlpha, final AnimListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }
        });
        animator.start();
    }
}
