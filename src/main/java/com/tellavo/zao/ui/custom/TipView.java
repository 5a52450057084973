/*
 * Draws a rectangular framing guide from corner and side-line bitmaps, and turns three orientation
 * angles into guidance states for a listener. The caller supplies frame geometry and angles
 * through the setters. Each onDraw rotates the frame by the third angle, checks the first two
 * against bounds, swaps between white and yellow bitmaps, and calls setState, which notifies the
 * listener only when the state changes. The volatile state field is shared by drawing, dismiss
 * (callable from any thread) and a delayed check, with writes guarded by synchronized blocks. Once
 * dismissed, no state change is accepted until markDone moves the state to STATE_DONE.
 */
package com.tellavo.zao.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.tellavo.zao.R;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.mm.util.thread.MainThreadExecutor;

public class TipView extends View {

    /**
     * onPrepare and onReady both come from entering STATE_INIT. onHint carries a message for each
     * other guidance state. onDismiss fires on the main thread after dismiss.
     */
    public interface TipViewListener {
        void onDismiss();

        void onReady();

        void onPrepare();

        void onHint(String message);
    }
    private TipViewListener listener;

    /**
     * The tolerance adds hysteresis. The first angle enters the range only strictly between xLower
     * and xUpper (-2 and 10), but once its side lines are yellow it stays in range until it
     * reaches -8 or 16. The second angle enters between -8 and 8 and stays until it reaches -14 or
     * 14.
     */
    private int tolerance = 6;
    private boolean lineVisible = false;
    private int xLower =  -2;
    private int xUpper =  10;
    private int yLower = -8;
    private int yUpper = 8;

    private static final int STATE_INIT = 0;
    private static final int STATE_MOVE_CLOSER = 1;
    private static final int STATE_MOVE_FARTHER = 2;
    private static final int STATE_PUT_DOWN = 3;
    private static final int STATE_LIFT_UP = 4;

    /**
     * These two states are kept apart from the guidance states 0 to 4. DISMISSED blocks setState;
     * DONE is only reached from DISMISSED and unblocks it again.
     */
    private static final int STATE_DISMISSED = 0x20;
    private static final int STATE_DONE = 0x21;

    private Point startPoint;
    private float width;
    private float height;

    private float rotateDegrees;
    private float[] eulerAngles;
    private volatile int state;

    private Paint paint;
    private Bitmap cornerWhite;
    private Bitmap cornerYellow;
    private Bitmap cornerTopLeft;
    private Bitmap cornerTopRight;
    private Bitmap cornerBottomLeft;
    private Bitmap cornerBottomRight;

    private Bitmap lineWhite;
    private Bitmap lineYellow;
    private Bitmap lineYellowThin;

    private Bitmap lineBitmap;
    private Bitmap sideBitmap;

    private int screenWidth;

    private int maxX;
    private int minX;
    private int maxY;
    private int minY;

    public TipView(Context context) {
        super(context);
        init(context);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void setShowLine(boolean open) {
        lineVisible = open;
    }

    private void init(Context context) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        reset();

        paint = new Paint();
        loadBitmaps(resources);
        loadConfig();
    }

    private void loadConfig() {
        // Reads four bounds from app key-value storage, falling back to the defaults given.
        maxX = KvStorage.getAppInt("x_max", 15);
        minX = KvStorage.getAppInt("x_min", -10);
        maxY = KvStorage.getAppInt("y_max", 13);
        minY = KvStorage.getAppInt("y_min", -13);
    }

    public void reset() {
        // Restores the default frame: a centered square half the screen width on each side. On a
        // 1080-pixel screen that is start (270, 270) with width and height 540, all angles zero
        // and no rotation.
        startPoint = new Point(screenWidth / 4, screenWidth / 4);
        width = screenWidth / 2;
        height = screenWidth / 2;
        eulerAngles = new float[]{0.0f, 0.0f, 0.0f};
        rotateDegrees = 0;
    }

    private void loadBitmaps(Resources resources) {
        Matrix matrix = new Matrix();
        // The same 90-degree matrix is reused for every rotated copy, so repeated application
        // gives 180 and 270 degrees.
        matrix.setRotate(90);
        loadLines(resources, matrix);
        loadCorners(resources, matrix);

        selectWhiteCorners();
        selectWhiteSides();
    }

    /**
     * Corner orientation by position: top-left is unrotated, top-right is rotated 90 degrees,
     * bottom-right 180, and bottom-left 270.
     */
    private void selectWhiteCorners() {
        cornerTopLeft = cornerWhite;
        cornerTopRight = cornerWhiteRotated;
        cornerBottomLeft = cornerWhiteRotated2;
        cornerBottomRight = cornerWhiteRotated3;
    }

    private void selectWhiteSides() {
        lineBitmap = lineWhite;
        sideBitmap = lineWhiteRotated;
    }

    private void selectYellowCorners() {
        cornerTopLeft = cornerYellow;
        cornerTopRight = cornerYellowRotated;
        cornerBottomLeft = cornerYellowRotated2;
        cornerBottomRight = cornerYellowRotated3;
    }

    private Bitmap cornerWhiteRotated;
    private Bitmap cornerWhiteRotated2;
    private Bitmap cornerWhiteRotated3;
    private void loadCorners(Resources resources, Matrix matrix) {
        cornerWhite = BitmapFactory.decodeResource(resources, R.mipmap.ic_photo_tip_corner_white);
        int cornerHeight = cornerWhite.getHeight();
        int cornerWidth = cornerWhite.getWidth();
        // Rotated holds the corner at 90 degrees, Rotated3 rotates that again to 180, and Rotated2
        // rotates Rotated3 again to 270. The suffixes therefore do not match the angles.
        cornerWhiteRotated = Bitmap.createBitmap(cornerWhite, 0, 0, cornerWidth, cornerHeight, matrix, true);
        cornerWhiteRotated3 = Bitmap.createBitmap(cornerWhiteRotated, 0, 0, cornerWidth, cornerHeight, matrix, true);
        cornerWhiteRotated2 = Bitmap.createBitmap(cornerWhiteRotated3, 0, 0, cornerWidth, cornerHeight, matrix, true);


        cornerYellow = BitmapFactory.decodeResource(resources, R.mipmap.ic_photo_tip_corner_yellow);
        int cornerHeightY = cornerWhite.getHeight();
        int cornerWidthY = cornerWhite.getWidth();
        cornerYellowRotated = Bitmap.createBitmap(cornerYellow, 0, 0, cornerWidthY, cornerHeightY, matrix, true);
        cornerYellowRotated3 = Bitmap.createBitmap(cornerYellowRotated, 0, 0, cornerWidthY, cornerHeightY, matrix, true);
        cornerYellowRotated2 = Bitmap.createBitmap(cornerYellowRotated3, 0, 0, cornerWidthY, cornerHeightY, matrix, true);
    }

    private Bitmap lineWhiteRotated;
    private void loadLines(Resources resources, Matrix matrix) {
        lineWhite = BitmapFactory.decodeResource(resources, R.mipmap.ic_photo_tip_line_white);
        int lineHeight = lineWhite.getHeight();
        int lineWidth = lineWhite.getWidth();

        // The rotated copy is used for the left and right side lines; the unrotated bitmap is used
        // for the top and bottom.
        lineWhiteRotated = Bitmap.createBitmap(lineWhite, 0, 0, lineWidth, lineHeight, matrix, true);

        lineYellow = BitmapFactory.decodeResource(resources, R.mipmap.ic_photo_tip_line_yellow);
        int lineHeightY = lineYellow.getHeight();
        int lineWidthY = lineYellow.getWidth();
        lineYellowRotated = Bitmap.createBitmap(lineYellow, 0, 0, lineWidthY, lineHeightY, matrix, true);

        lineYellowThin = BitmapFactory.decodeResource(resources, R.mipmap.ic_photo_tip_line_yellow_thin);
        int lineHeightYT = lineYellowThin.getHeight();
        int lineWidthYT = lineYellowThin.getWidth();
        lineYellowThinRotated = Bitmap.createBitmap(lineYellowThin, 0, 0, lineWidthYT, lineHeightYT, matrix, true);

    }


    private Bitmap lineYellowRotated;
    private Bitmap cornerYellowRotated;
    private Bitmap cornerYellowRotated2;
    private Bitmap cornerYellowRotated3;
    private Bitmap lineYellowThinRotated;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // save and restore keep the rotation from leaking past this draw. updateRotation must run
        // first because it sets lineVisible, which both drawCorners and drawIndicators read.
        canvas.save();
        updateRotation(canvas);
        drawCorners(canvas);
        drawIndicators(canvas);
        canvas.restore();
    }

    private void updateRotation(Canvas canvas) {
        // The frame is hidden when the view is dismissed or when height exceeds 0.8 of the screen
        // width, for example above 864 on a 1080-pixel screen. In that case no rotation is
        // applied.
        if (!isNotTooLarge(height)) {
            setShowLine(false);
            return;
        }
        setShowLine(true);
        // Rotates about the frame's center.
        canvas.rotate(rotateDegrees, startPoint.x + width / 2, startPoint.y + height / 2);
    }

    private void drawIndicators(Canvas canvas) {
        if (!lineVisible) {
            return;
        }
        // Equal width and height, which is what reset leaves, means no side lines or guide lines
        // are drawn.
        if (!isNotSquare()) {
            return;
        }
        // Half the amount by which height exceeds width, used to push the left and right pieces
        // outward. Width 400 and height 500 give 50 pixels on each side.
        float xExtra = (height - width) / 2;
        // The check reads the sideBitmap chosen on the previous frame, which selects the wider
        // band. The assignment here then sets the band used on the next frame.
        if (isXInRange()) {
            sideBitmap = lineYellowRotated;
        } else {
            sideBitmap = lineWhiteRotated;
            float offsetX = eulerAngles[0];
            // A positive first angle maps to STATE_MOVE_CLOSER and any other value to
            // STATE_MOVE_FARTHER. The thin guide lines are shifted vertically by twice the angle,
            // so an angle of 12 moves them 24 pixels down.
            setState(offsetX > 0 ? STATE_MOVE_CLOSER : STATE_MOVE_FARTHER);
            offsetX *= 2;
            canvas.drawBitmap(lineYellowThinRotated, startPoint.x - lineYellowThinRotated.getWidth() - xExtra, startPoint.y + height / 2 - lineYellowThinRotated.getHeight() / 2 + offsetX, paint);
            canvas.drawBitmap(lineYellowThinRotated, startPoint.x + width + xExtra, startPoint.y + height / 2 - lineYellowThinRotated.getHeight() / 2 + offsetX, paint);
        }

        if (isYInRange()) {
            lineBitmap = lineYellow;
        } else {
            lineBitmap = lineWhite;
            // The sign is flipped and then doubled, so a second angle of 9 shifts the thin top and
            // bottom guides 18 pixels left.
            float offsetY = -1 * eulerAngles[1];
            // This runs after the x check, so when both angles are out of range the stored state
            // ends as STATE_LIFT_UP, although each change on the way still notifies the listener.
            setState(STATE_LIFT_UP);
            offsetY *= 2;
            canvas.drawBitmap(lineYellowThin, startPoint.x + width / 2 - lineYellowThin.getWidth() / 2 + offsetY, startPoint.y - lineYellowThin.getHeight(), paint);
            canvas.drawBitmap(lineYellowThin, startPoint.x + width / 2 - lineYellowThin.getWidth() / 2 + offsetY, startPoint.y + height, paint);
        }

        // top vertical line
        canvas.drawBitmap(lineBitmap, startPoint.x + width / 2 - lineBitmap.getWidth() / 2, startPoint.y - lineBitmap.getHeight(), paint);
        // bottom vertical line
        canvas.drawBitmap(lineBitmap, startPoint.x + width / 2 - lineBitmap.getWidth() / 2, startPoint.y + height, paint);

        // left horizontal line
        canvas.drawBitmap(sideBitmap, startPoint.x - sideBitmap.getWidth() - xExtra, startPoint.y + height / 2 - sideBitmap.getHeight() / 2, paint);
        // right horizontal line
        canvas.drawBitmap(sideBitmap, startPoint.x + width + xExtra, startPoint.y + height / 2 - sideBitmap.getHeight() / 2, paint);

    }

    private void drawCorners(Canvas canvas) {
        float xExtra = (height - width) / 2;

        if (lineVisible) {
            // These checks use the bitmaps chosen by the previous frame's drawIndicators, because
            // drawIndicators runs after this method.
            boolean isRangeX = isXInRange();
            boolean isRangeY = isYInRange();
            // Only when both angles are in range does the frame turn yellow and enter STATE_INIT,
            // which starts the delayed onReady.
            if (isRangeX && isRangeY) {
                setState(STATE_INIT);
                selectYellowCorners();
            } else {
                selectWhiteCorners();
            }
        } else {
            // changed state
            if (state != STATE_DISMISSED) {
                // setState would ignore this anyway while dismissed; outside that state, a hidden
                // frame reports STATE_PUT_DOWN.
                setState(STATE_PUT_DOWN);
            }
            // Discards any geometry the caller set, so a hidden frame falls back to the default
            // square. With xExtra at 0, the corners sit at the frame's own edges.
            reset();

            xExtra = 0;
            selectWhiteCorners();
            selectWhiteSides();
        }

        // top left corner
        canvas.drawBitmap(cornerTopLeft, startPoint.x - xExtra, startPoint.y, paint);
        // top right corner
        canvas.drawBitmap(cornerTopRight, startPoint.x + width - cornerTopRight.getWidth() + xExtra, startPoint.y, paint);
        // bottom right corner
        canvas.drawBitmap(cornerBottomRight, startPoint.x + width - cornerBottomRight.getWidth() + xExtra, startPoint.y + height - cornerBottomRight.getHeight(), paint);
        // bottom left corner
        canvas.drawBitmap(cornerBottomLeft, startPoint.x - xExtra, startPoint.y + height - cornerBottomLeft.getHeight(), paint);
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setRoutateDegrees(float degree) {
        this.rotateDegrees = degree;
    }

    /**
     * The array needs at least three elements. Index 0 drives the x check, index 1 the y check,
     * and index 2 replaces any rotation set through setRoutateDegrees. The array is kept by
     * reference, so later writes to it by the caller show up on the next draw.
     */
    public void setEuler_angles(float[] euler_angles) {
        this.eulerAngles = euler_angles;
        rotateDegrees = euler_angles[2];
    }

    private boolean isXInRange() {
        float currentX;
        if (sideBitmap == lineYellowRotated) {
            currentX = eulerAngles[0];
            // In the wider band the result is true strictly between -8 and 16. For example, an
            // angle of 12 stays in range once yellow but would not enter it from white.
            return !(currentX >= xUpper + tolerance || currentX <= xLower - tolerance);
        }
        currentX = eulerAngles[0];
        return !(currentX >= xUpper || currentX <= xLower);
    }

    private boolean isYInRange() {
        if (state == STATE_DISMISSED) {
            return false;
        }
        float currentY;
        if (lineBitmap == lineYellow) {
            currentY = eulerAngles[1];
            return !(currentY >= yUpper + tolerance || currentY <= yLower - tolerance);
        }
        currentY = eulerAngles[1];
        return !(currentY >= yUpper || currentY <= yLower);
    }

    private boolean isNotTooLarge(float height) {
        if (state == STATE_DISMISSED) {
            return false;
        }
        // Float division, so height 900 on a 1080-pixel screen gives about 0.83, which hides the
        // frame.
        double scale = height / screenWidth;
        if (scale > 0.8) {
            return false;
        }

        return true;
    }

    private boolean isNotSquare() {
        return width != height;
    }

    public void dismiss() {
        // The check and the set happen under one lock, so when calls race only the first one
        // continues to resetAndNotify.
        synchronized (this) {
            if (state == STATE_DISMISSED) return;
            state = STATE_DISMISSED;
        }
        // invalidate and the listener are run on the main thread: directly if this call is already
        // on it, otherwise posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            resetAndNotify();
        } else {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    resetAndNotify();
                }
            });
        }
    }

    public void markDone() {
        // Only a dismissed view moves to STATE_DONE. From DONE, setState accepts changes again and
        // isNotTooLarge no longer hides the frame.
        if (state == STATE_DISMISSED) {
            state = STATE_DONE;
        }
    }

    private void resetAndNotify() {
        reset();
        invalidate();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setTipViewListener(TipViewListener listener) {
        this.listener = listener;
    }

    private void setState(int state) {
        synchronized (this) {
            // Ignores repeats of the current state and any change while dismissed. The listener is
            // called outside the lock.
            if (state == this.state || this.state == STATE_DISMISSED) {
                return;
            }
            this.state = state;
        }
        if (listener == null) {
            return;
        }

        switch (this.state) {
            case STATE_INIT:
                listener.onPrepare();
                // Delay
                MainThreadExecutor.postDelayed(hashCode(), new Runnable() {
                    @Override
                    public void run() {
                        if (TipView.this.state == STATE_INIT) {
                            listener.onReady();
                        }
                    }
                }, 400);
                break;
            default:
                String message = "";
                // Switches on the argument, which equals this.state at this point, to pick the
                // hint text for each guidance state.
                switch (state) {

                    case STATE_MOVE_CLOSER:
                        message = "\u8bf7\u7a0d\u5fae\u62ac\u4e9b\u5934";
                        break;
                    case STATE_MOVE_FARTHER:
                        message = "\u8bf7\u7a0d\u5fae\u4f4e\u4e9b\u5934";
                        break;
                    case STATE_PUT_DOWN:
                        message = "\u8bf7\u628a\u955c\u5934\u62ff\u8fdc\u4e00\u4e9b";
                        break;
                    case STATE_LIFT_UP:
                        message = "\u8bf7\u6b63\u9762\u5bf9\u7740\u955c\u5934";
                        break;
                }
                listener.onHint(message);
                break;
        }
    }
}
