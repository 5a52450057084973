// Stand-in for the image-processing library's GL view (project.android.imageprocessing
// .FastImageGLTextureView, a vendor fork of AndroidFastImageProcessing, not served by Maven Central):
// a plain TextureView; nothing renders into it on this host.
package project.android.imageprocessing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class FastImageGLTextureView extends TextureView {

    public FastImageGLTextureView(Context context) {
        super(context);
    }

    public FastImageGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
