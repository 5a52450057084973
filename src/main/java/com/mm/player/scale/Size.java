/*
 * A mutable width and height pair used for view and video sizes.
 */
package com.mm.player.scale;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
