/*
 * Finds the zip end record of the installed APK, follows its central-directory offset to the block
 * just before the directory, checks that block's footer and walks its id/value pairs for the
 * channel entry; I/O and JSON errors reach the caller.
 */
package com.tellavo.zao.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the distribution channel that packaging writes into the APK signing block
 * (entry id 0x71777777, a JSON object with key "channel"). Null when the APK carries none.
 */
public class ChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static String getChannel(Context context) throws Exception {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) return null;
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            if (length < 22) return null;
            // End of central directory record (no zip comment expected; search the last 64 KiB otherwise).
            int tail = (int) Math.min(length, 0xFFFF + 22);
            byte[] end = new byte[tail];
            file.seek(length - tail);
            file.readFully(end);
            ByteBuffer buf = ByteBuffer.wrap(end).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            // Scanning back from the last spot where a 22-byte record fits makes the match nearest
            // the file end win.
            for (int i = tail - 22; i >= 0; i--) {
                if (buf.getInt(i) == 0x06054b50) { eocd = i; break; }
            }
            if (eocd < 0) return null;
            // Bytes 16 to 19 of the record hold the directory offset, read as unsigned.
            long cdOffset = buf.getInt(eocd + 16) & 0xFFFFFFFFL;
            if (cdOffset < 32) return null;
            byte[] footer = new byte[24];
            file.seek(cdOffset - 24);
            file.readFully(footer);
            ByteBuffer f = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            // The footer's last 16 bytes must equal fixed marker values; otherwise no such block
            // exists.
            if (f.getLong(8) != 0x20676953204b5041L || f.getLong(16) != 0x3234206b636f6c42L) return null;
            long blockSize = f.getLong(0);
            byte[] block = new byte[(int) (blockSize - 24)];
            // The footer size covers everything after the block's leading size field, so reading
            // starts blockSize bytes before the directory and stops before the footer: blockSize
            // 4096 with the directory at 100000 reads 4072 bytes from 95904.
            file.seek(cdOffset - blockSize);
            file.readFully(block);
            ByteBuffer pairs = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
            // Each pair is an 8-byte length, a 4-byte id and length minus 4 value bytes; fewer
            // than 12 bytes left ends the walk.
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                int id = pairs.getInt();
                byte[] value = new byte[(int) (pairLength - 4)];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    return new JSONObject(new String(value, Charset.forName("UTF-8"))).optString("channel", null);
                }
            }
        }
        return null;
    }
}
