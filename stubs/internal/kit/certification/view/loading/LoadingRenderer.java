// Stand-in for the liveness SDK's loading renderer (internal.kit.certification.view.loading), which
// no registry serves: one plain renderer, an arc that turns with the animation's progress.
package internal.kit.certification.view.loading;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class LoadingRenderer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();

    public LoadingRenderer(int color, float strokeWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color == 0 ? Color.GRAY : color);
        paint.setStrokeWidth(strokeWidth);
    }

    /** Draws the arc at the given progress (0..1 of a turn) inside the bounds. */
    public void draw(Canvas canvas, Rect bounds, float progress) {
        float inset = paint.getStrokeWidth() / 2;
        arc.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        canvas.drawArc(arc, progress * 360f, 270f, false, paint);
    }
}
