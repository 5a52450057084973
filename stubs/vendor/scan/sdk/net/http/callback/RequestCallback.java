// Stand-in for the vendor scan SDK (no registry serves it): the answer to a request: the parsed result, or
// the error that ended it.
package vendor.scan.sdk.net.http.callback;

public interface RequestCallback<T> {
    void onComplete(T result, Throwable error);
}
