/*
 * Wraps an OkHttp RequestBody so that upload progress can be reported while the body is written.
 * Length and media type come straight from the wrapped body. writeTo routes the delegate's output
 * through a buffered CountingSink. Each chunk that reaches the CountingSink adds to a running byte
 * count, and the listener receives that count with the total.
 */
package com.dorviria.xscan.net.http.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class CountRequestBody extends RequestBody {

    /**
     * Public and mutable. A null listener only fails once bytes are written, with a
     * NullPointerException inside CountingSink.write.
     */
    public RequestBody delegate;
    public ProgressListener listener;
    /**
     * Replaced on every writeTo call, so it only refers to the most recent write.
     */
    public CountingSink countingSink;

    public CountRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            // -1 is OkHttp's value for an unknown length, and listeners receive it as the total in
            // that case.
            return -1;
        }
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh counter per write means the count starts again at zero if OkHttp writes the body
        // a second time, for example on a retry.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Without this flush, bytes still held in the Okio buffer would never reach countingSink,
        // and the last progress call would be missing.
        bufferedSink.flush();
    }

    public interface ProgressListener {
        void onProgress(long progress, long total);
    }

    /**
     * Non-static inner class: it reads the outer listener and contentLength() of the enclosing
     * body.
     */
    final class CountingSink extends ForwardingSink {
        public long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // The total is asked for again on every chunk. For a 10,000-byte body written in
            // chunks of 8,192 and 1,808 bytes, the listener sees (8192, 10000) and then (10000,
            // 10000).
            listener.onProgress(bytesWritten, contentLength());
        }
    }
}
