package com.tellavo.zao.video.media;

import android.graphics.Matrix;
import android.util.Size;

/**
 * Builds a Matrix for content that is already stretched to fill the view. Its factors undo that
 * stretch for the chosen scale type.
 */
public class ScaleTypeMatrix {
    private Size viewSize;
    private Size contentSize;

    public ScaleTypeMatrix(Size viewSize, Size contentSize) {
        this.viewSize = viewSize;
        this.contentSize = contentSize;
    }

    /**
     * Calculate Matrix for the Scaletype of View Control (ImageView,VideoView and etc).
     *
     * @param scaleType Scaletype of View Control.
     * @return Calculate Matrix. When scaleType is invalid, return null.
     */
    public Matrix getScaleMatrix(int scaleType) {
        // Any value other than these three returns null.
        switch (scaleType) {
            case 4:
                return this.fitCenterMatrix();
            case 25:
                return this.cropCenterMatrix(25);
            case 2:
                return this.originalSizeMatrix();
        }
        return null;
    }

    private Matrix buildMatrix(float sx, float sy, float px, float py) {
        Matrix mat = new Matrix();
        mat.setScale(sx, sy, px, py);
        return mat;
    }

    private Matrix buildScaledMatrix(float sx, float sy, int scaleType) {
        switch (scaleType) {
            case 25:
            case 4:
                // Pivoting on the view center keeps the scaled content centered. Type 2 pivots on
                // the top-left with no scaling.
                return this.buildMatrix(sx, sy, viewSize.getWidth() / 2f, viewSize.getHeight() / 2f);
            case 2:
                return this.buildMatrix(sx, sy, 0f, 0f);
            default:
                throw new IllegalArgumentException("Illegal ScalableType");
        }
    }

    /**
     * Calculate a Matrix to fit-center the input content.
     */
    private Matrix fitCenterMatrix() {
        // Scale so that the content is inside the View.
        float scaleX = ((float) viewSize.getWidth()) / contentSize.getWidth();
        float scaleY = ((float) viewSize.getHeight()) / contentSize.getHeight();
        // Example: a 1080x1920 view with 1920x1080 content gives scaleX 0.5625 and scaleY 1.78.
        // The min is 0.5625, so the result is sx 1 and sy 0.316, which letterboxes the content.
        float scale = Math.min(scaleX, scaleY);
        scaleX = scale / scaleX;
        scaleY = scale / scaleY;
        return this.buildScaledMatrix(scaleX, scaleY, 4);
    }

    private Matrix originalSizeMatrix() {
        return this.buildScaledMatrix(1f, 1f, 2);
    }

    /**
     * Calculate a Matrix to crop-center the input content.
     */
    private Matrix cropCenterMatrix(int scaleType) {
        // Scale so that the content covers the whole View.
        float scaleX = ((float) viewSize.getWidth()) / contentSize.getWidth();
        float scaleY = ((float) viewSize.getHeight()) / contentSize.getHeight();
        // Taking the max makes the content cover the view. The overflow is cropped equally on both
        // sides because of the center pivot.
        float scale = Math.max(scaleX, scaleY);
        scaleX = scale / scaleX;
        scaleY = scale / scaleY;
        return this.buildScaledMatrix(scaleX, scaleY, scaleType);
    }
}
