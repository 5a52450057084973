/*
 * Immutable width-height pair compared by value and printed as width x height.
 */
package com.core.glcore.settings;

public final class Size2 {
    private final int width;
    private final int height;

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        } else if(this == obj) {
            return true;
        } else if(obj instanceof Size2) {
            Size2 other = (Size2)obj;
            return this.width == other.width && this.height == other.height;
        } else {
            return false;
        }
    }

    public String toString() {
        return this.width + "x" + this.height;
    }

    public int hashCode() {
        // Swaps the 16-bit halves of width and XORs in height: for 640 × 480, 640 << 16 is
        // 41,943,040 and 640 >>> 16 is 0, so the hash is 41,943,040 ^ 480 = 41,943,520.
        return this.height ^ (this.width << 16 | this.width >>> 16);
    }
}
