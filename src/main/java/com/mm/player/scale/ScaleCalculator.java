package com.mm.player.scale;

import android.graphics.Matrix;

/** Builds the TextureView transform that scales the stretched video about the view's centre. */
public class ScaleCalculator {
    private final Size view;
    private final Size video;

    public ScaleCalculator(Size view, Size video) {
        this.view = view;
        this.video = video;
    }

    /** scaleX/scaleY are relative to the view-filling stretch; type is the caller's scale mode. */
    public Matrix buildMatrix(float scaleX, float scaleY, int type) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, view.width / 2f, view.height / 2f);
        return matrix;
    }
}
