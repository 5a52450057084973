// Stand-in for the liveness SDK's loading renderer factory, which no registry serves: every type
// gets the one plain arc renderer.
package internal.kit.certification.view.loading;

import android.content.Context;
import android.graphics.Color;

public final class LoadingRendererFactory {
    private LoadingRendererFactory() {
    }

    public static LoadingRenderer createRenderer(Context context, int type) {
        float stroke = 3 * context.getResources().getDisplayMetrics().density;
        return new LoadingRenderer(Color.rgb(0x1E, 0x88, 0xE5), stroke);
    }
}
