/*
 * Draws a seek-bar thumb at a fixed vertical position and a movable horizontal one, either as one
 * of two bitmaps or as a filled circle. The owning view moves it with setPosX, toggles press and
 * release around touches, asks hitTest whether a touch lands on it, and calls draw to paint the
 * current state.
 */
package com.tellavo.zao.video.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;

public class SeekThumb {
	private boolean pressed = false;

	private boolean useBitmap;
	private int normalColor, pressedColor;
	private Bitmap normalBitmap, pressedBitmap;
	private Paint normalPaint, pressedPaint;
	private float radius;

	private final float halfWidth, halfHeight, pressedHalfWidth, pressedHalfHeight;

	private final float touchSlop;

	private float posX;
	private final float posY;


	public SeekThumb(Context context,
					 float posY,
					 int normalColor, int pressedColor,
					 float radius,
					 int normalBitmapId, int pressedBitmapId) {

		Resources resources = context.getResources();

		// Each state is scaled from its own decoded resource
		Bitmap bmp = BitmapFactory.decodeResource(resources, normalBitmapId);
		Bitmap pressedBmp = BitmapFactory.decodeResource(resources, pressedBitmapId);
		// Both bitmaps are decoded and scaled to half their width at full height in either mode,
		// because the half-size fields below come from them even when a circle is drawn.
		normalBitmap = scaleBitmap(bmp, bmp.getWidth()/2, bmp.getHeight());
		pressedBitmap = scaleBitmap(pressedBmp, pressedBmp.getWidth()/2, pressedBmp.getHeight());

		// A radius and both colors of -1 mean nothing was set, so the bitmaps are drawn. Any other
		// value switches to circle mode and fills in defaults for the unset ones.
		if ((radius == -1) && normalColor == -1 && pressedColor == -1) { // not set colors
			useBitmap = true;
		} else {
			useBitmap = false;
			if (radius == -1) radius = 14;
			this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, resources.getDisplayMetrics());

			if (normalColor == -1) normalColor = 0xff33b5e5;
			this.normalColor = normalColor;

			if (pressedColor == -1) pressedColor = 0xff33b5e5;
			this.pressedColor = pressedColor;

			normalPaint = new Paint();
			normalPaint.setColor(this.normalColor);
			normalPaint.setAntiAlias(true);

			pressedPaint = new Paint();
			pressedPaint.setColor(this.pressedColor);
			pressedPaint.setAntiAlias(true);
		}
		this.halfWidth = normalBitmap.getWidth() / 2.0F;
		this.halfHeight = normalBitmap.getHeight() / 2.0F;
		this.pressedHalfWidth = pressedBitmap.getWidth() / 2.0F;
		this.pressedHalfHeight = pressedBitmap.getHeight() / 2.0F;

		// This uses the dp radius before conversion, which is still -1 in bitmap mode, so the slop
		// is at least 24 dp. For example, a radius of 30 gives 30 dp, and bitmap mode gives 24 dp.
		int touchSlop = (int) Math.max(24, radius);
		this.touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, touchSlop, resources.getDisplayMetrics());

		this.posX = halfWidth;
		this.posY = posY;
	}

	public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		int height = origin.getHeight();
		int width = origin.getWidth();
		float scaleWidth = ((float)newWidth) / width;
		float scaleHeight = ((float)newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
	}

	public float getHalfWidth() {
		return this.halfWidth;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosX() {
		return this.posX;
	}

	public boolean isPressed() {
		return this.pressed;
	}

	public void press() {
		this.pressed = true;
	}

	public void release() {
		this.pressed = false;
	}

	/**
	 * The hit area is a square around the thumb, not a circle. With a 48 px slop, a touch 40 px to
	 * the right and 10 px up still hits.
	 */
	public boolean hitTest(float x, float y) {
		return (Math.abs(x - this.posX) <= this.touchSlop) && (Math.abs(y - this.posY) <= this.touchSlop);
	}

	public void draw(Canvas canvas) {
		if (useBitmap) {
			Bitmap bmp = pressed ? pressedBitmap : normalBitmap;
			// Each bitmap is centered on the position using its own half-size, because the pressed
			// image may differ in size.
			if (pressed) canvas.drawBitmap(bmp, this.posX - this.pressedHalfWidth, this.posY - this.pressedHalfHeight, null);
			else canvas.drawBitmap(bmp, this.posX - this.halfWidth, this.posY - this.halfHeight, null);
		} else {
			if (pressed) canvas.drawCircle(this.posX, this.posY, this.radius, pressedPaint);
			else canvas.drawCircle(this.posX, this.posY, this.radius, normalPaint);
		}
	}
}
