package com.talvetra.mncertification;

import android.hardware.Camera;

import java.util.Comparator;

/** Orders preview sizes by how close their width/height ratio is to the target ratio. */
final class RatioComparator implements Comparator<Camera.Size> {
    private final float ratio;

    RatioComparator(CertificationActivity activity, float ratio) {
        this.ratio = ratio;
    }

    private float diff(Camera.Size size) {
        return Math.abs(size.width * 1.0f / size.height - ratio);
    }

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        return Float.compare(diff(a), diff(b));
    }
}
