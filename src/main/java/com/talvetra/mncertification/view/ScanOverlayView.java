/*
 * Hosts the scan overlay layout and switches between a rotating face ring (mode 0) and a liveness
 * status circle with a step progress arc. Liveness prompts are ImageViews placed on that circle.
 * advanceBlink fades out the current prompt and then places a new animated one at index
 * placedCount, while onStepCompleted increments placedCount and fades the current prompt out.
 * setTotalStep must come before any placement, since a prompt's position on the circle is
 * placedCount divided by totalStep. reset clears the prompt, the progress and placedCount.
 */
package com.talvetra.mncertification.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorviria.xscan.utils.MUIUtils;

import scan.sdk.base.Dimens;
import scan.sdk.base.Drawables;
import scan.sdk.base.Ids;
import scan.sdk.base.Layouts;
import scan.sdk.base.Logger;
import scan.sdk.base.anim.ScanViewAnim;

import java.util.HashMap;
import java.util.Map;

public class ScanOverlayView extends FrameLayout implements ScanStatusProgressView.ScanProgressListener {
    private static final String TAG = ScanOverlayView.class.getName();
    //活体检测view
    private ScanStatusCircleView statusCircleView;//活体检测环
    private ScanNormalCircleView normalCircleView;//普通刷脸环
    private ScanStatusProgressView progressView;//进度
    private ImageView blinkView;

    private Map<Integer, ImageView> stepViews = new HashMap<>();
    private int mode;//刷脸样式
    private int totalStep;//进度总步数
    /**
     * Index of the next prompt position on the circle, and also the number of completed steps.
     */
    private int placedCount;//已完成步数

    public ScanOverlayView(Context context) {
        this(context, null);
    }

    public ScanOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(Layouts.scan_overlay, this, true);
        statusCircleView = (ScanStatusCircleView) findViewById(Ids.circleView);
        progressView = (ScanStatusProgressView) findViewById(Ids.progressView);
        normalCircleView = (ScanNormalCircleView) findViewById(Ids.normalCircleView);
        progressView.setScanProgressListener(this);
    }

    /**
     * 每完成一个步骤 调用一次
     */
    public void onStepCompleted() {
        placedCount++;
        placeRightView();
    }

    private void placeRightView() {
        if (blinkView == null) {
            Logger.log(TAG, "placeRightView imageView == null");
        }

        // Fades the current prompt from 1 to 0 and removes it from the layout once the animation
        // ends.
        ScanViewAnim.animate(blinkView, 1, 0, new ScanViewAnim.AnimListener() {
            @Override
            protected void onAnimEnd() {
                removeView(blinkView);
            }

        });
    }

    //播放动画
    private void playBlinkAt(int position, int type) {
        blinkView = createBlinkView(position, MUIUtils.getDimensionPixelSize(getContext(), Dimens.guid_anim_size));
        int animRes = getBlinkAnim(type);
        // createBlinkView already set the blink drawable; this replaces it with the drawable for
        // the action type, and the cast requires that drawable to be an AnimationDrawable.
        blinkView.setBackgroundResource(animRes);
        ((AnimationDrawable) blinkView.getBackground()).start();
    }

    @Override
    public void onScanProgressAnimEnd() {
        Log.d(TAG, "onScanProgressAnimEnd: ");
    }

    public void startNormalCircle() {
        normalCircleView.startAnimation();
    }

    public void advanceBlink(int type) {
        if (blinkView != null) {
            // The new prompt is placed only after the old one has faded and been removed, and its
            // position uses placedCount as read at that moment, not at the time of this call.
            ScanViewAnim.animate(blinkView, 1, 0, new ScanViewAnim.AnimListener() {
                @Override
                protected void onAnimEnd() {
                    removeView(blinkView);
                    playBlinkAt(placedCount, type);
                }
            });
        } else {
            playBlinkAt(placedCount, type);
        }
    }

    //创建动画
    private ImageView createBlinkView(int position, int size) {
        ImageView blinkView = new ImageView(getContext());
        blinkView.setBackgroundResource(Drawables.anim_blink);

        int top = MUIUtils.getDimensionPixelSize(getContext(), Dimens.circle_y);
        int r = MUIUtils.getDimensionPixelSize(getContext(), Dimens.circle_r);

        LayoutParams layoutParams = new LayoutParams(size, size);
        addView(blinkView, layoutParams);
        // getWidth is 0 before layout, so the overlay must already be laid out for the prompt to
        // be placed around the horizontal middle.
        int centerX = getWidth() / 2;

        // The angle is measured clockwise from the top of the circle. With totalStep 4, position 0
        // gives (centerX, top - r) and position 1 gives (centerX + r, top). With totalStep 0 the
        // angle is not finite, and both casts yield 0.
        int xCenter = (int) (centerX + r * Math.sin(position * 2.0 / totalStep * Math.PI));
        int yCenter = (int) (top - r * Math.cos(position * 2.0 / totalStep * Math.PI));

        // Shifted by half the size so the view's centre, not its corner, lands on the computed
        // point.
        blinkView.setX(xCenter - size / 2);
        blinkView.setY(yCenter - size / 2);
        return blinkView;
    }

    //活体动作对应的动画
    private int getBlinkAnim(int type) {
        int animRes;
        // Only one of these single values is accepted; 0, or a combination such as 12, throws
        // IllegalArgumentException.
        switch (type) {
            case 128://向下
                animRes = Drawables.anim_down;
                break;
            case 64://向上
                animRes = Drawables.anim_up;
                break;
            case 32://左
                animRes = Drawables.anim_left;
                break;
            case 16://右
                animRes = Drawables.anim_right;
                break;
            case 8://张闭嘴
                animRes = Drawables.anim_open_mouth;
                break;
            case 4://眨眼
                animRes = Drawables.anim_blink;
                break;
            default:
                throw new IllegalArgumentException("type == 0 ?????");

        }
        return animRes;
    }

    public void setFaceState(boolean hasFaces) {
        // Face state affects only the normal ring; in any other mode it is ignored.
        if (mode == 0) {
            normalCircleView.setFaceState(hasFaces);
        }
    }

    public void reset() {
        if (blinkView != null) {
            removeView(blinkView);
            blinkView = null;
        }
        statusCircleView.setStartScan(false);
        progressView.reset();
        // Stored step views are hidden rather than removed; mode and totalStep are kept.
        for (Integer key : stepViews.keySet()) {
            ImageView iv = stepViews.get(key);
            if (iv != null) {
                iv.setVisibility(GONE);
            }
        }
        placedCount = 0;
    }

    public void startScan() {
        statusCircleView.setStartScan(true);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Mode 0 also starts a new ring animation on every call.
        if (mode == 0) {
            statusCircleView.setVisibility(GONE);
            normalCircleView.setVisibility(VISIBLE);
            normalCircleView.startAnimation();
        } else {

            statusCircleView.setVisibility(VISIBLE);
            normalCircleView.setVisibility(GONE);

        }
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
        // Once its progress has started, the progress view keeps its old total, so the two totals
        // can then differ.
        progressView.setTotalStep(totalStep);
    }
}
