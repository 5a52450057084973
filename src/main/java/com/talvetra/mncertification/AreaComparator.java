package com.talvetra.mncertification;

import android.hardware.Camera;

import java.util.Comparator;

/** Orders preview sizes from the largest area down. */
final class AreaComparator implements Comparator<Camera.Size> {
    AreaComparator(CertificationActivity activity) {
    }

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        return Long.compare((long) b.width * b.height, (long) a.width * a.height);
    }
}
