/*
 * Wraps each response body so that reading it reports progress. intercept swaps in a ProgressBody
 * that carries the request URL. That body's source counts bytes as the consumer reads them and
 * hands a new ProgressInfo to report, which calls the listener directly or posts to the handler.
 * Progress therefore moves only as fast as the body is read.
 */
package com.tellavo.zao.http.progress;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports how much of each response body has been read, to the listener, on the handler's thread
 * (or the reading thread when there is no handler).
 */
public class ProgressInterceptor implements Interceptor {
    private final Handler handler;
    private final ProgressListener2 listener;

    public ProgressInterceptor(Handler handler, ProgressListener2 listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Only the response is wrapped; the request goes on unchanged.
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        // A response without a body passes through untouched.
        if (body == null) {
            return response;
        }
        // The full URL travels in each report, so listeners looked up by URL can be matched to it.
        String url = chain.request().url().toString();
        return response.newBuilder().body(new ProgressBody(url, body)).build();
    }

    private void report(final ProgressInfo info) {
        if (handler == null) {
            listener.onProgress(info);
        } else {
            // Each ProgressInfo is immutable, so the posted report still holds the values from
            // when it was made.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(info);
                }
            });
        }
    }

    private class ProgressBody extends ResponseBody {
        private final String url;
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(String url, ResponseBody body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so repeated source() calls share one counter.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    // Running total of bytes read through this body.
                    long read = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        // End of stream returns -1 and empty reads are skipped, so each report
                        // carries new bytes.
                        if (n > 0) {
                            read += n;
                            // The total comes from contentLength and is -1 when unknown; a
                            // 2000-byte body read in 800-byte chunks reports 800, 1600 and 2000 of
                            // 2000.
                            report(new ProgressInfo(url, read, body.contentLength()));
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
