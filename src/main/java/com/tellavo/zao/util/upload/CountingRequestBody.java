/*
 * Wraps an OkHttp RequestBody so that writing it reports progress. The content type and length
 * pass through from the delegate, while writeTo routes the delegate's bytes through a CountingSink
 * that reports cumulative bytes and the total length to the listener after each write.
 */
package com.tellavo.zao.util.upload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 用于上传文件时，监听上传的进度
 *
 */
public class CountingRequestBody extends RequestBody {
    /**
     * 监听上传的进度
     */
    public interface ProgressListener {
        void onProgress(long bytesWrite, long contentLength);
    }

    private final RequestBody delegate;
    private final ProgressListener listener;
    private long contentLength = -1;

    public CountingRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        // The -1 sentinel means not yet known; if the delegate also reports -1 or throws, the
        // lookup is repeated on later calls.
        if (contentLength < 0) {
            try {
                contentLength = delegate.contentLength();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        // The buffer holds bytes until it is flushed, so the flush after this call pushes the tail
        // through CountingSink; without it the final progress callback would not reach the total.
        delegate.writeTo(bufferedSink);
        //记得调用flush()
        bufferedSink.flush();
    }

    final class CountingSink extends ForwardingSink {

        /**
         * Kept per sink instance, so each writeTo call, such as a retried request, counts again
         * from zero.
         */
        private long bytesWritten = 0;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);

            bytesWritten += byteCount;
            // Bytes are counted only after they reach the wrapped sink, and the listener runs on
            // the writing thread.
            listener.onProgress(bytesWritten, contentLength());
        }
    }
}
