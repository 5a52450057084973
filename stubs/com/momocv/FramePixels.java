// Part of the stand-in for the native momocv SDK: reads a frame's brightness on a grid, so the
// stand-in detectors compute their answers from the pixels (a blank frame has no face).
package com.momocv;

public final class FramePixels {
    public static final int GRID = 64;

    private FramePixels() {
    }

    /** Luminance on a GRID x GRID grid over the frame, or null when the frame holds no data. */
    public static int[][] lumaGrid(byte[] data, int width, int height, int step, int format) {
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        int[][] grid = new int[GRID][GRID];
        for (int gy = 0; gy < GRID; gy++) {
            int y = (int) ((gy + 0.5f) * height / GRID);
            for (int gx = 0; gx < GRID; gx++) {
                int x = (int) ((gx + 0.5f) * width / GRID);
                grid[gy][gx] = luma(data, x, y, width, step, format);
            }
        }
        return grid;
    }

    private static int luma(byte[] data, int x, int y, int width, int step, int format) {
        if (format == 4) { // RGBA32
            int rowBytes = step > 0 ? step : width * 4;
            int i = y * rowBytes + x * 4;
            if (i + 2 >= data.length) return 0;
            int r = data[i] & 0xff, g = data[i + 1] & 0xff, b = data[i + 2] & 0xff;
            return (r * 299 + g * 587 + b * 114) / 1000;
        }
        // NV21 / gray: the first plane holds the luminance
        int rowBytes = step > 0 ? step : width;
        int i = y * rowBytes + x;
        return i < data.length ? data[i] & 0xff : 0;
    }

    /**
     * Bounding box {left, top, right, bottom} in frame pixels of the cells that differ from the
     * frame's border colour, or null when the frame is blank.
     */
    public static float[] subjectRect(int[][] grid, int width, int height) {
        if (grid == null) return null;
        long sum = 0;
        int n = 0;
        for (int i = 0; i < GRID; i++) {
            sum += grid[0][i] + grid[GRID - 1][i] + grid[i][0] + grid[i][GRID - 1];
            n += 4;
        }
        int background = (int) (sum / n);
        int minX = GRID, minY = GRID, maxX = -1, maxY = -1, count = 0;
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                if (Math.abs(grid[gy][gx] - background) > 24) {
                    count++;
                    minX = Math.min(minX, gx);
                    maxX = Math.max(maxX, gx);
                    minY = Math.min(minY, gy);
                    maxY = Math.max(maxY, gy);
                }
            }
        }
        if (count < GRID * GRID / 100) {
            return null;
        }
        float cw = width / (float) GRID, ch = height / (float) GRID;
        return new float[]{minX * cw, minY * ch, (maxX + 1) * cw, (maxY + 1) * ch};
    }

    /** Mean luminance of the cells inside rect. */
    public static float meanLuma(int[][] grid, float[] rect, int width, int height) {
        long sum = 0;
        int n = 0;
        for (int gy = 0; gy < GRID; gy++) {
            float y = (gy + 0.5f) * height / GRID;
            for (int gx = 0; gx < GRID; gx++) {
                float x = (gx + 0.5f) * width / GRID;
                if (rect == null || (x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3])) {
                    sum += grid[gy][gx];
                    n++;
                }
            }
        }
        return n == 0 ? 0 : sum / (float) n;
    }
}
