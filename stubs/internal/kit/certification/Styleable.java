// Stand-in for the liveness SDK's resource index (internal.kit.certification.Styleable), which no
// registry serves: it names the app's own LoadingView attributes.
package internal.kit.certification;

import com.tellavo.zao.R;

public final class Styleable {
    public static final int[] LoadingView = R.styleable.LoadingView;
    public static final int LoadingView_loading_renderer = R.styleable.LoadingView_loading_renderer;

    private Styleable() {
    }
}
