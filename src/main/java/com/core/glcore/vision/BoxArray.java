/*
 * Serializable holder for an MMBox array, stored and returned by reference.
 */
package com.core.glcore.vision;

import com.momocv.MMBox;

import java.io.Serializable;

public class BoxArray implements Serializable {

    private MMBox[] boxes = null;

    public void setBoxes(MMBox[] boxes) {
        this.boxes = boxes;
    }

    public MMBox[] getBoxes() {
        return this.boxes;
    }
}
