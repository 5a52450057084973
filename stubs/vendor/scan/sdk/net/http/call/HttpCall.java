// Stand-in for the vendor scan SDK (no registry serves it): its HTTP call. The vendor's scan service cannot
// be reached from here, so every call ends, on the main thread, with an IOException; nothing is sent.
package vendor.scan.sdk.net.http.call;

import android.os.Handler;
import android.os.Looper;

import vendor.scan.sdk.net.http.callback.RequestCallback;
import vendor.scan.sdk.net.http.request.HttpRequest;

import java.io.IOException;

public final class HttpCall {
    private final HttpRequest request;

    public HttpCall(HttpRequest request) {
        this.request = request;
    }

    public HttpCall prepare() {
        return this;
    }

    public <T> void enqueue(final RequestCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onComplete(null, new IOException("scan service not available: " + request.url)));
    }
}
