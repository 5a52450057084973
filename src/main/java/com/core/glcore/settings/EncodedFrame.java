/*
 * Wraps one encoded buffer together with its MediaCodec BufferInfo, either allocating an empty
 * heap buffer, adopting a caller's buffer, or copying bytes out of one.
 */
package com.core.glcore.settings;

import android.media.MediaCodec.BufferInfo;

import java.nio.ByteBuffer;

public class EncodedFrame {
    private ByteBuffer data = null;
    private BufferInfo bufferInfo = null;
    private int index = -1;

    public EncodedFrame(int maxInputSize) {
        data = ByteBuffer.allocate(maxInputSize);
        bufferInfo =  new BufferInfo();
    }

    public EncodedFrame(ByteBuffer data) {
        this.data = data;
        bufferInfo =  new BufferInfo();
    }

    /**
     * Copies info.size bytes starting at position 0 of the source, leaving the source's position
     * advanced by that count; throws BufferUnderflowException if fewer bytes remain.
     */
    public EncodedFrame(ByteBuffer data, BufferInfo info) {
        this.data = ByteBuffer.allocate(info.size);
        data.position(0);
        data.get(this.data.array(), 0, info.size);
        this.data.rewind();
        bufferInfo =  new BufferInfo();
        bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
    }

    /**
     * The argument order differs from BufferInfo.set, which takes offset before size.
     */
    public void update(int size, int offset, int flags, long presentationTimeUs , int index) {
        bufferInfo.set(offset, size, presentationTimeUs, flags);
        this.index = index;
    }


    public ByteBuffer getData() {
        return this.data;
    }

    public void setData(ByteBuffer data) {
        this.data = data;
    }

    public BufferInfo getBufferInfo() {
        return this.bufferInfo;
    }
}
