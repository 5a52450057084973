/*
 * An image view that scales its drawable to the view's width and pins it to the top-left corner,
 * so anything taller than the view is cut off at the bottom. The matrix is recomputed in setFrame
 * each time bounds are set, before the base class stores them.
 */
package com.tellavo.zao.video.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCropImageView extends AppCompatImageView {

  public TopCropImageView(Context context) {
    super(context);
    configure();
  }

  public TopCropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    configure();
  }

  public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    configure();
  }

  private void configure() {
    setScaleType(ImageView.ScaleType.MATRIX);
  }

  @Override
  protected boolean setFrame(int l, int t, int r, int b) {
    Drawable drawable = getDrawable();
    if (drawable == null) {
      return super.setFrame(l, t, r, b);
    }
    Matrix matrix = getImageMatrix();
    // Example: a 540-wide image in a 1080-wide view gets a scale of 2 on both axes, keeping its
    // aspect ratio.
    float scaleFactor = ((float) (r - l)) / drawable.getIntrinsicWidth();
    matrix.setScale(scaleFactor, scaleFactor, 0, 0);
    setImageMatrix(matrix);
    return super.setFrame(l, t, r, b);
  }

}
