/*
 * Encodes a video as a looping GIF. convertToGif samples frames with MediaMetadataRetriever and
 * shrinks them with scale(). write() emits the header, palette, loop extension and one image per
 * frame. writeImage maps pixels to palette indices and LZW-compresses them, and BlockWriter packs
 * the codes into sub-blocks.
 */
package com.tellavo.zao.util.quantizer;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a short video into an animated GIF: frames are taken every FRAME_MS, scaled to at most
 * MAX_SIDE pixels, quantized to a fixed 216-colour palette and LZW-encoded.
 */
public class GifConverter {

    private static final int FRAME_MS = 100;
    /**
     * With FRAME_MS of 100, this caps sampling at the first 6 seconds: t runs 0, 100, … 5900.
     */
    private static final int MAX_FRAMES = 60;
    private static final int MAX_SIDE = 240;

    /** Returns false when no frame could be read or the file could not be written. */
    public static boolean convertToGif(File videoFile, File gifFile) {
        List<Bitmap> frames = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFile.getAbsolutePath());
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration gives 0, so only t = 0 is tried; an unparsable one throws, which
            // is caught below as a failure.
            long duration = durationText == null ? 0 : Long.parseLong(durationText);
            for (long t = 0; t <= duration && frames.size() < MAX_FRAMES; t += FRAME_MS) {
                // getFrameAtTime takes microseconds, hence the *1000; OPTION_CLOSEST asks for the
                // frame nearest t rather than a key frame.
                Bitmap frame = retriever.getFrameAtTime(t * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame != null) {
                    frames.add(scale(frame));
                }
            }
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frames.isEmpty()) {
            return false;
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(gifFile))) {
            write(frames, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static Bitmap scale(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int side = Math.max(w, h);
        if (side <= MAX_SIDE) {
            return frame;
        }
        // Keeps the aspect ratio with the longer side at MAX_SIDE: 1280x720 gives 240x135. Integer
        // division truncates, and Math.max keeps each side at least 1.
        return Bitmap.createScaledBitmap(frame, Math.max(1, w * MAX_SIDE / side), Math.max(1, h * MAX_SIDE / side), true);
    }

    static void write(List<Bitmap> frames, OutputStream out) throws IOException {
        int width = frames.get(0).getWidth();
        int height = frames.get(0).getHeight();
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(0xF7); // global colour table of 256 entries
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            // Entries 0-215 form a 6x6x6 cube in steps of 51, with red c/36, green (c/6)%6 and
            // blue c%6. Entries 216-255 repeat entry 215 (white) and are never referenced.
            int c = Math.min(i, 215);
            out.write((c / 36) * 51);
            out.write(((c / 6) % 6) * 51);
            out.write((c % 6) * 51);
        }
        // loop forever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // Sub-block of 3 bytes: 1, then loop count 0 (meaning repeat forever), then the block
        // terminator.
        out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
        for (Bitmap frame : frames) {
            // Graphic control extension: 4 data bytes, flags 0, then the delay in hundredths of a
            // second (100 ms gives 10), transparent index 0 and a terminator.
            out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x00});
            writeShort(out, FRAME_MS / 10);
            out.write(new byte[]{0x00, 0x00});
            out.write(0x2C);
            writeShort(out, 0);
            writeShort(out, 0);
            writeShort(out, width);
            writeShort(out, height);
            out.write(0x00);
            writeImage(frame, width, height, out);
        }
        out.write(0x3B);
    }

    private static void writeImage(Bitmap frame, int width, int height, OutputStream out) throws IOException {
        int[] pixels = new int[width * height];
        // Frames of another size are rescaled to the first frame's size, because getPixels below
        // reads exactly width*height pixels.
        Bitmap src = frame.getWidth() == width && frame.getHeight() == height
                ? frame : Bitmap.createScaledBitmap(frame, width, height, true);
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        out.write(8); // LZW minimum code size
        BlockWriter blocks = new BlockWriter(out);
        final int clear = 256;
        final int eoi = 257;
        int next = eoi + 1;
        int codeSize = 9;
        // Maps (prefix code, next index) to its code; prefix is below 4096 and k below 216, so
        // (prefix << 8) | k is unique.
        HashMap<Integer, Integer> table = new HashMap<>();
        blocks.emit(clear, codeSize);
        int prefix = paletteIndex(pixels[0]);
        for (int i = 1; i < pixels.length; i++) {
            int k = paletteIndex(pixels[i]);
            int key = (prefix << 8) | k;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            blocks.emit(prefix, codeSize);
            // When codes reach 4096, the 12-bit limit, a clear code is sent and the table restarts
            // at 258 with 9-bit codes.
            if (next == 4096) {
                blocks.emit(clear, codeSize);
                next = eoi + 1;
                codeSize = 9;
                table.clear();
            } else {
                // The width grows once the next code no longer fits: at next = 512, codes become
                // 10 bits.
                if (next >= (1 << codeSize)) {
                    codeSize++;
                }
                table.put(key, next++);
            }
            prefix = k;
        }
        blocks.emit(prefix, codeSize);
        blocks.emit(eoi, codeSize);
        blocks.finish();
        out.write(0x00);
    }

    private static int paletteIndex(int argb) {
        // Each channel maps to 0-5 by value*6/256, so 255 gives 5 and 127 gives 2; white becomes
        // 5*36+5*6+5 = 215.
        int r = ((argb >> 16) & 0xFF) * 6 / 256;
        int g = ((argb >> 8) & 0xFF) * 6 / 256;
        int b = (argb & 0xFF) * 6 / 256;
        return r * 36 + g * 6 + b;
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /** Packs codes least-significant bit first into data sub-blocks of at most 255 bytes. */
    private static final class BlockWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockLength;
        /**
         * Pending bits, least significant first. Fewer than 8 remain between calls, so a 12-bit
         * code shifted in fits within 20 bits.
         */
        private int bits;
        private int bitCount;

        BlockWriter(OutputStream out) {
            this.out = out;
        }

        void emit(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        void finish() throws IOException {
            // Pads the last partial byte with zeros and writes a final short sub-block; the caller
            // writes the terminator.
            if (bitCount > 0) {
                put(bits & 0xFF);
            }
            if (blockLength > 0) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
            }
        }

        private void put(int b) throws IOException {
            block[blockLength++] = (byte) b;
            if (blockLength == 255) {
                out.write(255);
                out.write(block, 0, 255);
                blockLength = 0;
            }
        }
    }
}
