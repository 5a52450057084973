package com.talvetra.moment.mediautils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.util.List;

/**
 * Takes frames of a video file at given times. Times are in microseconds. A file the platform
 * retriever cannot open but that decodes as an image (a GIF or still) counts as a one-second clip at
 * one frame a second showing that image.
 */
public class VideoDataRetrieverBySoft {

    /** One requested frame: its time (µs) and, after getImageByList, its image. */
    public static class Node {
        public long ptsUs;
        public int rotation;
        public Bitmap bmp;

        public Node(long ptsUs, int rotation) {
            this.ptsUs = ptsUs;
            this.rotation = rotation;
        }
    }

    private MediaMetadataRetriever retriever;
    private Bitmap still;
    private long durationUs;
    private float frameRate;
    private int width;
    private int height;
    private int rotation;

    public boolean init(String path) {
        release();
        MediaMetadataRetriever r = null;
        try {
            r = new MediaMetadataRetriever();
            r.setDataSource(path);
            String duration = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null && Long.parseLong(duration) > 0) {
                retriever = r;
                durationUs = Long.parseLong(duration) * 1000;
                String frames = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                frameRate = frames != null ? Long.parseLong(frames) * 1000000f / durationUs : 25f;
                width = parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                rotation = parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                return true;
            }
            r.release();
        } catch (Exception ignored) {
            // not a video the platform reads; try it as an image below
            if (r != null && r != retriever) {
                try {
                    r.release();
                } catch (Exception e) {
                    // already released
                }
            }
        }
        still = BitmapFactory.decodeFile(path);
        if (still == null) {
            return false;
        }
        durationUs = 1000000;
        frameRate = 1f;
        width = still.getWidth();
        height = still.getHeight();
        rotation = 0;
        return true;
    }

    public long getDuration() {
        return durationUs;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    private static int parseInt(String value) {
        return value != null ? Integer.parseInt(value) : 0;
    }

    /** Fills each node's bmp with the frame closest to its time. */
    public void getImageByList(List<Node> nodes) {
        for (Node node : nodes) {
            if (retriever != null) {
                node.bmp = retriever.getFrameAtTime(node.ptsUs, MediaMetadataRetriever.OPTION_CLOSEST);
            } else {
                node.bmp = still;
            }
        }
    }

    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
            retriever = null;
        }
        still = null;
    }
}
