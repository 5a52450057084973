/*
 * Covers the whole view in opaque white except a transparent circle, so what lies beneath shows
 * only through that hole. The rectangle and circle share one path filled with the even-odd rule,
 * so the area covered by both is left empty. The circle's y centre and radius come from dimension
 * resources once, in the constructor; the x centre and the path are rebuilt in onSizeChanged,
 * which must run before onDraw because onDraw only draws the stored path.
 */
package com.talvetra.mncertification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dorviria.xscan.app.MAppContext;
import com.dorviria.xscan.utils.MUIUtils;

import scan.sdk.base.Dimens;
import scan.sdk.base.Logger;

/**
 * 中间的遮罩view
 */
public class ScanMaskView extends View {
    Paint paint;
    Path path;

    Context context;
    int width, height;

    int centerX, centerY;//圆心x和Y、半径
    int radius;

    public ScanMaskView(Context context) {
        this(context, null);

    }

    public ScanMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        try {
            centerY = MUIUtils.getDimensionPixelSize(getContext(), Dimens.circle_y);
            radius = MUIUtils.getDimensionPixelSize(getContext(), Dimens.circle_mask_ratio);
        } catch (Exception e) {
            Logger.log("MNFC_SDK", "ScanMaskView: context为空了？？？？？？？");
            MAppContext.init(context.getApplicationContext());
            centerY = 0;
            radius = 0;
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Only the x centre follows the view size: a 1080 px wide view gives 540, while y stays at
        // the resource value whatever the height.
        centerX = width / 2;
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, width, height, Path.Direction.CW);

        path.addCircle(centerX, centerY, radius, Path.Direction.CW);//添加中间圆
    }

}
